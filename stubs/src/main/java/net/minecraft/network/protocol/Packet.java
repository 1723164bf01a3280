// Stand-in for Minecraft 1.20.1's net.minecraft.network.protocol.Packet: marker for a packet handled by listener T.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
