// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.LivingEntity: health, hurt/death, effects, attributes, physics.
package net.minecraft.world.entity;

import host.Log;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Health is kept in synched data, clamped between zero and the max-health attribute, and hurt,
 * death, effect ticking, knockback and saving all read or write it. Attributes come once from the
 * type's default table, or from the living defaults if the type has none.
 */
public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH = SynchedEntityData.m_135353_(LivingEntity.class, EntityDataSerializers.f_135029_);

    public float f_20883_, f_20884_, f_20885_, f_20886_;
    private final Map<Attribute, AttributeInstance> attributes;
    private final Map<MobEffect, MobEffectInstance> effects = new ConcurrentHashMap<>();
    private final Brain<?> brain = new Brain<>();
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private int invulnerableTime, deathTime;
    private float lastHurt, speed;
    private boolean dead;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.get(type);
        if (supplier == null) {
            Log.log("no default attributes for %s: using living defaults", type);
            supplier = m_21183_().m_22265_();
        }
        attributes = supplier.createInstances();
        f_19804_.m_135372_(DATA_HEALTH, (float) getAttributeValue(Attributes.f_22276_));
    }

    public static AttributeSupplier.Builder m_21183_() {
        return new AttributeSupplier.Builder().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_)
                .m_22266_(Attributes.f_22279_).m_22266_(Attributes.f_22284_);
    }

    @Override
    protected void m_8097_() {}

    // ---- attributes ----
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.get(attribute); }
    public double getAttributeValue(Attribute attribute) {
        AttributeInstance i = attributes.get(attribute);
        return i == null ? 0.0 : i.getValue();
    }
    public float m_6113_() { return speed; }
    public void m_7910_(float speed) { this.speed = speed; }
    public Brain<?> m_6274_() { return brain; }
    public MobType m_6336_() { return MobType.f_21640_; }

    // ---- health ----
    public float m_21223_() { return f_19804_.m_135370_(DATA_HEALTH); }
    public float m_21233_() { return (float) getAttributeValue(Attributes.f_22276_); }
    public void m_21153_(float health) { f_19804_.m_135381_(DATA_HEALTH, Math.max(0f, Math.min(health, m_21233_()))); }
    @Override
    public boolean m_6084_() { return !m_213877_() && m_21223_() > 0; }
    public boolean isDeadOrDying() { return m_21223_() <= 0; }
    @Override
    public boolean m_6094_() { return m_6084_(); }
    @Override
    public boolean m_6087_() { return !m_213877_(); }

    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }
    public void m_6703_(LivingEntity mob) { lastHurtByMob = mob; lastHurtByMobTimestamp = f_19797_; }

    protected SoundEvent m_7975_(DamageSource source) { return null; }
    protected SoundEvent m_5592_() { return null; }

    /** hurt: refused on the client, when invulnerable or dead; 10 of the 20 i-frame ticks let only a larger hit through (the difference). */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().m_5776_() || m_6673_(source) || isDeadOrDying()) return false;
        // The full amount comes off health. Vanilla first reduces it by armor, the resistance
        // effect, enchantments and absorption.
        float dealt = amount;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            dealt = amount - lastHurt;
        } else {
            invulnerableTime = 20;
        }
        lastHurt = amount;
        if (source.getEntity() instanceof LivingEntity attacker) m_6703_(attacker);
        m_21153_(m_21223_() - dealt);
        Log.log("hurt %s by %s %s -> %s", m_7755_().getString(), source.getMsgId(), dealt, m_21223_());
        if (isDeadOrDying()) m_6667_(source);
        else m_5496_(m_7975_(source), 1f, 1f);
        return true;
    }

    /** Death: posts LivingDeathEvent on the Forge bus, logs, plays the death sound. */
    public void m_6667_(DamageSource source) {
        if (dead || m_213877_()) return;
        // The value returned by post is ignored, so cancelling this event does not stop the death.
        // Forge's LivingEntity returns early when it is cancelled.
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
        dead = true;
        Log.log("death %s by %s", m_7755_().getString(), source.getMsgId());
        m_5496_(m_5592_(), 1f, 1f);
    }

    @Override
    public void m_6074_() {
        if (m_213877_() || isDeadOrDying()) return;
        m_21153_(0);
        m_6667_(new DamageSource("genericKill", null, null));
    }

    /** Vanilla removes the corpse 20 ticks after death. */
    protected void tickDeath() {
        if (++deathTime >= 20 && !m_213877_()) m_142687_(RemovalReason.KILLED);
    }

    public void m_147240_(double strength, double dx, double dz) {
        strength *= 1.0 - getAttributeValue(Attributes.f_22278_);
        if (strength <= 0) return;
        f_19864_ = true;
        Vec3 v = m_20184_();
        double len = Math.sqrt(dx * dx + dz * dz);
        // A near-zero direction returns without touching velocity. Vanilla normalizes it to a zero
        // vector and still halves the velocity and adds the upward push, and Forge also posts a
        // knockback event.
        if (len < 1e-5) return;
        double kx = dx / len * strength, kz = dz / len * strength;
        m_20334_(v.f_82479_ / 2 - kx, m_20096_() ? Math.min(0.4, v.f_82480_ / 2 + strength) : v.f_82480_, v.f_82481_ / 2 - kz);
    }

    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) return false;
        return m_9236_().m_45547_(new ClipContext(m_146892_(), other.m_146892_(), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }

    // ---- effects ----
    public boolean m_7292_(MobEffectInstance effect) {
        // There is no canBeAffected check, so undead mobs accept poison and regeneration here,
        // unlike vanilla. A stronger or longer effect replaces the old instance whole, and no
        // Forge effect events fire.
        MobEffectInstance old = effects.get(effect.getEffect());
        if (old != null && effect.getAmplifier() < old.getAmplifier()) return false;
        if (old != null && effect.getAmplifier() == old.getAmplifier() && effect.getDuration() <= old.getDuration()) return false;
        effects.put(effect.getEffect(), effect);
        Log.log("effect %s +%s x%d for %d", m_7755_().getString(), effect.getEffect().getId(), effect.getAmplifier() + 1, effect.getDuration());
        return true;
    }
    public boolean m_21195_(MobEffect effect) { return effects.remove(effect) != null; }
    public boolean hasEffect(MobEffect effect) { return effects.containsKey(effect); }
    public MobEffectInstance getEffect(MobEffect effect) { return effects.get(effect); }

    private void tickEffects() {
        for (MobEffectInstance e : new ArrayList<>(effects.values())) {
            // Only poison and wither act while effects tick. Regeneration and every other effect
            // just count down, whereas in vanilla each effect applies its own tick.
            int interval = e.getEffect() == MobEffects.f_19614_ ? 25 >> e.getAmplifier()
                    : e.getEffect() == MobEffects.f_19615_ ? 40 >> e.getAmplifier() : -1;
            if (interval >= 0 && (interval == 0 || e.getDuration() % interval == 0)) {
                if (e.getEffect() == MobEffects.f_19615_) m_6469_(new DamageSource("wither", null, null), 1f);
                else if (m_21223_() > 1f) m_6469_(m_269291_().m_269425_(), 1f);
            }
            if (!e.tick()) effects.remove(e.getEffect(), e);
        }
    }

    // ---- ticking ----
    @Override
    public void setOldPosAndRot() { super.setOldPosAndRot(); f_20884_ = f_20883_; f_20886_ = f_20885_; }

    @Override
    public void m_6075_() {
        super.m_6075_();
        if (invulnerableTime > 0) invulnerableTime--;
        if (m_9236_().m_5776_()) return;
        if (isDeadOrDying()) tickDeath();
        else tickEffects();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().m_5776_() && !m_213877_()) aiStep();
    }

    /** Server side: AI (mobs), then movement with gravity and friction, then pushing neighbours. Client copies follow the server. */
    protected void aiStep() {
        if (m_6084_()) serverAiStep();
        travel();
        for (Entity e : m_9236_().m_6249_(this, m_20191_(), Entity::m_6094_)) m_7324_(e);
    }

    protected void serverAiStep() {}

    protected void travel() {
        m_6478_(MoverType.SELF, m_20184_());
        Vec3 v = m_20184_();
        double vy = m_20068_() ? v.f_82480_ : v.f_82480_ - 0.08;
        double f = m_20096_() ? 0.546 : 0.91;
        m_20334_(v.f_82479_ * f, vy * 0.98, v.f_82481_ * f);
    }

    protected void m_7324_(Entity other) { other.m_7334_(this); }

    @Override
    public void m_5616_(float rot) { f_20885_ = rot; }
    @Override
    public float m_6080_() { return f_20885_; }

    // ---- save / load ----
    @Override
    public void m_7380_(CompoundTag tag) {
        // Only attribute base values, health and effects are written. Vanilla also saves fields
        // such as HurtTime, DeathTime and AbsorptionAmount.
        CompoundTag attrs = new CompoundTag();
        attributes.forEach((a, i) -> attrs.m_128347_(a.getId(), i.getBaseValue()));
        tag.m_128365_("Attributes", attrs);
        tag.m_128350_("Health", m_21223_());
        CompoundTag fx = new CompoundTag();
        for (MobEffectInstance e : effects.values()) {
            CompoundTag one = new CompoundTag();
            one.m_128405_("Duration", e.getDuration());
            one.m_128405_("Amplifier", e.getAmplifier());
            fx.m_128365_(e.getEffect().getId().toString(), one);
        }
        tag.m_128365_("active_effects", fx);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        f_20883_ = f_20885_ = m_146908_();
        CompoundTag attrs = tag.m_128469_("Attributes");
        for (String key : attrs.getAllKeys()) {
            AttributeInstance i = m_21051_(Attributes.byId(key));
            if (i != null) i.m_22100_(attrs.m_128459_(key));
        }
        if (tag.m_128441_("Health")) m_21153_(tag.m_128457_("Health"));
        CompoundTag fx = tag.m_128469_("active_effects");
        for (String key : fx.getAllKeys()) {
            MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(key));
            CompoundTag one = fx.m_128469_(key);
            if (effect != null) effects.put(effect, new MobEffectInstance(effect, one.m_128451_("Duration"), one.m_128451_("Amplifier")));
        }
    }
}
