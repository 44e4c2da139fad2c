// Stand-in for Minecraft GuiGraphics: only the members this mod calls. Drawing is a no-op except
// text, which is recorded (plain string, x, y) for the host to read.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;

public class GuiGraphics {
    public record DrawnText(String text, int x, int y) {}

    private static final List<DrawnText> DRAWN = new ArrayList<>();
    private final PoseStack pose = new PoseStack();

    /** Host: the texts drawn since the last clearDrawn(). */
    public static List<DrawnText> drawn() { return DRAWN; }

    public static void clearDrawn() { DRAWN.clear(); }

    /** Recorded where it lands on screen, through the current pose. */
    private int record(Font font, String text, int x, int y) {
        String plain = Font.plain(text);
        Vector3f at = pose.m_85850_().m_252922_().transformPosition(new Vector3f(x, y, 0));
        DRAWN.add(new DrawnText(plain, Math.round(at.x), Math.round(at.y)));
        return x + font.m_92895_(plain);
    }

    public PoseStack m_280168_() { return pose; }
    public MultiBufferSource.BufferSource m_280091_() { return Minecraft.m_91087_().m_91269_().m_110104_(); }
    public void m_280262_() {}
    public int m_280182_() { return Minecraft.GUI_WIDTH; }
    public int m_280206_() { return Minecraft.GUI_HEIGHT; }

    public void m_280509_(int x1, int y1, int x2, int y2, int colour) {}
    public void m_280024_(int x1, int y1, int x2, int y2, int top, int bottom) {}
    public void m_280588_(int x1, int y1, int x2, int y2) {}
    public void m_280618_() {}
    public void m_280480_(ItemStack stack, int x, int y) {}
    public void m_280370_(Font font, ItemStack stack, int x, int y) {}
    public void m_280411_(ResourceLocation texture, int x, int y, int w, int h, float u, float v,
                          int uw, int vh, int texW, int texH) {}

    public int m_280056_(Font font, String text, int x, int y, int colour, boolean shadow) {
        return record(font, text, x, y);
    }

    public int m_280614_(Font font, Component text, int x, int y, int colour, boolean shadow) {
        return record(font, text.getString(), x, y);
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int colour, boolean shadow) {
        return record(font, Font.plain(text), x, y);
    }

    public void m_280137_(Font font, String text, int x, int y, int colour) {
        record(font, text, x - font.m_92895_(text) / 2, y);
    }

    public void m_280653_(Font font, Component text, int x, int y, int colour) {
        m_280137_(font, text.getString(), x, y, colour);
    }

    /** Tooltip lines are recorded where the game draws them, beside the mouse. */
    public void m_280666_(Font font, List<Component> lines, int mouseX, int mouseY) {
        // Lines sit at a fixed offset from the mouse and 10 px apart; the game moves a tooltip to
        // keep it on screen and leaves an extra gap after the first line.
        for (int i = 0; i < lines.size(); i++)
            record(font, lines.get(i).getString(), mouseX + 12, mouseY - 12 + i * 10);
    }
}
