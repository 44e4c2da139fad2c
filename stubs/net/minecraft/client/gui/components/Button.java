// Stand-in for Minecraft Button: only the members this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    public static final CreateNarration f_252438_ = new CreateNarration() {};
    private final OnPress onPress;

    public Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    @Override
    protected void onClick() { onPress.m_93750_(this); }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Only the label is recorded; the game also draws the button's background sprite.
        g.m_280653_(Minecraft.m_91087_().f_91062_, message, m_252754_() + f_93618_ / 2,
                m_252907_() + (f_93619_ - 8) / 2, active ? 0xFFFFFF : 0xA0A0A0);
    }

    public interface OnPress { void m_93750_(Button button); }

    public interface CreateNarration {}
}
