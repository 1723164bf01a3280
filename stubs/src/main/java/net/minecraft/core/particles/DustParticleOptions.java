// Stand-in for Minecraft 1.20.1's net.minecraft.core.particles.DustParticleOptions: coloured dust (rgb 0..1, scale).
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = new Vector3f(color);
        // The scale is kept as given; Minecraft clamps it to 0.01–4.0.
        this.scale = scale;
    }

    public Vector3f getColor() { return new Vector3f(color); }

    @Override public ParticleType<DustParticleOptions> getType() { return ParticleTypes.DUST; }
}
