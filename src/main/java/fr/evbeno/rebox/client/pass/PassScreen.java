/*
 * Draws and drives the season-pass screen: a level bar, a reward preview, a two-row reward track
 * that scrolls sideways, and a footer with claim-all and Premium controls. The layout step centres
 * the panel, computes every rectangle from the screen size, then calls refresh, which clamps the
 * selection and scroll against ClientPass's level count. Drawing, tooltips and clicks all place
 * cells with the same colX, rowY and inside helpers, so hit-testing always matches what is drawn.
 * Claims go to the server as PassClaimC2S; the screen never marks anything claimed itself and
 * rereads ClientPass on every frame.
 */
package fr.evbeno.rebox.client.pass;

import fr.evbeno.rebox.client.ClientNav;
import fr.evbeno.rebox.client.i18n.Tr;
import fr.evbeno.rebox.client.skin.ClientSkinTracker;
import fr.evbeno.rebox.client.ui.Ui;
import fr.evbeno.rebox.network.PassClaimC2S;
import fr.evbeno.rebox.network.PassStateS2C;
import fr.evbeno.rebox.network.ReboxNetwork;
import fr.evbeno.rebox.skin.SkinSlot;
import fr.evbeno.rebox.util.DaText;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * The season pass.
 *
 * <h3>Layout</h3>
 * <pre>
 *   Niveau 12 · ████████░░ 1 800 / 3 000 XP
 *   ┌───────┬─────────────────────────────────────────────┐
 *   │ aperçu│  PREMIUM  [1][2][3] …                       │
 *   │  du   │  GRATUIT  [1][2][3] …                       │
 *   │ skin  │                                             │
 *   └───────┴─────────────────────────────────────────────┘
 *   [ Débloquer le Premium ]                  [ Tout récupérer ]
 * </pre>
 *
 * <p>The preview shows the selected reward on the player through
 * {@code ClientSkinTracker.setPreview}, set every frame and cleared on close. Each level occupies a
 * fixed column, and the whole track is a horizontally-scrolling strip shared by the Premium and Free
 * rows.
 */
public final class PassScreen extends Screen implements ClientNav.Step {

    /**
     * The panel is a fixed 460×300 box centred on the screen, and PAD is the inner margin on every
     * side.
     */
    private static final int PANEL_W = 460;
    private static final int PANEL_H = 300;
    private static final int PAD = 12;

    /** Width of one level column, and the gaps around it. */
    private static final int COL_W = 66;
    /**
     * COL_W + COL_GAP = 70 px is the column stride shared by colX, contentWidth, the initial
     * centring and wheel scrolling.
     */
    private static final int COL_GAP = 4;
    /** Height of the “niveau N” header row. */
    private static final int LEVEL_H = 15;
    /**
     * Vertical gap between the Premium cell and the Free cell of the same column.
     */
    private static final int ROW_GAP = 4;

    // ---- layout, recomputed on init ----------------------------------------------------
    private int panelX, panelY;

    /**
     * The bar starts 70 px after the left padding, leaving room for the "Niveau N" label drawn at
     * panelX + PAD.
     */
    private int barX, barY, barW;

    private int prevX, prevY, prevW, prevH;
    private int trackX, trackY, trackW, trackH;
    /**
     * Height of one reward cell, shared by drawing and hit-testing.
     */
    private int cellH;

    private int allX, allY, allW, allH;
    private int buyX, buyY, buyW, buyH;

    // ---- state -------------------------------------------------------------------------
    /** Level focused in the preview. */
    private int selLevel = 1;
    /** True when the Premium row feeds the preview. */
    private boolean selPremium = true;
    /** Horizontal scroll of the track, in pixels. */
    private int scroll;
    /** Set once the initial focus has been computed, so it isn't re-applied on every refresh. */
    private boolean placed;

    public PassScreen() {
        super(Component.m_237113_(Tr.t("Pass de saison")));
    }

    @Override
    protected void m_7856_() {
        // Integer centring; on a screen smaller than the panel this goes negative and the panel is
        // clipped by the screen edge.
        panelX = (f_96543_ - PANEL_W) / 2;
        panelY = (f_96544_ - PANEL_H) / 2;

        barX = panelX + PAD + 70;
        barY = panelY + Ui.HEADER_H + 4;
        barW = 270;

        int top = panelY + Ui.HEADER_H + 20;
        // The bottom edge of the preview and track leaves room for the 18 px footer buttons plus
        // an 8 px gap.
        int bottom = panelY + PANEL_H - PAD - 18 - 8;
        prevX = panelX + PAD;
        prevY = top;
        prevW = 116;
        // The track reuses prevH, so the preview and the track always share their top and height.
        prevH = bottom - top;

        trackX = prevX + prevW + 8;
        trackY = top;
        // The track fills the rest of the width: trackX = panelX + 136, so trackW = 448 − 136 =
        // 312 px.
        trackW = (panelX + PANEL_W - PAD) - trackX;
        trackH = prevH;
        // Two rows (Premium over free) inside the track, with a gutter for the labels.
        cellH = (trackH - LEVEL_H - 8 - 8) / 2;

        allW = 104;
        allH = 18;
        // Right-aligned to the inner padding; the Premium button mirrors it on the left at the
        // same Y.
        allX = panelX + PANEL_W - PAD - allW;
        allY = panelY + PANEL_H - PAD - allH;

        buyW = 150;
        buyH = 18;
        buyX = panelX + PAD;
        buyY = allY;

        // Must run after the rectangles are set, because the centring scroll and maxScroll both
        // depend on trackW.
        refresh();
    }

    /**
     * Clamp everything that depends on the level count; the first call that sees any level also
     * picks the initial focus and scroll.
     */
    public void refresh() {
        int levels = ClientPass.levels();
        // With zero levels this pins selLevel to 1 rather than 0, so lookups still use a 1-based
        // level.
        if (selLevel > Math.max(1, levels)) {
            selLevel = Math.max(1, levels);
        }
        // Guarded by levels > 0 so that if pass data has not arrived yet, a later refresh still
        // gets to place the initial focus.
        if (!placed && levels > 0) {
            placed = true;
            // Focus the first claimable level, else the next level to unlock.
            int focus = Math.min(levels, ClientPass.level() + 1);
            // Only reached levels are scanned, and the first one with either row claimable wins;
            // e.g. at level 5 of 30 with nothing claimable, the focus stays at 6.
            for (int l = 1; l <= ClientPass.level(); l++) {
                if (ClientPass.claimable(l, true) || ClientPass.claimable(l, false)) {
                    focus = l;
                    break;
                }
            }
            selLevel = focus;
            // Preview the Premium reward if that level has one, otherwise the Free one.
            selPremium = !ClientPass.reward(focus, true).isEmpty();
            // Centres the focused column: focus 6 with trackW 312 gives 5·70 − (312−66)/2 = 350 −
            // 123 = 227 px.
            scroll = (focus - 1) * (COL_W + COL_GAP) - (trackW - COL_W) / 2;
        }
        // Clamping catches the negative value that centring gives for early levels, and a level
        // count that has shrunk since the last call.
        scroll = Math.max(0, Math.min(maxScroll(), scroll));
    }

    // ---- scroll maths ------------------------------------------------------------------

    private int contentWidth() {
        int n = ClientPass.levels();
        // n columns with n−1 gaps between them; 30 levels give 30·66 + 29·4 = 2096 px.
        return n == 0 ? 0 : n * COL_W + (n - 1) * COL_GAP;
    }

    private int maxScroll() {
        // Visible width is trackW − 8 because columns start 4 px in and keep 4 px clear at the
        // right; 30 levels in a 312 px track allow 2096 − 304 = 1792 px of scroll.
        return Math.max(0, contentWidth() - (trackW - 8));
    }

    // ---- render ------------------------------------------------------------------------

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // State can be null before the server has sent it; every use below checks for that.
        PassStateS2C s = ClientPass.state();
        // A flat dim behind the panel.
        g.m_280509_(0, 0, f_96543_, f_96544_, Ui.SCRIM);
        Ui.framedPanel(g, panelX, panelY, PANEL_W, PANEL_H, true);

        // Falls back to the translated default title when there is no state or the pass has no
        // name.
        String title = s == null || s.name.isEmpty() ? Tr.t("Pass de saison") : s.name;
        Ui.header(g, f_96547_, Component.m_237113_(title), panelX, panelY, PANEL_W, false, mouseX, mouseY);

        renderProgress(g);
        renderPreview(g, mouseX, mouseY);
        renderTrack(g, mouseX, mouseY);
        renderFooter(g, mouseX, mouseY);

        // Runs after the panel is painted so any added widgets sit on top of it.
        super.m_88315_(g, mouseX, mouseY, partialTick);
        // Tooltip last, above everything else.
        renderTooltip(g, mouseX, mouseY);
    }

    /** Level bar: “Niveau N” + the current level's progress towards the next. */
    private void renderProgress(GuiGraphics g) {
        PassStateS2C s = ClientPass.state();
        int level = ClientPass.level();
        int levels = ClientPass.levels();

        Ui.label(g, f_96547_, Component.m_237113_(Tr.t("Niveau") + " " + level), panelX + PAD, barY, Ui.GOLD);
        Ui.bar(g, barX, barY, barW, 9, ClientPass.progress(), Ui.GOLD);

        String right;
        if (s == null) {
            right = "";
        } else if (level >= levels) {
            right = Tr.t("Pass terminé");
        } else {
            // XP within the current level, not the total.
            right = (s.xp % s.xpPerLevel) + " / " + s.xpPerLevel + " XP";
        }
        // Right-aligned by subtracting the string's pixel width; e.g. 7800 XP at 3000 per level
        // shows "1800 / 3000 XP".
        g.m_280056_(f_96547_, right, panelX + PANEL_W - PAD - f_96547_.m_92895_(right), barY, Ui.TEXT_DIM, false);
    }

    /**
     * The reward preview, driven by {@link ClientSkinTracker} so the skin is shown on the player.
     */
    private void renderPreview(GuiGraphics g, int mouseX, int mouseY) {
        // The inset frame and sunken fill are drawn even without a player, so the box is never
        // blank.
        Ui.inset(g, prevX, prevY, prevW, prevH);
        g.m_280509_(prevX + 1, prevY + 1, prevX + prevW - 1, prevY + prevH - 1, Ui.SUNKEN);
        // Without a local player there is nothing to dress, so the preview is neither set nor
        // cleared here.
        if (f_96541_ == null || f_96541_.f_91074_ == null) {
            return;
        }

        // Called every frame; a reward with no skin slot clears the preview so an earlier skin
        // does not stay on the player.
        String reward = ClientPass.reward(selLevel, selPremium);
        SkinSlot slot = ClientPass.slotOf(reward);
        if (slot != null) {
            ClientSkinTracker.setPreview(f_96541_.f_91074_.m_20148_(), slot, reward);
        } else {
            ClientSkinTracker.clearPreview();
        }

        // Fit the mannequin to the available height AND width, leaving room for two text rows under it.
        int boxY2 = prevY + prevH - 34;
        // The scale is the smaller of the height limit (a third of the box) and the width limit
        // ((116−2)/2 = 57), and never less than 24.
        int scale = Math.max(24, Math.min((boxY2 - prevY) / 3, (prevW - 2) / 2));
        Ui.playerPreview(g, prevX + 1, prevY + 1, prevX + prevW - 1, boxY2, scale,
                mouseX, mouseY, f_96541_.f_91074_);

        int cx = prevX + prevW / 2;
        if (!reward.isEmpty()) {
            Ui.labelFitted(g, f_96547_, ClientPass.nameOf(reward), cx, prevY + prevH - 26, prevW - 8, Ui.TEXT);
            var rarity = ClientPass.rarityOf(reward);
            // Rarity colour codes written with '&' become '§' formatting; "§r" resets the style
            // before the kind text.
            String sub = rarity == null
                    ? ClientPass.kindOf(reward)
                    : rarity.legacy.replace('&', '§') + rarity.display + " §r· " + ClientPass.kindOf(reward);
            Ui.labelFitted(g, f_96547_, sub, cx, prevY + prevH - 13, prevW - 8, Ui.TEXT_DIM);
        }
    }

    /** Left edge of a level column, in screen space. */
    private int colX(int level) {
        // Columns start 4 px inside the track; e.g. level 3 at scroll 0 starts at trackX + 4 +
        // 140.
        return trackX + 4 + (level - 1) * (COL_W + COL_GAP) - scroll;
    }

    /** Top of a track row's cell. */
    private int rowY(boolean premium) {
        int first = trackY + 4 + LEVEL_H;
        // The Free row sits one cell plus ROW_GAP below the Premium row, under the level-number
        // header.
        return premium ? first : first + cellH + ROW_GAP;
    }

    /** The scrolling Premium + Free strip. */
    private void renderTrack(GuiGraphics g, int mouseX, int mouseY) {
        Ui.inset(g, trackX, trackY, trackW, trackH);
        int levels = ClientPass.levels();
        // With no levels, only a centred message is shown and no scissor is opened.
        if (levels == 0) {
            Ui.labelCentered(g, f_96547_, Component.m_237113_(Tr.t("Le pass n'a aucun niveau pour le moment")),
                    trackX + trackW / 2, trackY + trackH / 2 - 4, Ui.TEXT_MUTED);
            return;
        }

        int reached = ClientPass.level();
        boolean hasPremium = ClientPass.premium();

        // Clip to the track so a partially-scrolled column never paints over the preview panel.
        g.m_280588_(trackX + 2, trackY + 2, trackX + trackW - 2, trackY + trackH - 2);
        for (int level = 1; level <= levels; level++) {
            int x = colX(level);
            // Skips columns wholly outside the track so long passes do not draw every cell.
            if (x + COL_W < trackX || x > trackX + trackW) {
                continue; // off-screen culling (scissor does the rest)
            }

            boolean got = level <= reached;
            String num = String.valueOf(level);
            // The level number sits above its column; a rail under it marks reached levels.
            int railY = trackY + 4 + LEVEL_H - 4;
            // The rail spans the gap as well, so rails of consecutive reached levels join into one
            // line.
            g.m_280509_(x, railY, x + COL_W + COL_GAP, railY + 2, got ? Ui.GOLD : Ui.RULE);
            g.m_280056_(f_96547_, num, x + (COL_W - f_96547_.m_92895_(num)) / 2, trackY + 5,
                    got ? Ui.GOLD : Ui.TEXT_MUTED, false);

            // Premium cells are treated as open only when the player owns Premium; Free cells
            // always are.
            renderCell(g, level, true, x, rowY(true), mouseX, mouseY, hasPremium);
            renderCell(g, level, false, x, rowY(false), mouseX, mouseY, true);
        }
        // Closes the scissor opened above, before the row tags are drawn so they are not clipped.
        g.m_280618_();

        // Row tags, drawn un-scissored over the left gutter at 60% scale.
        tag(g, Tr.t("PREMIUM"), trackX + 6, rowY(true) + 3, Ui.GOLD);
        // Drawn after the cells, so the tags overlap the first visible column.
        tag(g, Tr.t("GRATUIT"), trackX + 6, rowY(false) + 3, Ui.TEXT_DIM);

        // Scroll indicator.
        int max = maxScroll();
        if (max > 0) {
            int sx = trackX + 4;
            int sw = trackW - 8;
            int sy = trackY + trackH - 5;
            g.m_280509_(sx, sy, sx + sw, sy + 2, Ui.RULE);
            // Thumb length is visible² / content, never under 24 px; 304·304 / 2096 = 44 px.
            int thumb = Math.max(24, sw * sw / Math.max(sw, contentWidth()));
            // The thumb slides across the free space in proportion to scroll / max.
            int tx = sx + Math.round((sw - thumb) * (scroll / (float) max));
            g.m_280509_(tx, sy, tx + thumb, sy + 2, Ui.GOLD);
        }
    }

    /** Draw {@code text} at 60% scale, left aligned. */
    private void tag(GuiGraphics g, String text, int x, int y, int colour) {
        // The width is measured unscaled; it is drawn inside the 0.6 scale, so the backing box
        // shrinks to match.
        int w = f_96547_.m_92895_(text);
        g.m_280168_().m_85836_();
        // The Z offset of 200 lifts the tag above the cells already drawn; pop restores the pose
        // for later drawing.
        g.m_280168_().m_252880_(x, y, 200.0F);
        g.m_280168_().m_85841_(0.6F, 0.6F, 1.0F);
        g.m_280509_(-2, -2, w + 2, 9, 0xC0201B26);
        g.m_280056_(f_96547_, text, 0, 0, colour, false);
        g.m_280168_().m_85849_();
    }

    /**
     * One reward cell: accent stripe, fitted name, kind and state line.
     */
    private void renderCell(GuiGraphics g, int level, boolean premium, int x, int y,
                            int mouseX, int mouseY, boolean trackOpen) {
        String reward = ClientPass.reward(level, premium);
        // An empty slot is drawn as a faint dark block, with no stripe, text or state.
        if (reward.isEmpty()) {
            g.m_280509_(x, y, x + COL_W, y + cellH, 0x30000000);
            return;
        }
        boolean claimed = ClientPass.claimed(level, premium);
        boolean claimable = ClientPass.claimable(level, premium);
        boolean reachedLevel = level <= ClientPass.level();
        // Hover also requires the mouse inside the track, so the clipped-off part of an edge
        // column does not react.
        boolean hover = inTrack(mouseX, mouseY) && inside(mouseX, mouseY, x, y, COL_W, cellH);
        boolean selected = level == selLevel && premium == selPremium;

        var rarity = ClientPass.rarityOf(reward);
        // Rewards with no rarity get a fixed yellow accent.
        int accent = rarity != null ? rarity.color : 0xFFE066;

        boolean shown = claimable || hover;
        // Highlighted when claimable or hovered; shown enabled only if unclaimed, reached or
        // hovered, and on an open track.
        Ui.button(g, x, y, COL_W, cellH, shown, !claimed && (reachedLevel || hover) && trackOpen);
        Ui.wash(g, x + 2, y + 2, COL_W - 4, 12, accent, claimed ? 40 : 110);
        Ui.edge(g, x + 2, y + 2, cellH - 4, accent);
        if (selected) {
            // Forces full alpha so the selection outline is opaque whatever alpha the rarity
            // colour carries.
            int b = 0xFF000000 | (accent & 0xFFFFFF);
            g.m_280509_(x, y, x + COL_W, y + 1, b);
            g.m_280509_(x, y + cellH - 1, x + COL_W, y + cellH, b);
            g.m_280509_(x, y, x + 1, y + cellH, b);
            g.m_280509_(x + COL_W - 1, y, x + COL_W, y + cellH, b);
        }

        int cx = x + COL_W / 2 + 1; // bias off the accent stripe
        int nameColour = claimed ? Ui.TEXT_MUTED
                : (claimable || selected || hover) ? Ui.TEXT : Ui.TEXT_DIM;
        Ui.labelFitted(g, f_96547_, ClientPass.nameOf(reward), cx, y + cellH / 2f - 6, COL_W - 10, nameColour);
        Ui.labelFitted(g, f_96547_, ClientPass.kindOf(reward), cx, y + cellH / 2f + 5, COL_W - 10, Ui.TEXT_MUTED);

        String state;
        int stateColour;
        // Priority: claimed, then claimable, then a locked Premium track, then a level lock.
        if (claimed) {
            state = "✔ " + Tr.t("Obtenu");
            stateColour = 0xFF7BD88F;
        } else if (claimable) {
            state = Tr.t("Récupérer");
            stateColour = Ui.GOLD;
        } else if (premium && !trackOpen) {
            state = "🔒 " + Tr.t("Premium");
            stateColour = Ui.TEXT_MUTED;
        } else {
            state = "🔒 " + Tr.t("Niveau") + " " + level;
            stateColour = Ui.TEXT_MUTED;
        }
        Ui.labelFitted(g, f_96547_, state, cx, y + cellH - 9, COL_W - 8, stateColour);
    }

    /** “Tout récupérer” + the Premium unlock button or status. */
    private void renderFooter(GuiGraphics g, int mouseX, int mouseY) {
        PassStateS2C s = ClientPass.state();
        boolean can = ClientPass.anyClaimable();
        // Hover is only reported when something can be claimed, so a disabled button never lights
        // up.
        boolean hoverAll = can && inside(mouseX, mouseY, allX, allY, allW, allH);
        Ui.button(g, allX, allY, allW, allH, hoverAll, can);
        Ui.labelCentered(g, f_96547_, Component.m_237113_(Tr.t("Tout récupérer")),
                allX + allW / 2, allY + (allH - 9) / 2 + 1, can ? Ui.TEXT : Ui.TEXT_MUTED);

        int textY = buyY + (buyH - 9) / 2 + 1;
        // An active Premium track shows its status, a configured command shows a button, and
        // otherwise a shop hint.
        if (s != null && s.premium) {
            Ui.label(g, f_96547_, Component.m_237113_("✔ " + Tr.t("Piste Premium active")), buyX, textY, Ui.GOLD);
        } else if (s != null && !s.premiumCommand.isEmpty()) {
            Ui.shinyButton(g, f_96547_, buyX, buyY, buyW, buyH, Tr.t("Débloquer le Premium"),
                    inside(mouseX, mouseY, buyX, buyY, buyW, buyH));
        } else {
            Ui.label(g, f_96547_, Component.m_237113_(Tr.t("Piste Premium : en boutique")), buyX, textY, Ui.TEXT_DIM);
        }
    }

    private void renderTooltip(GuiGraphics g, int mouseX, int mouseY) {
        if (!inTrack(mouseX, mouseY)) {
            return;
        }
        // Uses the same hit-test as clicks; the first cell hit ends the search, and an empty cell
        // shows no tooltip.
        for (int level = 1; level <= ClientPass.levels(); level++) {
            int x = colX(level);
            for (boolean premium : new boolean[] {true, false}) {
                if (!inside(mouseX, mouseY, x, rowY(premium), COL_W, cellH)) {
                    continue;
                }
                String reward = ClientPass.reward(level, premium);
                if (reward.isEmpty()) {
                    return;
                }
                List<Component> lines = new ArrayList<>();
                lines.add(DaText.key(ClientPass.nameOf(reward)));
                var rarity = ClientPass.rarityOf(reward);
                if (rarity != null) {
                    lines.add(Component.m_237113_(rarity.legacy.replace('&', '§') + rarity.display));
                }
                lines.add(DaText.body("&7" + ClientPass.kindOf(reward)));
                lines.add(Component.m_237119_());
                lines.add(DaText.body("&7" + Tr.t("Niveau") + " &e" + level
                        + " &7· " + (premium ? "&e" + Tr.t("Premium") : Tr.t("Gratuit"))));
                if (ClientPass.claimed(level, premium)) {
                    lines.add(DaText.body("&7✔ " + Tr.t("Déjà récupéré")));
                } else if (ClientPass.claimable(level, premium)) {
                    lines.add(DaText.body("&e" + Tr.t("Clic pour récupérer")));
                } else if (premium && !ClientPass.premium()) {
                    lines.add(DaText.body("&7🔒 " + Tr.t("Demande la piste Premium")));
                } else {
                    lines.add(DaText.body("&7🔒 " + Tr.t("Atteins ce niveau pour l'obtenir")));
                }
                g.m_280666_(f_96547_, lines, mouseX, mouseY);
                return;
            }
        }
    }

    // ---- input -------------------------------------------------------------------------

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; other buttons go to the default handling.
        if (button != 0) {
            return super.m_6375_(mouseX, mouseY, button);
        }
        int mx = (int) mouseX;
        int my = (int) mouseY;
        PassStateS2C s = ClientPass.state();

        if (inside(mx, my, allX, allY, allW, allH)) {
            if (ClientPass.anyClaimable()) {
                // Claim-all is sent as level 0 with premium false; the pitch is higher when
                // something was sent and lower when there was nothing to claim.
                ReboxNetwork.toServer(new PassClaimC2S(0, false));
                click(1.2f);
            } else {
                click(0.7f);
            }
            return true;
        }

        // Same conditions as the footer's button branch, so only a drawn button can be clicked.
        if (s != null && !s.premium && !s.premiumCommand.isEmpty()
                && inside(mx, my, buyX, buyY, buyW, buyH)) {
            // Run the configured command as this player.
            if (f_96541_ != null && f_96541_.f_91074_ != null) {
                // The leading slash is stripped, and the rest is sent as a command through the
                // player's connection.
                String cmd = s.premiumCommand.startsWith("/") ? s.premiumCommand.substring(1) : s.premiumCommand;
                click(1.0f);
                f_96541_.f_91074_.f_108617_.m_246623_(cmd);
            }
            return true;
        }

        // Clicks inside the track never reach the default handler, even on empty space.
        if (inTrack(mx, my)) {
            for (int level = 1; level <= ClientPass.levels(); level++) {
                int x = colX(level);
                for (boolean premium : new boolean[] {true, false}) {
                    if (!inside(mx, my, x, rowY(premium), COL_W, cellH)) {
                        continue;
                    }
                    // One click both selects for the preview and claims when possible.
                    if (ClientPass.reward(level, premium).isEmpty()) {
                        // An empty slot swallows the click without changing the preview selection.
                        return true;
                    }
                    selLevel = level;
                    selPremium = premium;
                    if (ClientPass.claimable(level, premium)) {
                        // The selection changes right away, but the cell only shows as claimed
                        // once new state arrives from the server.
                        ReboxNetwork.toServer(new PassClaimC2S(level, premium));
                        click(1.2f);
                    } else {
                        click(1.0f);
                    }
                    return true;
                }
            }
            return true; // swallow the click on the track's dead space
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int max = maxScroll();
        if (max > 0) {
            // Each wheel notch moves one column stride, 70 px; positive delta reduces scroll,
            // moving the view toward level 1.
            scroll = Math.max(0, Math.min(max, scroll - (int) (delta * (COL_W + COL_GAP))));
            return true;
        }
        // With no overflow, the wheel event is left to the default handling.
        return super.m_6050_(mouseX, mouseY, delta);
    }

    private void click(float pitch) {
        if (f_96541_ != null) {
            // Plays the UI button-click sound at the given pitch; it is silent when there is no
            // game instance.
            f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12490_.m_203334_(), pitch));
        }
    }

    // ---- teardown ----------------------------------------------------------------------

    @Override
    public void m_7861_() {
        // Clears the preview so the reward skin does not stay on the player after the screen goes
        // away.
        ClientSkinTracker.clearPreview();
        super.m_7861_();
    }

    @Override
    public void m_7379_() {
        // Clears the preview itself, then hands closing to ClientNav, which goes back to an
        // earlier step or closes.
        ClientSkinTracker.clearPreview();
        ClientNav.backOrClose();
    }

    // ---- helpers -----------------------------------------------------------------------

    private boolean inTrack(int mx, int my) {
        // The track interior, 2 px in on each side, matches the scissor rectangle used for
        // drawing.
        return inside(mx, my, trackX + 2, trackY + 2, trackW - 4, trackH - 4);
    }

    private static boolean inside(int mx, int my, int x, int y, int w, int h) {
        // Half-open on the right and bottom, so neighbouring rectangles never both claim the same
        // pixel.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

}
