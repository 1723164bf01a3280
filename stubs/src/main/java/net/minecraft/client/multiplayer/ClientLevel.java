// Stand-in for Minecraft 1.20.1's net.minecraft.client.multiplayer.ClientLevel: the client's copy of the server level.
package net.minecraft.client.multiplayer;

import host.Log;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

public class ClientLevel extends Level {
    private final Minecraft mc;
    private final Map<Integer, Entity> tracked = new HashMap<>(); // server id -> server entity already sent

    public ClientLevel(Minecraft mc) {
        super(true);
        this.mc = mc;
    }

    /** addParticle: counted for the log */
    @Override public void m_7106_(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        countParticles(options, 1);
    }

    /** A client plays a sound only for its own player. */
    @Override protected boolean hears(@Nullable Player player) { return player != null && player == mc.f_91074_; }

    /** One client tick: spawn/update/remove copies of the server's entities (as the packets would), then tick them. */
    public void syncFrom(ServerLevel server) {
        gameTime = server.m_46467_();
        for (Iterator<Map.Entry<Integer, Entity>> it = tracked.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, Entity> t = it.next();
            if (!t.getValue().m_213877_() && t.getValue().m_9236_() == server) continue;
            Entity copy = m_6815_(t.getKey());
            if (copy != null && !copy.m_213877_()) copy.m_142687_(Entity.RemovalReason.DISCARDED);
            it.remove();
        }
        for (Entity se : server.getAllEntitiesList()) {
            if (se.m_213877_()) continue;
            Entity ce = m_6815_(se.m_19879_());
            if (!tracked.containsKey(se.m_19879_())) {
                tracked.put(se.m_19879_(), se);
                ce = spawn(se, server);
            }
            if (ce == null || ce.m_213877_()) continue;
            Vec3 v = se.m_20184_();
            // Position, rotation and motion are set outright on every tick, whereas vanilla
            // clients get movement packets and interpolate toward the new values.
            ce.m_6034_(se.m_20185_(), se.m_20186_(), se.m_20189_());
            ce.m_146922_(se.m_146908_());
            ce.m_146926_(se.m_146909_());
            ce.m_5616_(se.m_6080_());
            if (se instanceof LivingEntity sl && ce instanceof LivingEntity cl) cl.f_20883_ = sl.f_20883_;
            ce.m_6001_(v.f_82479_, v.f_82480_, v.f_82481_);
            // Every synced data value is copied on each tick, whereas vanilla sends only the
            // values that changed.
            ce.m_20088_().copyValuesFrom(se.m_20088_());
        }
        tickEntities();
    }

    @Nullable private Entity spawn(Entity se, ServerLevel server) {
        Entity ce;
        if (se instanceof ServerPlayer sp) { // other players' copies stand in for vanilla's RemotePlayer
            LocalPlayer lp = new LocalPlayer(this, sp.getScoreboardName());
            if (server.m_7654_().isLocal(sp)) mc.f_91074_ = lp;
            ce = lp;
        } else {
            PlayMessages.SpawnEntity msg = se.m_5654_() instanceof PlayMessages.SpawnEntity m ? m
                    : (PlayMessages.SpawnEntity) NetworkHooks.getEntitySpawningPacket(se);
            ce = msg.getType().createForClient(msg, this);
            if (ce == null) { Log.log("client cannot create %s", describe(se)); return null; }
        }
        ce.setId(se.m_19879_());
        ce.setUUID(se.m_20148_());
        ce.m_7678_(se.m_20185_(), se.m_20186_(), se.m_20189_(), se.m_146908_(), se.m_146909_());
        addEntity(ce);
        return ce;
    }
}
