/*
 * Shows the title catalogue from ClientTitles as a clipped, scrollable list with family header
 * rows, plus a footer with the worn title and a remove button. m_7856_ lays out the panel, list
 * and footer from CosmeticLayout, then calls refresh, which rebuilds rows. Drawing, clicks and
 * clamped scrolling all walk rows the same way: they start at listY - scroll and step by row
 * height plus GAP, so hit-tests line up with what is drawn. Clicks only send WearTitleC2S to the
 * server, with an empty id to remove; the screen never changes ClientTitles itself.
 */
package fr.evbeno.rebox.client.screen;

import fr.evbeno.rebox.client.ClientNav;
import fr.evbeno.rebox.client.i18n.Tr;
import fr.evbeno.rebox.client.skin.ClientTitles;
import fr.evbeno.rebox.client.ui.Ui;
import fr.evbeno.rebox.network.ReboxNetwork;
import fr.evbeno.rebox.network.TitlesS2C;
import fr.evbeno.rebox.network.WearTitleC2S;
import fr.evbeno.rebox.util.LegacyText;
import fr.evbeno.rebox.util.NumberFormatter;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * The Titres tab — the title catalogue ({@link TitlesS2C}) grouped by family,
 * every row previewed through the legacy-colour parser ({@link LegacyText}).
 * Clicking an owned title wears it; the worn one stays highlighted. The footer
 * shows the worn title and a button to remove it.
 */
public final class TitlesScreen extends Screen implements ClientNav.Step {

    private static final int PAD = 12;
    private static final int HEADER = 50;
    private static final int ROW_H = 18;
    private static final int GAP = 4; // pitch between rows
    private static final int GROUP_H = 14;

    /** A visual row: a family label ({@code entry == null}) or a title entry. */
    private record Row(String family, TitlesS2C.Entry entry) {
        /**
         * Group rows carry only the family name; title rows carry both.
         */
        boolean isGroup() {
            return entry == null;
        }
    }

    private final List<Row> rows = new ArrayList<>();
    /**
     * Pixel offset into the list content, kept between 0 and maxScroll().
     */
    private int scroll;

    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;
    private int listX;
    private int listY;
    private int listW;
    private int listH;
    private int removeX;
    private int removeY;
    private int removeW;
    private int removeH;
    private boolean backHover;

    public TitlesScreen() {
        super(Component.m_237113_(Tr.t("Titres")));
    }

    @Override
    protected void m_7856_() {
        this.panelW = CosmeticLayout.PANEL_W;
        this.panelH = CosmeticLayout.PANEL_H;
        this.panelX = CosmeticLayout.panelX(this.f_96543_);
        this.panelY = CosmeticLayout.panelY(this.f_96544_);

        this.listX = panelX + PAD;
        this.listY = panelY + HEADER;
        this.listW = panelW - PAD * 2;
        this.removeW = 88;
        this.removeH = 18;
        this.removeX = panelX + panelW - PAD - removeW;
        this.removeY = panelY + panelH - PAD - removeH;
        // The list ends 10 pixels above the remove button, so it never overlaps the footer.
        this.listH = removeY - 10 - listY;
        // Must run after listH is set, because refresh clamps scroll through maxScroll(), which
        // depends on listH.
        refresh();
    }

    /** Rebuilds the visual rows from the client catalogue, grouped by family. */
    public void refresh() {
        rows.clear();
        String family = null;
        for (TitlesS2C.Entry e : ClientTitles.entries()) {
            // A null or empty family is grouped as "autres".
            String f = e.family() == null || e.family().isEmpty() ? "autres" : e.family();
            // A header is added only when the family differs from the previous entry's, so
            // non-adjacent entries of one family get separate headers: families A, B, A give three
            // headers.
            if (!f.equals(family)) {
                family = f;
                rows.add(new Row(f, null));
            }
            rows.add(new Row(f, e));
        }
        scroll = Math.max(0, Math.min(scroll, maxScroll()));
    }

    private int rowHeight(Row r) {
        return r.isGroup() ? GROUP_H : ROW_H;
    }

    private int contentHeight() {
        int h = 0;
        for (Row r : rows) {
            h += rowHeight(r) + GAP;
        }
        // The last row has no trailing gap: one group and one title give 14+4+18+4-4 = 36; no rows
        // give 0.
        return Math.max(0, h - GAP);
    }

    private int maxScroll() {
        // Zero whenever all rows fit in the list height.
        return Math.max(0, contentHeight() - listH);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Records whether the back control is hovered; the click handler reads this flag instead
        // of testing the mouse again.
        backHover = CosmeticLayout.header(g, this, Component.m_237113_(Tr.t("Titres")),
                panelX, panelY, panelW, mouseX, mouseY, null, null, true);

        // The title list on the tab's inset surface.
        Ui.inset(g, listX - 2, listY - 2, listW + 4, listH + 4);
        if (rows.isEmpty()) {
            Ui.labelCentered(g, this.f_96547_, Component.m_237113_(Tr.t("Aucun titre au catalogue")),
                    panelX + panelW / 2, listY + listH / 2 - 4, 0xFF8A5CC0);
        } else {
            renderList(g, mouseX, mouseY);
        }

        // Footer : the worn title + the remove button.
        String worn = ClientTitles.worn();
        Component footer = worn.isEmpty()
                ? Component.m_237113_(Tr.t("Aucun titre porte"))
                : LegacyText.parse("&7" + Tr.t("Porte") + " : &f" + labelOf(worn));
        // (18 - 9) / 2 + 1 = 5 places the 9-pixel text line roughly centred in the 18-pixel button
        // height.
        Ui.label(g, this.f_96547_, footer, panelX + PAD, removeY + (removeH - 9) / 2 + 1, 0xFFB266FF);

        boolean canRemove = !worn.isEmpty();
        boolean hoverRemove = canRemove && inside(mouseX, mouseY, removeX, removeY, removeW, removeH);
        Ui.button(g, removeX, removeY, removeW, removeH, hoverRemove, canRemove);
        Ui.labelCentered(g, this.f_96547_, Component.m_237113_(Tr.t("Retirer")), removeX + removeW / 2,
                removeY + (removeH - 9) / 2 + 1, canRemove ? 0xFFFFFF55 : 0xFF8A5CC0);

        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    private void renderList(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280588_(listX, listY, listX + listW, listY + listH);
        int y = listY - scroll;
        String worn = ClientTitles.worn();
        for (Row r : rows) {
            int h = rowHeight(r);
            // Rows entirely outside the clip are not drawn, but y still advances so later rows
            // keep their positions.
            if (y + h < listY || y > listY + listH) {
                y += h + GAP;
                continue;
            }
            if (r.isGroup()) {
                String name = r.family().toUpperCase();
                g.m_280056_(this.f_96547_, name, listX + 4, y + 4, 0xFF8A5CC0, false);
                int ruleX = listX + 8 + this.f_96547_.m_92895_(name);
                Ui.divider(g, ruleX, y + 7, Math.max(0, listX + listW - 4 - ruleX));
            } else {
                TitlesS2C.Entry e = r.entry();
                boolean isWorn = e.id().equals(worn);
                // Hover also requires the mouse inside the list viewport, so a row partly clipped
                // off never highlights from outside the list.
                boolean hover = inside(mouseX, mouseY, listX, y, listW, h)
                        && mouseY >= listY && mouseY < listY + listH;
                // Parsed as isWorn || (hover && owned): the worn row is always highlighted, and
                // other rows only when owned and hovered.
                if (isWorn || hover && e.owned()) {
                    Ui.button(g, listX, y, listW, h, hover && e.owned(), true);
                }
                // Title preview — colours/patterns render live straight from the suffix.
                Component rendered = LegacyText.parse(e.suffix().strip());
                int textY = y + (h - 9) / 2 + 1;
                g.m_280614_(this.f_96547_, rendered, listX + 8, textY, 0xFFFFFFFF, false);
                // Right side : worn badge, or the price while locked.
                int right = listX + listW - 8;
                if (isWorn) {
                    String tag = Tr.t("porte");
                    g.m_280056_(this.f_96547_, tag, right - this.f_96547_.m_92895_(tag), textY, 0xFF7BD88F, false);
                } else if (!e.owned()) {
                    // Each locked row shows the same single ClientTitles.price() value, with
                    // thousands grouped.
                    String tag = NumberFormatter.groupThousands((long) ClientTitles.price()) + " ReCoin";
                    g.m_280056_(this.f_96547_, tag, right - this.f_96547_.m_92895_(tag), textY, 0xFF8A5CC0, false);
                }
            }
            y += h + GAP;
        }
        g.m_280618_();
    }

    private String labelOf(String id) {
        for (TitlesS2C.Entry e : ClientTitles.entries()) {
            if (e.id().equals(id)) {
                return e.label();
            }
        }
        // Falls back to the raw id when no catalogue entry matches it.
        return id;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; other buttons go to the superclass.
        if (button != 0) {
            return super.m_6375_(mouseX, mouseY, button);
        }
        int mx = (int) mouseX;
        int my = (int) mouseY;
        if (backHover) {
            playClick(1.0f);
            this.m_7379_();
            return true;
        }
        if (CosmeticTabs.click(this, panelX, panelY, mx, my, null, null, true)) {
            return true;
        }
        // A click in the remove area is consumed even when nothing is worn and nothing is sent.
        if (inside(mx, my, removeX, removeY, removeW, removeH)) {
            if (!ClientTitles.worn().isEmpty()) {
                ReboxNetwork.toServer(new WearTitleC2S(""));
                playClick(0.9f);
            }
            return true;
        }
        // Equip : left-clicking an owned title wears it.
        if (my >= listY && my < listY + listH && mx >= listX && mx < listX + listW) {
            // Repeats renderList's y stepping so the clicked row matches the drawn one; group rows
            // only advance y.
            int y = listY - scroll;
            for (Row r : rows) {
                int h = rowHeight(r);
                if (!r.isGroup() && my >= y && my < y + h) {
                    TitlesS2C.Entry e = r.entry();
                    // Locked or already-worn titles play a low click and send nothing.
                    if (e.owned() && !e.id().equals(ClientTitles.worn())) {
                        ReboxNetwork.toServer(new WearTitleC2S(e.id()));
                        playClick(1.1f);
                    } else {
                        playClick(0.7f);
                    }
                    return true;
                }
                y += h + GAP;
            }
            // Clicks inside the list that hit no title, such as on a group label or a gap, are
            // still consumed.
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollY) {
        int max = maxScroll();
        if (max > 0) {
            // Each wheel notch moves 22 pixels, and a positive scrollY scrolls up: scroll 50 with
            // scrollY 1 gives 28, clamped to 0..max.
            scroll = Math.max(0, Math.min(max, scroll - (int) (scrollY * 22)));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, scrollY);
    }

    private void playClick(float pitch) {
        if (f_96541_ != null) {
            f_96541_.m_91106_().m_120367_(
                    SimpleSoundInstance.m_119752_(SoundEvents.f_12490_.m_203334_(), pitch));
        }
    }

    /**
     * Closing goes through ClientNav so the previous step can be restored instead of always
     * closing.
     */
    @Override
    public void m_7379_() {
        ClientNav.backOrClose();
    }

    /**
     * Half-open test: the right and bottom edges fall outside the rectangle.
     */
    private static boolean inside(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
