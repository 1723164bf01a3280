// Stand-in for Minecraft 1.20.1's net.minecraft.sounds.SoundSource: volume categories.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER, HOSTILE, NEUTRAL, PLAYERS
}
