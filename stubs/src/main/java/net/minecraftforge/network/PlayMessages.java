// Stand-in for Forge 47's net.minecraftforge.network.PlayMessages: Forge's entity spawn packet.
package net.minecraftforge.network;

import java.util.UUID;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

public class PlayMessages {
    /** A snapshot of a server entity from which the client builds its copy. */
    public static class SpawnEntity implements Packet<ClientGamePacketListener> {
        private final EntityType<?> type;
        private final int id;
        private final UUID uuid;
        private final double x, y, z;
        private final float yRot, xRot;
        private final Vec3 motion;

        /**
         * Copies only these values, whereas Forge's packet also carries the additional spawn data
         * written by entities that implement IEntityAdditionalSpawnData.
         */
        public SpawnEntity(Entity e) {
            type = e.m_6095_();
            id = e.m_19879_();
            uuid = e.m_20148_();
            x = e.m_20185_();
            y = e.m_20186_();
            z = e.m_20189_();
            yRot = e.m_146908_();
            xRot = e.m_146909_();
            motion = e.m_20184_();
        }

        public EntityType<?> getType() { return type; }









        @Override
        public String toString() { return "SpawnEntity[" + type + " #" + id + "]"; }
    }
}
