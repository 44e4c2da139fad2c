// Stand-in for Minecraft's StringTag: only the members this mod calls.
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String value;

    private StringTag(String value) {
        this.value = value;
    }

    public static StringTag m_129297_(String value) {
        return new StringTag(value);
    }

    @Override public byte m_7060_() { return 8; }
    @Override public Tag m_6426_() { return this; }
    @Override public String m_7916_() { return value; }

    @Override
    public String toString() {
        return quote(value);
    }

    /** SNBT quoting: double quotes unless the text holds one, then single quotes. */
    static String quote(String s) {
        char q = s.indexOf('"') >= 0 ? '\'' : '"';
        StringBuilder sb = new StringBuilder().append(q);
        for (char c : s.toCharArray()) {
            if (c == '\\' || c == q) sb.append('\\');
            sb.append(c);
        }
        return sb.append(q).toString();
    }

    @Override public boolean equals(Object o) { return o instanceof StringTag t && t.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
}
