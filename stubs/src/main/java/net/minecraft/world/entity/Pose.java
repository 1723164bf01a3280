// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.Pose: body poses.
package net.minecraft.world.entity;

public enum Pose { STANDING }
