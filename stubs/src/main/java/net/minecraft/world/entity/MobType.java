// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.MobType: creature kinds.
package net.minecraft.world.entity;

/**
 * Only undefined and undead exist here. Vanilla also defines arthropod, illager and water.
 */
public class MobType {
    public static final MobType f_21640_ = new MobType("undefined");
    public static final MobType UNDEAD = new MobType("undead");
    private final String name;

    private MobType(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
