// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerLevel: the server's flat overworld.
package net.minecraft.server.level;

import host.Log;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    @Override public MinecraftServer m_7654_() { return server; }

    /** addFreshEntity: refused when an entity with the same UUID is already here, as vanilla */
    @Override public boolean m_7967_(Entity entity) {
        if (entity.m_213877_()) return false;
        if (getEntityByUuid(entity.m_20148_()) != null) {
            Log.log("UUID of added entity already exists: %s", describe(entity));
            return false;
        }
        Log.log("added %s at %.2f %.2f %.2f", describe(entity), entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
        addEntity(entity);
        return true;
    }

    /** getEntity(uuid) */
    @Nullable public Entity m_8791_(UUID uuid) { return getEntityByUuid(uuid); }

    /** sendParticles: counted for the log; returns how many players it went to */
    public <T extends ParticleOptions> int m_8767_(T options, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        countParticles(options, count);
        return m_6907_().size();
    }

    /** players */
    public List<ServerPlayer> m_6907_() {
        return entities.stream().filter(e -> e instanceof ServerPlayer).map(e -> (ServerPlayer) e).toList();
    }

    /** getAllEntities */
    public Iterable<Entity> m_8583_() { return getAllEntitiesList(); }

    /** getScoreboard */
    public ServerScoreboard m_6188_() { return server.getScoreboard(); }
}
