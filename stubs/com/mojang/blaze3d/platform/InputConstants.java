// Stand-in for blaze3d (Minecraft input) InputConstants: only the members this mod calls.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public class InputConstants {
    public static final int KEY_B = GLFW.GLFW_KEY_B, KEY_V = GLFW.GLFW_KEY_V,
            KEY_LSHIFT = GLFW.GLFW_KEY_LEFT_SHIFT;

    public enum Type { KEYSYM }
}
