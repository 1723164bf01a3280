// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.EntityDimensions: an entity's width and height.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;

public class EntityDimensions {
    public final float width, height;

    public EntityDimensions(float width, float height) { this.width = width; this.height = height; }

    public static EntityDimensions scalable(float width, float height) { return new EntityDimensions(width, height); }

    /**
     * Always scales here; vanilla returns the same dimensions when they are fixed or the factor is
     * 1.
     */
    public EntityDimensions m_20388_(float factor) { return new EntityDimensions(width * factor, height * factor); }

    public AABB makeBoundingBox(double x, double y, double z) {
        double r = width / 2.0;
        return new AABB(x - r, y, z - r, x + r, y + height, z + r);
    }
}
