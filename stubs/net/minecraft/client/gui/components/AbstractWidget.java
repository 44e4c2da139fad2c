// Stand-in for Minecraft AbstractWidget: only the members this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener {
    protected int f_93618_, f_93619_;
    private final int x, y;
    public boolean active = true, visible = true;
    protected Component message;
    private boolean hovered;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        f_93618_ = width;
        f_93619_ = height;
        this.message = message;
    }

    public int m_252754_() { return x; }
    public int m_252907_() { return y; }
    public boolean m_198029_() { return hovered; }
    /**
     * The tooltip is dropped here; the game keeps it and shows it while the widget is hovered.
     */
    public void m_257544_(Tooltip tooltip) {}

    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        hovered = inside(mouseX, mouseY);
        m_87963_(g, mouseX, mouseY, partialTick);
    }

    protected abstract void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick);

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!active || !visible || button != 0 || !inside(mouseX, mouseY)) return false;
        onClick();
        return true;
    }

    protected void onClick() {}

    private boolean inside(double mx, double my) {
        return mx >= x && my >= y && mx < x + f_93618_ && my < y + f_93619_;
    }
}
