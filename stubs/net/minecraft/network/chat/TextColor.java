// Stand-in for Minecraft's TextColor: only the members this mod calls.
package net.minecraft.network.chat;

public final class TextColor {
    private final int value;

    private TextColor(int value) {
        this.value = value;
    }

    public static TextColor m_131266_(int rgb) {
        return new TextColor(rgb & 0xFFFFFF);
    }

    /** Host-facing: the RGB value. */
    public int getValue() {
        return value;
    }

    @Override public boolean equals(Object o) { return o instanceof TextColor c && c.value == value; }
    @Override public int hashCode() { return value; }
    @Override public String toString() { return String.format("#%06X", value); }
}
