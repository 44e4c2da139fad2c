// Stand-in for Minecraft Screenshot: only the members this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import java.io.File;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;

public class Screenshot {
    /** Nothing is drawn, so nothing is captured. */
    public static void m_92295_(File gameDir, String name, RenderTarget target, Consumer<Component> done) {}
}
