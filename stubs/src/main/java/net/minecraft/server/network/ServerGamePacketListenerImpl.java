// Stand-in for Minecraft 1.20.1's net.minecraft.server.network.ServerGamePacketListenerImpl: a player's connection (marker only).
package net.minecraft.server.network;

public class ServerGamePacketListenerImpl {}
