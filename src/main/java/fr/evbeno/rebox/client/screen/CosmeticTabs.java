package fr.evbeno.rebox.client.screen;

import fr.evbeno.rebox.client.ui.Ui;
import fr.evbeno.rebox.network.OpenTitlesC2S;
import fr.evbeno.rebox.network.ReboxNetwork;
import fr.evbeno.rebox.skin.SkinRegistry;
import fr.evbeno.rebox.skin.SkinSlot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;

/**
 * <p>La barre d'onglets de l'atelier&nbsp;: un onglet par emplacement de peau
 * (dérivé du registre, pour qu'un contenu ajouté y apparaisse sans toucher
 * ici), puis les deux catalogues et les titres.</p>
 *
 * <p>Les onglets sont posés juste sous le bandeau, dans l'ornement du panneau.</p>
 */
public final class CosmeticTabs {

    /** <p>Hauteur d'un onglet.</p> */
    public static final int HEIGHT = 14;

    /** <p>Décalage depuis le haut du panneau.</p> */
    public static final int OFFSET_Y = 28;

    /** <p>Marge entre les onglets.</p> */
    private static final int GAP = 2;

    private CosmeticTabs() {
    }

    /**
     * <p>Un onglet. Exactement l'un des trois est posé&nbsp;: un slot, un
     * catalogue, ou les titres — qui n'est ni l'un ni l'autre.</p>
     */
    public record Tab(String label, SkinSlot slot, CatalogScreen.Kind catalog, boolean titles) {

        static Tab of(SkinSlot slot) {
            return new Tab(SkinScreen.slotLabel(slot), slot, null, false);
        }

        static Tab of(String label, CatalogScreen.Kind kind) {
            return new Tab(label, null, kind, false);
        }

        static Tab titles(String label) {
            return new Tab(label, null, null, true);
        }
    }

    /**
     * <p>Les onglets, slots d'abord (sauf l'aura), catalogues ensuite, titres en dernier.</p>
     */
    public static List<Tab> tabs() {
        // Rebuilt on every call, so render and click agree only while the registry is unchanged
        // between them. Tab order follows SkinSlot declaration order.
        List<Tab> out = new ArrayList<>();
        for (SkinSlot slot : SkinSlot.values()) {
            // Les auras ont leur propre catalogue.
            if (slot == SkinSlot.AURA) continue;
            // Slots with no registered skin get no tab.
            if (!SkinRegistry.bySlot(slot).isEmpty()) out.add(Tab.of(slot));
        }
        // Au moins la tête, même quand aucun contenu de personnage n'a été chargé.
        if (out.isEmpty()) out.add(Tab.of(SkinSlot.HEAD));
        out.add(Tab.of("Emotes", CatalogScreen.Kind.EMOTES));
        out.add(Tab.of("Auras", CatalogScreen.Kind.AURAS));
        out.add(Tab.titles("Titres"));
        return out;
    }

    /**
     * <p>Dessine la barre. La page en cours se lit à son onglet actif.</p>
     */
    public static void render(GuiGraphics g, Screen screen, int panelX, int panelY, int mouseX, int mouseY,
                              SkinSlot activeSlot, CatalogScreen.Kind activeCatalog) {
        render(g, screen, panelX, panelY, mouseX, mouseY, activeSlot, activeCatalog, false);
    }

    /**
     * <p>Variante qui peut aussi marquer l'onglet des titres comme actif.</p>
     */
    public static void render(GuiGraphics g, Screen screen, int panelX, int panelY, int mouseX, int mouseY,
                              SkinSlot activeSlot, CatalogScreen.Kind activeCatalog, boolean activeTitles) {
        int x = panelX + CosmeticLayout.PAD;
        int y = panelY + OFFSET_Y;
        Font font = Minecraft.m_91087_().f_91062_;
        for (Tab tab : tabs()) {
            // Width is the label plus 8 px padding on each side. click() uses the same formula,
            // and the two must stay equal or hit zones drift away from the drawing.
            int w = font.m_92895_(tab.label()) + 16;
            // The null checks keep a slot or catalog tab from matching a null active value.
            boolean active = tab.slot() != null && tab.slot() == activeSlot
                    || tab.catalog() != null && tab.catalog() == activeCatalog
                    || tab.titles() && activeTitles;
            boolean hover = inside(mouseX, mouseY, x, y, w, HEIGHT);
            Ui.tab(g, x, y, w, HEIGHT, active);
            g.m_280056_(font, tab.label(), x + 8, y + 3,
                    active ? 0xFFFFFF55 : hover ? 0xFFB266FF : 0xFF8A5CC0, false);
            x += w + GAP;
        }
    }

    /**
     * <p>Traite un clic sur la barre. Renvoie vrai si elle a pris l'événement,
     * l'écran courant n'ayant plus qu'à s'arrêter de traiter le clic.</p>
     */
    public static boolean click(Screen screen, int panelX, int panelY, int mouseX, int mouseY,
                                SkinSlot activeSlot, CatalogScreen.Kind activeCatalog) {
        return click(screen, panelX, panelY, mouseX, mouseY, activeSlot, activeCatalog, false);
    }

    public static boolean click(Screen screen, int panelX, int panelY, int mouseX, int mouseY,
                                SkinSlot activeSlot, CatalogScreen.Kind activeCatalog, boolean activeTitles) {
        int x = panelX + CosmeticLayout.PAD;
        int y = panelY + OFFSET_Y;
        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;
        for (Tab tab : tabs()) {
            int w = font.m_92895_(tab.label()) + 16;
            if (inside(mouseX, mouseY, x, y, w, HEIGHT)) {
                boolean already = tab.slot() != null && tab.slot() == activeSlot
                        || tab.catalog() != null && tab.catalog() == activeCatalog
                        || tab.titles() && activeTitles;
                // Clicking the active tab still returns true so the caller stops, but it plays no
                // sound and opens nothing.
                if (!already) {
                    mc.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(
                            SoundEvents.f_12490_.m_203334_(), 1.2f));
                    // The titles page is opened by the server, so nothing changes locally here.
                    if (tab.titles()) {
                        // Demande au serveur d'ouvrir l'écran des titres.
                        ReboxNetwork.toServer(new OpenTitlesC2S());
                    } else if (tab.catalog() != null) {
                        mc.m_91152_(new CatalogScreen(tab.catalog()));
                    } else {
                        mc.m_91152_(new SkinScreen(tab.slot()));
                    }
                }
                return true;
            }
            x += w + GAP;
        }
        // False when the point misses every tab, leaving the click to the screen.
        return false;
    }

    private static boolean inside(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
