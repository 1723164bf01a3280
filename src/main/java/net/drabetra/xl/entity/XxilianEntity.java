/*
 * Builds the first-form monster as a GeckoLib-animated Monster that chases players, ticks a
 * WeightedAttackSystem in each server AI step and passes ranged shots to
 * XxilianRangedAttackHelper. Attack state reaches the client as three synced booleans, SHOOT, BOW1
 * and BOW2, which other systems raise and lower. The single "base" controller turns those flags
 * into animations and uses bow2AnimationTime to rewind a fresh BOW2 cast. The secondForm field is
 * saved with the transform flag and the synced texture name. For a subclass it silences both the
 * attack system and the base controller, and it blocks the death hand-over so that happens only
 * once.
 */
package net.drabetra.xl.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;
import net.drabetra.xl.entity.entity1.XxilianEntity2;
import net.drabetra.xl.init.DrabeTraEntities;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The first form. Its WeightedAttackSystem runs only while this is not the second form; once
 * defeated it is replaced by a transforming XxilianEntity2 at the same place with the same target.
 * XxilianEntity2 extends this class and sets the second form flag in its constructor.
 */
public class XxilianEntity extends Monster implements GeoEntity, RangedAttackMob {

    /**
     * GeckoLib's animation state for this entity; getAnimatableInstanceCache returns it unchanged,
     * so every controller of this instance shares it.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Raised when an attack starts and cleared by WeightedAttackSystem / Tx2DamageSystem when it
     * ends; the client's base controller plays the matching animation.
     */
    public static final EntityDataAccessor<Boolean> SHOOT =
            SynchedEntityData.m_135353_(XxilianEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Raised by triggerBow1Animation; while it holds, the base controller plays "bow1" unless BOW2
     * is also true.
     */
    public static final EntityDataAccessor<Boolean> BOW1 =
            SynchedEntityData.m_135353_(XxilianEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Raised by triggerBow2Animation; it outranks BOW1 and SHOOT in the base controller and drives
     * the bow2AnimationTime count.
     */
    public static final EntityDataAccessor<Boolean> BOW2 =
            SynchedEntityData.m_135353_(XxilianEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Synced, saved under HasPlayedTransformAnim, and read or written only through
     * hasPlayedTransformAnim and setHasPlayedTransformAnim.
     */
    private static final EntityDataAccessor<Boolean> HAS_PLAYED_TRANSFORM_ANIM =
            SynchedEntityData.m_135353_(XxilianEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Texture name the client reads through getTexture; it starts as "skin" and is replaced on
     * load only when the saved tag has a Texture entry.
     */
    private static final EntityDataAccessor<String> TEXTURE =
            SynchedEntityData.m_135353_(XxilianEntity.class, EntityDataSerializers.f_135030_);

    /**
     * A plain field, not synced data, so each side keeps its own value; setSecondForm sets it, or
     * it is restored from IsSecondForm.
     */
    private boolean secondForm = false;
    /**
     * Ticks that BOW2 has been true on this side; it is 0 while BOW2 is false, so 0 or 1 marks the
     * start of a cast.
     */
    private int bow2AnimationTime = 0;
    private final WeightedAttackSystem attackSystem;

    public XxilianEntity(EntityType<? extends XxilianEntity> type, Level world) {
        super(type, world);
        this.f_21364_ = 30;
        this.attackSystem = new WeightedAttackSystem(this);
    }

    public XxilianEntity(PlayMessages.SpawnEntity packet, Level world) {
        // The packet's contents are not read; the entity is always a plain XxilianEntity of the
        // registered XXILIAN type, never a subclass.
        this(DrabeTraEntities.XXILIAN.get(), world);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Each accessor needs its default defined here before it is read or set; the three attack
        // flags start lowered and the transform flag starts unplayed.
        this.f_19804_.m_135372_(SHOOT, false);
        this.f_19804_.m_135372_(BOW1, false);
        this.f_19804_.m_135372_(BOW2, false);
        this.f_19804_.m_135372_(HAS_PLAYED_TRANSFORM_ANIM, false);
        this.f_19804_.m_135372_(TEXTURE, "skin");
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from the shared Monster set and overrides five values; in the tests f_22276_ acts
        // as max health (300 here), f_22279_ as movement speed (0.3) and f_22278_ as knockback
        // resistance (0.8).
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 300.0)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22284_, 5.0)
                .m_22268_(Attributes.f_22277_, 40.0)
                .m_22268_(Attributes.f_22278_, 0.8);
    }

    /**
     * Players are the only hunted targets; whoever hurts it becomes the target first.
     */
    @Override
    protected void m_8099_() {
        // Lower priority numbers win, so floating beats the 0.6-speed stroll, and the stroll beats
        // looking around.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(5, new RandomStrollGoal(this, 0.6));
        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
        // Target priority 1 beats 2, so an attacker replaces a player chosen by proximity; the
        // true flag makes the player goal require line of sight.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * The second form has its own attack system, so this one only runs in the first form.
     */
    @Override
    public void m_8024_() {
        super.m_8024_();
        if (!this.secondForm) {
            this.attackSystem.tick();
        }
    }

    @Override
    public void m_6075_() {
        super.m_6075_();
        // Worked example: once BOW2 rises the count goes 1, 2, 3 on the following ticks, and the
        // first tick it reads false drops it straight back to 0.
        this.bow2AnimationTime = this.f_19804_.m_135370_(BOW2) ? this.bow2AnimationTime + 1 : 0;
    }

    @Override
    public void m_6504_(LivingEntity target, float power) {
        // All ranged-shot logic lives in XxilianRangedAttackHelper; this method only passes on the
        // target and power.
        XxilianRangedAttackHelper.performRangedAttackInternal(this, target, power);
    }

    /**
     * A defeated first form hands over to a fresh second form, as NeightedAttackSystem hands the
     * second form over to XxilianEntity3.
     */
    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        // XxilianEntity2 inherits secondForm, so a dying second form stops here; the client-side
        // level also returns, so only the server spawns the successor.
        if (this.secondForm || this.m_9236_().m_5776_()) {
            return;
        }
        XxilianEntity2 entity2 = new XxilianEntity2(DrabeTraEntities.XXILIAN_2.get(), this.m_9236_());
        // Copies x, y, z, yaw and pitch, so the second form appears where this one died and faces
        // the same way.
        entity2.m_7678_(this.m_20185_(), this.m_20186_(), this.m_20189_(), this.m_146908_(), this.m_146909_());
        // Without a current target, the successor starts with none.
        if (this.m_5448_() != null) {
            entity2.m_6710_(this.m_5448_());
        }
        this.m_9236_().m_7967_(entity2);
        // Keep this after the add call, so the transform is triggered on an entity that is already
        // in the level.
        entity2.triggerTransformAnimation();
    }

    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        // m_7378_ reads these same three key names, so renaming one here needs the matching change
        // there.
        compound.m_128379_("IsSecondForm", this.secondForm);
        compound.m_128379_("HasPlayedTransformAnim", this.hasPlayedTransformAnim());
        compound.m_128359_("Texture", this.getTexture());
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        // An absent boolean key reads as false, so a tag without these entries loads as a first
        // form with the transform unplayed.
        this.secondForm = compound.m_128471_("IsSecondForm");
        this.setHasPlayedTransformAnim(compound.m_128471_("HasPlayedTransformAnim"));
        // The guard means a tag without Texture keeps the current synced value, which is "skin" on
        // a fresh entity.
        if (compound.m_128441_("Texture")) {
            this.f_19804_.m_135381_(TEXTURE, compound.m_128461_("Texture"));
        }
    }

    public void triggerShootAnimation() {
        this.f_19804_.m_135381_(SHOOT, true);
    }

    public void triggerBow1Animation() {
        this.f_19804_.m_135381_(BOW1, true);
    }

    public void triggerBow2Animation() {
        this.f_19804_.m_135381_(BOW2, true);
        // Restarting the count here means the next base tick yields 1, which the predicate reads
        // as a new cast and rewinds for.
        this.bow2AnimationTime = 0;
    }

    public void resetBow2AnimationTime() {
        this.bow2AnimationTime = 0;
    }

    public String getTexture() {
        return this.f_19804_.m_135370_(TEXTURE);
    }

    protected void setSecondForm(boolean secondForm) {
        this.secondForm = secondForm;
    }

    public boolean isSecondForm() {
        return this.secondForm;
    }

    public boolean hasPlayedTransformAnim() {
        return this.f_19804_.m_135370_(HAS_PLAYED_TRANSFORM_ANIM);
    }

    public void setHasPlayedTransformAnim(boolean played) {
        this.f_19804_.m_135381_(HAS_PLAYED_TRANSFORM_ANIM, played);
    }

    /**
     * First form only: attacks outrank walking. A new BOW2 cast restarts its animation from the
     * first frame.
     */
    protected PlayState defaultAnimPredicate(AnimationState event) {
        // STOP leaves a second form's look entirely to its own controllers; the base controller
        // stays registered but plays nothing.
        if (this.secondForm) {
            return PlayState.STOP;
        }
        if (this.f_19804_.m_135370_(BOW2)) {
            // The count is 0 or 1 only in the first ticks of a cast: the tick after the trigger
            // reads 1 and the reset fires, and from 2 onward the same "bow2" run continues.
            if (this.bow2AnimationTime <= 1) {
                event.getController().forceAnimationReset();
            }
            // thenPlay runs "bow2" once instead of looping, and it is returned again on every call
            // while BOW2 holds.
            return event.setAndContinue(RawAnimation.begin().thenPlay("bow2"));
        }
        if (this.f_19804_.m_135370_(BOW1)) {
            return event.setAndContinue(RawAnimation.begin().thenPlay("bow1"));
        }
        if (this.f_19804_.m_135370_(SHOOT)) {
            return event.setAndContinue(RawAnimation.begin().thenPlay("bow"));
        }
        if (event.isMoving()) {
            return event.setAndContinue(RawAnimation.begin().thenLoop("walk"));
        }
        return event.setAndContinue(RawAnimation.begin().thenLoop("idle"));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar data) {
        // One controller, named "base"; the 5 is GeckoLib's transition time in ticks when it
        // switches animations.
        data.add(new AnimationController<>(this, "base", 5, this::defaultAnimPredicate));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Forge's spawning packet, which the client turns back into an entity through the
        // PlayMessages.SpawnEntity constructor.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
