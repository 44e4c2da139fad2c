// Stand-in for Minecraft's Tag: only the members this mod calls.
package net.minecraft.nbt;

public interface Tag {
    /** Type id as in NBT: 1 byte ... 8 string, 9 list, 10 compound, 11 int[], 12 long[]. */
    byte m_7060_();

    Tag m_6426_();

    /** Plain value for strings, SNBT otherwise. */
    default String m_7916_() {
        return toString();
    }
}
