/*
 * Shows a cosmetics screen for one skin slot at a time. It has a scrollable five-column grid of
 * that slot's skins, a live player preview, and action buttons to equip, remove, unlock with
 * shards, open the showcase or open the shop. The setup method builds the slot list, the sorted
 * entries and every pixel rectangle once. Rendering and click handling then read those rectangles,
 * so hit-testing always matches what was drawn. Selection, scroll, the two-click purchase arming
 * and the timed notice banner are state shared across frames. The client-side preview is pushed
 * every frame and cleared when the screen closes or is torn down.
 */
package fr.evbeno.rebox.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import fr.evbeno.rebox.client.ClientNav;
import fr.evbeno.rebox.client.RcGui;
import fr.evbeno.rebox.client.i18n.Tr;
import fr.evbeno.rebox.client.skin.ClientSkinTracker;
import fr.evbeno.rebox.client.ui.Ui;
import fr.evbeno.rebox.network.BuySkinC2S;
import fr.evbeno.rebox.network.EquipSkinC2S;
import fr.evbeno.rebox.network.ReboxNetwork;
import fr.evbeno.rebox.skin.CosmeticSource;
import fr.evbeno.rebox.skin.SkinEntry;
import fr.evbeno.rebox.skin.SkinRegistry;
import fr.evbeno.rebox.skin.SkinSlot;
import fr.evbeno.rebox.util.DaText;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * Écran des cosmétiques : grille des skins du slot courant, aperçu live,
 * équiper, retirer, débloquer aux éclats.
 */
public final class SkinScreen extends Screen implements ClientNav.Step {

    /**
     * Grid geometry in pixels: five 52x22 cells with 3 px gaps give a grid width of 5*52 + 4*3 =
     * 272, and HEADER is the vertical offset of the grid below the panel top.
     */
    private static final int COLS = 5, CELL_W = 52, CELL_H = 22, GAP = 3, HEADER = 50;
    static final int PAD = 12;
    private static final int GRID_PREVIEW_GAP = 10;
    private static final int OPEN_H = 18;

    private final List<SkinSlot> slots = new ArrayList<>();
    private final List<SkinEntry> entries = new ArrayList<>();
    private SkinSlot currentSlot = SkinSlot.HEAD;
    /**
     * Index into entries, or -1 for no selection; it is rebuilt whenever entries are reloaded.
     */
    private int selected = -1;
    /**
     * Timestamp taken at setup; render subtracts it to get the elapsed time t passed to the
     * animated buttons.
     */
    private long start;
    private int panelX, panelY, panelW, panelH;
    private boolean backHover;

    /**
     * Layout rectangles are filled only by the setup method and reused by render, tooltip and
     * click code; scroll is counted in rows, not pixels.
     */
    private int gridX, gridY, gridW, gridH, rows, scroll,
            previewX, previewY, previewW, previewH,
            equipBtnX, equipBtnY, equipBtnW, equipBtnH,
            removeBtnX, removeBtnY, removeBtnW, removeBtnH,
            openBtnX, openBtnY, openBtnW, openBtnH,
            shopBtnX, shopBtnY, shopBtnW, shopBtnH,
            sourcesBtnX, sourcesBtnY, sourcesBtnW, sourcesBtnH,
            adjustBtnX, adjustBtnY, adjustBtnW, adjustBtnH;

    /** Bouton de réajustement de l'aura, désactivé. */
    private static final boolean ADJUST_BUTTON = false;

    // Popup "Où trouver" (sources déclarées par le serveur).
    /** Bouton « Où trouver », désactivé. */
    private static final boolean SOURCES_BUTTON = false;
    private boolean showSources;

    // Double-clic d'achat : armé sur le skin, exécuté par un 2e clic rapide.
    private String confirmId;
    /**
     * Purchase arming: the skin id armed by a first unlock click and the time until which a second
     * click buys it.
     */
    private long confirmUntil;
    private static final long CONFIRM_MS = 3000L;

    // Bandeau d'état (succès/échec d'une action).
    private String noticeText;
    /**
     * Absolute time after which renderNotice stops drawing noticeText.
     */
    private long noticeUntil;
    private static final long NOTICE_MS = 3200L;

    private static final String SHOP_URL = "https://boutique.example/shop";

    public SkinScreen() { this(SkinSlot.HEAD); }
    /**
     * The title is a fixed literal; the slot argument is only a wish, since setup replaces it when
     * that slot has no skins.
     */
    public SkinScreen(SkinSlot slot) { super(Component.m_237113_("Skins")); this.currentSlot = slot; }

    /**
     * Keeps only slots that have at least one registered skin, falls back to HEAD when none do,
     * then lays out the grid on the left and the preview column on the right. The button stack is
     * built from the panel bottom upward: remove sits 19 px above equip, the sources slot 19 px
     * above remove, and shop 19 px above that. With the adjust button off its height is 0 and
     * adjustBtnY equals shopBtnY, so the preview ends 4 px above the shop button.
     */
    @Override
    protected void m_7856_() {
        start = System.currentTimeMillis();
        slots.clear();
        for (SkinSlot s : SkinSlot.values()) if (!SkinRegistry.bySlot(s).isEmpty()) slots.add(s);
        if (slots.isEmpty()) slots.add(SkinSlot.HEAD);
        if (!slots.contains(currentSlot)) currentSlot = slots.get(0);
        rebuildEntries();

        panelW = CosmeticLayout.PANEL_W; panelH = CosmeticLayout.PANEL_H;
        panelX = CosmeticLayout.panelX(this.f_96543_); panelY = CosmeticLayout.panelY(this.f_96544_);

        gridW = COLS * CELL_W + (COLS - 1) * GAP;
        // Rows that fit: the panel height minus the header, the 6 px gap, the open button and the
        // bottom padding.
        rows = CosmeticLayout.rowsIn(panelH - HEADER - 6 - OPEN_H - PAD, CELL_H, GAP);
        gridH = CosmeticLayout.heightOf(rows, CELL_H, GAP);
        previewW = panelW - PAD - gridW - GRID_PREVIEW_GAP - PAD;
        // Clamps the scroll kept from before, because the entry count or the visible rows may have
        // shrunk since the last layout.
        scroll = Math.min(scroll, maxScroll());

        gridX = panelX + PAD; gridY = panelY + HEADER;
        openBtnX = gridX; openBtnY = gridY + gridH + 6; openBtnW = gridW; openBtnH = OPEN_H;

        previewX = panelX + PAD + gridW + GRID_PREVIEW_GAP; previewY = gridY;
        equipBtnW = previewW; equipBtnH = 18;
        equipBtnX = previewX; equipBtnY = panelY + panelH - PAD - equipBtnH;
        removeBtnW = previewW; removeBtnH = 15;
        removeBtnX = previewX; removeBtnY = equipBtnY - 4 - removeBtnH;
        sourcesBtnW = previewW; sourcesBtnH = 15;
        sourcesBtnX = previewX; sourcesBtnY = removeBtnY - 4 - sourcesBtnH;
        shopBtnW = previewW; shopBtnH = 15;
        shopBtnX = previewX; shopBtnY = sourcesBtnY - 4 - shopBtnH;
        adjustBtnW = previewW; adjustBtnH = ADJUST_BUTTON ? 15 : 0;
        adjustBtnX = previewX; adjustBtnY = shopBtnY - (ADJUST_BUTTON ? 4 + adjustBtnH : 0);
        previewH = adjustBtnY - 4 - previewY;
    }

    /** Recharge les entrées du slot courant, triées par rareté, et sélectionne celle équipée. */
    private void rebuildEntries() {
        entries.clear();
        entries.addAll(SkinRegistry.bySlot(currentSlot));
        entries.sort(Comparator.comparingInt(e -> e.rarity().ordinal()));
        selected = -1;
        String eq = ClientSkinTracker.localEquipped().get(currentSlot);
        if (eq != null) for (int i = 0; i < entries.size(); i++) if (entries.get(i).id().equals(eq)) { selected = i; break; }
    }

    /** Point d'accroche pour d'éventuels widgets vanilla. */
    private void renderWidgets(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /**
     * Draws back to front: header and tabs, the shard counter, the grid, the preview, the buttons
     * and notice, then one overlay, and finally the superclass widgets.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        long t = System.currentTimeMillis() - start;
        // Hover state from this frame is stored because the click handler tests backHover instead
        // of re-measuring the back control.
        backHover = CosmeticLayout.header(g, this, Component.m_237113_(Tr.t("Cosmetiques")), panelX, panelY, panelW, mouseX, mouseY,
                currentSlot, null, false);
        renderCounters(g);
        renderGrid(g, mouseX, mouseY, t);
        renderPreview(g, mouseX, mouseY);
        renderButtons(g, mouseX, mouseY, t);
        // The popup replaces the hover tooltip, so no tooltip is drawn over it.
        if (showSources) renderSources(g, t); else renderHoverTooltip(g, mouseX, mouseY);
        renderWidgets(g, mouseX, mouseY, partialTick);
    }

    private void renderCounters(GuiGraphics g) {
        Component c = Component.m_237113_("✦ " + ClientSkinTracker.shards());
        // Right-aligns the counter by subtracting its rendered width from the panel's inner right
        // edge.
        int x = panelX + panelW - PAD - f_96547_.m_92852_(c);
        g.m_280614_(f_96547_, c, x, panelY + 10, 0xFFB266FF, false);   // éclats · accent violet
    }

    private void renderGrid(GuiGraphics g, int mouseX, int mouseY, long t) {
        String equippedId = ClientSkinTracker.localEquipped().get(currentSlot);
        for (int i = 0; i < entries.size(); i++) {
            if (!visible(i)) continue;
            SkinEntry e = entries.get(i);
            int cx = cellX(i), cy = cellY(i);
            boolean hover = inside(mouseX, mouseY, cx, cy, CELL_W, CELL_H);
            boolean isSelected = i == selected;
            boolean isEquipped = e.id().equals(equippedId);
            boolean owned = ClientSkinTracker.isOwned(e.id());
            // Locked skins use a fixed dull accent instead of the rarity colour.
            int accent = owned ? e.rarity().color : 0x4A3D5A;

            // Carte = {@code Ui.button} ; liseré de rareté sur le bord gauche.
            Ui.button(g, cx, cy, CELL_W, CELL_H, hover && owned, owned);
            if (owned) Ui.edge(g, cx + 2, cy + 2, CELL_H - 4, accent);
            if (isSelected) {                                  // anneau opaque de la couleur d'accent = skin sélectionné
                // Forces full alpha on the accent so the ring is opaque; the locked accent
                // 0x4A3D5A becomes 0xFF4A3D5A. The four fills draw 1 px top, bottom, left and
                // right edges.
                int sel = 0xFF000000 | (accent & 0xFFFFFF);
                g.m_280509_(cx,        cy,        cx + CELL_W,     cy + 1,        sel);
                g.m_280509_(cx,        cy + CELL_H - 1, cx + CELL_W, cy + CELL_H, sel);
                g.m_280509_(cx,        cy,        cx + 1,          cy + CELL_H,   sel);
                g.m_280509_(cx + CELL_W - 1, cy,  cx + CELL_W,     cy + CELL_H,   sel);
            }
            // Étiquette clampée à la largeur utile : grise si non débloqué,
            // jaune si équipé, survolé ou sélectionné, violette sinon.
            int color = !owned ? 0xFF8A5CC0
                    : (isEquipped ? 0xFFFFFF55 : ((hover || isSelected) ? 0xFFFFFF55 : 0xFFB266FF));
            // The label is centred one pixel right of the cell centre and limited to CELL_W - 10 =
            // 42 px, leaving room for the corner mark.
            drawFitName(g, prettyName(e.id()), cx + CELL_W / 2 + 1, cy + CELL_H / 2f, CELL_W - 10, color);
            if (isEquipped) {
                g.m_280056_(f_96547_, "✔", cx + CELL_W - 9, cy + 3, 0xFFFFFF55, false);   // équipé · check jaune
            } else if (!owned) {
                // « non débloqué » = point gris.
                g.m_280056_(f_96547_, "·", cx + CELL_W - 7, cy + 3, 0xFF8A5CC0, false);
            }
        }
    }

    private void renderHoverTooltip(GuiGraphics g, int mouseX, int mouseY) {
        // Tooltip de la case survolée : nom, rareté, source et état de déblocage.
        for (int i = 0; i < entries.size(); i++) {
            // Only the first visible hovered cell gets a tooltip; the method returns after it and
            // so never reaches the open-button tooltip.
            if (!visible(i) || !inside(mouseX, mouseY, cellX(i), cellY(i), CELL_W, CELL_H)) continue;
            SkinEntry e = entries.get(i);
            List<Component> lines = new ArrayList<>();
            lines.add(DaText.key(prettyName(e.id())));
            // Converts the rarity's ampersand colour codes to section-sign formatting codes, then
            // appends the display name.
            lines.add(Component.m_237113_(e.rarity().legacy.replace('&', '§') + e.rarity().display));
            // Source externe éventuelle ; sans source, déblocage aux éclats.
            String source = CosmeticSource.of(e.id());
            if (source != null) lines.add(DaText.body("&e" + CosmeticSource.label(source)));
            // Locked skins with an external source show that source's hint. Locked skins without
            // one show a shard price line only when the rarity cost is positive, in yellow if the
            // current shards cover it and grey otherwise.
            if (!ClientSkinTracker.isOwned(e.id()) && source != null) {
                lines.add(Component.m_237119_());
                lines.add(DaText.body("&7🔒 Verrouillé"));
                lines.add(DaText.body("&7" + CosmeticSource.hint(source)));
            } else if (!ClientSkinTracker.isOwned(e.id())) {
                int cost = ClientSkinTracker.unlockCost(e.rarity());
                lines.add(Component.m_237119_());
                lines.add(DaText.body("&7🔒 Verrouillé"));
                lines.add(DaText.body("&7Rebox Skin, ou éclats"));
                if (cost > 0) {
                    boolean afford = ClientSkinTracker.shards() >= cost;
                    lines.add(DaText.body((afford ? "&e" : "&7") + cost + " ✦ &7(&e" + ClientSkinTracker.shards() + "&7 en poche)"));
                }
            }
            g.m_280666_(f_96547_, lines, mouseX, mouseY);
            return;
        }
        renderOpenTooltip(g, mouseX, mouseY);
    }

    /** Tooltip du bouton "Obtenir des cosmétiques" (multilignes, style vitrine). */
    private void renderOpenTooltip(GuiGraphics g, int mouseX, int mouseY) {
        if (!inside(mouseX, mouseY, openBtnX, openBtnY, openBtnW, openBtnH)) return;
        List<Component> lines = new ArrayList<>();
        lines.add(DaText.key("Rebox Cosmétique"));
        lines.add(DaText.body("Un skin que tu n'as pas encore, tiré au sort."));
        lines.add(DaText.body("S'ouvre d'un &eclic droit&7, depuis l'inventaire."));
        lines.add(Component.m_237119_());
        lines.add(DaText.body("&eClic &7pour voir sa vitrine."));
        g.m_280666_(f_96547_, lines, mouseX, mouseY);
    }

    private void renderPreview(GuiGraphics g, int mouseX, int mouseY) {
        // Cadre encadré (inset) au fond sombre, avec le joueur au centre.
        Ui.inset(g, previewX, previewY, previewW, previewH);
        g.m_280509_(previewX + 1, previewY + 1, previewX + previewW - 1, previewY + previewH - 1, 0xFF201B26);

        if (f_96541_ == null || f_96541_.f_91074_ == null) return;
        // Bounds-checks selected because entries may have been rebuilt since it was set.
        SkinEntry sel = (selected >= 0 && selected < entries.size()) ? entries.get(selected) : null;
        // Live preview — n'altère que le tracker client.
        ClientSkinTracker.setPreview(f_96541_.f_91074_.m_20148_(), currentSlot, sel == null ? "" : sel.id());

        int cx = previewX + previewW / 2;
        int boxX1 = previewX + 1, boxY1 = previewY + 1;
        // The player box stops 24 px above the preview bottom, leaving two 10 px text lines for
        // the name and rarity.
        int boxX2 = previewX + previewW - 1, boxY2 = previewY + previewH - 24;
        // Scale is the smaller of a third of the box height and half its width, but at least 24. A
        // 100x150 box gives min(50, 50) = 50; a 60x60 box gives min(20, 30) = 20, raised to 24.
        int scale = Math.max(24, Math.min((boxY2 - boxY1) / 3, (boxX2 - boxX1) / 2));

        RenderSystem.enableDepthTest();
        Ui.playerPreview(g, boxX1, boxY1, boxX2, boxY2, scale, mouseX, mouseY,
                f_96541_.f_91074_);

        if (sel != null) {
            String rar = sel.rarity().legacy.replace('&', '§') + sel.rarity().display;
            g.m_280137_(f_96547_, prettyName(sel.id()), cx, previewY + previewH - 20, 0xFFFFFF55);   // nom sélection · jaune
            g.m_280653_(f_96547_, Component.m_237113_(rar), cx, previewY + previewH - 10, 0xFFFFFFFF);
        }
    }

    private void renderButtons(GuiGraphics g, int mouseX, int mouseY, long t) {
        // Action principale : équiper (débloqué) ou débloquer (éclats / source externe).
        boolean hoverEquip = inside(mouseX, mouseY, equipBtnX, equipBtnY, equipBtnW, equipBtnH);
        SkinEntry sel = selectedEntry();
        // A locked selection turns the main button into the unlock action. Externally sourced
        // skins get a cost of 0 and show their source label, so they are never drawn as
        // affordable.
        if (sel != null && !ClientSkinTracker.isOwned(sel.id())) {
            String source = CosmeticSource.of(sel.id());
            // Skin à source externe : pas de coût, le bouton affiche la source.
            int cost = (source != null) ? 0 : ClientSkinTracker.unlockCost(sel.rarity());
            // Same arming test as tryUnlock, so the label reads "Confirmer ?" in orange exactly
            // while a second click would buy.
            boolean armed = sel.id().equals(confirmId) && System.currentTimeMillis() < confirmUntil;
            boolean affordable = cost > 0 && ClientSkinTracker.shards() >= cost;
            Component label = source != null ? Component.m_237113_(CosmeticSource.label(source))
                    : (cost <= 0 ? Component.m_237113_("Non achetable")
                    : Component.m_237113_(armed ? "Confirmer ?" : "Debloquer  " + cost + " ✦"));
            RcGui.button(g, f_96547_, equipBtnX, equipBtnY, equipBtnW, equipBtnH, label,
                    armed ? RcGui.ORANGE : RcGui.ACCENT, hoverEquip, affordable, t);
        } else {
            RcGui.button(g, f_96547_, equipBtnX, equipBtnY, equipBtnW, equipBtnH, Component.m_237113_("Equiper"),
                    RcGui.ORANGE, hoverEquip, selectedOwned(), t);
        }

        boolean hoverRemove = inside(mouseX, mouseY, removeBtnX, removeBtnY, removeBtnW, removeBtnH);
        // Remove looks enabled only while the slot has an equipped id, the same condition the
        // click handler checks.
        boolean canRemove = ClientSkinTracker.localEquipped().get(currentSlot) != null;
        RcGui.button(g, f_96547_, removeBtnX, removeBtnY, removeBtnW, removeBtnH, Component.m_237113_("Retirer"),
                RcGui.PURPLE, hoverRemove, canRemove, t);

        // « Obtenir des cosmétiques ».
        boolean hoverOpen = inside(mouseX, mouseY, openBtnX, openBtnY, openBtnW, openBtnH);
        RcGui.button(g, f_96547_, openBtnX, openBtnY, openBtnW, openBtnH,
                Component.m_237113_("Obtenir des cosmétiques"), RcGui.ORANGE, hoverOpen, true, t);

        // Boutique : bouton brillant.
        boolean hoverShop = inside(mouseX, mouseY, shopBtnX, shopBtnY, shopBtnW, shopBtnH);
        Ui.shinyButton(g, f_96547_, shopBtnX, shopBtnY, shopBtnW, shopBtnH,
                "Boutique", hoverShop);

        // Drawn last in this pass so the banner sits over the grid area just above the open
        // button.
        renderNotice(g);
    }

    /**
     * Popup « Où trouver des coffres » — centré, largeur adaptée au contenu, sources
     * déclarées serveur filtrées sur le slot actif (skin) ou aura. Fermé au clic.
     */
    private void renderSources(GuiGraphics g, long t) {
        // Entrées de la famille du slot ; à défaut, celles des skins.
        String family = currentSlot == SkinSlot.AURA ? "aura" : "skin";
        // Each source row must have at least three strings: family, label and detail. Rows of this
        // slot's family are used first; if there are none, rows of the skin family are used.
        List<String[]> all = ClientSkinTracker.sources();
        List<String[]> lines = new ArrayList<>();
        for (String[] l : all) if (l.length >= 3 && family.equals(l[0])) lines.add(new String[]{l[1], l[2]});
        if (lines.isEmpty()) for (String[] l : all) if (l.length >= 3 && "skin".equals(l[0])) lines.add(new String[]{l[1], l[2]});

        int lineH = 14;
        int widest = f_96547_.m_92852_(Component.m_237113_("OU TROUVER DES REBOX"));
        for (String[] line : lines)
            widest = Math.max(widest, f_96547_.m_92852_(Component.m_237113_(line[0].replace('&', '§'))) + 24
                    + f_96547_.m_92852_(Component.m_237113_(line[1].replace('&', '§'))));
        // Width fits the widest of the title and each label+24+detail pair, plus 20 px margin,
        // capped at the panel width minus 24.
        int w = Math.min(panelW - 24, widest + 20);
        // Height is a 34 px header, 14 px per line (at least one line, for the empty message), and
        // 10 px bottom margin; three lines give 34 + 42 + 10 = 86.
        int h = 34 + Math.max(1, lines.size()) * lineH + 10;
        int x = panelX + (panelW - w) / 2, y = panelY + (panelH - h) / 2;

        // Dims the whole panel behind the popup with a translucent black fill.
        g.m_280509_(panelX, panelY, panelX + panelW, panelY + panelH, 0xD0000000);
        Ui.panel(g, x, y, w, h);
        Ui.labelCentered(g, f_96547_, Component.m_237113_(Tr.t("Ou trouver des coffres")), x + w / 2, y + 9, 0xFFFFFF55);  // titre jaune
        Ui.divider(g, x + 8, y + 22, w - 16);

        int ly = y + 30;
        if (lines.isEmpty()) {
            g.m_280614_(f_96547_, DaText.body("Aucune source declaree sur ce serveur."), x + 10, ly, 0xFFFFFFFF, false);
        } else for (String[] line : lines) {    // libellé à gauche, détail aligné à droite
            Component label = DaText.body(line[0]);
            Component detail = DaText.body(line[1]);
            g.m_280614_(f_96547_, label, x + 10, ly, 0xFFFFFFFF, false);
            // Right-aligns the detail by subtracting its width from the popup's inner right edge.
            g.m_280614_(f_96547_, detail, x + w - 10 - f_96547_.m_92852_(detail), ly, 0xFFFFFFFF, false);
            ly += lineH;
        }
    }

    /** Affiche le succès/échec de la dernière action. */
    public void showNotice(String legacy, boolean success) {
        // A null message becomes empty, and renderNotice still draws it for NOTICE_MS (3.2 s).
        this.noticeText = legacy == null ? "" : legacy;
        this.noticeUntil = System.currentTimeMillis() + NOTICE_MS;
        // Any notice disarms a pending purchase, so after a failure message the next unlock click
        // arms again instead of buying.
        this.confirmId = null;                                  // relâche l'armement
        RcGui.playUi(success ? SoundEvents.f_12275_ : SoundEvents.f_12507_, success ? 1.4f : 1.0f);
    }

    private void renderNotice(GuiGraphics g) {
        // Hidden while unset or after noticeUntil; tryUnlock clears noticeText when arming so a
        // stale message does not sit under the armed button.
        if (noticeText == null || System.currentTimeMillis() > noticeUntil) return;
        // Succès/échec = couleur du message DA (&a/&c…), pas de teinte verte/rouge imposée.
        g.m_280653_(f_96547_, DaText.body(noticeText), gridX + gridW / 2, openBtnY - 11, 0xFFFFFFFF);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Left clicks are tested in a fixed priority: popup, shop, open, back, tabs, grid cells,
        // equip, then remove. Each hit consumes the click; anything unmatched falls through to the
        // superclass.
        if (button == 0) {
            if (showSources) {                                                  // popup : tout clic la ferme
                showSources = false;
                RcGui.playUi(SoundEvents.f_12490_.m_203334_(), 0.9f);
                return true;
            }
            // Boutique : confirmation de lien puis navigateur.
            if (inside((int) mouseX, (int) mouseY, shopBtnX, shopBtnY, shopBtnW, shopBtnH)) {
                var mc = Minecraft.m_91087_();
                // Opens a link-confirmation screen. Its callback opens the link in the system
                // browser only if accepted, then returns to this same screen instance either way,
                // so selection and scroll survive.
                mc.m_91152_(new ConfirmLinkScreen(
                        ouvert -> {
                            if (ouvert) Util.m_137581_().m_137646_(SHOP_URL);
                            mc.m_91152_(this);
                        }, SHOP_URL, true));
                RcGui.playUi(SoundEvents.f_12490_.m_203334_(), 1.0f);
                return true;
            }
            if (inside((int) mouseX, (int) mouseY, openBtnX, openBtnY, openBtnW, openBtnH)) {
                // Envoie la commande de la vitrine au serveur.
                if (f_96541_ != null && f_96541_.f_91074_ != null)
                    f_96541_.f_91074_.f_108617_.m_246623_("reboxes cosmetique");
                RcGui.playUi(SoundEvents.f_12490_.m_203334_(), 1.0f);
                return true;
            }
            // Goes through the screen's own close method so the preview is cleared before
            // navigating back.
            if (backHover) { RcGui.playUi(SoundEvents.f_12490_.m_203334_(), 1.0f); m_7379_(); return true; }
            if (CosmeticTabs.click(this, panelX, panelY, (int) mouseX, (int) mouseY, currentSlot, null)) return true;
            for (int i = 0; i < entries.size(); i++) {
                if (!visible(i) || !inside((int) mouseX, (int) mouseY, cellX(i), cellY(i), CELL_W, CELL_H)) continue;
                // Selecting a cell only changes the index; the next frame's renderPreview pushes
                // the new preview.
                selected = i;
                RcGui.playUi(SoundEvents.f_12490_.m_203334_(), 1.4f);
                return true;
            }
            if (inside((int) mouseX, (int) mouseY, equipBtnX, equipBtnY, equipBtnW, equipBtnH)) {
                SkinEntry sel = selectedEntry();
                // With nothing selected the click is still consumed, so it cannot fall through to
                // other handlers.
                if (sel == null) return true;
                if (ClientSkinTracker.isOwned(sel.id())) {
                    // Owned skins are equipped by the server using the slot key; the local
                    // equipped state is not changed here.
                    ReboxNetwork.toServer(new EquipSkinC2S(currentSlot.key, sel.id()));
                    RcGui.playUi(SoundEvents.f_11871_, 1.4f);
                } else tryUnlock(sel);     // débloquable avec éclats → double-clic confirmé
                return true;
            }
            if (inside((int) mouseX, (int) mouseY, removeBtnX, removeBtnY, removeBtnW, removeBtnH)
                    && ClientSkinTracker.localEquipped().get(currentSlot) != null) {
                // Retirer = équiper l'id vide.
                ReboxNetwork.toServer(new EquipSkinC2S(currentSlot.key, ""));
                ClientSkinTracker.setPreview(f_96541_.f_91074_.m_20148_(), currentSlot, "");
                selected = -1;
                RcGui.playUi(SoundEvents.f_12490_.m_203334_(), 0.8f);
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public void m_7861_() { ClientSkinTracker.clearPreview(); super.m_7861_(); }

    @Override
    public void m_7379_() { ClientSkinTracker.clearPreview(); ClientNav.backOrClose(); }

    @Override public boolean m_7043_() { return false; }

    /**
     * Column is i % COLS; index 7 is column 2, so x = gridX + 2 * 55 = gridX + 110.
     */
    private int cellX(int i) { return gridX + (i % COLS) * (CELL_W + GAP); }
    /**
     * Row is offset by scroll; index 7 is row 1, so y = gridY + 25 at scroll 0 and gridY at scroll
     * 1.
     */
    private int cellY(int i) { return gridY + ((i / COLS) - scroll) * (CELL_H + GAP); }
    /**
     * Rounds up: 11 entries give (11 + 4) / 5 = 3 rows.
     */
    private int totalRows() { return (entries.size() + COLS - 1) / COLS; }
    private int maxScroll() { return Math.max(0, totalRows() - rows); }
    /**
     * A row is shown when it lies in the half-open range [scroll, scroll + rows).
     */
    private boolean visible(int i) { int row = i / COLS; return row >= scroll && row < scroll + rows; }
    private void scrollTo(int i) {
        if (i < 0) return;
        int row = i / COLS;
        if (row < scroll) scroll = row;
        else if (row >= scroll + rows) scroll = row - rows + 1;
        scroll = Math.max(0, Math.min(scroll, maxScroll()));
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (inside((int) mouseX, (int) mouseY, gridX, gridY, gridW, gridH)) {
            // Moves one row per wheel event whatever the delta size, since only its sign is used;
            // positive delta scrolls up. The result is clamped to [0, maxScroll()].
            scroll = Math.max(0, Math.min(scroll - (int) Math.signum(delta), maxScroll()));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    private static boolean inside(int mx, int my, int x, int y, int w, int h) {
        // Half-open bounds: a 52 px cell at x = 10 covers x 10 through 61.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private boolean selectedOwned() {
        return selected >= 0 && selected < entries.size() && ClientSkinTracker.isOwned(entries.get(selected).id());
    }

    private SkinEntry selectedEntry() {
        return (selected >= 0 && selected < entries.size()) ? entries.get(selected) : null;
    }

    /** Débloque {@code sel} si la source autorise un achat aux éclats, avec confirmation. Les
     *  skins sourcés hors éclats ne sont pas achetables : on l'annonce d'un bandeau, sans
     *  afficher de coût fictif. */
    private void tryUnlock(SkinEntry sel) {
        String source = CosmeticSource.of(sel.id());
        // Externally sourced skins are never bought with shards; their hint is shown as a
        // non-success notice instead.
        if (source != null) { showNotice("&7" + CosmeticSource.hint(source) + ".", false); return; }
        int cost = ClientSkinTracker.unlockCost(sel.rarity());
        if (cost <= 0) { showNotice("&cCe skin ne peut pas etre debloque aux eclats.", false); return; }
        if (ClientSkinTracker.shards() < cost) {
            showNotice("&cEclats insuffisants &7(" + cost + " requis)", false);
            return;
        }
        // Two clicks on the same skin within CONFIRM_MS buy it. With arming at t = 0, a click at
        // 2500 ms sends the purchase and a click at 3100 ms only re-arms. Arming another skin
        // replaces the first.
        boolean armed = sel.id().equals(confirmId) && System.currentTimeMillis() < confirmUntil;
        if (armed) {
            confirmId = null;
            // Only the request is sent; ownership and shard counts change only when the client
            // tracker is updated.
            ReboxNetwork.toServer(new BuySkinC2S(sel.id()));
        } else {
            confirmId = sel.id();
            confirmUntil = System.currentTimeMillis() + CONFIRM_MS;
            noticeText = null;
            RcGui.playUi(SoundEvents.f_12490_.m_203334_(), 0.9f);
        }
    }

    /** Nom centré clampé à {@code maxWidth} px, centre sur {@code cyCenter} — label DA partagé. */
    private void drawFitName(GuiGraphics g, String name, int cx, float cyCenter, int maxWidth, int color) {
        Ui.labelFitted(g, f_96547_, name, cx, cyCenter, maxWidth, color);
    }

    static String slotLabel(SkinSlot s) {
        // A switch expression over the enum with no default, so adding a SkinSlot constant fails
        // to compile until it gets a label here.
        return switch (s) {
            case HEAD -> "Tete";
            case BODY -> "Corps";
            case MULTI -> "Tenue";
            case ARM_RIGHT -> "Bras";
            case AURA -> "Aura";
        };
    }

    private static String prettyName(String id) {
        // Uppercases only the first character, so "crown" becomes "Crown"; null or empty ids show
        // "?".
        if (id == null || id.isEmpty()) return "?";
        return Character.toUpperCase(id.charAt(0)) + id.substring(1);
    }
}
