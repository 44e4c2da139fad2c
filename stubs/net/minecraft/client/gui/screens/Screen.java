// Stand-in for Minecraft Screen: only the members this mod calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class Screen {
    /** Host: run after each init (Forge posts ScreenEvent.Init.Post there). */
    public static Consumer<Screen> afterInit = s -> {};

    protected final Component title;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_, f_96544_;
    private final List<GuiEventListener> children = new ArrayList<>();

    protected Screen(Component title) { this.title = title; }

    /** Host-facing: what Minecraft.setScreen does; clears the widgets, then the screen's own init. */
    public void init(Minecraft mc, int width, int height) {
        f_96541_ = mc;
        f_96547_ = mc.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
        children.clear();
        m_7856_();
        afterInit.accept(this);
    }

    protected void m_7856_() {}

    /** Host-facing (Forge's Init event adds widgets through it). */
    public <T extends GuiEventListener> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    public List<GuiEventListener> children() { return children; }

    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (GuiEventListener c : children)
            if (c instanceof AbstractWidget w) w.m_88315_(g, mouseX, mouseY, partialTick);
    }

    public void m_280273_(GuiGraphics g) {}

    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener c : children) if (c.m_6375_(mouseX, mouseY, button)) return true;
        return false;
    }

    /**
     * Release and scroll reach no child here, while the game passes them on to the focused or
     * hovered child.
     */
    public boolean m_6348_(double mouseX, double mouseY, int button) { return false; }

    public boolean m_6050_(double mouseX, double mouseY, double delta) { return false; }

    /** Escape closes the screen. */
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (key != 256) return false;
        m_7379_();
        return true;
    }

    public void m_7379_() { f_96541_.m_91152_(null); }

    public void m_7861_() {}

    public boolean m_7043_() { return true; }

    public static List<Component> m_280152_(Minecraft mc, ItemStack stack) {
        // Only the stack's name is returned; the game's version gives the full tooltip, with lore
        // and enchantment lines.
        return List.of(stack.m_41786_());
    }
}
