package fr.evbeno.rebox.client.screen;

import fr.evbeno.rebox.ReboxTier;
import fr.evbeno.rebox.client.ui.Ui;
import fr.evbeno.rebox.network.ReboxNetwork;
import fr.evbeno.rebox.network.RollDoneC2S;
import fr.evbeno.rebox.util.DaText;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

/**
 * Rolling UI: a clipped strip scrolls fast and decelerates until the
 * pre-decided winner lands under the centre marker; then the payoff is revealed.
 *
 * The panel and the strip are sized from the real screen width, and the reel
 * wraps around so it can scroll through any number of items.
 */
public class ReboxScreen extends Screen {

    private static final int CELL = 26; // reel slot pitch

    private static final float SPIN_MS = 7000f;
    /** Full laps shown before the landing. */
    private static final int LOOPS = 4;

    /** Panel width clamp; the real width adapts to the screen. */
    private static final int PANEL_W = 340;
    private static final int STRIP_H = 30; // clip strip height

    private static final int[] BAND_COLORS = {
            0xFF7A7A7A, 0xFF2FA36B, 0xFF3B7BDB, 0xFFA64BE0, 0xFFE6B43C
    };
    private static final String[] BAND_NAMES = {
            "COMMUN", "PEU COMMUN", "RARE", "EPIQUE", "LEGENDAIRE"
    };

    private final ReboxTier tier;
    private final List<ItemStack> reel;
    private final int winnerIndex;
    private final byte[] bands;
    private final int accent;    // fully-opaque tier colour (name)
    private final long openingId;

    private long start;
    private int lastCell = -1;            // for the per-cell scroll tick
    private boolean playedPayoff = false;
    private boolean doneSent = false;

    public ReboxScreen(ReboxTier tier, List<ItemStack> reel, int winnerIndex, byte[] bands, long openingId) {
        super(Component.m_237115_("screen.rebox.title"));
        this.tier = tier;
        this.reel = reel;
        this.winnerIndex = winnerIndex;
        this.openingId = openingId;
        // A null bands array becomes empty, so every band lookup falls back to band 0.
        this.bands = bands != null ? bands : new byte[0];
        Integer rgb = tier.color().m_126665_();
        // For example, rgb 0x3B7BDB becomes 0xFF3B7BDB.
        this.accent = rgb != null ? (0xFF000000 | rgb) : 0xFFFFFF55; // RGB → opaque; no colour → yellow
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.start = Util.m_137550_();
        playUi(SoundEvents.f_12490_.m_203334_(), 1.0f);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xB0000000);
        float t = Util.m_137550_() - start;

        int size = reel.size();
        boolean revealing = t >= SPIN_MS;
        // A winner index outside the bands array falls back to band 0 instead of throwing.
        int winnerBand = winnerIndex >= 0 && winnerIndex < bands.length ? clampBand(bands[winnerIndex]) : 0;

        // Quartic ease-out: fast rush first, slowing into the landing.
        float prog = Math.min(1f, t / SPIN_MS);
        // This is a quartic ease-out. At prog 0.5 the value is 1 - 0.5^4 = 0.9375, so nearly all
        // of the distance is covered in the first half of SPIN_MS.
        float ease = 1f - (float) Math.pow(1f - prog, 4);
        // The total scroll distance is chosen so that, at ease = 1, cell p = LOOPS * size +
        // winnerIndex sits exactly on the centre axis. Because p mod size is winnerIndex, the
        // winner is what lands under the marker. For example, with size 10 and winnerIndex 3 the
        // offset is 43 * 26 = 1118 px, and cell 43 then maps to index 3.
        float offset = (LOOPS * size + winnerIndex) * (float) CELL * ease;

        // Scrolling tick — a per-cell click while the reel is still running.
        int cellNow = Math.round(offset / CELL);
        // The tick sounds only while spinning, once each time the nearest cell changes. lastCell
        // starts at -1, so the first frame also ticks.
        if (!revealing && cellNow != lastCell) {
            lastCell = cellNow;
            playUi(SoundEvents.f_12490_.m_203334_(), 1.4f);
        }

        // Adaptive panel size (clamped to the screen) + dynamic clip strip.
        int panelW = Math.min(PANEL_W, this.f_96543_ - 40);
        // The panel grows on reveal to make room for the result lines below the strip.
        int panelH = revealing ? 128 : 74;
        int px = (this.f_96543_ - panelW) / 2;
        int py = (this.f_96544_ - panelH) / 2;
        int cx = px + panelW / 2; // vertical centre axis

        Ui.framedPanel(g, px, py, panelW, panelH, true);

        // Tier name, centred at the top of the panel.
        Ui.labelCentered(g, this.f_96547_, Component.m_237113_(tier.displayName()).m_130940_(tier.color()), cx, py + 8, accent);

        // Dynamic clip strip that always fills the panel width.
        int stripX = px + 8;
        int stripW = panelW - 16;
        int stripY = py + 24;
        Ui.inset(g, stripX, stripY, stripW, STRIP_H);
        int slotY = stripY + 6; // (STRIP_H - cell 18) / 2
        // Clipping starts 2 px inside each strip side. It must be popped at the end of the reel
        // loop before anything else is drawn.
        g.m_280588_(stripX + 2, stripY, stripX + stripW - 2, stripY + STRIP_H);
        if (size > 0) {
            // This is the range of p whose centre (cx + offset - p * CELL) falls within one CELL
            // of either strip edge. Partly visible cells at both ends are therefore still drawn
            // before clipping.
            int pLow = (int) Math.floor((cx + offset - stripX - stripW - CELL) / (float) CELL);
            int pHigh = (int) Math.ceil((cx + offset - stripX + CELL) / (float) CELL);
            for (int p = pLow; p <= pHigh; p++) {
                // The double modulo keeps idx in 0..size-1 even for negative p; for example, p =
                // -1 with size 10 gives 9.
                int idx = ((p % size) + size) % size;
                ItemStack stack = reel.get(idx);
                int band = clampBand(idx < bands.length ? bands[idx] : 0);
                int center = (int) (cx + offset - p * CELL);
                int sx = center - 9;
                Ui.slot(g, sx, slotY);
                if (!stack.m_41619_()) {
                    g.m_280480_(stack, sx + 1, slotY + 1);
                }
                // Rarity cue — a colour bar along the cell bottom.
                g.m_280509_(sx, slotY + 18, sx + 18, slotY + 18 + 1, BAND_COLORS[band]);
            }
        }
        g.m_280618_();

        // Marker triangles above and below the strip, on the centre axis.
        for (int i = 0; i < 4; i++) {
            g.m_280509_(cx - i, stripY - 4 + i, cx + i + 1, stripY - 3 + i, 0xFFFFFF55);
            g.m_280509_(cx - i, stripY + STRIP_H + 3 - i, cx + i + 1, stripY + STRIP_H + 4 - i, 0xFFFFFF55);
        }

        if (!revealing) {
            return;
        }

        ItemStack win = winnerIndex >= 0 && winnerIndex < size ? reel.get(winnerIndex) : ItemStack.f_41583_;
        // This runs once, on the first revealing frame: payoff sound, server ack, then the chat
        // line.
        if (!playedPayoff) {
            playedPayoff = true;
            playUi(payoffSound(tier), 1.0f);
            // doneSent guards this call, so it and the one on close never ack twice.
            sendDone();
            if (f_96541_ != null && f_96541_.f_91074_ != null && !win.m_41619_()) {
                f_96541_.f_91074_.m_5661_(DaText.info("&7Tu as obtenu &e" + win.m_41613_() + "x ")
                        .m_7220_(DaText.key(win.m_41786_())).m_7220_(DaText.plain(" !")), false);
            }
        }

        if (!win.m_41619_()) {
            int gy = stripY + STRIP_H + 12; // comfortably below the marker
            Ui.divider(g, px + 8, gy - 4, panelW - 16);
            // Amount · item name (single centred line).
            g.m_280653_(this.f_96547_, Component.m_237113_(win.m_41613_() + "x ").m_7220_(win.m_41786_()), cx, gy + 6, 0xFFFFFF55);
            // Rarity band — centred below.
            g.m_280653_(this.f_96547_,
                    Component.m_237113_(BAND_NAMES[winnerBand]).m_130940_(ChatFormatting.BOLD)
                            .m_130938_(st -> st.m_131148_(TextColor.m_131266_(BAND_COLORS[winnerBand] & 0xFFFFFF))),
                    cx, gy + 20, BAND_COLORS[winnerBand]);
        }

        // Continue hint, pinned to the panel's lower edge.
        Ui.labelCentered(g, this.f_96547_, Component.m_237115_("screen.rebox.continue"), cx, py + panelH - 16, 0xFF8A5CC0);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Clicks only close the screen once the spin time has passed; before that they go to the
        // default handling.
        if (Util.m_137550_() - start >= SPIN_MS) {
            m_7379_();
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int key, int scancode, int modifiers) {
        if (Util.m_137550_() - start >= SPIN_MS
                && (key == GLFW.GLFW_KEY_ENTER
                || key == GLFW.GLFW_KEY_KP_ENTER
                || key == GLFW.GLFW_KEY_SPACE)) {
            m_7379_();
            return true;
        }
        return super.m_7933_(key, scancode, modifiers);
    }

    /** Acks the opening to the server exactly once. */
    private void sendDone() {
        if (!doneSent) {
            doneSent = true;
            ReboxNetwork.toServer(new RollDoneC2S(openingId));
        }
    }

    @Override
    public void m_7861_() {
        // Closing before the reveal still acks the opening.
        sendDone();
        super.m_7861_();
    }

    /** UI sound, pitch clamped to at most 2. */
    private void playUi(SoundEvent event, float pitch) {
        if (f_96541_ != null) {
            f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(event, Math.min(2f, pitch)));
        }
    }

    /** Reward-payoff cue driven by the box tier (vanilla sounds). */
    private static SoundEvent payoffSound(ReboxTier tier) {
        // This is a switch expression over the enum, so adding a tier without a case here fails to
        // compile.
        return switch (tier) {
            case OEUF, VOTE, RERANDOM -> SoundEvents.f_12210_.m_203334_();
            case CHENILLE, COSMETIQUE, TIER1 -> SoundEvents.f_12275_;
            case CHRYSALIDE, MONARQUE, POKEREBOX, TIER2, TIER3,
                    SHINYRANDOM -> SoundEvents.f_12496_;
        };
    }

    private static int clampBand(int band) {
        // Keeps the index within BAND_COLORS and BAND_NAMES (0..4). Band bytes are signed, so
        // negative values map to 0 and large ones to 4.
        return Math.max(0, Math.min(4, band));
    }
}
