// Stand-in for Minecraft 1.20.1's net.minecraft.world.effect.MobEffects: the vanilla effects the mod applies.
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;

public final class MobEffects {
    public static final MobEffect f_19597_ = of("slowness");
    public static final MobEffect f_19600_ = of("strength");
    public static final MobEffect f_19610_ = of("blindness");
    public static final MobEffect f_19613_ = of("weakness");
    public static final MobEffect f_19614_ = of("poison");
    public static final MobEffect f_19615_ = of("wither");
    public static final MobEffect f_19616_ = of("health_boost");

    private MobEffects() {}

    /**
     * Bare effects holding only an id, with no category, color or registry entry, unlike vanilla.
     */
    private static MobEffect of(String id) { return new MobEffect(new ResourceLocation(id)); }
}
