/*
 * Shows a drawer-style catalog of either emotes or auras: a four-column grid of owned and unowned
 * cosmetics, a side panel that previews the selection on the local player, and one action button.
 * The list is rebuilt from the client's registries and ownership tracker on every frame, sorted by
 * rarity. The selection is kept by id across rebuilds. Clicks on the grid change the selection,
 * and the action button sends a buy, equip or wheel-slot request to the server. Previews set while
 * browsing are cleared when nothing is selected and when the screen is removed.
 */
package fr.evbeno.rebox.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import fr.evbeno.rebox.client.ClientNav;
import fr.evbeno.rebox.client.RcGui;
import fr.evbeno.rebox.client.emote.ClientEmotes;
import fr.evbeno.rebox.client.skin.AuraPreview;
import fr.evbeno.rebox.client.skin.ClientSkinTracker;
import fr.evbeno.rebox.client.ui.Ui;
import fr.evbeno.rebox.emote.EmoteDefinition;
import fr.evbeno.rebox.emote.EmoteRegistry;
import fr.evbeno.rebox.network.BuySkinC2S;
import fr.evbeno.rebox.network.EquipSkinC2S;
import fr.evbeno.rebox.network.ReboxNetwork;
import fr.evbeno.rebox.network.SetEmoteSlotC2S;
import fr.evbeno.rebox.skin.AuraRegistry;
import fr.evbeno.rebox.skin.CosmeticSource;
import fr.evbeno.rebox.skin.PlayerSkins;
import fr.evbeno.rebox.skin.SkinAura;
import fr.evbeno.rebox.skin.SkinRarity;
import fr.evbeno.rebox.skin.SkinSlot;
import fr.evbeno.rebox.util.DaText;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;

/**
 * <p>Une grille de cosmétiques façon tiroir : vignettes compactes et aperçu
 * persistant des auras/emotes</p>.
 */
public final class CatalogScreen extends Screen implements ClientNav.Step {

    /**
     * The two catalogs this screen can show; the choice decides the data source in rebuild, the
     * side-panel wording and the request sent by act.
     */
    public enum Kind {
        EMOTES("Emotes", "emote"),
        AURAS("Auras", "aura");

        public final String title;
        /**
         * Short type name sent with a buy request so the server knows whether the id is an emote
         * or an aura.
         */
        public final String kind;

        Kind(String title, String kind) {
            this.title = title;
            this.kind = kind;
        }
    }

    private static final int COLS = 4;
    private static final int CELL_W = 71;
    private static final int CELL_H = 20;
    private static final int GAP = 3;
    private static final int PAD = 12;
    private static final int HEADER = 50;
    private static final int PREVIEW_H = 112;
    private static final int PREVIEW_SCALE = 34;
    private static final int SIDE_GAP = 10;

    private final Kind kind;
    private final List<Item> entries = new ArrayList<>();
    /**
     * Index into entries, or -1 for no selection; it is only meaningful against the list just
     * produced by rebuild.
     */
    private int selected = -1;
    /**
     * <p>Ligne affichée en haut de la grille.</p>
     */
    private int scroll;
    /**
     * Time the screen was set up; render subtracts it to get the elapsed milliseconds passed to
     * renderSide.
     */
    private long start;
    private int panelX, panelY, panelW, panelH;
    /**
     * Set by the last render from the header's back button and read by the next left click, so a
     * click acts on what was drawn under the cursor.
     */
    private boolean backHover;
    /**
     * <p>Géométrie de la grille et du panneau d'aperçu, fixée dans init.</p>
     */
    private int gridX, gridY, gridW, gridH;
    private int sideX, sideY, actionX, actionY, actionW, actionH;
    private int wheelX, wheelY, wheelW, wheelH;
    /** <p>Slot cible pour les émotes (-1 = première case libre).</p> */
    private int targetSlot = -1;
    /**
     * Message shown at the bottom of the panel until noticeUntil, an absolute time in
     * milliseconds.
     */
    private String noticeText;
    private long noticeUntil;
    /** <p>Rendu de l'aura dans l'aperçu.</p> */
    private final AuraPreview auraPreview = new AuraPreview();
    /**
     * Width of the side column, whatever is left of the panel after the grid, the gap and both
     * paddings.
     */
    private int sideW;

    public CatalogScreen(Kind kind) {
        super(Component.m_237113_(kind.title));
        this.kind = kind;
    }

    @Override
    protected void m_7856_() {
        // Rebuilding before the geometry lets rows() count the current entries when the scroll is
        // clamped below.
        start = System.currentTimeMillis();
        rebuild();
        panelW = CosmeticLayout.PANEL_W;
        panelH = CosmeticLayout.PANEL_H;
        panelX = CosmeticLayout.panelX(f_96543_);
        panelY = CosmeticLayout.panelY(f_96544_);
        // With 4 columns of 71 and gaps of 3 this is 284 + 9 = 293 pixels.
        gridW = COLS * CELL_W + (COLS - 1) * GAP;
        // rowsVisible must be set before maxScroll() is used below. Here 300 - 50 - 12 = 238
        // pixels fit (238 + 3) / 23 = 10 rows, so gridH is 10·20 + 9·3 = 227.
        rowsVisible = CosmeticLayout.rowsIn(panelH - HEADER - PAD, CELL_H, GAP);
        gridH = CosmeticLayout.heightOf(rowsVisible, CELL_H, GAP);
        // 460 - 12 - 293 - 10 - 12 leaves 133 pixels for the preview and buttons.
        sideW = panelW - PAD - gridW - SIDE_GAP - PAD;
        // Clamps the scroll kept from a previous layout so a taller window or a shorter list never
        // leaves empty rows at the top.
        scroll = Math.min(scroll, maxScroll());
        gridX = panelX + PAD;
        gridY = panelY + HEADER;
        sideX = gridX + gridW + SIDE_GAP;
        sideY = gridY;
        actionW = sideW;
        actionH = 18;
        actionX = sideX;
        // The action button sits on the bottom padding (panelY + 270 for an 18-pixel button), and
        // the wheel button sits 4 pixels above it.
        actionY = panelY + panelH - PAD - actionH;
        wheelW = sideW;
        wheelH = 15;
        wheelX = sideX;
        wheelY = actionY - 4 - wheelH;
    }

    /**
     * One grid cell. For emotes, marked means the emote is on the wheel; for auras, it means the
     * aura is worn. The detail text is built but not drawn by this screen.
     */
    private record Item(String id, String name, SkinRarity rarity, boolean owned,
                        boolean marked, String detail) {
    }

    /**
     * <p>Reconstruit la liste depuis le joueur courant</p>.
     */
    private void rebuild() {
        // Remembers the selected id, not the index, because sorting and ownership changes can move
        // the entry.
        String keep = selected >= 0 && selected < entries.size() ? entries.get(selected).id() : null;
        entries.clear();
        if (kind == Kind.EMOTES) {
            var wheel = ClientEmotes.wheel();
            for (EmoteDefinition d : EmoteRegistry.all()) {
                entries.add(new Item(d.id(), d.name(), d.rarity(),
                        ClientSkinTracker.ownsEmote(d.id()),
                        wheel.contains(d.id()),
                        (d.loop() ? "en boucle" : "une fois") + String.format("  %.1f s", d.length())));
            }
        } else {
            String worn = ClientSkinTracker.localEquipped().get(SkinSlot.AURA);
            for (SkinAura a : AuraRegistry.all()) {
                boolean owned = ClientSkinTracker.ownsAura(a.id());
                // Exclusive auras are hidden until owned, so the grid can be shorter than the
                // registry.
                if (a.exclusive() && !owned) continue; // aura de grade : invisible tant qu'absente
                entries.add(new Item(a.id(), a.name(), a.rarity(), owned,
                        a.id().equals(worn),
                        a.exclusive() ? "aura de grade" : a.emitters().size() + " emetteur(s)"));
            }
        }
        // Sorts by rarity order only; List.sort is stable, so entries of equal rarity keep their
        // registry order.
        entries.sort(Comparator.comparingInt(e -> e.rarity().ordinal()));
        selected = -1;
        // Restores the selection only if the same id is still listed; otherwise it stays -1 and
        // the side panel shows the empty prompt.
        if (keep != null) for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).id().equals(keep)) {
                selected = i;
                return;
            }
        }
    }

    /**
     * <p>Nombre de lignes de la grille.</p>
     */
    private int rows() {
        // Ceiling division: 9 entries give (9 + 3) / 4 = 3 rows, and 0 entries give 0.
        return (entries.size() + COLS - 1) / COLS;
    }

    /**
     * <p>Lignes visibles d'un coup : ce qui tient dans la hauteur de
     * grille.</p>
     */
    private int rowsVisible;

    private int maxScroll() {
        // With 13 rows and 10 visible the scroll runs from 0 to 3; a list that fits gives 0.
        return Math.max(0, rows() - rowsVisible);
    }

    private int cellX(int i) {
        return gridX + (i % COLS) * (CELL_W + GAP);
    }

    private int cellY(int i) {
        // The row is shifted by scroll, so the first visible row lands on gridY: entry 4 is row 1,
        // and with scroll 1 it draws at gridY.
        return gridY + ((i / COLS) - scroll) * (CELL_H + GAP);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        long t = System.currentTimeMillis() - start;
        // Rebuilding every frame picks up purchases, equips and wheel edits confirmed by the
        // server without reopening the screen.
        rebuild();
        // Draws the veil, panel, header and tabs first so the grid and side panel paint over them.
        backHover = CosmeticLayout.header(g, this, Component.m_237113_(kind.title), panelX, panelY, panelW,
                mouseX, mouseY, null, kind, false);
        String counters = "\u2726 " + ClientSkinTracker.shards();
        g.m_280056_(f_96547_, counters, panelX + panelW - PAD - f_96547_.m_92895_(counters),
                panelY + 10, 0xFFB266FF, false);
        renderGrid(g, mouseX, mouseY);
        renderSide(g, mouseX, mouseY, t);
        renderNotice(g);
        renderWidgets(g, mouseX, mouseY, partialTick);
    }

    private void renderGrid(GuiGraphics g, int mouseX, int mouseY) {
        for (int i = 0; i < entries.size(); i++) {
            int row = i / COLS;
            // Only rows inside the scroll window are drawn; the same test is repeated in the click
            // handler so hidden cells cannot be picked.
            if (row < scroll || row >= scroll + rowsVisible) continue;
            Item e = entries.get(i);
            int x = cellX(i);
            int y = cellY(i);
            boolean hover = inside(mouseX, mouseY, x, y, CELL_W, CELL_H);
            boolean isSelected = i == selected;
            int accent = e.owned() ? e.rarity().color : 0x4A3D5A;
            Ui.button(g, x, y, CELL_W, CELL_H, hover && e.owned(), e.owned());
            if (e.owned()) {
                Ui.edge(g, x + 2, y + 2, CELL_H - 4, accent);
            }
            if (isSelected) {
                // Contour de sélection net.
                int sel = 0xFF000000 | (accent & 0x00FFFFFF);
                g.m_280509_(x, y, x + CELL_W, y + 1, sel);
                g.m_280509_(x, y + CELL_H - 1, x + CELL_W, y + CELL_H, sel);
                g.m_280509_(x, y, x + 1, y + CELL_H, sel);
                g.m_280509_(x + CELL_W - 1, y, x + CELL_W, y + CELL_H, sel);
            }
            // Precedence: an unowned entry is always dim, then a marked or hovered or selected one
            // is highlighted, and anything else uses the default colour.
            int color = !e.owned() ? 0xFF8A5CC0 : e.marked() ? 0xFFFFFF55 : hover || isSelected ? 0xFFFFFF55 : 0xFFB266FF;
            int textX = x + 4 + 28;
            Ui.labelFitted(g, f_96547_, e.name(), textX, y + 10f, 51, color);
            if (e.marked()) {
                g.m_280056_(f_96547_, "\u2714", x + CELL_W - 10, y + 3, 0xFFFFFF55, false);
            } else if (!e.owned()) {
                g.m_280056_(f_96547_, "\u00b7", x + CELL_W - 8, y + 3, 0xFF8A5CC0, false);
            }
        }
        // The scroll hint only appears when some rows are hidden.
        if (maxScroll() > 0) {
            String hint = "Molette";
            g.m_280056_(f_96547_, hint, gridX + gridW - f_96547_.m_92895_(hint),
                    gridY + gridH + 3, 0xFF8A5CC0, false);
        }
    }

    private void renderSide(GuiGraphics g, int mouseX, int mouseY, long t) {
        // For emotes the inset stops 6 pixels above the wheel button; for auras, which have no
        // wheel button, it stops 6 pixels above the action button.
        int h = (kind == Kind.EMOTES ? wheelY : actionY) - 6 - sideY;
        Ui.inset(g, sideX, sideY, sideW, h);
        Item sel = selected >= 0 && selected < entries.size() ? entries.get(selected) : null;
        renderPreview(g, sel, mouseX, mouseY);
        int textY = sideY + PREVIEW_H + SIDE_GAP;
        if (sel == null) {
            g.m_280137_(f_96547_, "Choisis une entree", sideX + sideW / 2, textY, 0xFF8A5CC0);
        } else {
            g.m_280137_(f_96547_, sel.name(), sideX + sideW / 2, textY, 0xFFFFFF55);
            // Turns the rarity's '&' codes into the section-sign formatting codes the font
            // renders, then appends the display name.
            String rar = sel.rarity().legacy.replace('&', '\u00a7') + sel.rarity().display;
            g.m_280137_(f_96547_, rar, sideX + sideW / 2, textY + 13, 0xFFFFFFFF);
            String where = sel.marked()
                    ? (kind == Kind.EMOTES ? "&eDans la roue" : "&ePortee")
                    : (kind == Kind.EMOTES ? "&7Hors de la roue" : "&7Non portee");
            g.m_280653_(f_96547_, DaText.body(where), sideX + sideW / 2, textY + 26, 0xFFFFFFFF);
        }
        // Cible de roue (émotes) + action principale.
        if (kind == Kind.EMOTES) {
            String target = targetSlot < 0 ? "Roue : 1re case libre" : "Roue : branche " + (targetSlot + 1);
            flatButton(g, wheelX, wheelY, wheelW, wheelH, Component.m_237113_(target),
                    inside(mouseX, mouseY, wheelX, wheelY, wheelW, wheelH), true);
        }
        boolean hoverAction = inside(mouseX, mouseY, actionX, actionY, actionW, actionH);
        if (sel == null) {
            flatButton(g, actionX, actionY, actionW, actionH, Component.m_237113_("Choisir"), hoverAction, false);
        } else if (!sel.owned()) {
            // A cosmetic with a source is shown with that source's label and cost 0. Otherwise the
            // price comes from the rarity, and a price of 0 or less reads as not purchasable.
            String source = CosmeticSource.of(sel.id());
            int cost = source != null ? 0 : ClientSkinTracker.unlockCost(sel.rarity());
            // Only sets the enabled look; clicking the button still calls act.
            boolean affordable = cost > 0 && ClientSkinTracker.shards() >= cost;
            flatButton(g, actionX, actionY, actionW, actionH,
                    Component.m_237113_(source != null ? CosmeticSource.label(source)
                            : (cost <= 0 ? "Non achetable" : "Debloquer  " + cost + " \u2726")),
                    hoverAction, affordable);
        } else {
            String label = kind == Kind.EMOTES ? "Ajouter a la roue"
                    : (sel.marked() ? "Retirer" : "Porter");
            flatButton(g, actionX, actionY, actionW, actionH, Component.m_237113_(label), hoverAction, true);
        }
    }

    /**
     * <p>Bouton plat du tiroir, dessiné avec `Ui`.</p>
     */
    private void flatButton(GuiGraphics g, int x, int y, int w, int h, Component label,
                            boolean hover, boolean enabled) {
        Ui.button(g, x, y, w, h, hover && enabled, enabled);
        // Centres 9-pixel-high text: for an 18-pixel button the label starts 5 pixels below the
        // top.
        Ui.labelCentered(g, this.f_96547_, label, x + w / 2, y + (h - 9) / 2 + 1,
                enabled ? 0xFFFFFF55 : 0xFF8A5CC0);
    }

    private void renderPreview(GuiGraphics g, Item sel, int mouseX, int mouseY) {
        int x0 = sideX + 1, y0 = sideY + 1, x1 = sideX + sideW - 1, y1 = sideY + PREVIEW_H;
        g.m_280509_(x0, y0, x1, y1, 0xFF201B26);
        Ui.inset(g, sideX, sideY, sideW, PREVIEW_H);
        // Without a client or local player only the empty background is drawn and no preview state
        // changes.
        if (f_96541_ == null || f_96541_.f_91074_ == null) return;
        if (sel == null) {
            // With no selection every preview this screen may have set is cleared, so a deselected
            // aura or emote does not keep playing on the player.
            ClientEmotes.preview(null);
            auraPreview.reset();
            if (kind == Kind.AURAS) ClientSkinTracker.clearPreview();
            return;
        }
        // Aperçu de la sélection sur le joueur local.
        ClientEmotes.preview(kind == Kind.EMOTES ? sel.id() : null);
        int cx = sideX + sideW / 2;
        int feetY = y1 - 10;
        RenderSystem.enableDepthTest();
        if (kind == Kind.AURAS) {
            // The aura preview is registered with the tracker before the player model is drawn, so
            // the model shows the previewed aura.
            ClientSkinTracker.setPreview(f_96541_.f_91074_.m_20148_(),
                    SkinSlot.AURA, sel.id());
        }
        Ui.playerPreview(g, x0, y0, x1, y1, PREVIEW_SCALE, mouseX, mouseY,
                f_96541_.f_91074_);
        if (kind == Kind.AURAS) {
            // The aura effect is drawn after the player model, near its feet (10 pixels above the
            // preview's bottom edge), clipped to the preview box.
            auraPreview.render(g, sel.id(), cx, feetY, PREVIEW_SCALE, x0, y0, x1, y1);
        }
    }

    private void renderNotice(GuiGraphics g) {
        if (noticeText == null || System.currentTimeMillis() > noticeUntil) return;
        g.m_280653_(f_96547_, DaText.body(noticeText), panelX + panelW / 2,
                panelY + panelH - 10, 0xFFFFFFFF);
    }

    /**
     * <p>Affiche un message temporaire en bas de la fenêtre.</p>
     */
    public void showNotice(String message, boolean success) {
        noticeText = message;
        // The notice stays for 3.2 seconds; a new call replaces the text and restarts the timer.
        noticeUntil = System.currentTimeMillis() + 3200;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Moves one row per wheel notch whatever the delta's size. A positive delta scrolls toward
        // the top, and the result is clamped to 0..maxScroll(). The event is always consumed.
        scroll = Mth.m_14045_(scroll - (int) Math.signum(delta), 0, maxScroll());
        return true;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the left button is handled here. The checks run in drawing priority order: back,
        // tabs, wheel target, action button, then cells.
        if (button != 0) return super.m_6375_(mouseX, mouseY, button);
        int mx = (int) mouseX, my = (int) mouseY;
        if (backHover) {
            RcGui.playUi(SoundEvents.f_12490_.m_203334_(), 1.0f);
            m_7379_();
            return true;
        }
        if (CosmeticTabs.click(this, panelX, panelY, mx, my, null, kind)) return true;
        if (kind == Kind.EMOTES && inside(mx, my, wheelX, wheelY, wheelW, wheelH)) {
            // Cycle : première case libre → slots 1..8 → première case libre.
            targetSlot = targetSlot + 1 >= PlayerSkins.WHEEL_SLOTS ? -1 : targetSlot + 1;
            RcGui.playUi(SoundEvents.f_12490_.m_203334_(), 1.1f);
            return true;
        }
        if (inside(mx, my, actionX, actionY, actionW, actionH)) {
            act();
            return true;
        }
        for (int i = 0; i < entries.size(); i++) {
            int row = i / COLS;
            if (row < scroll || row >= scroll + rowsVisible) continue;
            if (inside(mx, my, cellX(i), cellY(i), CELL_W, CELL_H)) {
                selected = i;
                RcGui.playUi(SoundEvents.f_12490_.m_203334_(), 1.3f);
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Sends one request for the selected entry and leaves the change to the server; the list
     * reflects the result once rebuild sees it.
     */
    private void act() {
        if (selected < 0 || selected >= entries.size()) return;
        Item sel = entries.get(selected);
        if (!sel.owned()) {
            // Unowned entries always trigger a buy request, whatever the displayed cost.
            ReboxNetwork.toServer(new BuySkinC2S(sel.id(), kind.kind));
            RcGui.playUi(SoundEvents.f_12490_.m_203334_(), 0.9f);
            return;
        }
        if (kind == Kind.AURAS) {
            // An empty id asks to take the worn aura off. The notice is shown right away, before
            // the server answers.
            ReboxNetwork.toServer(new EquipSkinC2S(SkinSlot.AURA.key, sel.marked() ? "" : sel.id()));
            showNotice(sel.marked() ? "Aura retiree" : "Aura portee : " + sel.name(), true);
            RcGui.playUi(SoundEvents.f_12490_.m_203334_(), 1.0f);
            return;
        }
        int slot = targetSlot;
        if (slot < 0) {
            var wheel = ClientEmotes.wheel();
            slot = 0;
            for (int i = 0; i < wheel.size(); i++) {
                // Null and empty strings both count as a free branch.
                if (wheel.get(i) == null || wheel.get(i).isEmpty()) {
                    slot = i;
                    break;
                }
            }
        }
        // If no branch is free, slot stays 0 and the emote replaces the first branch.
        ReboxNetwork.toServer(new SetEmoteSlotC2S(slot, sel.id()));
        showNotice("Ajoutee a la branche " + (slot + 1), true);
        RcGui.playUi(SoundEvents.f_12490_.m_203334_(), 1.0f);
    }

    @Override
    public void m_7861_() {
        // Clears the emote, aura and tracker previews before the screen goes away, so none outlive
        // it.
        ClientEmotes.preview(null);
        auraPreview.reset();
        ClientSkinTracker.clearPreview();
        super.m_7861_();
    }

    @Override
    public void m_7379_() {
        // Returns through the client navigation instead of closing directly, so the previous step
        // can be restored.
        ClientNav.backOrClose();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    private static boolean inside(int mx, int my, int x, int y, int w, int h) {
        // Half-open test: a cell at x = 10 with width 71 covers columns 10 to 80.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private void renderWidgets(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Dessine les widgets enregistrés par l'écran.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }
}
