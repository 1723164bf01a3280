/*
 * Runs a second-form boss entity whose spawn starts a 316-tick transform, during which it and
 * every non-player entity within 50 blocks are frozen, and which later runs a 100-tick BWO freeze
 * once when its health drops below 30% of maximum. On the server, m_6075_ advances the timers, the
 * NeightedAttackSystem and movement sampling each tick and writes the results into synced data
 * accessors. On the client, the GeckoLib predicates read those accessors to pick animations.
 * Freezing snapshots each entity into frozenEntities and mirrors its original flags into that
 * entity's persistent data, and unfreezeAllEntities writes them back. Two static sets let the
 * END-phase server tick re-pin frozen entities, so finishing, death and removal must each take the
 * instance out of them.
 */
package net.drabetra.xl.entity.entity1;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;
import net.drabetra.xl.entity.XxilianEntity;
import net.drabetra.xl.network.PacketHandler;
import net.drabetra.xl.network.ShaderControlPacket;

import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;

/**
 * The annotation registers the static onServerTick, while the constructor registers each instance
 * separately for onLivingDeath, and m_142687_ unregisters it again.
 */
@Mod.EventBusSubscriber
public class XxilianEntity2 extends XxilianEntity {
    /**
     * Each of the twelve accessors below is a synced value kept in m_20088_(). Their defaults come
     * from m_8097_, and the animation predicates and goals read them to decide what may run.
     */
    public static final EntityDataAccessor<Boolean> IS_TRANSFORMING =
            SynchedEntityData.m_135353_(XxilianEntity2.class, EntityDataSerializers.f_135035_);

    public static final EntityDataAccessor<Boolean> SHOULD_ACTIVATE_SHADER =
            SynchedEntityData.m_135353_(XxilianEntity2.class, EntityDataSerializers.f_135035_);

    public static final EntityDataAccessor<Boolean> HAS_ACTIVATED_SHADER =
            SynchedEntityData.m_135353_(XxilianEntity2.class, EntityDataSerializers.f_135035_);

    public static final EntityDataAccessor<Boolean> PLAYING_BWO_ANIM =
            SynchedEntityData.m_135353_(XxilianEntity2.class, EntityDataSerializers.f_135035_);

    public static final EntityDataAccessor<Boolean> IS_MOVING =
            SynchedEntityData.m_135353_(XxilianEntity2.class, EntityDataSerializers.f_135035_);

    public static final EntityDataAccessor<String> CURRENT_ATTACK_ANIM =
            SynchedEntityData.m_135353_(XxilianEntity2.class, EntityDataSerializers.f_135030_);

    public static final EntityDataAccessor<Integer> ATTACK_PROGRESS =
            SynchedEntityData.m_135353_(XxilianEntity2.class, EntityDataSerializers.f_135028_);

    public static final EntityDataAccessor<Boolean> IS_ATTACKING =
            SynchedEntityData.m_135353_(XxilianEntity2.class, EntityDataSerializers.f_135035_);

    public static final EntityDataAccessor<Integer> ATTACK_COOLDOWN =
            SynchedEntityData.m_135353_(XxilianEntity2.class, EntityDataSerializers.f_135028_);

    public static final EntityDataAccessor<Boolean> ANIMATION_RESTART_FLAG =
            SynchedEntityData.m_135353_(XxilianEntity2.class, EntityDataSerializers.f_135035_);

    public static final EntityDataAccessor<Boolean> IS_CWMF_ATTACKING =
            SynchedEntityData.m_135353_(XxilianEntity2.class, EntityDataSerializers.f_135035_);

    public static final EntityDataAccessor<Boolean> IS_TTW_PLAYING =
            SynchedEntityData.m_135353_(XxilianEntity2.class, EntityDataSerializers.f_135035_);

    /**
     * Offset in entity-local space (sideways, up, forward) that calculateLeftSwordPosition turns
     * by the entity's yaw and pitch.
     */
    private static final Vec3 LEFT_SWORD_OFFSET = new Vec3(-0.5, 1.0, 0.3);

    /**
     * Ticks left in the transform, counted down only by the server branch of m_6075_. When it
     * reaches 0, finishTransformation runs.
     */
    private int transformAnimTimer = 0;
    private static final int TRANSFORM_ANIM_DURATION = 316;

    /**
     * Counts down alongside transformAnimTimer. When it reaches 0, at tick 130 of the 316, the
     * shader-activation packet goes out once.
     */
    private int shaderDelayTimer = 0;
    private static final int SHADER_DELAY_TICKS = 130;

    /**
     * Shared by every server instance; client copies never join, as onServerTick walks these sets
     * on the server thread. Each instance must leave both sets on finish, death, removal and a load
     * that ends its transform, or onServerTick keeps freezing around it.
     */
    private static final Set<XxilianEntity2> activeTransformEntities = new HashSet<>();
    private static final Set<XxilianEntity2> activeBwoEntities = new HashSet<>();

    /**
     * Ticks left in the BWO freeze, set to 100 by triggerBwoAnimation and counted down only while
     * TTW is not playing.
     */
    private int bwoAnimTimer = 0;
    private static final int BWO_ANIM_DURATION = 100;

    /**
     * Snapshots of the entities this instance has frozen, including itself during a transform. It
     * is cleared by unfreezeAllEntities, and dead entries are pruned after each freeze pass.
     */
    private final Map<Entity, EntityFreezeData> frozenEntities = new HashMap<>();

    /**
     * Position taken every MOVEMENT_CHECK_INTERVAL ticks. The next sample is compared against it
     * to decide IS_MOVING.
     */
    private double lastX = 0;
    private double lastY = 0;
    private double lastZ = 0;
    private int movementCheckTimer = 0;
    private static final int MOVEMENT_CHECK_INTERVAL = 5;

    /**
     * It is rebuilt in m_7378_, so a loaded entity starts with a fresh attack state rather than
     * the one made in the constructor.
     */
    private NeightedAttackSystem attackSystem;

    private int ttwAnimTimer = 0;
    private static final int TTW_ANIM_DURATION = 195;

    /**
     * Saved and loaded, so the one-time BWO at low health does not fire again after a reload.
     */
    private boolean hasTriggeredLowHealth = false;

    /**
     * Set when IS_ATTACKING turns from false to true. Five ticks later, m_6075_ raises
     * ANIMATION_RESTART_FLAG so the attack controller resets.
     */
    private boolean animationRestartPending = false;
    private int animationRestartTimer = 0;
    private static final int ANIMATION_RESTART_DELAY = 5;

    /**
     * Values seen on the previous tick, which m_6075_ compares against the synced accessors to
     * detect that an attack has started.
     */
    private String lastAttackAnim = "idle";
    private int lastAttackProgress = 0;
    private boolean wasAttacking = false;

    private boolean wasCwmfAttacking = false;

    /**
     * Snapshot of an entity's state, taken the first time it is frozen. Position and rotation pin
     * the entity in place on every later freeze call. wasNoAi, wasNoGravity and wasInvulnerable are
     * written back by unfreezeAllEntities.
     */
    private static class EntityFreezeData {
        public final boolean wasNoAi;
        public final boolean wasNoGravity;
        public final double x, y, z;
        public final float yRot, xRot;
        public final boolean wasInvulnerable;

        public EntityFreezeData(boolean wasNoAi, boolean wasNoGravity, double x, double y, double z, float yRot, float xRot, boolean wasInvulnerable) {
            this.wasNoAi = wasNoAi;
            this.wasNoGravity = wasNoGravity;
            this.x = x;
            this.y = y;
            this.z = z;
            this.yRot = yRot;
            this.xRot = xRot;
            this.wasInvulnerable = wasInvulnerable;
        }
    }

    /**
     * The superclass constructor has already defined the synced defaults, so the accessors can be
     * set straight away. A new instance enters the transform with every other phase flag cleared.
     */
    public XxilianEntity2(EntityType<? extends XxilianEntity2> type, Level world) {
        super(type, world);
        this.setSecondForm(true);
        this.f_21364_ = 50;
        this.m_274367_(0.8f);

        // The attack system holds a reference back to this entity and is ticked only on the server
        // in m_6075_.
        this.attackSystem = new NeightedAttackSystem(this);

        // This instance registration is what delivers onLivingDeath to this object. It must be
        // balanced by the unregister in m_142687_.
        MinecraftForge.EVENT_BUS.register(this);

        // Seeding the last position with the spawn position keeps the first movement sample from
        // measuring a jump from 0,0,0.
        this.lastX = this.m_20185_();
        this.lastY = this.m_20186_();
        this.lastZ = this.m_20189_();

        // A fresh spawn starts the transform sequence at once. The persistent data is still empty
        // here, so a loaded instance starts it too and m_7378_ then sets it from the saved timer.
        if (!hasLoadedFromNBT()) {
            this.m_20088_().m_135381_(IS_TRANSFORMING, true);
            this.transformAnimTimer = TRANSFORM_ANIM_DURATION;
            this.shaderDelayTimer = SHADER_DELAY_TICKS;
            this.m_20088_().m_135381_(SHOULD_ACTIVATE_SHADER, false);
            this.m_20088_().m_135381_(HAS_ACTIVATED_SHADER, false);
            this.m_20088_().m_135381_(PLAYING_BWO_ANIM, false);
            this.m_20088_().m_135381_(IS_MOVING, false);
            this.m_20088_().m_135381_(ANIMATION_RESTART_FLAG, false);
            this.m_20088_().m_135381_(IS_CWMF_ATTACKING, false);
            this.m_20088_().m_135381_(IS_TTW_PLAYING, false);
            // Sets the invulnerability flag before the transform snapshot in m_6075_ is taken, so
            // this entity's own frozenEntities entry records it as true.
            this.m_20331_(true);
            if (!world.m_5776_()) {
                activeTransformEntities.add(this);
            }
        } else {
            if (this.m_20088_().m_135370_(IS_TRANSFORMING)) {
                this.m_20331_(true);
                activeTransformEntities.add(this);
            } else {
                this.m_20331_(false);
            }
        }
    }

    /**
     * Yaw turns the local offset in the horizontal plane, and pitch tilts only the Y component.
     * For example, with yRot 90 and xRot 0, yawRad is 0, so X stays -0.5, Z stays 0.3 and Y
     * becomes 1.0. The result is the entity position plus (-0.5, 2.0, 0.3).
     */
    public Vec3 calculateLeftSwordPosition() {
        Vec3 entityPos = this.m_20182_();
        float yRot = this.m_146908_();
        float xRot = this.m_146909_();

        // Subtracting yRot and adding 90 degrees maps the entity's yaw onto the angle the X/Z
        // rotation below expects. For example, yRot 0 gives 90 degrees, which swaps the offset so
        // X becomes -0.3 and Z becomes -0.5.
        double yawRad = Math.toRadians(-yRot + 90);
        double pitchRad = Math.toRadians(-xRot);

        double localX = LEFT_SWORD_OFFSET.f_82479_;
        double localY = LEFT_SWORD_OFFSET.f_82480_;
        double localZ = LEFT_SWORD_OFFSET.f_82481_;

        double rotatedX = localX * Math.cos(yawRad) - localZ * Math.sin(yawRad);
        double rotatedZ = localX * Math.sin(yawRad) + localZ * Math.cos(yawRad);

        double cosPitch = Math.cos(pitchRad);
        double sinPitch = Math.sin(pitchRad);
        double finalX = rotatedX;
        // Pitch is applied to the unrotated local Y and Z. Only finalY depends on pitch, and
        // finalX and finalZ keep the yaw-only values.
        double finalY = localY * cosPitch - localZ * sinPitch;
        double finalZ = rotatedZ;

        // The extra 1.0 is added on top of the offset's own Y of 1.0, so the sword point sits two
        // blocks above the feet at zero pitch.
        return new Vec3(
                entityPos.f_82479_ + finalX,
                entityPos.f_82480_ + 1.0 + finalY,
                entityPos.f_82481_ + finalZ
        );
    }

    /**
     * The base position is bobbed only during the yuns attack. Any other animation, or a progress
     * of 0, returns the plain calculated position.
     */
    public Vec3 getLeftSwordPosition() {
        String currentAnim = this.m_20088_().m_135370_(CURRENT_ATTACK_ANIM);
        int progress = this.m_20088_().m_135370_(ATTACK_PROGRESS);

        if (currentAnim.equals("yuns") && progress > 0) {
            double animProgress = progress / 300.0;

            double animX = 0.0;
            double animY = 0.0;
            double animZ = 0.0;

            // The lift is sin(progress/300·π)·0.2 and is applied only for progress 105 to 124. For
            // example, progress 110 gives sin(1.152)·0.2 ≈ 0.183 blocks upward.
            if (progress >= 105 && progress < 125) {
                animY = Math.sin(animProgress * Math.PI) * 0.2;
            }

            Vec3 swordBasePos = calculateLeftSwordPosition();
            return swordBasePos.m_82520_(animX, animY, animZ);
        }

        return calculateLeftSwordPosition();
    }

    /**
     * Only m_7378_ writes this key into persistent data, so the check depends on whether a load
     * has already run on this object.
     */
    private boolean hasLoadedFromNBT() {
        return this.getPersistentData().m_128441_("HasLoadedFromNBT");
    }

    /**
     * Each accessor must be defined here before any get or set. The string default "idle" is what
     * the predicates treat as no attack.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.m_20088_().m_135372_(IS_TRANSFORMING, false);
        this.m_20088_().m_135372_(SHOULD_ACTIVATE_SHADER, false);
        this.m_20088_().m_135372_(HAS_ACTIVATED_SHADER, false);
        this.m_20088_().m_135372_(PLAYING_BWO_ANIM, false);
        this.m_20088_().m_135372_(IS_MOVING, false);
        this.m_20088_().m_135372_(CURRENT_ATTACK_ANIM, "idle");
        this.m_20088_().m_135372_(ATTACK_PROGRESS, 0);
        this.m_20088_().m_135372_(IS_ATTACKING, false);
        this.m_20088_().m_135372_(ATTACK_COOLDOWN, 0);
        this.m_20088_().m_135372_(ANIMATION_RESTART_FLAG, false);
        this.m_20088_().m_135372_(IS_CWMF_ATTACKING, false);
        this.m_20088_().m_135372_(IS_TTW_PLAYING, false);
    }

    @Override
    public Component m_5446_() {
        return Component.m_237113_("Cyrene");
    }

    /**
     * The transform timer is saved rather than only the flag, because m_7378_ rebuilds
     * IS_TRANSFORMING from whether that timer is above zero.
     */
    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        compound.m_128379_("IsSecondForm", true);
        compound.m_128405_("TransformAnimTimer", this.transformAnimTimer);
        compound.m_128379_("IsTransforming", this.m_20088_().m_135370_(IS_TRANSFORMING));
        compound.m_128379_("HasPlayedTransformAnim", this.hasPlayedTransformAnim());
        // The key is always written as true, so any saved entity reads back as loaded.
        compound.m_128379_("HasLoadedFromNBT", true);
        compound.m_128379_("ShouldActivateShader", this.m_20088_().m_135370_(SHOULD_ACTIVATE_SHADER));
        compound.m_128379_("HasActivatedShader", this.m_20088_().m_135370_(HAS_ACTIVATED_SHADER));
        compound.m_128405_("ShaderDelayTimer", this.shaderDelayTimer);
        compound.m_128379_("PlayingBwoAnim", this.m_20088_().m_135370_(PLAYING_BWO_ANIM));
        compound.m_128405_("BwoAnimTimer", this.bwoAnimTimer);
        compound.m_128379_("IsMoving", this.m_20088_().m_135370_(IS_MOVING));
        compound.m_128379_("AnimationRestartFlag", this.m_20088_().m_135370_(ANIMATION_RESTART_FLAG));
        compound.m_128379_("IsCwmfAttacking", this.m_20088_().m_135370_(IS_CWMF_ATTACKING));
        compound.m_128379_("IsTtwPlaying", this.m_20088_().m_135370_(IS_TTW_PLAYING));
        compound.m_128405_("TtwAnimTimer", this.ttwAnimTimer);
        compound.m_128379_("HasTriggeredLowHealth", this.hasTriggeredLowHealth);
    }

    /**
     * Restores the phase flags and timers key by key. A key missing from the tag leaves the
     * constructor's value in place.
     */
    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        this.setSecondForm(true);

        // The transform flag, invulnerability and set membership all follow the saved timer. For
        // example, a saved timer of 120 resumes a transform with 120 ticks left, while 0 ends it
        // and removes this entity from activeTransformEntities.
        if (compound.m_128441_("TransformAnimTimer")) {
            this.transformAnimTimer = compound.m_128451_("TransformAnimTimer");
            boolean isTransforming = this.transformAnimTimer > 0;
            this.m_20088_().m_135381_(IS_TRANSFORMING, isTransforming);
            this.m_20331_(isTransforming);
            if (isTransforming) {
                activeTransformEntities.add(this);
            } else {
                activeTransformEntities.remove(this);
            }
        }

        if (compound.m_128441_("HasPlayedTransformAnim")) {
            this.setHasPlayedTransformAnim(compound.m_128471_("HasPlayedTransformAnim"));
        }

        // The persistent marker is set after loading, so hasLoadedFromNBT reports true from here
        // on.
        this.getPersistentData().m_128379_("HasLoadedFromNBT", true);

        if (compound.m_128441_("ShouldActivateShader")) {
            this.m_20088_().m_135381_(SHOULD_ACTIVATE_SHADER, compound.m_128471_("ShouldActivateShader"));
        }
        if (compound.m_128441_("HasActivatedShader")) {
            this.m_20088_().m_135381_(HAS_ACTIVATED_SHADER, compound.m_128471_("HasActivatedShader"));
        }
        if (compound.m_128441_("ShaderDelayTimer")) {
            this.shaderDelayTimer = compound.m_128451_("ShaderDelayTimer");
        }

        if (compound.m_128441_("PlayingBwoAnim")) {
            this.m_20088_().m_135381_(PLAYING_BWO_ANIM, compound.m_128471_("PlayingBwoAnim"));
        }
        if (compound.m_128441_("BwoAnimTimer")) {
            this.bwoAnimTimer = compound.m_128451_("BwoAnimTimer");
        }

        if (compound.m_128441_("IsMoving")) {
            this.m_20088_().m_135381_(IS_MOVING, compound.m_128471_("IsMoving"));
        }
        if (compound.m_128441_("AnimationRestartFlag")) {
            this.m_20088_().m_135381_(ANIMATION_RESTART_FLAG, compound.m_128471_("AnimationRestartFlag"));
        }

        if (compound.m_128441_("IsCwmfAttacking")) {
            this.m_20088_().m_135381_(IS_CWMF_ATTACKING, compound.m_128471_("IsCwmfAttacking"));
        }
        if (compound.m_128441_("IsTtwPlaying")) {
            this.m_20088_().m_135381_(IS_TTW_PLAYING, compound.m_128471_("IsTtwPlaying"));
        }
        if (compound.m_128441_("TtwAnimTimer")) {
            this.ttwAnimTimer = compound.m_128451_("TtwAnimTimer");
        }
        if (compound.m_128441_("HasTriggeredLowHealth")) {
            this.hasTriggeredLowHealth = compound.m_128471_("HasTriggeredLowHealth");
        }

        // The last position is reset to the loaded position. Otherwise the first movement sample
        // would measure from the constructor's spawn position and falsely flag motion.
        this.lastX = this.m_20185_();
        this.lastY = this.m_20186_();
        this.lastZ = this.m_20189_();

        this.attackSystem = new NeightedAttackSystem(this);
    }

    /**
     * Circling at priority 3 outranks strolling at 4, so a live target within 40 blocks pulls the
     * entity out of wandering.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(3, new CircleAroundTargetGoal(this, 0.5, 20.0));

        // Strolling runs only with no target and no phase or attack active. Its start and stop
        // toggle IS_MOVING, so the walk state follows this goal as well as the periodic sampling.
        this.f_21345_.m_25352_(4, new RandomStrollGoal(this, 0.2) {
            @Override
            public boolean m_8036_() {
                return XxilianEntity2.this.m_5448_() == null
                        && !XxilianEntity2.this.m_20088_().m_135370_(IS_TRANSFORMING)
                        && !XxilianEntity2.this.m_20088_().m_135370_(PLAYING_BWO_ANIM)
                        && !XxilianEntity2.this.m_20088_().m_135370_(IS_ATTACKING)
                        && !XxilianEntity2.this.m_20088_().m_135370_(IS_TTW_PLAYING);
            }

            @Override
            public void m_8056_() {
                super.m_8056_();
                XxilianEntity2.this.m_20088_().m_135381_(IS_MOVING, true);
            }

            @Override
            public void m_8041_() {
                super.m_8041_();
                XxilianEntity2.this.m_20088_().m_135381_(IS_MOVING, false);
            }
        });

        // Retaliation targeting is suppressed during transform, BWO and TTW, so being hit in those
        // phases does not set a target.
        this.f_21346_.m_25352_(4, new HurtByTargetGoal(this) {
            @Override
            public boolean m_8036_() {
                if (XxilianEntity2.this.m_20088_().m_135370_(IS_TRANSFORMING) ||
                        XxilianEntity2.this.m_20088_().m_135370_(PLAYING_BWO_ANIM) ||
                        XxilianEntity2.this.m_20088_().m_135370_(IS_TTW_PLAYING)) {
                    return false;
                }
                return super.m_8036_();
            }
        });

        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
        this.f_21345_.m_25352_(7, new FloatGoal(this));
    }

    /**
     * On the server, each tick runs the attack-state sync, movement sampling, the BWO countdown
     * and the transform countdown. The client only triggers its local shader here. Health is
     * clamped to the maximum at the end on both sides.
     */
    @Override
    public void m_6075_() {
        super.m_6075_();

        this.m_6210_();

        // 处理动画重启标志
        if (this.animationRestartPending) {
            // The counter starts at 0 on the tick the attack is detected, so the flag rises on the
            // fifth following tick, when the counter reaches 5.
            this.animationRestartTimer++;
            if (this.animationRestartTimer >= ANIMATION_RESTART_DELAY) {
                this.animationRestartPending = false;
                this.animationRestartTimer = 0;
                // 触发动画重启
                this.m_20088_().m_135381_(ANIMATION_RESTART_FLAG, true);
                System.out.println("[XxilianEntity2] 触发动画重启标志");
            }
        }

        // 服务端：推进攻击系统并同步攻击状态
        if (!this.m_9236_().m_5776_()) {
            // Only the server ticks the attack system. Clients learn its state through
            // IS_TTW_PLAYING, IS_ATTACKING, CURRENT_ATTACK_ANIM, ATTACK_PROGRESS and
            // IS_CWMF_ATTACKING.
            try {
                this.attackSystem.tick();

                // 检查TTW动画状态
                if (this.attackSystem.isTtwPlaying()) {
                    // TTW takes priority: while it plays, any running attack state is cleared, and
                    // the normal attack sync below is skipped.
                    this.m_20088_().m_135381_(IS_TTW_PLAYING, true);
                    // TTW动画播放期间，重置攻击状态
                    if (this.m_20088_().m_135370_(IS_ATTACKING)) {
                        System.out.println("[XxilianEntity2] TTW动画期间，重置攻击状态");
                        this.m_20088_().m_135381_(IS_ATTACKING, false);
                        this.m_20088_().m_135381_(CURRENT_ATTACK_ANIM, "idle");
                        this.m_20088_().m_135381_(ATTACK_PROGRESS, 0);
                        this.m_20088_().m_135381_(IS_CWMF_ATTACKING, false);
                        // 重置客户端的Yuns动画状态
                        if (this.m_9236_().m_5776_()) {
                            WorldGrayShaderManager.stopYunsAnimation();
                        }
                    }
                } else {
                    this.m_20088_().m_135381_(IS_TTW_PLAYING, false);
                }

                // 只有在非TTW动画期间才处理正常攻击状态
                if (!this.attackSystem.isTtwPlaying() && this.attackSystem.isAttacking()) {
                    // The selected option's name becomes CURRENT_ATTACK_ANIM. ATTACK_PROGRESS is
                    // refreshed only for YUNS and CWMF, and for any other option it keeps its
                    // previous value.
                    NeightedAttackSystem.AttackOption selected = this.attackSystem.getSelectedOption();
                    if (selected != null) {
                        // shouldSync is true on a start or a change of animation, and it only
                        // decides whether the log line below prints. The accessors are written on
                        // every tick.
                        boolean shouldSync = false;
                        if (!this.m_20088_().m_135370_(IS_ATTACKING) ||
                                !this.m_20088_().m_135370_(CURRENT_ATTACK_ANIM).equals(selected.getAnimationName())) {
                            shouldSync = true;
                        }

                        this.m_20088_().m_135381_(IS_ATTACKING, true);
                        this.m_20088_().m_135381_(CURRENT_ATTACK_ANIM, selected.getAnimationName());

                        // IS_CWMF_ATTACKING is true only for CWMF. Movement sampling and the
                        // movement predicates read that flag to stop walking during that attack.
                        if (selected == NeightedAttackSystem.AttackOption.YUNS) {
                            this.m_20088_().m_135381_(ATTACK_PROGRESS, this.attackSystem.getYunsProgress());
                            this.m_20088_().m_135381_(IS_CWMF_ATTACKING, false);
                        } else if (selected == NeightedAttackSystem.AttackOption.CWMF) {
                            this.m_20088_().m_135381_(ATTACK_PROGRESS, this.attackSystem.getCwmfProgress());
                            this.m_20088_().m_135381_(IS_CWMF_ATTACKING, true);
                        }

                        if (shouldSync) {
                            System.out.println("[XxilianEntity2] 同步攻击状态: " + selected.getAnimationName() +
                                    ", Cwmf攻击: " + (selected == NeightedAttackSystem.AttackOption.CWMF) +
                                    ", 进度: " + this.m_20088_().m_135370_(ATTACK_PROGRESS));
                        }
                    }
                } else if (!this.attackSystem.isTtwPlaying() && !this.attackSystem.isAttacking() && this.m_20088_().m_135370_(IS_ATTACKING)) {
                    // Resetting happens once, on the first tick after the attack system stops
                    // while IS_ATTACKING is still true. It also drops any pending restart flag.
                    System.out.println("[XxilianEntity2] 攻击结束，重置状态");
                    this.m_20088_().m_135381_(IS_ATTACKING, false);
                    this.m_20088_().m_135381_(CURRENT_ATTACK_ANIM, "idle");
                    this.m_20088_().m_135381_(ATTACK_PROGRESS, 0);
                    this.m_20088_().m_135381_(ANIMATION_RESTART_FLAG, false);
                    this.m_20088_().m_135381_(IS_CWMF_ATTACKING, false);

                    if (this.m_9236_().m_5776_()) {
                        WorldGrayShaderManager.stopYunsAnimation();
                    }
                }
            } catch (Exception e) {
                // An exception from the attack system is logged and swallowed so the rest of the
                // tick still runs. Attack state is reset unless TTW is playing.
                System.err.println("[XxilianEntity2] 攻击系统tick出错: " + e.getMessage());
                e.printStackTrace();
                // 安全地重置状态（只在不是TTW动画时）
                if (!this.attackSystem.isTtwPlaying()) {
                    this.m_20088_().m_135381_(IS_ATTACKING, false);
                    this.m_20088_().m_135381_(CURRENT_ATTACK_ANIM, "idle");
                    this.m_20088_().m_135381_(ATTACK_PROGRESS, 0);
                    this.m_20088_().m_135381_(ANIMATION_RESTART_FLAG, false);
                    this.m_20088_().m_135381_(IS_CWMF_ATTACKING, false);
                }
            }
        }

        // 检测攻击状态变化
        String currentAnim = this.m_20088_().m_135370_(CURRENT_ATTACK_ANIM);
        int progress = this.m_20088_().m_135370_(ATTACK_PROGRESS);
        boolean isAttacking = this.m_20088_().m_135370_(IS_ATTACKING);
        boolean isCwmfAttacking = this.m_20088_().m_135370_(IS_CWMF_ATTACKING);

        // This check runs on both sides because it reads only synced values. A start of attack is
        // seen on the client as well, once the server's IS_ATTACKING arrives.
        if (this.wasAttacking != isAttacking ||
                !this.lastAttackAnim.equals(currentAnim) ||
                this.lastAttackProgress != progress ||
                this.wasCwmfAttacking != isCwmfAttacking) {

            // 如果攻击状态从false变为true，准备重启动画
            if (!this.wasAttacking && isAttacking) {
                // Only a false-to-true change arms the restart. Changes of animation name or
                // progress just update the remembered values.
                this.animationRestartPending = true;
                this.animationRestartTimer = 0;
                System.out.println("[XxilianEntity2] 检测到攻击开始，准备重启动画");
            }

            this.wasAttacking = isAttacking;
            this.lastAttackAnim = currentAnim;
            this.lastAttackProgress = progress;
            this.wasCwmfAttacking = isCwmfAttacking;
        }

        // Sampling is paused while TTW plays. The counter resets every 5 ticks, but only the
        // server compares positions and writes IS_MOVING.
        if (!this.m_20088_().m_135370_(IS_TTW_PLAYING)) {
            this.movementCheckTimer++;
            if (this.movementCheckTimer >= MOVEMENT_CHECK_INTERVAL) {
                this.movementCheckTimer = 0;

                if (!this.m_9236_().m_5776_()) {
                    double dx = this.m_20185_() - this.lastX;
                    double dz = this.m_20189_() - this.lastZ;

                    double horizontalDistanceSqr = dx * dx + dz * dz;
                    // The threshold is a squared distance, so it means more than 0.01 blocks of
                    // horizontal travel over 5 ticks. For example, dx 0.006 and dz 0.008 give
                    // exactly 0.0001, which is not moving.
                    boolean isActuallyMoving = horizontalDistanceSqr > 0.0001;

                    boolean shouldBeMoving = isActuallyMoving &&
                            !this.m_20088_().m_135370_(IS_TRANSFORMING) &&
                            !this.m_20088_().m_135370_(PLAYING_BWO_ANIM) &&
                            !this.m_20088_().m_135370_(IS_ATTACKING) &&
                            !this.m_20088_().m_135370_(IS_TTW_PLAYING);

                    // 如果正在进行Cwmf攻击，不视为移动
                    if (this.m_20088_().m_135370_(IS_CWMF_ATTACKING)) {
                        // A CWMF attack always reports not moving, even when the entity is
                        // displaced during it.
                        shouldBeMoving = false;
                    }

                    this.m_20088_().m_135381_(IS_MOVING, shouldBeMoving);

                    this.lastX = this.m_20185_();
                    this.lastY = this.m_20186_();
                    this.lastZ = this.m_20189_();
                }
            }
        }

        // BWO runs only on the server, whose timer was set; the client follows the synced flag. It
        // is paused, not cancelled, while TTW plays; the timer does not run down then. When it
        // reaches 0 the freeze ends; until then this entity is held still and the area is
        // refrozen.
        if (!this.m_9236_().m_5776_() && this.m_20088_().m_135370_(PLAYING_BWO_ANIM) && !this.m_20088_().m_135370_(IS_TTW_PLAYING)) {
            this.bwoAnimTimer--;

            if (this.bwoAnimTimer <= 0) {
                finishBwoAnimation();
            } else {
                this.m_20334_(0.0, 0.0, 0.0);
                this.m_21573_().m_26573_();

                if (!this.m_9236_().m_5776_()) {
                    freezeAllEntitiesInWorld();
                }
            }
        }

        // The transform countdown is paused, not cancelled, while TTW plays. This entity is held
        // still on every tick of the transform.
        if (!this.m_9236_().m_5776_() && this.m_20088_().m_135370_(IS_TRANSFORMING) && !this.m_20088_().m_135370_(IS_TTW_PLAYING)) {
            this.m_21573_().m_26573_();
            this.m_20334_(0.0, 0.0, 0.0);

            // This entity snapshots itself only once, with the invulnerability it gained at the
            // start. It then turns off its own AI and gravity, and finishTransformation undoes all
            // three.
            if (!frozenEntities.containsKey(this)) {
                EntityFreezeData freezeData = new EntityFreezeData(
                        this.m_21525_(), this.m_20068_(),
                        this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        this.m_146908_(), this.m_146909_(),
                        this.m_20147_()
                );
                frozenEntities.put(this, freezeData);

                this.m_21557_(true);
                this.m_20242_(true);
            }

            // Both timers drop together. From 316 and 130, the shader packet goes out on the 130th
            // tick and finishTransformation runs on the 316th.
            if (this.transformAnimTimer > 0) {
                this.transformAnimTimer--;

                if (this.shaderDelayTimer > 0) {
                    this.shaderDelayTimer--;

                    // The SHOULD_ACTIVATE_SHADER check makes the packet a one-shot, even if
                    // shaderDelayTimer were reset while the flag stayed true.
                    if (this.shaderDelayTimer <= 0 && !this.m_20088_().m_135370_(SHOULD_ACTIVATE_SHADER)) {
                        this.m_20088_().m_135381_(SHOULD_ACTIVATE_SHADER, true);
                        sendShaderActivationPacket(true);
                        System.out.println("[XxilianEntity2] 转换动画播放6.54秒后，发送着色器激活包");
                    }
                }

                if (this.transformAnimTimer <= 0) {
                    finishTransformation();
                }
            }
        }

        // The client-side shader path is skipped while TTW plays.
        if (this.m_9236_().m_5776_()) {
            if (!this.m_20088_().m_135370_(IS_TTW_PLAYING)) {
                updateShaderOnClient();
            }
        }

        // Clamps health to the maximum after all of this tick's changes.
        if (this.m_21223_() > this.m_21233_()) {
            this.m_21153_(this.m_21233_());
        }
    }

    /**
     * Freezes every non-player entity in this entity's bounding box inflated by 50 blocks. The
     * first encounter snapshots the entity and disables it, and later calls only pin it back to
     * the snapshot. It is called on each tick of a freeze phase, both from m_6075_ and from
     * onServerTick.
     */
    private void freezeAllEntitiesInWorld() {
        // Passing this entity as the first argument leaves it out of the result, so its own freeze
        // is handled by the transform branch of m_6075_.
        for (Entity entity : this.m_9236_().m_45933_(this, this.m_20191_().m_82400_(50.0))) {
            if (entity instanceof Player) continue;

            if (!frozenEntities.containsKey(entity)) {
                // The original flags are also kept in the entity's own saved data, so a freeze that
                // was saved with the world and loaded again gives back these, not the frozen ones.
                CompoundTag original = entity.getPersistentData().m_128469_("XxilianFreeze");
                boolean resumed = original.m_128441_("NoAi");
                EntityFreezeData freezeData = new EntityFreezeData(
                        resumed ? original.m_128471_("NoAi")
                                : entity instanceof Mob ? ((Mob) entity).m_21525_() : false,
                        resumed ? original.m_128471_("NoGravity") : entity.m_20068_(),
                        entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                        entity.m_146908_(), entity.m_146909_(),
                        resumed ? original.m_128471_("Invulnerable")
                                : entity instanceof LivingEntity ? ((LivingEntity) entity).m_20147_() : false
                );
                frozenEntities.put(entity, freezeData);
                // The tag is rewritten with the values actually used. A frozen entity that is
                // saved and reloaded later still carries its true original flags under
                // XxilianFreeze.
                original.m_128379_("NoAi", freezeData.wasNoAi);
                original.m_128379_("NoGravity", freezeData.wasNoGravity);
                original.m_128379_("Invulnerable", freezeData.wasInvulnerable);
                entity.getPersistentData().m_128365_("XxilianFreeze", original);

                // Mobs lose their AI, and living entities have the invulnerability flag cleared
                // for the whole freeze. Entities that are neither keep their invulnerability,
                // though their snapshot still records false for it.
                if (entity instanceof Mob mob) {
                    mob.m_21557_(true);
                    mob.m_20331_(false);
                } else if (entity instanceof LivingEntity living) {
                    living.m_20331_(false);
                }

                entity.m_20242_(true);

                if (entity instanceof Mob mob) {
                    mob.m_21573_().m_26573_();
                }

                entity.m_20334_(0.0, 0.0, 0.0);

                if (entity instanceof Mob mob) {
                    // Every running goal of a mob is stopped once on the first freeze, so no goal
                    // resumes mid-action when the freeze ends.
                    mob.f_21345_.m_25386_().forEach(WrappedGoal::m_8041_);
                    mob.f_21346_.m_25386_().forEach(WrappedGoal::m_8041_);
                }

                // Teleporting to the entity's own current position and rotation fixes the anchor
                // that every later call restores.
                entity.m_6021_(freezeData.x, freezeData.y, freezeData.z);
                entity.m_146922_(freezeData.yRot);
                entity.m_146926_(freezeData.xRot);

                System.out.println("[XxilianEntity2] 冻结实体: " + entity.m_7755_().getString());
            } else {
                // On repeat calls, the entity is snapped back to its first-freeze position and
                // rotation and its motion is zeroed. Any drift from its own tick is undone.
                EntityFreezeData freezeData = frozenEntities.get(entity);
                entity.m_6021_(freezeData.x, freezeData.y, freezeData.z);
                entity.m_20334_(0.0, 0.0, 0.0);
                entity.m_146922_(freezeData.yRot);
                entity.m_146926_(freezeData.xRot);
            }
        }

        // Dead entries are dropped without having their flags written back. Their XxilianFreeze
        // tag is also left in place.
        frozenEntities.entrySet().removeIf(entry -> !entry.getKey().m_6084_());
    }

    /**
     * The gravity flag, for living entities invulnerability and for mobs the AI flag are written
     * back. Entities that fail m_6084_ are skipped but still cleared from the map.
     */
    private void unfreezeAllEntities() {
        System.out.println("[XxilianEntity2] 开始解冻所有实体，冻结数量: " + frozenEntities.size());

        for (Map.Entry<Entity, EntityFreezeData> entry : frozenEntities.entrySet()) {
            Entity entity = entry.getKey();
            EntityFreezeData freezeData = entry.getValue();

            if (entity.m_6084_()) {
                entity.m_20242_(freezeData.wasNoGravity);
                if (entity instanceof Mob mob) {
                    mob.m_21557_(freezeData.wasNoAi);
                }
                if (entity instanceof LivingEntity living) {
                    living.m_20331_(freezeData.wasInvulnerable);
                }
                // Removing the XxilianFreeze tag makes a later freeze read the entity's live flags
                // again instead of treating it as resumed.
                entity.getPersistentData().m_128473_("XxilianFreeze");

                System.out.println("[XxilianEntity2] 解冻实体: " + entity.m_7755_().getString() +
                        ", 恢复AI: " + freezeData.wasNoAi +
                        ", 恢复重力: " + freezeData.wasNoGravity);
            }
        }

        // Clearing the map afterwards lets the next freeze phase snapshot every entity anew.
        frozenEntities.clear();
        System.out.println("[XxilianEntity2] 解冻完成");
    }

    /**
     * Only the server sends anything. The packet goes to clients tracking this entity, and then
     * again to each player within 32 blocks (a squared distance under 1024).
     */
    private void sendShaderActivationPacket(boolean activate) {
        if (!this.m_9236_().m_5776_()) {
            PacketHandler.sendToTrackingClients(this, new ShaderControlPacket(
                    this.m_19879_(),
                    activate,
                    true
            ));

            for (ServerPlayer player : ((ServerLevel) this.m_9236_()).m_6907_()) {
                if (player.m_20280_(this) < 1024.0) {
                    PacketHandler.sendToClient(player, new ShaderControlPacket(
                            this.m_19879_(),
                            activate,
                            true
                    ));
                }
            }
        }
    }

    /**
     * On the client, elapsed ticks are derived from the local transform timer and the activation
     * is requested only while the manager reports inactive, so it fires at most once while
     * inactive.
     */
    private void updateShaderOnClient() {
        if (this.m_20088_().m_135370_(IS_TRANSFORMING)) {
            int elapsedTime = TRANSFORM_ANIM_DURATION - this.transformAnimTimer;
            if (elapsedTime >= SHADER_DELAY_TICKS && !WorldGrayShaderManager.isActive()) {
                WorldGrayShaderManager.activateWorldGray(this.m_19879_(), true);
            }
        }
    }

    /**
     * Ends the transform in this order: clear the flags, restore health, leave the static set so
     * onServerTick stops refreezing, unfreeze everything, release this entity, tell clients to
     * drop the shader, then play two sounds.
     */
    private void finishTransformation() {
        this.m_20088_().m_135381_(IS_TRANSFORMING, false);
        this.setHasPlayedTransformAnim(true);

        // Health is restored to the maximum the moment the transform ends.
        this.m_21153_(this.m_21233_());
        this.m_20088_().m_135381_(SHOULD_ACTIVATE_SHADER, false);
        this.m_20088_().m_135381_(HAS_ACTIVATED_SHADER, false);

        // Removing the entity before unfreezing prevents the END-phase tick from freezing the area
        // again after it has been released.
        activeTransformEntities.remove(this);

        unfreezeAllEntities();
        // Released explicitly as after BWO: this entity's own entry holds its transform-time
        // invulnerability and, for a transform resumed from a save, its already frozen flags.
        this.m_20331_(false);
        this.m_21557_(false);
        this.m_20242_(false);

        // Sending false turns the shader off on the same client set that received the activation.
        sendShaderActivationPacket(false);

        // Passing null as the first argument keeps any player from being excluded from hearing the
        // sound. The sound is looked up in the Forge sound registry by its vanilla name.
        this.m_9236_().m_5594_(
                null,
                this.m_20183_(),
                ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.ender_dragon.growl")),
                this.m_5720_(),
                1.0F,
                0.8F
        );

        this.m_9236_().m_5594_(
                null,
                this.m_20183_(),
                ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.player.levelup")),
                this.m_5720_(),
                0.8F,
                1.0F
        );
    }

    /**
     * Ends the BWO freeze. The entity leaves activeBwoEntities before unfreezing so onServerTick
     * does not refreeze the area, and this entity's own AI and gravity are switched back on
     * directly.
     */
    private void finishBwoAnimation() {
        this.m_20088_().m_135381_(PLAYING_BWO_ANIM, false);
        activeBwoEntities.remove(this);

        this.m_21557_(false);
        this.m_20242_(false);

        unfreezeAllEntities();

        this.m_9236_().m_5594_(
                null,
                this.m_20183_(),
                ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.wither.death")),
                this.m_5720_(),
                0.8F,
                1.0F
        );

        System.out.println("[XxilianEntity2] BWO动画完成，已解冻所有实体");
    }

    /**
     * All damage is refused during transform, BWO or TTW, with a shield-block sound and a false
     * return. Otherwise the amount is cut to 70%, so a 10-point hit reaches the superclass as 7.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.m_20088_().m_135370_(IS_TRANSFORMING) ||
                this.m_20088_().m_135370_(PLAYING_BWO_ANIM) ||
                this.m_20088_().m_135370_(IS_TTW_PLAYING)) {
            this.m_9236_().m_5594_(
                    null,
                    this.m_20183_(),
                    ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("item.shield.block")),
                    this.m_5720_(),
                    0.5F,
                    1.0F
            );
            return false;
        }

        float reducedAmount = amount * 0.7f;
        return super.m_6469_(source, reducedAmount);
    }

    /**
     * Restarts the transform on demand unless it has already been played. Timers are reset to 316
     * and 130, the other phase flags are cleared, and the effect handler is started.
     */
    public void triggerTransformAnimation() {
        if (this.hasPlayedTransformAnim()) {
            return;
        }

        this.m_20088_().m_135381_(IS_TRANSFORMING, true);
        this.transformAnimTimer = TRANSFORM_ANIM_DURATION;
        this.shaderDelayTimer = SHADER_DELAY_TICKS;
        this.m_20088_().m_135381_(SHOULD_ACTIVATE_SHADER, false);
        this.m_20088_().m_135381_(HAS_ACTIVATED_SHADER, false);

        this.m_20088_().m_135381_(PLAYING_BWO_ANIM, false);
        this.m_20088_().m_135381_(IS_MOVING, false);
        this.m_20088_().m_135381_(ANIMATION_RESTART_FLAG, false);
        this.m_20088_().m_135381_(IS_CWMF_ATTACKING, false);
        this.m_20088_().m_135381_(IS_TTW_PLAYING, false);

        this.m_20331_(true);

        // The entity is added to activeTransformEntities on both sides. Only the server's copy is
        // walked by onServerTick.
        activeTransformEntities.add(this);

        // The area is captured before the effect handler freezes it, so the end of the transform
        // gives back the entities' own flags rather than the handler's frozen ones.
        if (!this.m_9236_().m_5776_()) {
            freezeAllEntitiesInWorld();
        }

        XxilianTransformEffectHandler.startTransformEffect(this);

        // On the client, any shader that is currently running is stopped so the gray effect starts
        // again from its delay.
        if (this.m_9236_().m_5776_()) {
            WorldGrayShaderManager.stopShader();
        }

        System.out.println("[XxilianEntity2] 开始转换动画，着色器将在6.54秒后激活");
    }

    /**
     * Refuses while any other phase runs, so BWO never overlaps a transform or TTW. It then stops
     * this entity, freezes the area at once and plays the start sound.
     */
    public void triggerBwoAnimation() {
        if (this.m_20088_().m_135370_(IS_TRANSFORMING) ||
                this.m_20088_().m_135370_(PLAYING_BWO_ANIM) ||
                this.m_20088_().m_135370_(IS_TTW_PLAYING)) {
            return;
        }

        System.out.println("[XxilianEntity2] 触发BWO动画");

        this.m_20088_().m_135381_(PLAYING_BWO_ANIM, true);
        // The server-side countdown in m_6075_ ends the freeze after 100 ticks in which TTW is not
        // playing.
        this.bwoAnimTimer = BWO_ANIM_DURATION;

        // Membership in this set makes onServerTick re-pin the frozen area after every server tick
        // until finishBwoAnimation.
        activeBwoEntities.add(this);

        this.m_21573_().m_26573_();
        this.m_20334_(0.0, 0.0, 0.0);

        // This entity is not added to frozenEntities during BWO. Its AI and gravity are switched
        // back on by finishBwoAnimation, not by unfreezeAllEntities.
        this.m_21557_(true);
        this.m_20242_(true);

        this.m_20088_().m_135381_(IS_MOVING, false);

        if (!this.m_9236_().m_5776_()) {
            freezeAllEntitiesInWorld();
        }

        this.m_9236_().m_5594_(
                null,
                this.m_20183_(),
                ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.wither.spawn")),
                this.m_5720_(),
                1.0F,
                0.8F
        );

        System.out.println("[XxilianEntity2] 开始BWO动画，冻结世界中所有实体（除了玩家）");
    }

    @Override
    public MobType m_6336_() {
        return MobType.f_21640_;
    }

    /**
     * No hurt sound plays in the phases where m_6469_ refuses damage and plays the block sound
     * instead.
     */
    @Override
    public SoundEvent m_7975_(DamageSource ds) {
        if (this.m_20088_().m_135370_(IS_TRANSFORMING) ||
                this.m_20088_().m_135370_(PLAYING_BWO_ANIM) ||
                this.m_20088_().m_135370_(IS_TTW_PLAYING)) {
            return null;
        }
        return ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.ender_dragon.hurt"));
    }

    @Override
    public SoundEvent m_5592_() {
        return ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.ender_dragon.death"));
    }

    /**
     * Every pose's dimensions are scaled by 1.1 over the superclass result. For example, a width
     * of 1.0 becomes 1.1.
     */
    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return super.m_6972_(pose).m_20388_(1.1f);
    }

    /**
     * Runs only on the server. It fires BWO once when health falls strictly below 30% of the
     * maximum: with a maximum of 500, health 149 triggers it and 150 does not.
     */
    @Override
    public void m_8024_() {
        super.m_8024_();
        if (!this.m_9236_().m_5776_()) {
            if (!this.hasTriggeredLowHealth && this.m_21223_() < this.m_21233_() * 0.3f) {
                this.hasTriggeredLowHealth = true;
                this.triggerBwoAnimation();
            }
        }
    }

    /**
     * Starts from the Mob defaults and overrides seven attributes. The result is meant for
     * registration of this entity type's attributes.
     */
    public static AttributeSupplier.Builder createAttributes() {
        AttributeSupplier.Builder builder = Mob.m_21552_();
        builder = builder.m_22268_(Attributes.f_22279_, 0.3);
        builder = builder.m_22268_(Attributes.f_22276_, 500.0);
        builder = builder.m_22268_(Attributes.f_22284_, 10.0);
        builder = builder.m_22268_(Attributes.f_22281_, 8.0);
        builder = builder.m_22268_(Attributes.f_22277_, 40.0);
        builder = builder.m_22268_(Attributes.f_22278_, 1.0);
        builder = builder.m_22268_(Attributes.f_22282_, 2.0);
        return builder;
    }

    /**
     * Plays "two" once while transforming. It stops permanently once hasPlayedTransformAnim is set
     * by finishTransformation.
     */
    private PlayState transformAnimPredicate(AnimationState event) {
        if (this.hasPlayedTransformAnim()) {
            return PlayState.STOP;
        }

        if (this.m_20088_().m_135370_(IS_TRANSFORMING)) {
            return event.setAndContinue(RawAnimation.begin().thenPlay("two"));
        }
        return PlayState.STOP;
    }

    /**
     * Loops idle1 only when no phase and no attack is active. Any of those flags hands control to
     * the controller that owns that state.
     */
    private PlayState secondFormMovementPredicate(AnimationState event) {
        if (this.m_20088_().m_135370_(IS_TRANSFORMING) ||
                this.m_20088_().m_135370_(PLAYING_BWO_ANIM) ||
                this.m_20088_().m_135370_(IS_CWMF_ATTACKING) ||
                this.m_20088_().m_135370_(IS_TTW_PLAYING)) {
            return PlayState.STOP;
        }

        if (this.m_20088_().m_135370_(IS_ATTACKING)) {
            return PlayState.STOP;
        }

        return event.setAndContinue(RawAnimation.begin().thenLoop("idle1"));
    }

    /**
     * The controller follows only the synced flag, so clients play "bwo" for exactly as long as
     * the server keeps PLAYING_BWO_ANIM set.
     */
    private PlayState bwoAnimPredicate(AnimationState event) {
        if (this.m_20088_().m_135370_(PLAYING_BWO_ANIM)) {
            return event.setAndContinue(RawAnimation.begin().thenPlay("bwo"));
        }
        return PlayState.STOP;
    }

    private PlayState ttwAnimPredicate(AnimationState event) {
        if (this.m_20088_().m_135370_(IS_TTW_PLAYING)) {
            return event.setAndContinue(RawAnimation.begin().thenPlay("ttw"));
        }
        return PlayState.STOP;
    }

    /**
     * Six controllers run in parallel. Each predicate returns STOP outside its own state, and the
     * numbers are transition lengths in ticks, from 1 for the attack, bwo and ttw controllers up
     * to 6 for the transform controller.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar data) {
        data.add(new AnimationController<>(this, "base", 5, state -> this.defaultAnimPredicate(state)));

        data.add(new AnimationController<>(this, "transform", 6, this::transformAnimPredicate));
        data.add(new AnimationController<>(this, "movement", 5, this::secondFormMovementPredicate));
        data.add(new AnimationController<>(this, "attack", 1, this::attackAnimPredicate));
        data.add(new AnimationController<>(this, "bwo", 1, this::bwoAnimPredicate));
        data.add(new AnimationController<>(this, "ttw", 1, this::ttwAnimPredicate));
    }

    /**
     * Yields to transform, BWO and TTW. Otherwise it plays the synced attack animation, honouring
     * a pending restart flag first so a new attack starts from frame zero.
     */
    private PlayState attackAnimPredicate(AnimationState<XxilianEntity2> event) {
        if (this.m_20088_().m_135370_(IS_TRANSFORMING) ||
                this.m_20088_().m_135370_(PLAYING_BWO_ANIM) ||
                this.m_20088_().m_135370_(IS_TTW_PLAYING)) {
            return PlayState.STOP;
        }

        String currentAttackAnim = this.m_20088_().m_135370_(CURRENT_ATTACK_ANIM);
        boolean isAttacking = this.m_20088_().m_135370_(IS_ATTACKING);
        boolean animationRestartFlag = this.m_20088_().m_135370_(ANIMATION_RESTART_FLAG);

        // 处理动画重启标志
        if (animationRestartFlag) {
            // The flag is cleared right after the reset, so one raised flag resets the controller
            // only once.
            event.getController().forceAnimationReset();
            this.m_20088_().m_135381_(ANIMATION_RESTART_FLAG, false);
            System.out.println("[XxilianEntity2] 强制重置动画控制器");
        }

        // yuns and cwmf are looped while progress is below their duration and stop once it reaches
        // it. Any other name is played once by name.
        if (isAttacking && !currentAttackAnim.equals("idle")) {
            if (currentAttackAnim.equals("yuns")) {
                int progress = this.m_20088_().m_135370_(ATTACK_PROGRESS);
                // 只在开始时输出一次调试信息
                if (progress == 1) {
                    System.out.println("[XxilianEntity2] 开始播放Yuns动画，进度: " + progress);
                }
                if (progress < Yuns1.ANIMATION_DURATION && progress >= 0) {
                    return event.setAndContinue(RawAnimation.begin().thenLoop("yuns"));
                } else if (progress >= Yuns1.ANIMATION_DURATION) {
                    System.out.println("[XxilianEntity2] Yuns动画完成，进度: " + progress);
                    return PlayState.STOP;
                } else {
                    return PlayState.STOP;
                }
            } else if (currentAttackAnim.equals("cwmf")) {
                int progress = this.m_20088_().m_135370_(ATTACK_PROGRESS);
                // 只在开始时输出一次调试信息
                if (progress == 1) {
                    System.out.println("[XxilianEntity2] 开始播放Cwmf动画，进度: " + progress);
                }

                // Cwmf攻击期间保持面向目标
                if (progress > 0 && progress < Cwmf1.ANIMATION_DURATION) {
                    // The entity is re-aimed on every animation tick during CWMF except at
                    // progress 0 and at the duration, so the attack tracks a moving target.
                    LivingEntity target = this.m_5448_();
                    if (target != null && target.m_6084_()) {
                        // The yaw is atan2(dz, dx) in degrees minus 90. For example, a target
                        // straight along +Z (dx 0, dz 5) gives 90 − 90 = 0. The pitch is the
                        // negative elevation, so a target 3 higher at a horizontal distance of 4
                        // gives −36.87.
                        double dx = target.m_20185_() - this.m_20185_();
                        double dy = target.m_20186_() + target.m_20192_() - (this.m_20186_() + this.m_20192_());
                        double dz = target.m_20189_() - this.m_20189_();
                        double distanceXZ = Math.sqrt(dx * dx + dz * dz);

                        // 直接面向目标
                        float yaw = (float)(Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0f;
                        float pitch = (float)-(Math.atan2(dy, distanceXZ) * 180.0 / Math.PI);

                        // 强制设置实体朝向，确保即使在攻击动画期间也保持面向目标
                        this.m_146922_(yaw);
                        this.m_146926_(pitch);
                        // The same yaw is copied into two further rotation fields so they match
                        // the body yaw set above.
                        this.f_20885_ = yaw;
                        this.f_20883_ = yaw;
                    }
                }

                if (progress < Cwmf1.ANIMATION_DURATION && progress >= 0) {
                    return event.setAndContinue(RawAnimation.begin().thenLoop("cwmf"));
                } else if (progress >= Cwmf1.ANIMATION_DURATION) {
                    System.out.println("[XxilianEntity2] Cwmf动画完成，进度: " + progress);
                    return PlayState.STOP;
                } else {
                    return PlayState.STOP;
                }
            } else {
                return event.setAndContinue(RawAnimation.begin().thenPlay(currentAttackAnim));
            }
        }

        return PlayState.STOP;
    }

    /**
     * Picks walk or idle1 from IS_MOVING, and only when no phase, attack or CWMF attack is active.
     */
    private PlayState movementAnimPredicate(AnimationState<XxilianEntity2> event) {
        if (this.m_20088_().m_135370_(IS_TRANSFORMING) ||
                this.m_20088_().m_135370_(PLAYING_BWO_ANIM) ||
                this.m_20088_().m_135370_(IS_ATTACKING) ||
                this.m_20088_().m_135370_(IS_CWMF_ATTACKING) ||
                this.m_20088_().m_135370_(IS_TTW_PLAYING)) {
            return PlayState.STOP;
        }

        boolean isMoving = this.m_20088_().m_135370_(IS_MOVING);

        if (isMoving) {
            return event.setAndContinue(RawAnimation.begin().thenLoop("walk"));
        } else {
            return event.setAndContinue(RawAnimation.begin().thenLoop("idle1"));
        }
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return super.getAnimatableInstanceCache();
    }

    /**
     * Orbits the current target at a fixed radius, 20 blocks as built in m_8099_. It re-paths
     * every 20 ticks to the point at currentAngle and advances that angle 0.05 radians per tick in
     * the chosen direction.
     */
    static class CircleAroundTargetGoal extends Goal {
        private final XxilianEntity2 mob;
        private final double speedModifier;
        private final double circleRadius;
        private int moveTimer;
        private int directionChangeTimer;
        private double currentAngle = 0.0D;
        private boolean clockwise = true;
        private static final int DIRECTION_CHANGE_INTERVAL = 100;
        private static final int MOVE_CHECK_INTERVAL = 20;

        public CircleAroundTargetGoal(XxilianEntity2 mob, double speedModifier, double circleRadius) {
            this.mob = mob;
            this.speedModifier = speedModifier;
            this.circleRadius = circleRadius;
            this.moveTimer = 0;
            this.directionChangeTimer = 0;
            // The start angle and direction are random, so several instances do not circle in
            // step.
            this.currentAngle = mob.m_217043_().m_188500_() * Math.PI * 2;
            this.clockwise = mob.m_217043_().m_188499_();
        }

        /**
         * Starts only for a target that passes m_6084_ and is within 40 blocks (a squared distance
         * of 1600). Any phase or attack flag blocks it, and m_8045_ repeats the same test so the
         * goal ends as soon as one turns on.
         */
        public boolean m_8036_() {
            LivingEntity target = this.mob.m_5448_();
            if (target == null || !target.m_6084_()) return false;

            if (this.mob.m_20088_().m_135370_(IS_TRANSFORMING) ||
                    this.mob.m_20088_().m_135370_(PLAYING_BWO_ANIM) ||
                    this.mob.m_20088_().m_135370_(IS_ATTACKING) ||
                    this.mob.m_20088_().m_135370_(IS_CWMF_ATTACKING) ||
                    this.mob.m_20088_().m_135370_(IS_TTW_PLAYING)) return false;

            double distanceSqr = this.mob.m_20280_(target);
            return distanceSqr <= 1600.0D;
        }

        public boolean m_8045_() {
            LivingEntity target = this.mob.m_5448_();
            if (target == null || !target.m_6084_()) return false;

            if (this.mob.m_20088_().m_135370_(IS_TRANSFORMING) ||
                    this.mob.m_20088_().m_135370_(PLAYING_BWO_ANIM) ||
                    this.mob.m_20088_().m_135370_(IS_ATTACKING) ||
                    this.mob.m_20088_().m_135370_(IS_CWMF_ATTACKING) ||
                    this.mob.m_20088_().m_135370_(IS_TTW_PLAYING)) return false;

            double distanceSqr = this.mob.m_20280_(target);
            return distanceSqr <= 1600.0D;
        }

        /**
         * Each start picks a new random angle and direction and paths at once, rather than waiting
         * up to 20 ticks.
         */
        public void m_8056_() {
            this.moveTimer = 0;
            this.directionChangeTimer = 0;
            this.currentAngle = mob.m_217043_().m_188500_() * Math.PI * 2;
            this.clockwise = mob.m_217043_().m_188499_();

            this.mob.m_20088_().m_135381_(IS_MOVING, true);

            updateMovePosition();
        }

        /**
         * Stopping the path and clearing IS_MOVING keeps the walk animation from outliving the
         * goal.
         */
        public void m_8041_() {
            this.mob.m_21573_().m_26573_();

            this.mob.m_20088_().m_135381_(IS_MOVING, false);
        }

        /**
         * Between re-paths, the angle moves 20 × 0.05 = 1 radian, so each new destination lies
         * about one radian further around the circle.
         */
        public void m_8037_() {
            LivingEntity target = this.mob.m_5448_();
            if (target == null) return;

            this.moveTimer++;
            this.directionChangeTimer++;

            if (this.moveTimer >= MOVE_CHECK_INTERVAL) {
                updateMovePosition();
                this.moveTimer = 0;
            }

            if (this.directionChangeTimer >= DIRECTION_CHANGE_INTERVAL) {
                // Every 100 ticks there is a one-in-five chance of reversing direction. Otherwise
                // the orbit keeps its direction.
                if (mob.m_217043_().m_188503_(5) == 0) {
                    this.clockwise = !this.clockwise;
                }
                this.directionChangeTimer = 0;
            }

            double angleIncrement = 0.05D * (clockwise ? 1 : -1);
            this.currentAngle += angleIncrement;

            // The angle is wrapped back into the 0 to 2π range after each step.
            if (this.currentAngle > Math.PI * 2) {
                this.currentAngle -= Math.PI * 2;
            } else if (this.currentAngle < 0) {
                this.currentAngle += Math.PI * 2;
            }
        }

        /**
         * The destination is on the circle at the target's current position and height. If pathing
         * there fails, the angle jumps a quarter turn and one retry is made.
         */
        private void updateMovePosition() {
            LivingEntity target = this.mob.m_5448_();
            if (target == null) return;

            double targetX = target.m_20185_();
            double targetY = target.m_20186_();
            double targetZ = target.m_20189_();

            double circleX = targetX + Math.cos(this.currentAngle) * circleRadius;
            double circleZ = targetZ + Math.sin(this.currentAngle) * circleRadius;
            double circleY = targetY;

            boolean success = this.mob.m_21573_().m_26519_(
                    circleX, circleY, circleZ, this.speedModifier
            );

            if (!success) {
                this.currentAngle += Math.PI / 2;
                circleX = targetX + Math.cos(this.currentAngle) * circleRadius;
                circleZ = targetZ + Math.sin(this.currentAngle) * circleRadius;
                this.mob.m_21573_().m_26519_(circleX, circleY, circleZ, this.speedModifier);
            }
        }
    }

    /**
     * A Forge spawn packet is used so clients receive this modded entity.
     */
    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /**
     * Each instance receives every death event, so it checks that the dying entity is itself.
     * Cleanup runs here only while the transform effect is active, whereas m_142687_ repeats the
     * set removal and unfreezing unconditionally.
     */
    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity() == this && XxilianTransformEffectHandler.isTransformEffectActive()) {
            XxilianTransformEffectHandler.cleanupAllEffects();
            activeTransformEntities.remove(this);
            activeBwoEntities.remove(this);
            unfreezeAllEntities();
        }
    }

    /**
     * Runs in the END phase, after entities have ticked. The golden particle damage zones advance
     * once here, and frozen entities are pinned again after their own movement for that tick.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        GoldenParticleDamageSystem.tick();

        for (XxilianEntity2 entity : activeTransformEntities) {
            if (entity != null && entity.m_6084_() && entity.m_20088_().m_135370_(IS_TRANSFORMING)) {
                XxilianTransformEffectHandler.updateEffect(entity);
                entity.freezeAllEntitiesInWorld();
            }
        }

        for (XxilianEntity2 entity : activeBwoEntities) {
            if (entity != null && entity.m_6084_() && entity.m_20088_().m_135370_(PLAYING_BWO_ANIM)) {
                entity.freezeAllEntitiesInWorld();
            }
        }
    }

    /**
     * Removal, for any reason, turns off the shader on each side, clears transform effects, leaves
     * both static sets and releases every frozen entity. It then unregisters the handler added in
     * the constructor before the superclass finishes the removal.
     */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        System.out.println("[XxilianEntity2] 实体被移除，开始清理");

        // The server notifies clients with a deactivation packet, while a client-side copy stops
        // its own shader directly.
        if (!this.m_9236_().m_5776_()) {
            sendShaderActivationPacket(false);
        } else {
            WorldGrayShaderManager.stopShader();
        }

        if (XxilianTransformEffectHandler.isTransformEffectActive()) {
            XxilianTransformEffectHandler.cleanupAllEffects();
        }

        activeTransformEntities.remove(this);
        activeBwoEntities.remove(this);

        unfreezeAllEntities();

        MinecraftForge.EVENT_BUS.unregister(this);

        super.m_142687_(reason);
        System.out.println("[XxilianEntity2] 实体清理完成");
    }

    public boolean isTransforming() {
        return this.m_20088_().m_135370_(IS_TRANSFORMING);
    }

    /**
     * On the client this is the locally held value, which the shown code counts down only on the
     * server.
     */
    public int getTransformTimeRemaining() {
        return this.transformAnimTimer;
    }

    public boolean shouldActivateShader() {
        return this.m_20088_().m_135370_(SHOULD_ACTIVATE_SHADER);
    }

    public boolean hasActivatedShader() {
        return this.m_20088_().m_135370_(HAS_ACTIVATED_SHADER);
    }

    public boolean isPlayingBwoAnim() {
        return this.m_20088_().m_135370_(PLAYING_BWO_ANIM);
    }

    public int getBwoAnimTimeRemaining() {
        return this.bwoAnimTimer;
    }

    public boolean isMoving() {
        return this.m_20088_().m_135370_(IS_MOVING);
    }

    public boolean isCwmfAttacking() {
        return this.m_20088_().m_135370_(IS_CWMF_ATTACKING);
    }

    public boolean isTtwPlaying() {
        return this.m_20088_().m_135370_(IS_TTW_PLAYING);
    }

    /**
     * Raises the restart flag at once, without the five-tick delay used when an attack starts. The
     * next attack predicate evaluation resets the controller and clears the flag.
     */
    public void forceAnimationRestart() {
        this.m_20088_().m_135381_(ANIMATION_RESTART_FLAG, true);
        System.out.println("[XxilianEntity2] 强制动画重启");
    }
}
