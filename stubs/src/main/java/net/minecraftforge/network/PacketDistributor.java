// Stand-in for Forge 47's net.minecraftforge.network.PacketDistributor: picks the players a packet goes to.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class PacketDistributor<T> {
    /** Range within which a player tracks an entity here. */
    private static final double TRACK_RANGE = 64;

    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);
    /** Players of the entity's server level near enough to see it (not the entity itself). */
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(PacketDistributor::tracking);

    private final Function<T, List<ServerPlayer>> players;

    private PacketDistributor(Function<T, List<ServerPlayer>> players) { this.players = players; }

    public PacketTarget with(Supplier<T> input) { return new PacketTarget(() -> players.apply(input.get())); }

    private static List<ServerPlayer> tracking(Entity e) {
        List<ServerPlayer> out = new ArrayList<>();
        if (e.m_9236_() instanceof ServerLevel level)
            for (ServerPlayer p : level.m_6907_())
                if (p != e && p.m_20280_(e) <= TRACK_RANGE * TRACK_RANGE) out.add(p);
        return out;
    }

    public static class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(Supplier<List<ServerPlayer>> players) { this.players = players; }

        /** Host internal: the receiving players, resolved at send time. */
        public List<ServerPlayer> players() { return players.get(); }
    }
}
