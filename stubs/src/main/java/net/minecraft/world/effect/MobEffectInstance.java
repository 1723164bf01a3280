// Stand-in for Minecraft 1.20.1's net.minecraft.world.effect.MobEffectInstance: an applied effect counting down.
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private final int amplifier;
    private final boolean ambient, visible, showIcon;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffect getEffect() { return effect; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
    public boolean isVisible() { return visible; }
    public boolean showIcon() { return showIcon; }

    /** One tick: counts down; false once the effect has run out. */
    public boolean tick() {
        // Unlike Minecraft, this tick takes no entity and applies no effect, and a duration of -1
        // ends at once instead of being infinite.
        if (duration > 0) duration--;
        return duration > 0;
    }

    @Override public String toString() {
        return effect + " x " + (amplifier + 1) + ", Duration: " + duration;
    }
}
