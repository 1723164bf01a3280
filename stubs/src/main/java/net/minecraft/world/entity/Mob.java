// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.Mob: goal/target selectors, navigation, move/look control, sensing, target.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.level.Level;

/**
 * Creates the controls and navigation in the constructor, then drives them in a fixed order on
 * each server AI step. NoAI and PersistenceRequired are the only mob fields it saves.
 */
public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector f_21346_ = new GoalSelector();
    protected MoveControl f_21342_;
    protected int f_21364_;
    private final LookControl lookControl;
    private final PathNavigation navigation;
    private final Sensing sensing;
    private LivingEntity target;
    private boolean noAi, persistenceRequired;

    /** As vanilla: navigation from m_6037_, and goals from m_8099_ on the server side, before the subclass body. */
    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        f_21342_ = new MoveControl(this);
        lookControl = new LookControl(this);
        navigation = m_6037_(level);
        sensing = new Sensing(this);
        if (level != null && !level.m_5776_()) m_8099_();
    }

    public static AttributeSupplier.Builder m_21552_() {
        return m_21183_().m_22268_(Attributes.f_22277_, 16.0).m_22266_(Attributes.f_22282_);
    }

    protected void m_8099_() {}
    protected void m_8024_() {}
    protected PathNavigation m_6037_(Level level) { return new PathNavigation(this, level); }

    public PathNavigation m_21573_() { return navigation; }
    public LookControl m_21563_() { return lookControl; }
    public MoveControl m_21566_() { return f_21342_; }
    public Sensing m_21574_() { return sensing; }
    public LivingEntity m_5448_() { return target; }
    public void m_6710_(LivingEntity target) { this.target = target; }
    public void m_21557_(boolean noAi) { this.noAi = noAi; }
    public boolean m_21525_() { return noAi; }
    public void m_21530_() { persistenceRequired = true; }

    /** Vanilla order: sensing, targets, goals, navigation, custom step, move and look controls. NoAI skips it all (movement still applies). */
    @Override
    protected void serverAiStep() {
        if (noAi) return;
        sensing.tick();
        // Full goal selection runs on every call. Vanilla reselects goals only every other tick
        // and in between only ticks the goals already running, and it also ticks a jump control.
        f_21346_.m_25373_();
        f_21345_.m_25373_();
        navigation.tick();
        m_8024_();
        f_21342_.tick();
        lookControl.tick();
        f_20883_ = m_146908_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("NoAI", noAi);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        noAi = tag.m_128471_("NoAI");
        persistenceRequired = tag.m_128471_("PersistenceRequired");
    }
}
