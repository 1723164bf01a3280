// Stand-in for Minecraft 1.20.1's net.minecraft.core.particles.ParticleType: a particle kind, known by its id.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public class ParticleType<T extends ParticleOptions> {
    public final ResourceLocation id;

    public ParticleType(ResourceLocation id) { this.id = id; }

    @Override public String toString() { return id.toString(); }
}
