package fr.evbeno.rebox.client.screen;

import fr.evbeno.rebox.client.ui.Ui;
import fr.evbeno.rebox.skin.SkinSlot;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * <p>Socle commun des écrans de personnalisation : le panneau plein écran,
 * son bandeau et la géométrie qui en découle.</p>
 */
final class CosmeticLayout {

    /**
     * <p>Dimensions du panneau d'un écran de cosmétique, catalogue compris.</p>
     */
    static final int PANEL_W = 460;
    static final int PANEL_H = 300;

    /** <p>Marge intérieure, filets compris.</p> */
    static final int PAD = 12;

    /** <p>Hauteur du bandeau : titre, onglets et ornement y sont calés.</p> */
    static final int HEADER = 50;

    private CosmeticLayout() {
    }

    /**
     * <p>Voile d'écran, panneau {@link Ui#framedPanel}, bandeau et onglets.
     * Renvoie vrai si le bouton de retour du bandeau est survolé.</p>
     *
     * @param onSlot       onglet du slot en cours, ou `null`
     * @param onCatalog    onglet du catalogue en cours, ou `null`
     * @param onTitles     vrai si l'onglet des titres est en cours
     * @see CosmeticTabs#render(GuiGraphics, Screen, int, int, int, int, SkinSlot, CatalogScreen.Kind)
     */
    static boolean header(GuiGraphics g, Screen screen, Component title, int panelX, int panelY, int panelW,
                          int mouseX, int mouseY, SkinSlot onSlot, CatalogScreen.Kind onCatalog, boolean onTitles) {
        // The translucent veil covers the whole screen and is drawn first so the panel sits on it.
        // The returned back-button hover is what callers test on the next click.
        g.m_280509_(0, 0, screen.f_96543_, screen.f_96544_, 0xB0000000);
        Ui.framedPanel(g, panelX, panelY, panelW, PANEL_H, false);
        boolean back = Ui.header(g, Minecraft.m_91087_().f_91062_, title,
                panelX, panelY, panelW, true, mouseX, mouseY);
        CosmeticTabs.render(g, screen, panelX, panelY, mouseX, mouseY, onSlot, onCatalog, onTitles);
        return back;
    }

    /**
     * <p>Coin gauche du panneau pour la largeur d'écran courante.</p>
     */
    static int panelX(int screenWidth) {
        // Centred: a 480 px wide screen gives 10. Goes negative when the screen is narrower than
        // the panel.
        return (screenWidth - PANEL_W) / 2;
    }

    /**
     * <p>Coin haut du panneau pour la hauteur d'écran courante.</p>
     */
    static int panelY(int screenHeight) {
        return (screenHeight - PANEL_H) / 2;
    }

    /**
     * <p>Combien de lignes de `cellH` (séparées de `gap`) tiennent dans
     * `height`.</p>
     *
     * <p>Au moins une : une hauteur trop courte pour une ligne ne doit pas
     * donner une grille de hauteur nulle et sans défilement.</p>
     */
    static int rowsIn(int height, int cellH, int gap) {
        // n rows need n*cellH + (n-1)*gap, and adding one gap to height makes that n*(cellH+gap).
        // Example: 238, 20, 3 gives 241/23 = 10.
        return Math.max(1, (height + gap) / (cellH + gap));
    }

    /**
     * <p>Hauteur d'une grille de `rows` lignes — le pendant de
     * {@link #rowsIn}.</p>
     */
    static int heightOf(int rows, int cellH, int gap) {
        // 10 rows of 20 with gap 3 give 227, which rowsIn(227, 20, 3) maps back to 10.
        return rows * cellH + (rows - 1) * gap;
    }
}
