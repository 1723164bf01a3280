// Stand-in for Minecraft 1.20.1's net.minecraft.network.protocol.game.ClientGamePacketListener: marker for client-bound game packets.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
