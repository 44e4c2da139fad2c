// Stand-in for Minecraft's Holder (a registry entry reference): only the members this mod calls.
package net.minecraft.core;

public class Holder<T> {
    private final T value;

    public Holder(T value) {
        this.value = value;
    }

    public T m_203334_() {
        return value;
    }
}
