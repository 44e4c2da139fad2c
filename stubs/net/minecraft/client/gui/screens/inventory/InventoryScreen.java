// Stand-in for Minecraft InventoryScreen: only the members this mod calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class InventoryScreen extends net.minecraft.client.gui.screens.Screen {
    // The survival inventory's panel size.
    private static final int IMAGE_WIDTH = 176, IMAGE_HEIGHT = 166;

    public InventoryScreen(Player player) { super(Component.m_237115_("container.crafting")); }

    public int getGuiLeft() { return (f_96543_ - IMAGE_WIDTH) / 2; }
    public int getGuiTop() { return (f_96544_ - IMAGE_HEIGHT) / 2; }

    /**
     * The entity is not drawn; the game renders it at this spot and scale, turned towards the
     * mouse.
     */
    public static void m_274545_(GuiGraphics g, int x, int y, int scale, float mouseX, float mouseY, LivingEntity entity) {}
}
