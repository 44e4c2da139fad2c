// Stand-in for Minecraft's ByteArrayTag / IntArrayTag / LongArrayTag in one class.
package net.minecraft.nbt;

/**
 * One class covers byte, int and long arrays, told apart by type 7, 11 or 12; the game has a class
 * for each.
 */
final class ArrTag implements Tag {
    final byte type;
    final long[] values;

    ArrTag(int type, long[] values) {
        this.type = (byte) type;
        this.values = values;
    }

    int[] ints() {
        int[] r = new int[values.length];
        for (int i = 0; i < r.length; i++) r[i] = (int) values[i];
        return r;
    }

    @Override public byte m_7060_() { return type; }
    @Override public Tag m_6426_() { return new ArrTag(type, values.clone()); }

    @Override
    public String toString() {
        String suffix = type == 7 ? "b" : type == 12 ? "L" : "";
        StringBuilder sb = new StringBuilder("[").append(type == 7 ? 'B' : type == 11 ? 'I' : 'L').append(';');
        for (int i = 0; i < values.length; i++) sb.append(i == 0 ? "" : ",").append(values[i]).append(suffix);
        return sb.append(']').toString();
    }

    @Override public boolean equals(Object o) { return o instanceof ArrTag t && t.type == type && java.util.Arrays.equals(t.values, values); }
    @Override public int hashCode() { return java.util.Arrays.hashCode(values) * 31 + type; }
}
