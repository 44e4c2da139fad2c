// Stand-in for Minecraft ConfirmLinkScreen: only the members this mod calls.
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ConfirmLinkScreen extends Screen {
    private final Consumer<Boolean> callback;
    private final String url;

    /**
     * The trusted flag is ignored and only Yes and No are offered; the game adds a Copy to
     * Clipboard button and a warning for untrusted links.
     */
    public ConfirmLinkScreen(Consumer<Boolean> callback, String url, boolean trusted) {
        super(Component.m_237113_("Do you want to open the following website?"));
        this.callback = callback;
        this.url = url;
    }

    @Override
    protected void m_7856_() {
        addRenderableWidget(new Button(f_96543_ / 2 - 155, f_96544_ / 6 + 96, 150, 20,
                Component.m_237113_("Yes"), b -> callback.accept(true), Button.f_252438_));
        addRenderableWidget(new Button(f_96543_ / 2 + 5, f_96544_ / 6 + 96, 150, 20,
                Component.m_237113_("No"), b -> callback.accept(false), Button.f_252438_));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.m_280653_(f_96547_, title, f_96543_ / 2, 70, 0xFFFFFF);
        g.m_280137_(f_96547_, url, f_96543_ / 2, 90, 0xFFFFFF);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /** Escape answers no, as the game's confirm screens do. */
    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (key != 256) return false;
        callback.accept(false);
        return true;
    }
}
