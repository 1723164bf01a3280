// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.Entity: position, motion, flat-world movement, tags, removal, save/load.
package net.minecraft.world.entity;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    public enum RemovalReason {
        /**
         * Has no save flag and no UNLOADED_WITH_PLAYER, unlike vanilla's enum.
         */
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), CHANGED_DIMENSION(false);
        private final boolean destroy;
        RemovalReason(boolean destroy) { this.destroy = destroy; }
    }

    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    public int f_19797_;
    protected final SynchedEntityData f_19804_;
    public boolean f_19794_;
    public boolean f_19864_;
    private final EntityType<?> type;
    private final Level level;
    private int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    public double xo, yo, zo;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private AABB bb;
    private EntityDimensions dimensions;
    private float eyeHeight;
    private boolean onGround, noGravity, invulnerable, invisible, silent, customNameVisible;
    private float maxUpStep = 0.6f;
    private Component customName;
    private final Set<String> tags = new CopyOnWriteArraySet<>();
    private CompoundTag persistentData = new CompoundTag();
    private volatile RemovalReason removalReason;

    /** As vanilla: the synched data exists and m_8097_ has run before any subclass constructor body. */
    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        // Eye height is always 0.85 of the height here; vanilla asks an overridable method per
        // pose, so mobs with other eye heights differ.
        this.eyeHeight = dimensions.height * 0.85f;
        m_6034_(0, 0, 0);
        this.f_19804_ = new SynchedEntityData(this);
        m_8097_();
    }

    protected abstract void m_8097_();
    protected abstract void m_7378_(CompoundTag tag);
    protected abstract void m_7380_(CompoundTag tag);

    public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }

    // ---- identity ----
    public int m_19879_() { return id; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID m_20148_() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public String m_20149_() { return uuid.toString(); }
    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    public SynchedEntityData m_20088_() { return f_19804_; }
    public RandomSource m_217043_() { return f_19796_; }
    public CompoundTag getPersistentData() { return persistentData; }
    public DamageSources m_269291_() { return level.m_269111_(); }

    public Component m_7755_() { return customName != null ? customName : Component.m_237113_(String.valueOf(type)); }
    public Component m_5446_() { return m_7755_(); }
    public void m_6593_(Component name) { customName = name; }
    public void m_20340_(boolean visible) { customNameVisible = visible; }
    public void m_6842_(boolean v) { invisible = v; }
    public boolean m_20145_() { return invisible; }
    public void m_20225_(boolean v) { silent = v; }

    // ---- ticking ----
    /** Called by the level before each tick. */
    public void setOldPosAndRot() { xo = x; yo = y; zo = z; yRotO = yRot; xRotO = xRot; }
    public void m_8119_() { m_6075_(); }
    public void m_6075_() { f_19797_++; }
    /** Forge hook: the level calls it once the entity has joined. */
    public void onAddedToWorld() {}

    // ---- removal ----
    public void m_142687_(RemovalReason reason) { setRemoved(reason); }
    /** setRemoved: marks it removed without remove()'s overrides, as vanilla's chunk unload does. */
    public void setRemoved(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        level.onEntityRemoved(this);
    }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public void m_6074_() { m_142687_(RemovalReason.KILLED); }
    public boolean m_213877_() { return removalReason != null; }
    public RemovalReason getRemovalReason() { return removalReason; }
    public boolean m_6084_() { return !m_213877_(); }

    // ---- position / rotation ----
    public void m_6034_(double x, double y, double z) {
        this.x = x; this.y = y; this.z = z;
        this.bb = dimensions.makeBoundingBox(x, y, z);
    }
    /**
     * Only sets the position; vanilla also resets the previous position and moves passengers.
     */
    public void m_6021_(double x, double y, double z) { m_6034_(x, y, z); }
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z); m_146922_(yRot); m_146926_(xRot); setOldPosAndRot();
    }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public double m_20188_() { return y + eyeHeight; }
    public double m_20227_(double fraction) { return y + dimensions.height * fraction; }
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float v) { if (Float.isFinite(v)) yRot = v; }
    /**
     * Non-finite values are dropped silently; vanilla also logs an error.
     */
    public void m_146926_(float v) { if (Float.isFinite(v)) xRot = v; }
    public void m_5616_(float v) {}
    public float m_6080_() { return 0f; }
    public Vec3 m_20154_() {
        double p = Math.toRadians(xRot), w = Math.toRadians(-yRot);
        return new Vec3(Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }
    public double m_20280_(Entity e) { return m_20238_(e.m_20182_()); }
    public double m_20238_(Vec3 v) {
        double dx = v.f_82479_ - x, dy = v.f_82480_ - y, dz = v.f_82481_ - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public float m_20270_(Entity e) { return (float) Math.sqrt(m_20280_(e)); }

    // ---- size ----
    public AABB m_20191_() { return bb; }
    public void m_20011_(AABB box) { bb = box; }
    public float m_20192_() { return eyeHeight; }
    public float m_20206_() { return dimensions.height; }
    public float getBbWidth() { return dimensions.width; }
    public EntityDimensions m_6972_(Pose pose) { return type.getDimensions(); }
    public void m_6210_() {
        // Always the standing pose here; vanilla uses the entity's current pose.
        dimensions = m_6972_(Pose.STANDING);
        eyeHeight = dimensions.height * 0.85f;
        bb = dimensions.makeBoundingBox(x, y, z);
    }
    /**
     * Fixed at 1.0; vanilla returns a view scale that the client can change.
     */
    public static double m_20150_() { return 1.0; }
    public boolean m_6783_(double sqrDistance) {
        double d = bb.m_82309_();
        if (Double.isNaN(d)) d = 1.0;
        d *= 64.0 * m_20150_();
        return sqrDistance < d * d;
    }

    // ---- motion ----
    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 v) { deltaMovement = v; }
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }
    public void m_6001_(double x, double y, double z) { m_20334_(x, y, z); }
    /**
     * Unlike vanilla, sets no impulse flag.
     */
    public void m_5997_(double dx, double dy, double dz) { m_20256_(deltaMovement.m_82520_(dx, dy, dz)); }
    public boolean m_20096_() { return onGround; }
    public void m_274367_(float step) { maxUpStep = step; }
    public void m_20242_(boolean v) { noGravity = v; }
    public boolean m_20068_() { return noGravity; }

    /** Flat world: the only obstacle is solid ground below; landing on it stops the fall. */
    public void m_6478_(MoverType type, Vec3 v) {
        // Horizontal and upward motion are never blocked here, unlike vanilla's block and entity
        // collision.
        double nx = x + v.f_82479_, ny = y + v.f_82480_, nz = z + v.f_82481_;
        if (f_19794_) { m_6034_(nx, ny, nz); return; }
        boolean landed = false;
        if (v.f_82480_ < 0) {
            for (int b = (int) Math.floor(y - 1), n = 0; b > ny - 1 && n < 1024; b--, n++) {
                if (level.m_8055_(BlockPos.m_274561_(nx, b, nz)).m_280296_()) { ny = b + 1; landed = true; break; }
            }
        }
        m_6034_(nx, ny, nz);
        onGround = landed || (v.f_82480_ == 0 && onGround);
        if (landed) m_20256_(new Vec3(deltaMovement.f_82479_, 0, deltaMovement.f_82481_));
    }

    // ---- pushing / collision ----
    public boolean m_6094_() { return false; }
    public boolean m_5829_() { return false; }
    public boolean m_7337_(Entity other) { return other.m_5829_(); }
    public boolean m_6087_() { return false; }
    public boolean m_20164_() { return false; }
    /** Be pushed away from another entity (both sides move if pushable). */
    public void m_7334_(Entity other) {
        if (f_19794_ || other.f_19794_) return;
        double dx = other.x - x, dz = other.z - z, d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d < 0.01) return;
        d = Math.sqrt(d);
        double f = Math.min(1.0, 1.0 / d) * 0.05 / d;
        dx *= f; dz *= f;
        if (m_6094_()) m_5997_(-dx, 0, -dz);
        if (other.m_6094_()) other.m_5997_(dx, 0, dz);
    }

    // ---- damage ----
    public void m_20331_(boolean v) { invulnerable = v; }
    public boolean m_20147_() { return invulnerable; }
    /**
     * Ignores the source; vanilla lets sources that bypass invulnerability, and creative players,
     * through.
     */
    public boolean m_6673_(DamageSource source) { return m_213877_() || m_20147_(); }
    public boolean m_6469_(DamageSource source, float amount) { return false; }

    // ---- tags ----
    public boolean m_20049_(String tag) { return tags.size() < 1024 && tags.add(tag); }
    public boolean m_20137_(String tag) { return tags.remove(tag); }
    public Set<String> m_19880_() { return tags; }

    // ---- sound ----
    public SoundSource m_5720_() { return SoundSource.NEUTRAL; }
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        if (!silent && sound != null) level.m_6263_(null, x, y, z, sound, m_5720_(), volume, pitch);
    }

    // ---- save / load ----
    public boolean save(CompoundTag tag) {
        // Any removal stops saving here; vanilla still saves an entity that was unloaded to its
        // chunk.
        if (m_213877_()) return false;
        tag.m_128359_("id", String.valueOf(type));
        saveWithoutId(tag);
        return true;
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.m_128365_("Pos", doubles(x, y, z));
        tag.m_128365_("Motion", doubles(deltaMovement.f_82479_, deltaMovement.f_82480_, deltaMovement.f_82481_));
        ListTag rot = new ListTag();
        rot.add(FloatTag.valueOf(yRot));
        rot.add(FloatTag.valueOf(xRot));
        tag.m_128365_("Rotation", rot);
        tag.m_128362_("UUID", uuid);
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String s : tags) list.add(StringTag.valueOf(s));
            tag.m_128365_("Tags", list);
        }
        if (noGravity) tag.m_128379_("NoGravity", true);
        if (invulnerable) tag.m_128379_("Invulnerable", true);
        // Writes only part of vanilla's keys, and CustomName is plain text here where vanilla
        // stores it as JSON.
        if (customName != null) tag.m_128359_("CustomName", customName.getString());
        tag.m_128365_("ForgeData", persistentData);
        m_7380_(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos"), motion = tag.getList("Motion"), rot = tag.getList("Rotation");
        // The position is not clamped to world limits as vanilla does.
        if (pos.size() == 3) m_6034_(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        // Motion is taken as stored; vanilla zeroes any component larger than 10 in size.
        if (motion.size() == 3) m_20334_(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        if (rot.size() == 2) { m_146922_(rot.getFloat(0)); m_146926_(rot.getFloat(1)); }
        setOldPosAndRot();
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        tags.clear();
        ListTag list = tag.getList("Tags");
        for (int i = 0; i < list.size(); i++) tags.add(list.getString(i));
        noGravity = tag.m_128471_("NoGravity");
        invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128441_("CustomName")) customName = Component.m_237113_(tag.m_128461_("CustomName"));
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
        m_7378_(tag);
    }

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double v : values) list.add(DoubleTag.valueOf(v));
        return list;
    }

    @Override
    public String toString() {
        return String.format("%s#%d[%.2f, %.2f, %.2f]", m_7755_().getString(), id, x, y, z);
    }
}
