// Stand-in for Minecraft 1.20.1's net.minecraft.sounds.SoundEvents: the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

// Ids marked (?) are guesses from the SRG field order and the mod's use; the rest are certain.
public final class SoundEvents {
    public static final SoundEvent f_11736_ = of("block.beacon.activate");           // (?)
    public static final SoundEvent f_11737_ = of("block.beacon.ambient");            // (?)
    public static final SoundEvent f_11738_ = of("block.beacon.deactivate");         // (?)
    public static final SoundEvent f_11739_ = of("block.beacon.power_select");       // (?)
    public static final SoundEvent f_11852_ = of("entity.enderman.teleport");
    public static final SoundEvent f_11859_ = of("block.end_portal_frame.fill");     // (?)
    public static final SoundEvent f_11860_ = of("block.end_portal.spawn");          // (?)
    public static final SoundEvent f_11862_ = of("entity.evoker.cast_spell");        // (?)
    public static final SoundEvent f_11868_ = of("entity.evoker.prepare_summon");    // (?)
    public static final SoundEvent f_11874_ = of("item.firecharge.use");             // (?)
    public static final SoundEvent f_11891_ = of("entity.generic.death");            // (?)
    public static final SoundEvent f_11894_ = of("entity.evoker.prepare_attack");    // (?)
    public static final SoundEvent f_11895_ = of("entity.generic.hurt");             // (?)
    public static final SoundEvent f_11913_ = of("entity.generic.explode");
    public static final SoundEvent f_11936_ = of("entity.ghast.shoot");              // (?)
    public static final SoundEvent f_12090_ = of("entity.lightning_bolt.thunder");   // (?)
    public static final SoundEvent f_12313_ = of("entity.player.attack.sweep");      // (?)
    public static final SoundEvent f_12323_ = of("entity.player.hurt");              // (?)
    public static final SoundEvent f_12376_ = of("block.note_block.chime");          // (?)
    public static final SoundEvent f_12554_ = of("entity.wither.shoot");             // (?)
    public static final SoundEvent f_144243_ = of("block.sculk_sensor.clicking");    // (?)
    public static final SoundEvent f_144245_ = of("block.amethyst_block.hit");       // (?)

    private SoundEvents() {}

    /**
     * Each field is a fresh SoundEvent that nothing registers; vanilla registers its sounds in the
     * sound-event registry.
     */
    private static SoundEvent of(String id) { return new SoundEvent(new ResourceLocation(id)); }
}
