// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.entity.LevelEntityGetter: a level's entity index.
package net.minecraft.world.level.entity;

public interface LevelEntityGetter<T> {
    /** getAll() */
    Iterable<T> m_142273_();
}
