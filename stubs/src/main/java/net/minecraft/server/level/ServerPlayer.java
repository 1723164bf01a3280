// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerPlayer: a joined player on the server with its connection.
package net.minecraft.server.level;

import host.Log;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl();
    private final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    /**
     * In this stub the message only goes to the log; nothing reaches a client connection.
     */
    public void m_213846_(Component message) { Log.log("chat to %s: %s", getScoreboardName(), message.getString()); }
}
