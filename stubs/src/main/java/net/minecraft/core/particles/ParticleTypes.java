// Stand-in for Minecraft 1.20.1's net.minecraft.core.particles.ParticleTypes: the vanilla particle types the mod spawns.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

/**
 * Each type is a plain object that holds its own id and is created when the class loads; Minecraft
 * registers these types in its particle type registry, and its types carry no id field.
 */
public final class ParticleTypes {
    public static final SimpleParticleType f_123744_ = simple("flame");
    public static final SimpleParticleType f_123745_ = simple("soul_fire_flame");
    public static final SimpleParticleType f_123747_ = simple("flash");
    public static final SimpleParticleType f_123756_ = simple("lava");
    public static final SimpleParticleType f_123759_ = simple("poof");
    public static final SimpleParticleType f_123760_ = simple("portal");
    public static final SimpleParticleType f_123762_ = simple("smoke");
    public static final SimpleParticleType f_123766_ = simple("sweep_attack");
    public static final SimpleParticleType f_123783_ = simple("ash");
    public static final ParticleType<BlockParticleOption> f_123794_ = new ParticleType<>(new ResourceLocation("block"));
    public static final SimpleParticleType f_123796_ = simple("cloud");
    public static final SimpleParticleType f_123797_ = simple("crit");
    public static final SimpleParticleType f_123799_ = simple("dragon_breath");
    public static final SimpleParticleType f_123808_ = simple("enchanted_hit");
    public static final SimpleParticleType f_123809_ = simple("enchant");
    public static final SimpleParticleType f_123810_ = simple("end_rod");
    public static final SimpleParticleType f_123812_ = simple("explosion_emitter");
    public static final SimpleParticleType f_123815_ = simple("firework");
    public static final SimpleParticleType f_175826_ = simple("glow_squid_ink");
    public static final SimpleParticleType f_175827_ = simple("glow");
    public static final SimpleParticleType f_175828_ = simple("wax_on");
    public static final SimpleParticleType f_175830_ = simple("electric_spark");
    public static final ParticleType<DustParticleOptions> DUST = new ParticleType<>(new ResourceLocation("dust"));

    private ParticleTypes() {}

    private static SimpleParticleType simple(String id) { return new SimpleParticleType(new ResourceLocation(id)); }
}
