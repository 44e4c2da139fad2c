package fr.evbeno.rebox.client.screen;

import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import fr.evbeno.rebox.ReboxTier;
import fr.evbeno.rebox.client.EmiBridge;
import fr.evbeno.rebox.client.ui.CardIcon;
import fr.evbeno.rebox.client.ui.CratePreview;
import fr.evbeno.rebox.client.ui.Ui;
import fr.evbeno.rebox.network.PreviewS2C;
import fr.evbeno.rebox.registry.ModItems;
import fr.evbeno.rebox.util.DaText;
import fr.evbeno.rebox.util.ItemData;
import fr.evbeno.rebox.util.LegacyText;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.TextColor;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

/**
 * Preview of each rebox tier: tier tabs, the odds list with a jackpot strip,
 * pity progress and the shop / vote buttons. Clicking an entry that carries a
 * detailed loot opens a grid of everything it can hold; other entries can ask
 * {@link EmiBridge} how to obtain them.
 */
public class ReboxPreviewScreen extends Screen {

    // ── Panel geometry ─────────────────────────────────────────────────────────
    private static final int COLS = 9;
    private static final int CELL_W = 32;
    private static final int CELL_H = 34;
    private static final int PAD = 12;
    /** A tab slot: the 16px icon plus its frame. */
    private static final int TAB_W = 28;
    private static final int TAB_H = 26;
    private static final int GRID_INSET = 4;
    /** Fixed vertical layout (header, pity strip, footer). */
    private static final int HEADER_H = 44;
    private static final int PITY_H = 28;
    private static final int FOOTER_H = 38;
    /** One odds row. */
    private static final int ROW_H = 18;
    /** Jackpot line plus the proportion bar beneath it. */
    private static final int JACKPOT_H = 36;
    /** Width of the % column; the icon and name take the rest. */
    private static final int PCT_COL = 40;

    /** Per-band colours, common to legendary. */
    private static final int[] BAND_COLORS = {
        0xFF7A7A7A, // common    grey
        0xFF2FA36B, // uncommon  green
        0xFF3B7BDB, // rare      blue
        0xFFA64BE0, // epic      purple
        0xFFE6B43C  // legendary gold
    };

    private static final String[] BAND_NAMES = {"COMMUN", "PEU COMMUN", "RARE", "EPIQUE", "LEGENDAIRE"};

    private final List<PreviewS2C.TierData> tiers;
    private final String shopUrl;
    /** Buy action the server sent for the selected tier, empty when there is none. */
    private String buyAction = "";
    private final String voteUrl;

    private int selected;
    /**
     * The list's scroll offset in pixels, kept within 0..maxScroll.
     */
    private int scroll;
    /** Last entry under the cursor; used to emit one hover ping per entry. */
    private PreviewS2C.Entry lastHovered;
    /** How long each variant of an entry stays on screen. */
    private static final long VARIANT_MS = 1400L;
    /** When the screen was opened, anchors the variant carousel. */
    private final long opened = System.currentTimeMillis();
    // Layout of the last drawn frame.
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;
    private int tabsY;
    private int gridX;
    private int gridTop;
    private int gridViewH;
    /** Scroll bounds of the odds list (step and travel). */
    private int maxScroll;
    private int scrollStep = CELL_H;
    /**
     * Laid out as {x, y, w, h} and refreshed on every frame, so clicks hit where the buttons were
     * last drawn.
     */
    private final int[] shopRect = new int[4];
    private final int[] voteRect = new int[4];
    private PreviewS2C.Entry hovered;
    /** Pool total of the row currently under the cursor. */
    private int hoveredTotal;
    /** Index of the tab under the cursor this frame, or -1. */
    private int hoveredTab = -1;
    /**
     * The open pack view: the whole loot of one entry, laid out as a grid. Opened by
     * clicking an entry with detail, closed by Escape or a click outside.
     */
    private PreviewS2C.Entry pack;
    /** Panel rect {@code {x, y, w, h}} of the open pack view. */
    private final int[] packRect = new int[4];
    /** Stack under the cursor inside the open pack view. */
    private ItemStack packHovered;
    /** Pool size behind the hovered pack cell. */
    private int packHoveredPool;
    /** Scroll of the pack view; the mouse wheel drives it while the view is open. */
    private int packScroll;
    /**
     * Computed in drawPack each frame. Read by the wheel handler.
     */
    private int packMaxScroll;
    private static final int PACK_COLS = 9;
    private static final int PACK_CELL = 20;

    public ReboxPreviewScreen(int selected, String shopUrl, String voteUrl, List<PreviewS2C.TierData> tiers) {
        super(Component.m_237113_("Rebox"));
        this.tiers = tiers != null ? tiers : new ArrayList<>();
        this.shopUrl = shopUrl != null ? shopUrl : "";
        this.voteUrl = voteUrl != null ? voteUrl : "";
        // selected holds a tier ordinal, not a list index. It is forced onto a tier present in the
        // list.
        this.selected = clampSelected(selected);
    }

    private int clampSelected(int ordinal) {
        for (PreviewS2C.TierData t : tiers) {
            if (t.tierOrdinal() == ordinal) return ordinal;
        }
        // Unknown ordinals fall back to the first listed tier. With no tiers at all the value is 0
        // and nothing is drawn.
        return tiers.isEmpty() ? 0 : tiers.get(0).tierOrdinal();
    }

    private ReboxTier tierAt(int i) {
        int ordinal = tiers.get(i).tierOrdinal();
        ReboxTier[] all = ReboxTier.values();
        // The ordinal comes from the server and is clamped into ReboxTier's range. For example, an
        // ordinal past the end maps to the last tier.
        return all[Math.max(0, Math.min(all.length - 1, ordinal))];
    }

    private PreviewS2C.TierData current() {
        for (PreviewS2C.TierData t : tiers) {
            if (t.tierOrdinal() == selected) return t;
        }
        // Null when no listed tier has the selected ordinal. Callers treat null as no entries and
        // no pity.
        return null;
    }

    /** Escape closes the open pack view first, instead of the whole preview. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (pack != null && keyCode == GLFW.GLFW_KEY_ESCAPE) {
            pack = null;
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    // The preview does not pause the game.
    @Override public boolean m_7043_() { return false; }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Click sound when the preview opens.
        playUi(SoundEvents.f_12490_.m_203334_(), 1.0F);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Whatever is hidden behind the open pack grid must not light up as hovered, so the live
        // frame is drawn under an off-screen cursor and the real one is replayed on top of it.
        int realX = mouseX;
        int realY = mouseY;
        if (pack != null) {
            // Hover tests below run against this off-screen point, so no tab, row or button reacts
            // while the pack grid covers them. The real position is kept in realX/realY.
            mouseX = -10000;
            mouseY = -10000;
        }
        // Translucent dim over the world.
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xB0000000);
        hovered = null;
        hoveredTab = -1;

        int tierCount = tiers.size();
        if (tierCount == 0) {
            super.m_88315_(g, mouseX, mouseY, partialTick);
            return;
        }

        ReboxTier[] allTiers = ReboxTier.values();
        // Clamped against every ReboxTier, independently of the list, so a stray ordinal still
        // picks a real tier.
        ReboxTier tier = allTiers[Math.max(0, Math.min(allTiers.length - 1, selected))];
        // The two virtual tiers show no odds list at all.
        boolean isRandomTier = tier.isRandom();
        boolean isPokeTier = tier.isPoke();
        // One textual mode for everything that is NOT a fixed loot list.
        boolean isTextTier = isRandomTier || isPokeTier;
        int accent = accent(tier);
        PreviewS2C.TierData td = current();
        List<PreviewS2C.Entry> entries = td != null ? td.entries() : new ArrayList<>();
        int total = td != null ? td.total() : 0;
        int n = entries.size();
        boolean hasPity = !isTextTier && td != null && td.pityThreshold() > 0;
        // A proportion list (plus jackpot strip) whenever the tier has fixed entries.
        boolean isList = !isTextTier && n > 0;
        // The odds list uses 18px rows. The text tiers and the empty case size their area in 34px
        // units.
        int unitH = isList ? ROW_H : CELL_H;
        int topExtra = isList ? JACKPOT_H : 0;

        // ── Panel geometry: a share of the screen width, capped to the screen ──
        panelW = Math.max(312, Math.min(440, f_96543_ * 62 / 100));
        panelW = Math.min(panelW, f_96543_ - 16);
        int pityH = hasPity ? PITY_H : 0;
        int fixed = HEADER_H + topExtra + pityH + FOOTER_H + PAD; // header+pity+footer+gap
        // The text tiers always reserve four units. An empty list reserves one, for its message.
        int rowsNeeded = isTextTier ? 4 : (isList ? n : 1);
        // For example, height 480 with a list and pity: min(430, 384) - 158 = 226, so about 12
        // rows. The grid always keeps at least four units.
        int maxGridH = Math.max(unitH * 4, Math.min(f_96544_ - 26 - 24, f_96544_ * 4 / 5) - fixed);
        // At least one row, never more than the content needs; the rest scrolls.
        int rowsVisible = Math.max(1, Math.min(rowsNeeded, Math.max(1, maxGridH / unitH)));
        // The 8px matches the +8 in maxScroll and in the scrollbar size, so all three measure the
        // same content.
        gridViewH = rowsVisible * unitH + 8;
        panelH = fixed + gridViewH;

        panelX = (f_96543_ - panelW) / 2;
        // Shifted down 13px, leaving room for the tabs that rise above the panel.
        panelY = (f_96544_ - panelH) / 2 + 13;
        int cx = panelX + panelW / 2;

        // ── Tier tabs straddling the top edge ──
        tabsY = panelY - 26 + 4;
        int tabsW = tierCount * TAB_W;
        int tabsX = cx - tabsW / 2;
        for (int i = 0; i < tierCount; i++) {
            ReboxTier t = tierAt(i);
            int tx = tabsX + i * TAB_W;
            boolean sel = t.ordinal() == selected;
            boolean over = mouseX >= tx && mouseX < tx + TAB_W && mouseY >= tabsY && mouseY < tabsY + TAB_H;
            // The selected tab is drawn 4px taller.
            Ui.tab(g, tx, tabsY, TAB_W, TAB_H + (sel ? 4 : 0), sel);
            g.m_280480_(ModItems.of(t).toStack(), tx + 6, tabsY + 5);
            if (over) hoveredTab = i;
        }

        // ── Panel frame (opaque) ──
        Ui.framedPanel(g, panelX, panelY, panelW, panelH, false);

        // ── Crate image + centred name + price ──
        int crate = 30;
        // The crate is clipped to the header so its model can never bleed over the title.
        g.m_280588_(panelX + 4, panelY + 4, panelX + PAD + crate + 4, panelY + HEADER_H - 9);
        CratePreview.draw(g, tier, panelX + PAD, panelY + 5, crate);
        g.m_280618_();
        // The server's price label when it sent one, the tier's own otherwise.
        String price = td != null && td.priceLabel() != null && !td.priceLabel().isBlank()
            ? td.priceLabel() : tier.priceLabel();
        Ui.labelCentered(g, f_96547_, Component.m_237113_(tier.displayName()).m_130940_(tier.color()),
            cx, panelY + 10, accent);
        String subtitle = isPokeTier
            ? (tier.isShinyPoke()
                ? "Un Pokemon shiny envoye directement dans ton equipe"
                : "Un Pokemon envoye directement dans ton equipe")
            : (isRandomTier
                ? "Un objet tire au hasard dans tout le modpack"
                : n + " lots, du plus rare au plus commun");
        Ui.labelCentered(g, f_96547_, Component.m_237113_(subtitle), cx, panelY + 24, 0xFFB266FF);
        // The price, top-right.
        if (price != null && !price.isBlank()) {
            Component p = Component.m_237113_(price);
            g.m_280614_(f_96547_, p, panelX + panelW - PAD - f_96547_.m_92852_(p), panelY + 10, 0xFFB266FF, true);
        }

        Ui.divider(g, panelX + PAD, panelY + HEADER_H - 8, panelW - 2 * PAD);

        // ── Grid / list area, inset on both sides ──
        gridX = panelX + PAD;
        gridTop = panelY + HEADER_H + topExtra;
        int gridW = panelW - 2 * PAD;

        scrollStep = unitH;
        // For example, 20 rows with 12 visible gives 20 × 18 + 8 - (12 × 18 + 8) = 144px of
        // travel.
        maxScroll = Math.max(0, rowsNeeded * unitH + 8 - gridViewH);
        // The jackpot strip sits in the reserved band above the list and does not scroll away.
        if (isList) drawJackpot(g, gridX, panelY + HEADER_H - 2, gridW, entries, total);
        // Clamped after maxScroll is recomputed, so a resize or a shorter tier never leaves the
        // list scrolled past its end.
        scroll = Math.max(0, Math.min(scroll, maxScroll));
        Ui.inset(g, gridX, gridTop, gridW, gridViewH);

        if (isPokeTier) {
            drawPokeInfo(g, cx, gridTop, accent, td, tier.isShinyPoke());
        } else if (isRandomTier) {
            drawRandomInfo(g, cx, gridTop, total);
        } else if (n == 0) {
            Ui.labelCentered(g, f_96547_, Component.m_237113_("Aucun loot configure pour cette boite."),
                cx, gridTop + gridViewH / 2 - 4, 0xFF8A5CC0);
        } else {
            drawList(g, mouseX, mouseY, entries, total, gridW);
            // Scrollbar only when the list overflows the view.
            if (maxScroll > 0) {
                Ui.scrollbar(g, gridX + gridW + 3, gridTop, 6, gridViewH,
                    (float) scroll / maxScroll,
                    Math.max(12, gridViewH * gridViewH / (rowsNeeded * unitH + 8)));
            }
        }

        // ── Pity progress (the numbers carry the meaning, the bar only echoes them) ──
        if (hasPity) {
            int pity = Math.max(0, td.pity());
            // A minimum of 1 keeps the bar fraction free of division by zero.
            int thr = Math.max(1, td.pityThreshold());
            // Zero means the guarantee applies on the next opening.
            int remain = Math.max(0, thr - pity);
            int barY = gridTop + gridViewH + 10;
            Ui.label(g, f_96547_, Component.m_237113_("Garantie epique+"), gridX, barY, 0xFFB266FF);
            Component right = Component.m_237113_(pity + "/" + thr).m_130948_(DaText.KEY).m_7220_(
                Component.m_237113_(remain == 0 ? "  a la prochaine" : "  dans " + remain).m_130948_(DaText.BODY));
            g.m_280614_(f_96547_, right, gridX + gridW - f_96547_.m_92852_(right), barY, 0xFFFFFF55, true);
            Ui.bar(g, gridX, barY + 12, gridW, 6, (float) pity / thr, accent);
        }

        // ── Footer: buy / vote ──
        int footerTop = panelY + panelH - FOOTER_H;
        Ui.divider(g, panelX + PAD, footerTop, panelW - 2 * PAD);
        int btnH = 20;
        int btnW = 110;
        int gap = PAD;
        int bx0 = cx - (btnW * 2 + gap) / 2;
        int btnY = footerTop + 10;
        shopRect[0] = bx0; shopRect[1] = btnY; shopRect[2] = btnW; shopRect[3] = btnH;
        voteRect[0] = bx0 + btnW + gap; voteRect[1] = btnY; voteRect[2] = btnW; voteRect[3] = btnH;
        boolean shopHover = inRect(mouseX, mouseY, shopRect);
        boolean voteHover = inRect(mouseX, mouseY, voteRect);
        // "Acheter" when the server sent a buy action for this tier, "Boutique" otherwise.
        buyAction = td != null && td.buyAction() != null ? td.buyAction() : "";
        boolean canBuy = !buyAction.isBlank();
        // The shop button is the highlighted one.
        Ui.shinyButton(g, f_96547_, shopRect[0], shopRect[1], shopRect[2], shopRect[3],
            canBuy ? "Acheter" : "Boutique", shopHover);
        drawButton(g, voteRect, "Voter (gratuit)", voteHover);

        // Hover-ping when the cursor reaches a new entry.
        if (hovered != lastHovered) {
            if (hovered != null) playUi(SoundEvents.f_12215_.m_203334_(), 1.2F);
            lastHovered = hovered;
        }

        // Tooltips say what each button does and where it leads.
        if (shopHover && canBuy) {
            Ui.tooltip(g, f_96547_, DaText.key("Acheter"), tier.displayName() + " : " + price,
                "Ouvre sa fiche dans la boutique en jeu. Rien n'est debite avant ta confirmation.",
                mouseX, mouseY);
        } else if (shopHover) {
            Ui.tooltip(g, f_96547_, DaText.key("Boutique"), shopUrl,
                "Les Rebox et le reste de la boutique. " + destination(shopUrl), mouseX, mouseY);
        } else if (voteHover) {
            Ui.tooltip(g, f_96547_, DaText.key("Voter"), voteUrl,
                "Un vote donne des Rescales et une boite de vote. " + destination(voteUrl),
                mouseX, mouseY);
        } else if (hoveredTab >= 0) {
            ReboxTier tt = tierAt(hoveredTab);
            Ui.tooltip(g, f_96547_, Component.m_237113_(tt.displayName()).m_130940_(tt.color()),
                "/reboxes " + tt.id(), describe(tt), mouseX, mouseY);
        } else if (hovered != null) {
            // Drawn last so it sits above the footer buttons.
            g.m_280666_(f_96547_, itemTooltip(hovered, hoveredTotal), mouseX, mouseY);
        }
        // Last of all: the pack view paints over everything else, with the real cursor.
        if (pack != null) drawPack(g, realX, realY);
    }

    // ── Click-open pack view (the loot of one entry, whole, scrollable) ──

    /** Opens the grid for one entry that carries a detailed loot. */
    private void openPack(PreviewS2C.Entry e) {
        pack = e;
        packScroll = 0;
    }

    /**
     * Vertical span of one loot group: its rows, plus the header line only when it
     * has one. Both the scroll bound and the drawing use this single rule.
     */
    private static int groupHeight(PreviewS2C.Group gr) {
        // Ceiling division: 9 slots make 1 row, 10 make 2. An empty group makes 0 rows.
        int rows = (gr.slots().size() + PACK_COLS - 1) / PACK_COLS;
        // For example, a titled group of 10 slots takes 12 + 2 × 20 + 4 = 56px, and an untitled
        // one 44px.
        return (gr.title().isEmpty() ? 0 : 12) + rows * PACK_CELL + 4;
    }

    /**
     * The pack's whole loot in one scrollable grid, each cell cycling through every
     * stack it can roll. Drawn after everything else in {@link #m_88315_}, 300 z higher.
     */
    private void drawPack(GuiGraphics g, int mouseX, int mouseY) {
        packHovered = null;
        packHoveredPool = 0;
        List<PreviewS2C.Group> groups = pack.groups();
        boolean emi = EmiBridge.available();

        // Size to the content: widest group row (nine-capped), the title and the hint.
        Component title = pack.stack().m_41786_();
        Component hint = Component.m_237113_(emi
            ? "Clic sur un objet : comment l'obtenir (EMI)"
            : "Echap pour fermer");
        int cols = 1;
        int contentH = 0;
        int widest = Math.max(f_96547_.m_92852_(title), f_96547_.m_92852_(hint));
        for (PreviewS2C.Group gr : groups) {
            cols = Math.max(cols, Math.min(PACK_COLS, gr.slots().size()));
            contentH += groupHeight(gr);
            if (!gr.title().isEmpty()) widest = Math.max(widest, f_96547_.m_92852_(LegacyText.parse(gr.title())));
        }
        int w = Math.max(cols * PACK_CELL, widest) + 24;
        // The viewport never exceeds the content. When the content is taller than the screen
        // allows, the rest scrolls. Short content keeps its own height even below 40.
        int viewH = Math.min(contentH, Math.max(40, f_96544_ - 22 - 18 - 24));
        packMaxScroll = Math.max(0, contentH - viewH);
        // Re-clamped each frame, because the content or the screen height can change while the
        // view is open.
        packScroll = Math.max(0, Math.min(packMaxScroll, packScroll));
        int h = 22 + viewH + 18;

        int x = (f_96543_ - w) / 2;
        int y = (f_96544_ - h) / 2;
        packRect[0] = x; packRect[1] = y; packRect[2] = w; packRect[3] = h;

        g.m_280168_().m_85836_();
        // Everything after this is lifted 300 units in depth, so the pack view paints over the
        // item icons and text of the main frame.
        g.m_280168_().m_252880_(0.0F, 0.0F, 300.0F);
        // Its own dim over this screen.
        g.m_280509_(0, 0, f_96543_, f_96544_, 0x90000000);
        Ui.framedPanel(g, x, y, w, h, false);
        Ui.labelCentered(g, f_96547_, title, x + w / 2, y + 8, 0xFFFFFF55);

        // The loot scrolls alone: the title and the hint stay put while the rows move.
        int viewTop = y + 22;
        g.m_280588_(x, viewTop, x + w, viewTop + viewH);
        // A whole-second counter, so every multi-stack cell advances once a second together.
        long step = Util.m_137550_() / 1000L; // ~1 s per roll
        int cy = viewTop - packScroll;
        int gx = x + (w - cols * PACK_CELL) / 2;
        for (PreviewS2C.Group gr : groups) {
            if (!gr.title().isEmpty()) {
                g.m_280614_(f_96547_, LegacyText.parse(gr.title()),
                    gx, cy + 2, 0xFFFFFF55, false);
                cy += 12;
            }
            List<List<ItemStack>> slots = gr.slots();
            for (int i = 0; i < slots.size(); i++) {
                List<ItemStack> slot = slots.get(i);
                if (slot.isEmpty()) continue;
                // The cycle index is offset by the cell index, so neighbouring cells show
                // different stacks. floorMod keeps it in range for any slot size, e.g. step 7, i
                // 2, size 4 gives index 1.
                ItemStack st = slot.get(Math.floorMod(step + i, slot.size()));
                int sx = gx + (i % PACK_COLS) * PACK_CELL;
                int sy = cy + (i / PACK_COLS) * PACK_CELL;
                // A cell counts as hovered only inside the clipped viewport. A cell scrolled half
                // out of view cannot be picked through the title or the hint.
                boolean over = mouseY >= viewTop && mouseY < viewTop + viewH
                        && mouseX >= sx && mouseX < sx + PACK_CELL
                        && mouseY >= sy && mouseY < sy + PACK_CELL;
                Ui.inset(g, sx + 1, sy + 1, PACK_CELL - 2, PACK_CELL - 2);
                if (slot.size() > 1) g.m_280509_(sx + 1, sy + 1, sx + PACK_CELL - 1, sy + PACK_CELL - 1, 0x30FFAA00);
                if (over) {
                    g.m_280509_(sx + 1, sy + 1, sx + PACK_CELL - 1, sy + PACK_CELL - 1, 0x40FFFFFF);
                    packHovered = st;
                    packHoveredPool = slot.size();
                }
                g.m_280480_(st, sx + 2, sy + 2);
                g.m_280370_(f_96547_, st, sx + 2, sy + 2); // count and durability decorations
            }
            // Advances past the rows plus the 4px gap. The 12px title line was already added
            // above, so it is taken back out of groupHeight here.
            cy += groupHeight(gr) - (gr.title().isEmpty() ? 0 : 12);
        }
        g.m_280618_();
        // Its own thumb: this viewport is not the list's.
        if (packMaxScroll > 0) {
            // The thumb is proportional to the visible share and at least 8px tall. For example,
            // viewH 200 over 100px of travel gives 200 × 200 / 300 = 133px.
            int barH = Math.max(8, viewH * viewH / (viewH + packMaxScroll));
            // The thumb travels from the top of the viewport at scroll 0 down to its bottom edge
            // at packMaxScroll.
            int barY = viewTop + (viewH - barH) * packScroll / packMaxScroll;
            g.m_280509_(x + w - 4, barY, x + w - 2, barY + barH, 0xA0FFFFFF);
        }
        Ui.labelCentered(g, f_96547_, hint, x + w / 2, y + h - 13, 0xFF8A5CC0);
        g.m_280168_().m_85849_();

        // The item's own tooltip, plus the pool size and the EMI hint.
        if (packHovered != null) {
            List<Component> tip =
                new ArrayList<>(Screen.m_280152_(f_96541_, packHovered));
            if (packHoveredPool > 1)
                tip.add(DaText.body("Au hasard parmi &e" + packHoveredPool + " &7possibles"));
            if (emi) tip.add(Component.m_237113_("Clic gauche : comment l'obtenir (EMI)").m_130948_(DaText.BODY));
            g.m_280168_().m_85836_();
            // The tooltip gets the same 300 lift, otherwise the pack panel drawn above would cover
            // it.
            g.m_280168_().m_252880_(0.0F, 0.0F, 300.0F);
            g.m_280666_(f_96547_, tip, mouseX, mouseY);
            g.m_280168_().m_85849_();
        }
    }

    // ── Drawing ────────────────────────────────────────────────────────────────

    /**
     * The jackpot strip: the first entry of the table, spelled out with its odds, plus
     * the whole table's shape as a proportion bar beneath.
     */
    private void drawJackpot(GuiGraphics g, int x, int y, int w, List<PreviewS2C.Entry> entries, int total) {
        // Needs at least one entry. It is only called when isList, which requires n > 0.
        PreviewS2C.Entry top = entries.get(0);
        // Bands are clamped to 0..4 so they always index BAND_COLORS and BAND_NAMES.
        int band = Math.max(0, Math.min(4, top.band()));
        double pct = total > 0 ? 100.0 * top.weight() / total : 0.0;
        Ui.inset(g, x, y, w, ROW_H + 4);
        // The jackpot's own icon.
        CardIcon.draw(g, shown(top), x + 4, y + 3, 16);
        g.m_280614_(f_96547_, Component.m_237113_("JACKPOT"), x + 24, y + 3, 0xFF8A5CC0, false);
        String p = fmtPct(pct);
        int pw = f_96547_.m_92895_(p);
        g.m_280649_(f_96547_, trim(label(top), w - 24 - pw - 12), x + 24, y + 12, 0xFFFFFF55, false);
        g.m_280056_(f_96547_, p, x + w - 6 - pw, y + 8, BAND_COLORS[band], true);
        // The distribution, widest segment = most likely, drawn from the last entry to the
        // first: the common majority on the left, the jackpot last.
        int barY = y + 27;
        int cursor = x;
        for (int i = entries.size() - 1; i >= 0 && cursor < x + w; i--) {
            PreviewS2C.Entry e = entries.get(i);
            // The jackpot (i == 0) takes whatever width is left, so the bar always ends flush.
            // Other segments are proportional but at least 2px. For example, w 300 and weight 50
            // of 200 gives 75px. When earlier segments already fill the width, the loop stops
            // before the jackpot.
            int segW = i == 0 ? (x + w - cursor) : Math.max(2, Math.round((float) w * e.weight() / Math.max(1, total)));
            int b = Math.max(0, Math.min(4, e.band()));
            // The -1 leaves a 1px gap between segments. Math.min keeps the last one inside the
            // strip.
            g.m_280509_(cursor, barY, Math.min(x + w, cursor + segW) - 1, barY + 5, BAND_COLORS[b]);
            cursor += segW;
        }
    }

    /** The odds table, one scrolling row per entry. */
    private void drawList(GuiGraphics g, int mouseX, int mouseY, List<PreviewS2C.Entry> entries, int total, int gridW) {
        // Rows are clipped to the view.
        g.m_280588_(gridX, gridTop, gridX + gridW, gridTop + gridViewH);
        int x0 = gridX + 2;
        int x1 = gridX + gridW - 2;
        for (int i = 0; i < entries.size(); i++) {
            PreviewS2C.Entry e = entries.get(i);
            // Row top in screen pixels: a 4px inset, then ROW_H per row, shifted up by the scroll.
            int ry = gridTop + 4 + i * ROW_H - scroll;
            // Rows lying wholly above or below the view are skipped. Partly visible ones are drawn
            // and cut by the scissor.
            if (ry + ROW_H < gridTop || ry > gridTop + gridViewH) continue; // outside the view
            int band = Math.max(0, Math.min(4, e.band()));
            boolean over = mouseX >= x0 && mouseX < x1 && mouseY >= ry && mouseY < ry + ROW_H
                    && mouseY >= gridTop && mouseY <= gridTop + gridViewH;
            if (over) g.m_280509_(x0, ry, x1, ry + ROW_H - 1, 0x22FFFFFF);
            g.m_280509_(x0, ry + 2, x0 + 2, ry + ROW_H - 3, BAND_COLORS[band]); // band swatch, left edge
            double pct = total > 0 ? 100.0 * e.weight() / total : 0.0;
            String p = fmtPct(pct);
            g.m_280056_(f_96547_, p, x0 + PCT_COL - f_96547_.m_92895_(p), ry + 5, BAND_COLORS[band], false);
            // Icon + name (+ a "+N objets" tag on a complete lot). Variants cycle in place.
            CardIcon.draw(g, shown(e), x0 + PCT_COL + 6, ry + 1, 16);
            int nameX = x0 + PCT_COL + 26;
            String extra = e.bonusCount() > 0 ? "+" + e.bonusCount() + " objets" : "";
            int extraW = extra.isEmpty() ? 0 : f_96547_.m_92895_(extra) + 6;
            g.m_280649_(f_96547_, trim(label(e), x1 - nameX - extraW - 2), nameX, ry + 5, 0xFFFFFF55, false);
            if (!extra.isEmpty())
                g.m_280056_(f_96547_, extra, x1 - 2 - f_96547_.m_92895_(extra), ry + 5, 0xFF8A5CC0, false);
            if (over) { hovered = e; hoveredTotal = total; }
        }
        g.m_280618_();
    }

    /** The stack a row displays now: steps through its variants every {@link #VARIANT_MS}. */
    private ItemStack shown(PreviewS2C.Entry e) {
        int n = e.variantCount();
        if (n <= 1) return e.stack();
        // Elapsed time is measured from when the screen opened, so every carousel starts at its
        // first variant.
        long step = (System.currentTimeMillis() - opened) / VARIANT_MS;
        // Per-entry phase offset so the rows don't all flip at the same frame.
        int offset = Math.floorMod(e.stack().m_41786_().getString().hashCode(), n);
        return e.variants().get(Math.floorMod(step + offset, n));
    }

    /** Item name, plus a subdued quantity suffix when the row yields more than one. */
    private static Component label(PreviewS2C.Entry e) {
        Component name = e.stack().m_41786_();
        if (e.max() <= 1) return name;
        // For example, min 2, max 5 gives " ×2-5", and min 3, max 3 gives " ×3". Nothing is added
        // when max is 1 or less.
        String q = e.min() == e.max() ? "×" + e.min() : "×" + e.min() + "-" + e.max();
        return name.m_6881_().m_7220_(Component.m_237113_(" " + q).m_130948_(DaText.BODY));
    }

    /** Sequence ellipsised to `maxW` px, so a name never runs into the text beside it. */
    private net.minecraft.util.FormattedCharSequence trim(Component c, int maxW) {
        if (f_96547_.m_92852_(c) <= maxW) return c.m_7532_();
        FormattedText cut =
            f_96547_.m_92854_(c, Math.max(0, maxW - f_96547_.m_92895_("...")));
        return net.minecraft.locale.Language.m_128107_()
            .m_5536_(FormattedText.m_130773_(cut,
                FormattedText.m_130775_("...")));
    }

    /**
     * The tooltip for an entry: its name and lore, then its odds, quantity, lot
     * contents and band, and what a click does.
     */
    private List<Component> itemTooltip(PreviewS2C.Entry e, int total) {
        int band = Math.max(0, Math.min(4, e.band()));
        double pct = total > 0 ? 100.0 * e.weight() / total : 0.0;
        List<Component> tip = new ArrayList<>();
        tip.add(e.stack().m_41786_());                                  // name
        tip.addAll(ItemData.lore(e.stack())); // its own lore
        if (e.variantCount() > 1) {
            // Partial means the shown variants do NOT exhaust the entry's pool.
            String combien = e.variantsPartial()
                ? " (apercu de " + e.variantCount() + " sur " + e.variantTotal() + ")"
                : " (" + e.variantCount() + " possibles)";
            tip.add(Component.m_237113_("A l'ecran : ").m_130948_(DaText.BODY)
                .m_7220_(DaText.key(shown(e).m_41786_()))
                .m_7220_(Component.m_237113_(combien).m_130948_(DaText.BODY)));
        }
        appendTier(tip, e.stack());
        tip.add(DaText.plain("Chance : ").m_7220_(DaText.key(fmtPct(pct))));
        if (e.max() > 1) {
            String qty = e.min() == e.max() ? "x" + e.min() : "x" + e.min() + "-" + e.max();
            tip.add(DaText.plain("Quantite : ").m_7220_(DaText.key(qty)));
        }
        if (e.bonusCount() > 0) {
            // A complete lot lists everything it holds.
            tip.add(DaText.body("Lot complet, &e" + (e.bonusCount() + 1) + " objets&7 :"));
            tip.add(DaText.key("  " + e.min() + "x ").m_7220_(DaText.key(e.stack().m_41786_())));
            for (ItemStack b : e.bonus())
                if (b != null && !b.m_41619_())
                    tip.add(DaText.key("  " + b.m_41613_() + "x ").m_7220_(DaText.key(b.m_41786_())));
        }
        tip.add(Component.m_237113_(BAND_NAMES[band])
            .m_130938_(st -> st.m_131148_(TextColor.m_131266_(BAND_COLORS[band] & 0xFFFFFF))));
        if (e.hasDetail()) {
            tip.add(Component.m_237113_(e.bonusCount() > 0
                ? "Clic gauche : voir chaque objet du pack"
                : "Clic gauche : voir chaque possibilite").m_130948_(DaText.BODY));
        } else if (e.emi() && EmiBridge.available()) {
            // No grid to open: point to EMI instead when it is installed.
            tip.add(Component.m_237113_("Clic gauche : comment l'obtenir (EMI)")
                .m_130948_(DaText.BODY));
        }
        return tip;
    }

    /** Adds a "Palier" line from the stack's custom {@code Selected} tag, when present. */
    private static void appendTier(List<Component> tip, ItemStack stack) {
        if (stack == null) return;
        net.minecraft.nbt.CompoundTag tag = ItemData.custom(stack);
        if (!tag.m_128441_("Selected")) return;
        String tier = tag.m_128461_("Selected");
        // An empty tag value adds no line. This also guarantees charAt(0) below has a character.
        if (tier.isEmpty()) return;
        ChatFormatting color = switch (tier) {
            case "COMMON" -> ChatFormatting.WHITE;
            case "UNCOMMON" -> ChatFormatting.GREEN;
            case "RARE" -> ChatFormatting.BLUE;
            case "EPIC" -> ChatFormatting.DARK_PURPLE;
            case "LEGENDARY" -> ChatFormatting.GOLD;
            case "ARTIFACT" -> ChatFormatting.YELLOW;
            // Unknown tier names still get a line, in grey.
            default -> ChatFormatting.GRAY;
        };
        // "EPIC" -> "Epic"
        String label = tier.charAt(0) + tier.substring(1).toLowerCase(java.util.Locale.ROOT);
        tip.add(Component.m_237113_("Palier : ").m_130948_(DaText.BODY)
            .m_7220_(Component.m_237113_(label).m_130940_(color)));
    }

    /** What each box is for, in one line. */
    private static String describe(ReboxTier tier) {
        return switch (tier) {
            case VOTE -> "Gratuite, au vote : un coup de pouce chaque jour, et parfois une box payante.";
            case OEUF -> "Le premier palier payant : ressources et objets de progression.";
            case CHENILLE -> "Palier intermediaire, avec une garantie epique toutes les 25 ouvertures.";
            case CHRYSALIDE -> "Retiree de la vente. Les exemplaires deja possedes s'ouvrent toujours.";
            case MONARQUE -> "Le palier le plus haut. Garantie epique toutes les 10 ouvertures.";
            case RERANDOM -> "N'importe quel objet du modpack, tous a chance egale.";
            case COSMETIQUE -> "Un cosmetique au hasard, ajoute a ta collection de skins.";
            case POKEREBOX -> "Un Pokemon au hasard, envoye directement dans ton equipe.";
            case TIER1 -> "Chaque lot vaut au moins le prix de la box, et une sur huit te fait monter.";
            case TIER2 -> "De quoi construire une equipe, avec legendaires et familier shiny.";
            case TIER3 -> "Le haut de gamme : un legendaire une fois sur huit.";
            case SHINYRANDOM -> "Un Pokemon au hasard, toujours shiny, 1 % de legendaire.";
        };
    }

    /**
     * Names what pressing a button will do: either the game handles it itself or the
     * system browser does.
     */
    private static String destination(String action) {
        if (action == null || action.isBlank()) {
            return "Ce bouton n'est pas configure.";
        }
        if (action.startsWith("/")) {
            return "Ouvre le menu en jeu.";
        }
        return "Ouvre la page dans ton navigateur.";
    }

    private void drawButton(GuiGraphics g, int[] r, String label, boolean hover) {
        Ui.button(g, r[0], r[1], r[2], r[3], hover, true);
        g.m_280137_(f_96547_, label, r[0] + r[2] / 2, r[1] + (r[3] - 8) / 2,
            hover ? 0xFFFFFF55 : 0xFFB266FF);
    }

    // ── Interaction ────────────────────────────────────────────────────────────

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // The open pack view is modal: a click on an item asks EMI how to get it, a click outside
        // closes the view and nothing clicks through to the list underneath.
        if (pack != null) {
            if (packHovered != null) {
                // Only a left click on a cell asks EMI. Every other click inside the panel is
                // swallowed, keeping the view modal.
                if (button == 0 && EmiBridge.showRecipes(packHovered)) playUi(SoundEvents.f_12490_.m_203334_(), 1.0F);
            } else if (!inRect(mouseX, mouseY, packRect)) {
                pack = null;
                playUi(SoundEvents.f_12490_.m_203334_(), 0.8F);
            }
            return true;
        }
        if (inRect((int) mouseX, (int) mouseY, shopRect)) {
            playUi(SoundEvents.f_12490_.m_203334_(), 1.0F);
            activate(buyDestination());
            return true;
        }
        if (inRect((int) mouseX, (int) mouseY, voteRect)) {
            playUi(SoundEvents.f_12490_.m_203334_(), 1.0F);
            activate(voteUrl);
            return true;
        }
        // hoveredTab comes from the last frame. It is -1 while the pack is open, since that frame
        // used the off-screen cursor.
        if (hoveredTab >= 0) {
            int ordinal = tierAt(hoveredTab).ordinal();
            if (ordinal != selected) {
                selected = ordinal;
                // The new tier starts at the top of its list.
                scroll = 0;
                playUi(SoundEvents.f_12490_.m_203334_(), 1.0F);
            }
            return true;
        }
        // An entry with detail opens its contents; any other falls through to EMI below.
        if (button == 0 && hovered != null && hovered.hasDetail()) {
            openPack(hovered);
            playUi(SoundEvents.f_12490_.m_203334_(), 1.0F);
            return true;
        }
        if (button == 0 && hovered != null && hovered.emi()
                && EmiBridge.showRecipes(shown(hovered))) { // the cycling stack, so EMI resolves the one on screen
            playUi(SoundEvents.f_12490_.m_203334_(), 1.0F);
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollY) {
        // The wheel belongs to the open pack view while it is up.
        if (pack != null) {
            // Each wheel notch moves 20px. A positive scrollY moves the content back toward the
            // top.
            packScroll = Math.max(0, Math.min(packMaxScroll, packScroll - (int) (scrollY * 20)));
            return true;
        }
        if (maxScroll > 0) {
            // One wheel notch moves one row of the current layout.
            scroll = Math.max(0, Math.min(maxScroll, scroll - (int) (scrollY * scrollStep)));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, scrollY);
    }

    /**
     * Where the buy button leads: the server's buy action when there is one, otherwise
     * the shop. A slash command the client's command tree does not know falls back to
     * the shop as well.
     */
    private String buyDestination() {
        String action = buyAction.isBlank() ? shopUrl : buyAction;
        // Only the server's command is checked. When the shop entry itself starts with "/", it is
        // returned whatever the tree says.
        if (action.startsWith("/") && !serverKnows(action)) return shopUrl;
        return action;
    }

    // True when every token of the command can be walked through the client's command tree;
    // false without a player.
    private boolean serverKnows(String command) {
        // Without a client or a player there is no command tree, so the caller falls back to the
        // shop.
        if (f_96541_ == null || f_96541_.f_91074_ == null) return false;
        CommandNode<SharedSuggestionProvider> node = f_96541_.f_91074_.f_108617_.m_105146_().getRoot();
        // The slash is dropped and the rest is split on whitespace. For example, "/shop open x"
        // walks shop, then open, then x.
        for (String part : command.substring(1).trim().split("\\s+")) {
            if (node == null) return false;
            CommandNode<SharedSuggestionProvider> child = node.getChild(part);
            // A token matching no literal may still fill an argument of this node: take the
            // first non-literal child, if any.
            if (child == null) {
                // The first argument node is taken without checking that the token parses as that
                // argument.
                for (CommandNode<SharedSuggestionProvider> any : node.getChildren()) {
                    if (!(any instanceof LiteralCommandNode)) {
                        child = any;
                        break;
                    }
                }
            }
            node = child;
        }
        // True when the last token reached a node, even one that does not end a full command.
        return node != null;
    }

    /** Open a URL in the browser, or run an in-game command sent by the server. */
    private void activate(String action) {
        // Blank or null actions do nothing, so an unconfigured button is inert.
        if (f_96541_ == null || action == null || action.isBlank()) return;
        if (action.startsWith("/")) {
            f_96541_.m_91152_(null);
            // The command is sent without its leading slash.
            if (f_96541_.f_91074_ != null) f_96541_.f_91074_.f_108617_.m_246623_(action.substring(1));
            return;
        }
        // A URL leaves the game, so it always goes through the confirmation prompt;
        // afterwards the player is back in this preview.
        f_96541_.m_91152_(new net.minecraft.client.gui.screens.ConfirmLinkScreen(
            confirmed -> {
                if (confirmed) Util.m_137581_().m_137646_(action);
                f_96541_.m_91152_(this);
            }, action, true));
    }

    /** One UI ping at {@code pitch} (1.0 = neutral), capped at 2.0. */
    private void playUi(net.minecraft.sounds.SoundEvent event, float pitch) {
        if (f_96541_ != null) {
            f_96541_.m_91106_().m_120367_(
                net.minecraft.client.resources.sounds.SimpleSoundInstance.m_119752_(event, Math.min(2.0F, pitch)));
        }
    }

    // ── Text tiers ────────────────────────────────────────────────────────────

    /**
     * The random tier's panel: a title, the rule, the pool size and what is excluded,
     * all centred on the panel axis and wrapped to the panel width.
     */
    private void drawRandomInfo(GuiGraphics g, int cx, int top, int count) {
        final int muted = 0xFF8A5CC0;
        final int body = 0xFFB266FF;
        int maxW = panelW - 2 * PAD - 16;
        int y = top + 16;
        Ui.labelCentered(g, f_96547_, Component.m_237113_("Boite entierement aleatoire"), cx, y, 0xFFFFFF55);
        y += 16;
        // Advances by the wrapped block's height plus 10px, so the lines below follow however many
        // lines the rule takes.
        y += Ui.wrappedCentered(g, f_96547_,
            Component.m_237113_("N'importe quel objet du modpack, tous a chance egale."), cx, y, maxW, body) + 10;
        // Grouping commas become spaces, e.g. 12,345 becomes "12 345".
        String num = String.format("%,d", Math.max(0, count)).replace(',', ' ');
        Component possible = DaText.key(num).m_7220_(DaText.plain(" objets possibles"));
        Ui.labelCentered(g, f_96547_, possible, cx, y, 0xFFFFFF55);
        y += 18;
        Ui.wrappedCentered(g, f_96547_,
            Component.m_237113_("Seuls les objets impossibles a obtenir en survie sont exclus."), cx, y, maxW, muted);
    }

    /**
     * The Pokemon tiers' panel: the two pools with their rates as sent by the server,
     * and the level range. The shiny variant only changes the wording.
     */
    private void drawPokeInfo(GuiGraphics g, int cx, int top, int accent,
                              PreviewS2C.TierData td, boolean shiny) {
        final int muted = 0xFF8A5CC0;
        final int body = 0xFFB266FF;
        PreviewS2C.PokeInfo poke = td != null ? td.poke() : null;
        Ui.labelCentered(g, f_96547_,
            Component.m_237113_(shiny ? "Un Pokemon shiny au hasard" : "Un Pokemon au hasard"),
            cx, top + 14, accent);
        if (poke == null) {
            Ui.labelCentered(g, f_96547_, Component.m_237113_("Aucune espece configuree pour l'instant."),
                cx, top + 34, muted);
            return;
        }
        Ui.labelCentered(g, f_96547_,
            Component.m_237113_("Envoye dans ton equipe, ou au PC si elle est pleine."), cx, top + 28, body);
        // Clamped to 0..100, so the ordinary pool's share, 100 - rare, is never negative.
        double rare = Math.max(0.0, Math.min(100.0, poke.rareChance()));
        String suffix = shiny ? ", en shiny" : "";
        // Each rate reads against its own pool: `rareChance` picks between the two pools.
        drawPokeRate(g, cx, top + 48, "Espece ordinaire" + suffix, poke.common(), 100.0 - rare, 0xFF6FD08C);
        drawPokeRate(g, cx, top + 70, "Legendaire, mythique ou paradoxe" + suffix, poke.rare(), rare, 0xFFE6B43C);
        // A single level is shown when min is not below max.
        String levels = poke.minLevel() >= poke.maxLevel()
            ? "Niveau " + poke.minLevel()
            : "Niveau " + poke.minLevel() + " a " + poke.maxLevel() + ", tire au hasard";
        Ui.labelCentered(g, f_96547_, Component.m_237113_(levels), cx, top + 92, muted);
    }

    /** One bolded rate and the pool it is drawn from, kept on the panel axis. */
    private void drawPokeRate(GuiGraphics g, int cx, int y, String label, int size, double poolPct, int colour) {
        Component line = Component.m_237113_(fmtPct(poolPct)).m_130940_(ChatFormatting.BOLD)
            .m_7220_(Component.m_237113_("  " + label).m_130940_(ChatFormatting.RESET));
        g.m_280653_(f_96547_, line, cx, y, colour);
        if (size > 0) {
            // Per-species rate within the pool.
            double each = poolPct / size;
            Ui.labelCentered(g, f_96547_,
                Component.m_237113_(size + " especes, soit " + fmtPct(each) + " chacune"), cx, y + 10, 0xFF8A5CC0);
        }
    }

    // ── Misc ───────────────────────────────────────────────────────────────────

    private static boolean inRect(double mx, double my, int[] r) {
        // Half-open bounds: the right and bottom edges fall outside the rect.
        return mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3];
    }

    private static String fmtPct(double p) {
        // Two decimals below 1% so small odds never round to zero. For example, 12.5 gives "12.5%"
        // and 0.5 gives "0.50%".
        return p >= 1.0 ? String.format("%.1f%%", p) : String.format("%.2f%%", p);
    }

    private static int accent(ReboxTier tier) {
        Integer rgb = tier.color().m_126665_();
        // A colour without an RGB value falls back to yellow. Otherwise the RGB is made opaque.
        return rgb != null ? 0xFF000000 | rgb : 0xFFFFFF55;
    }
}
