// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.MoverType: what caused a move.
package net.minecraft.world.entity;

public enum MoverType { SELF, PLAYER }
