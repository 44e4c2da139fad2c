// Stand-in for GeckoLib Color: only the members this mod calls.
package software.bernie.geckolib.core.object;

public class Color {
    public static final Color WHITE = new Color(0xFFFFFFFF);

    private final int argb;

    public Color(int argb) { this.argb = argb; }

    public static Color ofOpaque(int rgb) { return new Color(0xFF000000 | rgb); }

    public int argbInt() { return argb; }
}
