// Stand-in for Minecraft 1.20.1's net.minecraft.ChatFormatting: the colours/styles the mod uses.
package net.minecraft;

public enum ChatFormatting {
    GRAY, GREEN, ITALIC
}
