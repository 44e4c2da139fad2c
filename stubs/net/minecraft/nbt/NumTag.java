// Stand-in for Minecraft's numeric tags (byte, short, int, long, float, double) in one class.
package net.minecraft.nbt;

/**
 * One class stands for the game's six numeric tag classes, told apart by type 1 to 6.
 */
final class NumTag implements Tag {
    private static final String SUFFIX = " bsilfd";
    final byte type;
    final Number value;

    NumTag(int type, Number value) {
        this.type = (byte) type;
        this.value = value;
    }

    @Override public byte m_7060_() { return type; }
    @Override public Tag m_6426_() { return this; }

    @Override
    public String toString() {
        String s = type <= 4 ? Long.toString(value.longValue()) : Double.toString(value.doubleValue());
        if (type == 5) s = Float.toString(value.floatValue());
        return type == 3 ? s : s + (type == 4 ? 'L' : SUFFIX.charAt(type));
    }

    @Override public boolean equals(Object o) { return o instanceof NumTag t && t.type == type && t.value.equals(value); }
    @Override public int hashCode() { return value.hashCode() * 31 + type; }
}
