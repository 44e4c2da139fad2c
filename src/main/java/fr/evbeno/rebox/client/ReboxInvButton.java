/*
 * An 18 by 18 button draws its own face: a dark fill that lightens on hover, a one-pixel bevelled
 * frame, and the MONARQUE-tier Rebox item inside. Its tooltip points to /reboxbutton for hiding
 * it.
 */
package fr.evbeno.rebox.client;

import fr.evbeno.rebox.ReboxTier;
import fr.evbeno.rebox.registry.ModItems;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Petit bouton carré cadré orange/violet (icône Rebox Monarque) ouvrant la vitrine. */
public class ReboxInvButton extends Button {
    private static final int PURPLE = 0xFF9B4DFF;
    private static final int ORANGE = 0xFFF6841F;

    public ReboxInvButton(int x, int y, OnPress onPress) {
        super(x, y, 18, 18, Component.m_237113_("Reboxes"), onPress, f_252438_);
        m_257544_(Tooltip.m_257550_(Component.m_237113_("Reboxes — ouvrir la vitrine  (/reboxbutton pour masquer)")));
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_(), y = m_252907_();
        boolean hover = m_198029_();
        g.m_280509_(x, y, x + f_93618_, y + f_93619_, hover ? 0xFF2A1542 : 0xEE140A1F);
        // cadre biseauté : orange en haut/gauche, violet en bas/droite
        g.m_280509_(x, y, x + f_93618_, y + 1, ORANGE);
        g.m_280509_(x, y + f_93619_ - 1, x + f_93618_, y + f_93619_, PURPLE);
        g.m_280509_(x, y, x + 1, y + f_93619_, ORANGE);
        g.m_280509_(x + f_93618_ - 1, y, x + f_93618_, y + f_93619_, PURPLE);
        // On hover, a translucent white line sits just inside the top border, spanning the inner
        // width from x+1 to x+width-1.
        if (hover) g.m_280509_(x + 1, y + 1, x + f_93618_ - 1, y + 2, 0x44FFFFFF);
        // icône Rebox Monarque centrée
        ItemStack icon = new ItemStack(ModItems.of(ReboxTier.MONARQUE).get());
        // The one-pixel offset fits the 16-pixel item icon inside the 18-pixel frame, clear of the
        // border.
        g.m_280480_(icon, x + 1, y + 1);
    }
}
