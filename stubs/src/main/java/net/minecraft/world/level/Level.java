// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.Level: a flat world (solid below y=64) holding entities.
package net.minecraft.world.level;

import host.Log;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class Level {
    public static final int GROUND = 64; // first air layer; blocks below are stone

    public final RandomSource f_46441_ = RandomSource.m_216327_();
    protected final List<Entity> entities = new CopyOnWriteArrayList<>();
    protected volatile long gameTime;
    private final boolean clientSide;
    private final DamageSources damageSources = new DamageSources();
    private final Map<String, Integer> particles = new TreeMap<>();

    public Level(boolean clientSide) { this.clientSide = clientSide; }

    /** isClientSide */
    public boolean m_5776_() { return clientSide; }
    /** getServer: none for a plain level */
    @Nullable public MinecraftServer m_7654_() { return null; }

    // ---- entities ----
    /** addFreshEntity: only a server level adds (a client level ignores it, as vanilla) */
    public boolean m_7967_(Entity entity) { return false; }

    /** Puts the entity into this level's list and tells it (Forge onAddedToWorld). */
    protected void addEntity(Entity entity) {
        entities.add(entity);
        entity.onAddedToWorld();
    }

    /** Called by Entity.m_142687_ once the entity is marked removed. */
    public void onEntityRemoved(Entity entity) {
        if (entities.remove(entity) && !clientSide)
            Log.log("removed %s (%s)", describe(entity), entity.getRemovalReason());
    }

    public List<Entity> getAllEntitiesList() { return new ArrayList<>(entities); }

    /** getEntity(network id) */
    @Nullable public Entity m_6815_(int id) {
        for (Entity e : entities) if (e.m_19879_() == id) return e;
        return null;
    }

    @Nullable public Entity getEntityByUuid(UUID uuid) {
        for (Entity e : entities) if (e.m_20148_().equals(uuid)) return e;
        return null;
    }

    /** Target of the mod's LevelMixin invoker (the stand-in applies no mixins). */
    protected LevelEntityGetter<Entity> getEntities() { return this::getAllEntitiesList; }

    /** getEntitiesOfClass(filter) */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities)
            if (type.isInstance(e) && !e.m_213877_() && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }

    /** getEntitiesOfClass */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }

    /** getEntities(except, box, filter) */
    public List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        return m_6443_(Entity.class, box, e -> e != except && filter.test(e));
    }

    /** getEntities(except, box) */
    public List<Entity> m_45933_(@Nullable Entity except, AABB box) { return m_6249_(except, box, e -> true); }

    /** getPlayerByUUID */
    @Nullable public Player m_46003_(UUID uuid) {
        return getEntityByUuid(uuid) instanceof Player p ? p : null;
    }

    /** Ticks every live entity (old position first), then logs the particles of this tick. */
    public void tick() {
        gameTime++;
        tickEntities();
    }

    protected void tickEntities() {
        for (Entity e : entities) {
            if (e.m_213877_()) { onEntityRemoved(e); continue; }
            e.setOldPosAndRot();
            e.m_8119_();
        }
        flushParticles();
    }

    // ---- blocks ----
    /** getBlockState: stone below y=64, air above */
    public BlockState m_8055_(BlockPos pos) { return (pos.m_123342_() < GROUND ? Blocks.f_50069_ : Blocks.AIR).m_49966_(); }
    /** isEmptyBlock */
    public boolean m_46859_(BlockPos pos) { return !m_8055_(pos).m_280296_(); }
    /** getHeight: the flat world's top is the same everywhere */
    public int m_6924_(Heightmap.Types type, int x, int z) { return GROUND; }
    public int m_141937_() { return -64; }
    public int m_151558_() { return 320; }

    /** clip: the first solid block the segment enters (the start block if it starts inside one) */
    public BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo();
        if (from.f_82480_ < GROUND) return new BlockHitResult(from, BlockPos.m_274561_(from.f_82479_, from.f_82480_, from.f_82481_), false);
        if (to.f_82480_ >= GROUND) return new BlockHitResult(to, BlockPos.m_274561_(to.f_82479_, to.f_82480_, to.f_82481_), true);
        double t = (from.f_82480_ - GROUND) / (from.f_82480_ - to.f_82480_);
        Vec3 hit = from.m_82549_(to.m_82546_(from).m_82490_(t));
        return new BlockHitResult(hit, BlockPos.m_274561_(hit.f_82479_, GROUND - 1, hit.f_82481_), false);
    }

    // ---- time, rules ----
    /** getGameTime */
    public long m_46467_() { return gameTime; }
    /** getDayTime: the clock runs with the game time from 0 */
    public long m_46468_() { return gameTime; }
    /** getDifficulty (a new world's default) */
    public Difficulty m_46791_() { return Difficulty.NORMAL; }
    /** damageSources */
    public DamageSources m_269111_() { return damageSources; }

    // ---- effects: logged ----
    /** addParticle: a client-side effect; nothing on a server level */
    public void m_7106_(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {}

    /** Counts particles by type; the totals are logged at the end of the tick. Any thread. */
    protected void countParticles(ParticleOptions options, int count) {
        synchronized (particles) { particles.merge(String.valueOf(options.getType()), Math.max(1, count), Integer::sum); }
    }

    private void flushParticles() {
        synchronized (particles) {
            particles.forEach((type, n) -> Log.log("%sparticles %s x%d", clientSide ? "client " : "", type, n));
            particles.clear();
        }
    }

    /** playSound at a block */
    public void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(player, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }

    /** playSound at x y z; a server sends it to everyone but player, a client plays it only for its own player */
    public void m_6263_(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        if (hears(player))
            Log.log("%ssound %s at %.2f %.2f %.2f (volume %.2f pitch %.2f)", clientSide ? "client " : "", sound, x, y, z, volume, pitch);
    }

    protected boolean hears(@Nullable Player player) { return true; }

    // ---- log helpers ----
    public static String describe(Entity e) { return e.m_6095_() + " #" + e.m_19879_(); }
}
