// Stand-in for Minecraft's NonNullList: only the members this mod calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NonNullList<E> extends java.util.AbstractList<E> {
    private final List<E> list;

    private NonNullList(List<E> list) {
        this.list = list;
    }

    /** A fixed-size list filled with {@code fill}. */
    public static <E> NonNullList<E> m_122780_(int size, E fill) {
        return new NonNullList<>(new ArrayList<>(Collections.nCopies(size, fill)));
    }

    @Override public E get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public E set(int i, E e) { return list.set(i, java.util.Objects.requireNonNull(e)); }
}
