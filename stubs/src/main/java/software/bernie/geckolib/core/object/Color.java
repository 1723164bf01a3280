// Stand-in for GeckoLib 4's software.bernie.geckolib.core.object.Color: an RGBA render tint.
package software.bernie.geckolib.core.object;

import java.util.Locale;

public class Color {
    public static final Color WHITE = new Color(1, 1, 1, 1);
    /**
     * Kept as floats; GeckoLib packs an ARGB int, rounding to 1/255.
     */
    private final float r, g, b, a;

    private Color(float r, float g, float b, float a) { this.r = r; this.g = g; this.b = b; this.a = a; }

    public static Color ofRGBA(float r, float g, float b, float a) { return new Color(r, g, b, a); }

    public float getRedFloat() { return r; }
    public float getGreenFloat() { return g; }
    public float getBlueFloat() { return b; }
    public float getAlphaFloat() { return a; }
    @Override public String toString() { return String.format(Locale.ROOT, "%.2f,%.2f,%.2f,%.2f", r, g, b, a); }
}
