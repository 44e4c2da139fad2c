package fr.evbeno.rebox.client.screen;

import fr.evbeno.rebox.client.RcGui;
import fr.evbeno.rebox.client.emote.ClientEmotes;
import fr.evbeno.rebox.client.skin.ClientSkinTracker;
import fr.evbeno.rebox.client.ui.Ui;
import fr.evbeno.rebox.emote.EmoteDefinition;
import fr.evbeno.rebox.emote.EmoteRegistry;
import fr.evbeno.rebox.network.ReboxNetwork;
import fr.evbeno.rebox.network.SetEmoteSlotC2S;
import fr.evbeno.rebox.skin.SkinRarity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * Emote wheel: 8 slots on a ring around a central dead zone. In play mode a slot fires its
 * bound emote on click or on mouse release over it, then the screen closes.
 *
 * "Modifier" switches to assign mode: clicking a slot opens a picker listing the owned
 * emotes, and clicking one binds it to that slot.
 */
public final class EmoteWheelScreen extends Screen {

    /**
     * The ring is split into 8 sectors of 45°. Both slotAt and the slot layout in render use that
     * 45° step, so changing this count alone leaves hit-testing and drawing out of step.
     */
    private static final int SLOTS = 8;
    /** Radius of the centre zone that selects no slot. */
    private static final float DEAD_ZONE = 26.0F;
    /** Distance from screen center to a slot's center. */
    private static final float RADIUS = 96.0F;
    /**
     * Smallest half-width of a slot button. Short or empty labels still get a 52 px wide target.
     */
    private static final float SLOT_RADIUS = 26.0F;
    /** Upper bound for a slot's half-width, however long its label. */
    private static final float SLOT_RADIUS_MAX = 62.0F;
    /** Label padding inside the slot. */
    private static final int SLOT_PAD = 7;
    /**
     * Caps the picker height and sets the scroll limit. With 20 rows the picker shows 12, and
     * listScroll runs from 0 to 8.
     */
    private static final int VISIBLE_ROWS = 12;

    /** Slot under the cursor, -1 = dead zone. Drives the highlight. */
    private int hovered = -1;
    private boolean assigning;
    /** Wheel slot being reassigned, -1 = picker closed. */
    private int assignSlot = -1;
    /**
     * Index of the first picker row shown. It is reset to 0 whenever a slot is picked and clamped
     * by the wheel handler.
     */
    private int listScroll;

    private record Row(String label, EmoteDefinition emote) {

        /**
         * A null emote marks a rarity header. Headers are drawn but never clickable.
         */
        boolean isHeader() { return emote == null; }
    }

    /** All owned emotes, grouped by rarity, each group under a header row. */
    private List<Row> rows() {
        List<Row> out = new ArrayList<>();
        // Groups follow SkinRarity declaration order. Rows are rebuilt on every call, so ownership
        // changes show up on the next frame.
        for (SkinRarity rarity : SkinRarity.values()) {
            List<EmoteDefinition> group = new ArrayList<>();
            for (EmoteDefinition d : EmoteRegistry.all()) {
                if (d.rarity() == rarity && ClientSkinTracker.ownsEmote(d.id())) group.add(d);
            }
            // A rarity with no owned emote gets no header, so the list never has an empty group.
            if (group.isEmpty()) continue;
            // Legacy '&' colour codes become '§' so the font renders them.
            out.add(new Row(rarity.legacy.replace('&', '§') + rarity.display, null));
            for (EmoteDefinition d : group) out.add(new Row(d.name(), d));
        }
        return out;
    }

    public EmoteWheelScreen() {
        super(Component.m_237113_("Emotes"));
    }

    /**
     * Returning false keeps the game running while the wheel is open.
     */
    @Override
    public boolean m_7043_() {
        return false;
    }

    /** Slot index under the cursor: 0 = top, then clockwise (-1 = dead-zone centre). */
    private int slotAt(double mouseX, double mouseY) {
        float cx = f_96543_ / 2.0F;
        float cy = f_96544_ / 2.0F;
        float dx = (float) mouseX - cx;
        float dy = (float) mouseY - cy;
        // Strict comparison: a cursor exactly DEAD_ZONE away already selects a slot.
        if (dx * dx + dy * dy < DEAD_ZONE * DEAD_ZONE) return -1;
        // Screen y grows downward, so -dy turns "up" into 0°, with angles growing clockwise. A
        // cursor straight to the right gives 90°.
        double angle = Math.toDegrees(Math.atan2(dx, -dy));
        if (angle < 0) angle += 360.0;
        // The 22.5° shift centres each sector on its slot. For example 350° → 12.5 → slot 0, 22.5°
        // → slot 1 (boundaries go to the next slot), and 90° → slot 2.
        return (int) Math.floor(((angle + 22.5) % 360.0) / 45.0);
    }

    /** Widget layer, drawn by the vanilla screen render. */
    private void renderWidgets(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        long t = System.currentTimeMillis();
        m_280273_(g);
        RcGui.vignette(g, f_96543_, f_96544_);

        hovered = slotAt(mouseX, mouseY);
        List<String> slots = ClientEmotes.wheel();
        float cx = f_96543_ / 2.0F;
        float cy = f_96544_ / 2.0F;

        for (int i = 0; i < SLOTS; i++) {
            // Uses the same angle convention as slotAt: slot 0 at the top, then clockwise.
            double a = Math.toRadians(i * 45.0);
            // The slot centre stays on the ring; its width follows the label, clamped
            // between SLOT_RADIUS and SLOT_RADIUS_MAX.
            int x = (int) (cx + Math.sin(a) * RADIUS);
            int y = (int) (cy - Math.cos(a) * RADIUS);
            boolean on = i == hovered;
            boolean target = assigning && i == assignSlot;
            // The bound list may be shorter than SLOTS; missing entries read as an empty id.
            String id = i < slots.size() ? slots.get(i) : "";
            EmoteDefinition def = EmoteRegistry.byId(id);
            boolean owned = def != null && ClientSkinTracker.ownsEmote(id);
            // " ·" marks an emote that is bound but not owned.
            String label = def == null ? "vide" : (owned ? def.name() : def.name() + " ·");
            int textW = f_96547_.m_92895_(label);
            // Worked widths: a 40 px label gives half 27 (w 54). A 200 px label gives 107, clamped
            // to 62 (w 124).
            int half = (int) Math.max(SLOT_RADIUS, Math.min(SLOT_RADIUS_MAX, textW / 2.0F + SLOT_PAD));
            int w = half * 2;
            // Labels too long for the slot are scaled down to fit.
            float scale = Math.min(1.0F, (w - SLOT_PAD * 2.0F) / Math.max(1, textW));
            Ui.button(g, x - half, y - 14, w, 28, on || target, def == null || owned);
            // Unowned and undefined slots share the dim colour. Only resolved, owned slots change
            // colour on hover or target.
            int colour = !owned && def != null ? 0xFF8A5CC0
                    : def == null ? 0xFF8A5CC0
                    : on || target ? 0xFFFFFF55
                    : 0xFFB266FF;
            if (scale >= 1.0F) {
                g.m_280137_(f_96547_, label, x, y - 4, colour);
            } else {
                g.m_280168_().m_85836_();
                // Scaled text is pushed down by (1 − scale) × 4 so it stays centred on the
                // unscaled baseline; at scale 0.5 that is 2 px.
                g.m_280168_().m_252880_(x, y - 4 + (1.0F - scale) * 4.0F, 0.0F);
                g.m_280168_().m_85841_(scale, scale, 1.0F);
                g.m_280137_(f_96547_, label, 0, 0, colour);
                // Must pair with the push above, or the transform leaks into everything drawn
                // after.
                g.m_280168_().m_85849_();
            }
        }

        String centre = assigning
                ? (assignSlot < 0 ? "Choisis une branche" : "Choisis une emote")
                : hovered >= 0 ? "Relache pour jouer" : "Emotes";
        g.m_280137_(f_96547_, centre, (int) cx, (int) cy - 4, 0xFFFFFF55);

        // Edit-mode toggle, bottom-left.
        RcGui.button(g, f_96547_, 8, f_96544_ - 26, 78, 18, Component.m_237113_(assigning ? "Terminer" : "Modifier"),
                assigning ? RcGui.ORANGE : RcGui.ACCENT, inside(mouseX, mouseY, 8, f_96544_ - 26, 78, 18), true, t);

        // The picker only exists in assign mode once a slot has been chosen.
        if (assigning && assignSlot >= 0) renderPicker(g, mouseX, mouseY, t);
        // Widget layer last, above our panels.
        renderWidgets(g, mouseX, mouseY, partialTick);
    }

    private void renderPicker(GuiGraphics g, int mouseX, int mouseY, long t) {
        // Picker geometry (width 130, 14 px pitch, 12 px right margin, vertical centring) is
        // repeated in pickEmote; both must change together.
        List<Row> rows = rows();
        int w = 130;
        // At least one row tall, so an empty list still gets a panel for its message. At full
        // height: 12 × 14 + 8 = 176 px.
        int visible = Math.min(VISIBLE_ROWS, Math.max(1, rows.size()));
        int h = visible * 14 + 8;
        int x = f_96543_ - w - 12;
        int y = (f_96544_ - h) / 2;
        Ui.panel(g, x, y, w, h);
        if (rows.isEmpty()) {
            Ui.labelCentered(g, f_96547_, Component.m_237113_("Aucune emote possedee"), x + w / 2, y + h / 2 - 4, 0xFF8A5CC0);
            return;
        }
        List<String> wheel = ClientEmotes.wheel();
        for (int i = 0; i < visible; i++) {
            int index = i + listScroll;
            if (index >= rows.size()) break;
            Row row = rows.get(index);
            int ly = y + 4 + i * 14;
            if (row.isHeader()) {
                g.m_280056_(f_96547_, row.label(), x + 6, ly + 3, 0xFF8A5CC0, false);
                Ui.divider(g, x + 6, ly + 12, w - 12);
            } else {
                boolean on = inside(mouseX, mouseY, x + 3, ly, w - 6, 13);
                // An emote already on any slot gets a check mark but stays selectable.
                boolean used = wheel.contains(row.emote().id());
                if (on) Ui.button(g, x + 3, ly, w - 6, 13, true, true);
                g.m_280056_(f_96547_, "  " + row.label(), x + 7, ly + 3, on || used ? 0xFFFFFF55 : 0xFFB266FF, false);
                if (used) g.m_280056_(f_96547_, "✔", x + w - 14, ly + 3, 0xFFFFFF55, false);
            }
        }
        String hint = rows.size() > visible ? "Molette pour faire defiler" : count(rows) + " emotes";
        g.m_280137_(f_96547_, hint, x + w / 2, y + h + 4, 0xFF8A5CC0);
    }

    private static int count(List<Row> rows) {
        int n = 0;
        for (Row r : rows) if (!r.isHeader()) n++;
        return n;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (assigning && assignSlot >= 0) {
            // One row per wheel notch; scrolling up (positive delta) moves toward the top.
            int max = Math.max(0, rows().size() - VISIBLE_ROWS);
            listScroll = Math.max(0, Math.min(max, listScroll - (int) Math.signum(delta)));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the left button drives the wheel.
        if (button != 0) return super.m_6375_(mouseX, mouseY, button);
        // Same rectangle as the toggle drawn in render.
        if (inside((int) mouseX, (int) mouseY, 8, f_96544_ - 26, 78, 18)) {
            // Toggling in either direction closes the picker.
            assigning = !assigning;
            assignSlot = -1;
            RcGui.playUi(SoundEvents.f_12490_.m_203334_(), 1.0F);
            return true;
        }
        if (assigning) {
            // An open picker takes the click first. A click that misses its rows falls through,
            // and a slot under the cursor is retargeted.
            if (assignSlot >= 0 && pickEmote((int) mouseX, (int) mouseY)) return true;
            int slot = slotAt(mouseX, mouseY);
            if (slot >= 0) {
                assignSlot = slot;
                listScroll = 0;
                RcGui.playUi(SoundEvents.f_12490_.m_203334_(), 1.2F);
            }
            // In assign mode every left click is consumed, including ones in the dead zone.
            return true;
        }
        // Play mode: a press on a slot fires it.
        return playSlot(slotAt(mouseX, mouseY));
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Releasing over a slot fires it too, so the wheel works as a press-drag-release gesture.
        if (button == 0 && !assigning) {
            int slot = slotAt(mouseX, mouseY);
            // A press on a slot already fires and closes the screen. This path therefore covers
            // presses that started in the dead zone and were dragged onto a slot.
            if (slot >= 0 && playSlot(slot)) return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    /** Fires the emote bound to a slot; false for the dead zone, nothing fired for an empty slot. */
    private boolean playSlot(int slot) {
        if (slot < 0) return false;
        List<String> slots = ClientEmotes.wheel();
        String id = slot < slots.size() ? slots.get(slot) : "";
        // Returning true consumes the click but leaves the wheel open.
        if (id == null || id.isEmpty()) return true; // empty slot: nothing to play
        ClientEmotes.request(id);
        RcGui.playUi(SoundEvents.f_12490_.m_203334_(), 1.1F);
        m_7379_(); // one shot, then out of the way
        return true;
    }

    /**
     * Hit-tests the rows with the same layout as renderPicker. Only the server is told about the
     * new binding; locally the picker just closes.
     */
    private boolean pickEmote(int mouseX, int mouseY) {
        List<Row> rows = rows();
        int w = 130;
        int visible = Math.min(VISIBLE_ROWS, Math.max(1, rows.size()));
        int h = visible * 14 + 8;
        int x = f_96543_ - w - 12;
        int y = (f_96544_ - h) / 2;
        for (int i = 0; i < visible; i++) {
            int index = i + listScroll;
            if (index >= rows.size()) break;
            Row row = rows.get(index);
            if (row.isHeader()) continue;
            int ly = y + 4 + i * 14;
            if (inside(mouseX, mouseY, x + 3, ly, w - 6, 13)) {
                ReboxNetwork.toServer(new SetEmoteSlotC2S(assignSlot, row.emote().id()));
                assignSlot = -1;
                RcGui.playUi(SoundEvents.f_12490_.m_203334_(), 1.3F);
                return true;
            }
        }
        return false;
    }

    /**
     * Half-open rectangle: the right and bottom edges are outside.
     */
    private static boolean inside(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
