// Stand-in for Minecraft 1.20.1's net.minecraft.world.Difficulty: game difficulty with its numeric id.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD;

    /** getId(): 0 peaceful .. 3 hard */
    public int m_19028_() { return ordinal(); }
}
