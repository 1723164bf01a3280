/*
 * Defines a flying, hovering mob that attaches itself to a nearby husk carrying HUSK_TAG and stays
 * above it. Every 20 ticks the tick method rechecks the followed husk. When none is held, it
 * searches a box around itself, picks the closest candidate, tags it with SPECIAL_HUSK_TAG so
 * later searches skip it, and jumps onto it. On every tick the vertical velocity is steered toward
 * the husk's y plus targetHeight and the horizontal velocity toward its x and z. The followed husk
 * is stored only as a UUID string in synced entity data and is looked up again on each use, and
 * its tag is cleared when this entity is removed.
 */
package net.drabetra.xl.entity;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;
import net.drabetra.xl.init.DrabeTraEntities;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class ZiseEntity extends PathfinderMob implements GeoEntity {

    /**
     * GeckoLib animation state for this instance, handed out by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Followed husk's UUID as text, where the empty string means none; setFollowingHuskUUID writes
     * it only from UUID.toString or as empty.
     */
    private static final EntityDataAccessor<String> FOLLOWING_HUSK_UUID =
            SynchedEntityData.m_135353_(ZiseEntity.class, EntityDataSerializers.f_135030_);
    /**
     * Synced copy of the hover height; the movement code reads the local targetHeight instead,
     * which setHeightOffset keeps equal to it.
     */
    private static final EntityDataAccessor<Float> HEIGHT_OFFSET =
            SynchedEntityData.m_135353_(ZiseEntity.class, EntityDataSerializers.f_135029_);

    /**
     * A husk needs HUSK_TAG to be picked, and SPECIAL_HUSK_TAG marks one already claimed so that
     * searches pass over it.
     */
    private static final String HUSK_TAG = "lds1";
    private static final String SPECIAL_HUSK_TAG = "lds2";

    /**
     * Vertical gap kept above the husk, read by getDesiredHeight and teleportToHusk.
     */
    private float targetHeight = 2.0f;
    /**
     * Tick counter of this class alone, driving the 20-tick recheck period.
     */
    private int age = 0;

    public ZiseEntity(EntityType<? extends PathfinderMob> type, Level world) {
        super(type, world);
        this.f_21342_ = new FlyingMoveControl(this, 10, true);
        this.m_20242_(true);
        this.m_20331_(true);
    }

    /**
     * Constructor paired with Forge's spawn message; the packet's contents are ignored and the
     * type comes from the ZISE registry entry.
     */
    public ZiseEntity(PlayMessages.SpawnEntity packet, Level world) {
        this(DrabeTraEntities.ZISE.get(), world);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Defaults mean no followed husk and a height of 2.0, matching targetHeight's initial
        // value.
        this.f_19804_.m_135372_(FOLLOWING_HUSK_UUID, "");
        this.f_19804_.m_135372_(HEIGHT_OFFSET, 2.0f);
    }

    public void setFollowingHuskUUID(@Nullable UUID uuid) {
        // null is stored as the empty string, the same value the key is registered with.
        this.f_19804_.m_135381_(FOLLOWING_HUSK_UUID, uuid != null ? uuid.toString() : "");
    }

    @Nullable
    public UUID getFollowingHuskUUID() {
        String uuidStr = this.f_19804_.m_135370_(FOLLOWING_HUSK_UUID);
        // Empty text maps back to null; any other value is parsed as a UUID.
        return uuidStr.isEmpty() ? null : UUID.fromString(uuidStr);
    }

    public void setHeightOffset(float height) {
        this.f_19804_.m_135381_(HEIGHT_OFFSET, height);
        // Keeps the local field in step with the synced value, because movement reads
        // targetHeight.
        this.targetHeight = height;
    }

    public float getHeightOffset() {
        return this.f_19804_.m_135370_(HEIGHT_OFFSET);
    }

    @Override
    protected PathNavigation m_6037_(Level world) {
        // A flying navigator, matching the flying move control set in the constructor.
        return new FlyingPathNavigation(this, world);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from Monster.m_33035_ and overrides five attributes, one to 1.0 and four to 0.0.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 1.0)
                .m_22268_(Attributes.f_22279_, 0.0)
                .m_22268_(Attributes.f_22280_, 0.0)
                .m_22268_(Attributes.f_22281_, 0.0)
                .m_22268_(Attributes.f_22277_, 0.0);
    }

    @Override
    protected void m_8099_() {
        // FollowHuskGoal only aims m_21563_ at the husk; the actual following is done in the tick
        // method.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new FollowHuskGoal(this));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        age++;

        // Because age reaches 20 first on the 20th tick, a new instance holds no husk for its
        // first 19 ticks unless one is set from outside.
        if (age % 20 == 0) {
            checkAndUpdateFollowingHusk();
        }

        float currentHeight = (float) this.m_20186_();
        float desiredHeight = getDesiredHeight();

        // Covers a tenth of the remaining gap per tick: at y 64 with 66 desired the vertical value
        // is 0.2, then it shrinks as the gap closes. Within 0.1 the velocity is zeroed, and with
        // no live husk desired equals current y, so it hovers in place.
        if (Math.abs(currentHeight - desiredHeight) > 0.1) {
            double motionY = (desiredHeight - currentHeight) * 0.1;
            this.m_20334_(0, motionY, 0);
        } else {
            this.m_20334_(0, 0, 0);
        }

        // Runs after the vertical step so that its horizontal values replace the zeros set above
        // while keeping the vertical one.
        updateHorizontalPosition();
    }

    private void checkAndUpdateFollowingHusk() {
        UUID followingUUID = getFollowingHuskUUID();

        if (followingUUID == null) {
            findAndFollowHusk();
        } else {
            // A held UUID that no longer resolves or fails m_6084_ is dropped and a new search
            // runs in the same call.
            LivingEntity husk = findHuskByUUID(followingUUID);
            if (husk == null || !husk.m_6084_()) {
                setFollowingHuskUUID(null);
                findAndFollowHusk();
            }
        }
    }

    /**
     * Searches a box of ±20 on x and z and ±10 on y around this entity, keeping husks that pass
     * m_6084_, carry HUSK_TAG and lack SPECIAL_HUSK_TAG. With no match it does nothing, so the
     * UUID stays unset until the next 20-tick check.
     */
    private void findAndFollowHusk() {
        // 只选择带有 HUSK_TAG 且尚未被其他实体跟随的尸壳
        List<Husk> husks = this.m_9236_().m_6443_(Husk.class,
                new AABB(this.m_20185_() - 20, this.m_20186_() - 10, this.m_20189_() - 20,
                        this.m_20185_() + 20, this.m_20186_() + 10, this.m_20189_() + 20),
                husk -> husk.m_6084_() &&
                        husk.m_19880_().contains(HUSK_TAG) &&
                        !husk.m_19880_().contains(SPECIAL_HUSK_TAG));

        if (!husks.isEmpty()) {
            Husk nearestHusk = husks.get(0);
            // Linear scan for the smallest m_20280_ value; on a tie the earlier list entry wins,
            // because only a strictly smaller value replaces it.
            double nearestDistance = this.m_20280_(nearestHusk);

            for (Husk husk : husks) {
                double distance = this.m_20280_(husk);
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearestHusk = husk;
                }
            }

            // The claim tag goes on first, then the UUID is stored and the height reset.
            // setHeightOffset must precede teleportToHusk because the jump reads targetHeight.
            nearestHusk.m_20049_(SPECIAL_HUSK_TAG);
            setFollowingHuskUUID(nearestHusk.m_20148_());
            setHeightOffset(2.0f);
            teleportToHusk(nearestHusk);
        }
    }

    @Nullable
    private LivingEntity findHuskByUUID(UUID uuid) {
        // Off a ServerLevel, or when the entity is missing or not a LivingEntity, this yields
        // null, which callers treat like a dead husk.
        if (this.m_9236_() instanceof ServerLevel) {
            ServerLevel serverLevel = (ServerLevel) this.m_9236_();
            Entity entity = serverLevel.m_8791_(uuid);
            return entity instanceof LivingEntity ? (LivingEntity) entity : null;
        }
        return null;
    }

    private void updateHorizontalPosition() {
        UUID followingUUID = getFollowingHuskUUID();
        if (followingUUID != null) {
            LivingEntity husk = findHuskByUUID(followingUUID);
            if (husk != null && husk.m_6084_()) {
                double targetX = husk.m_20185_();
                double targetZ = husk.m_20189_();
                double currentX = this.m_20185_();
                double currentZ = this.m_20189_();

                double dx = targetX - currentX;
                double dz = targetZ - currentZ;
                double distance = Math.sqrt(dx * dx + dz * dz);

                // Moves straight toward the husk's x and z at 0.3 per tick: dx 3 and dz 4 give a
                // distance of 5 and components 0.18 and 0.24. Within 0.1 it places itself on the
                // husk's x and z at its own y instead of stepping past.
                if (distance > 0.1) {
                    double speed = 0.3;
                    // The vertical argument is read back from m_20184_ so the value chosen in the
                    // tick method is not replaced.
                    this.m_20334_(dx * speed / distance, this.m_20184_().f_82480_, dz * speed / distance);
                } else {
                    this.m_6034_(targetX, this.m_20186_(), targetZ);
                }
            }
        }
    }

    private void teleportToHusk(LivingEntity husk) {
        // Places this entity directly above the husk, raised by targetHeight.
        this.m_6034_(husk.m_20185_(), husk.m_20186_() + targetHeight, husk.m_20189_());
    }

    private float getDesiredHeight() {
        UUID followingUUID = getFollowingHuskUUID();
        // Falls through to this entity's own y when no live husk resolves, which makes the
        // vertical step zero.
        if (followingUUID != null) {
            LivingEntity husk = findHuskByUUID(followingUUID);
            if (husk != null && husk.m_6084_()) {
                return (float) husk.m_20186_() + targetHeight;
            }
        }
        return (float) this.m_20186_();
    }

    /**
     * This and the overrides below return fixed values or do nothing, ignoring their arguments.
     */
    @Override
    public boolean m_20147_() {
        return true;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_7337_(Entity entity) {
        return false;
    }

    @Override
    public void m_7334_(Entity entity) {}

    /**
     * Ignores the strength and x and z values it receives.
     */
    @Override
    public void m_147240_(double strength, double x, double z) {}

    public boolean m_6072_() {
        return false;
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Before removal is passed on, SPECIAL_HUSK_TAG is taken off the followed husk so that a
        // later search can claim it again; off a ServerLevel the lookup yields null and nothing is
        // cleared.
        UUID followingUUID = getFollowingHuskUUID();
        if (followingUUID != null) {
            LivingEntity husk = findHuskByUUID(followingUUID);
            if (husk != null) {
                husk.m_20137_(SPECIAL_HUSK_TAG);
            }
        }
        super.m_142687_(reason);
    }

    private PlayState predicate(AnimationState event) {
        // Both the moving and the still branch set the same looping "idle" animation.
        if (event.isMoving()) {
            return event.setAndContinue(RawAnimation.begin().thenLoop("idle"));
        }
        return event.setAndContinue(RawAnimation.begin().thenLoop("idle"));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar data) {
        // Single controller with a transition length of 0, driven by predicate.
        data.add(new AnimationController<>(this, "controller", 0, this::predicate));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Forge's entity spawning packet, paired with the PlayMessages.SpawnEntity constructor
        // above.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /**
     * Goal holding the MOVE and LOOK flags that calls m_24960_ on m_21563_ with the followed husk,
     * with 30 for both limits.
     */
    private static class FollowHuskGoal extends Goal {
        private final ZiseEntity ziseEntity;
        /**
         * Resolved in m_8036_ and reused by m_8045_ and m_8037_ without re-reading the UUID, so a
         * change of husk is seen only when the goal starts again.
         */
        private LivingEntity followingHusk;

        public FollowHuskGoal(ZiseEntity ziseEntity) {
            this.ziseEntity = ziseEntity;
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            UUID followingUUID = ziseEntity.getFollowingHuskUUID();
            if (followingUUID == null) {
                return false;
            }

            this.followingHusk = ziseEntity.findHuskByUUID(followingUUID);
            // Starts only when the stored UUID resolves to a husk passing m_6084_, so on a
            // non-server level it never starts.
            return this.followingHusk != null && this.followingHusk.m_6084_();
        }

        @Override
        public boolean m_8045_() {
            return this.followingHusk != null && this.followingHusk.m_6084_();
        }

        @Override
        public void m_8056_() {
            if (this.followingHusk != null) {
                ziseEntity.m_21563_().m_24960_(this.followingHusk, 30.0F, 30.0F);
            }
        }

        @Override
        public void m_8037_() {
            if (this.followingHusk != null && this.followingHusk.m_6084_()) {
                ziseEntity.m_21563_().m_24960_(this.followingHusk, 30.0F, 30.0F);
            }
        }
    }
}
