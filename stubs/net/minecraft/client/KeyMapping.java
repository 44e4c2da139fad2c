// Stand-in for Minecraft KeyMapping: only the members this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.HashMap;
import java.util.Map;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new HashMap<>();
    private int clicks;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        ALL.put(name, this);
    }

    /** Host: the mapping made under that name (e.g. "key.rebox.emotes"), or null. */
    public static KeyMapping byName(String name) { return ALL.get(name); }

    /** Host: one press, seen once by consumeClick. */
    public void press() { clicks++; }

    public boolean m_90859_() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    /** The host holds no key down. */
    public boolean m_90857_() { return false; }
}
