/*
 * Plays an animated reveal of a batch of lots. Each render measures the time since the start
 * timestamp, shows lot i once STAGGER*i ms have passed, and plays one tick per revealed lot. When
 * the last reveal plus 200 ms has passed, the first render to see it plays the tier's payoff
 * sound, acks the opening to the server and posts the chat summary. Clicks and confirm keys close
 * the screen only after that point, and doneSent keeps the ack to a single send even if the screen
 * is closed early.
 */
package fr.evbeno.rebox.client.screen;

import fr.evbeno.rebox.ReboxTier;
import fr.evbeno.rebox.client.ui.Ui;
import fr.evbeno.rebox.network.ReboxNetwork;
import fr.evbeno.rebox.network.RollDoneC2S;
import fr.evbeno.rebox.util.DaText;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

/**
 * Opening screen for a batch of lots: the wins are revealed one after another in rows of at
 * most 5, each underlined with the colour of its own rarity band. Once all are revealed the
 * best lot is shown in the footer, a summary is posted in chat and the server is acked.
 */
public class ReboxBatchScreen extends Screen {

    /**
     * Maximum lots per row; a batch with fewer lots narrows the grid to its own count.
     */
    private static final int COLS = 5;
    private static final int PITCH = 28;
    private static final float STAGGER = 260F; // ms between reveals
    private static final int PAD = 12;
    private static final int HEADER_H = 30;
    private static final int FOOTER_H = 34;

    /**
     * Indexed by band 0..4; every lookup goes through bandAt, so the index stays in range.
     */
    private static final int[] BAND_COLORS = {
            0xFF7A7A7A,   // 0 commun
            0xFF2FA36B,   // 1 peu commun
            0xFF3B7BDB,   // 2 rare
            0xFFA64BE0,   // 3 epique
            0xFFE6B43C,   // 4 legendaire
    };
    private static final String[] BAND_NAMES = {"COMMUN", "PEU COMMUN", "RARE", "EPIQUE", "LEGENDAIRE"};

    private final ReboxTier tier;
    private final List<ItemStack> winners;
    /**
     * Parallel to winners by index; a lot with no matching entry counts as band 0.
     */
    private final byte[] bands;
    private final int accent;
    private final int bestIndex;
    private final long openingId;
    private long start;
    private int soundsPlayed = 0;
    private boolean donePlayed = false;
    private boolean doneSent = false;

    public ReboxBatchScreen(ReboxTier tier, List<ItemStack> winners, byte[] bands, long openingId) {
        super(Component.m_237115_("screen.rebox.title"));
        this.tier = tier;
        this.winners = winners != null ? winners : new ArrayList<>();
        this.bands = bands != null ? bands : new byte[0];
        this.openingId = openingId;
        // The tier colour may have no RGB value, in which case the accent falls back to opaque
        // yellow; otherwise alpha is forced to full.
        Integer rgb = tier.color().m_126665_();
        this.accent = rgb != null ? (0xFF000000 | rgb) : 0xFFFFFF55;
        int best = 0;
        int bestBand = -1;
        for (int i = 0; i < this.winners.size(); i++) {
            int b = bandAt(i);
            // Strict comparison keeps the first lot of the highest band on ties; with no winners,
            // best stays 0.
            if (b > bestBand) {
                bestBand = b;
                best = i;
            }
        }
        this.bestIndex = best;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The reveal timeline starts here rather than in the constructor, so time before this call
        // does not count.
        start = Util.m_137550_();
        playUi(SoundEvents.f_12490_.m_203334_(), 1.0F);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    private int bandAt(int i) {
        // Negative bytes, values above 4 and indices past the array all fold into 0..4.
        return i < 0 || i >= bands.length ? 0 : Math.max(0, Math.min(4, bands[i]));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xB0000000);

        float t = Util.m_137550_() - start;
        int n = winners.size();
        // Example: 7 lots give cols 5 and rows 2; 0 lots give cols 1 and rows 0.
        int cols = Math.min(Math.max(1, n), COLS);
        int rows = (n + cols - 1) / cols;
        // Example: 6 lots reveal at 0, 260, …, 1300 ms and finish at 5*260+200 = 1500 ms; an empty
        // batch finishes at 200 ms.
        float allDoneAt = STAGGER * Math.max(0, n - 1) + 200F;
        boolean done = t >= allDoneAt;

        // One tick sound per lot as it is revealed.
        while (soundsPlayed < n && t >= STAGGER * soundsPlayed) {
            // A loop rather than a single check, so one long frame gap still plays every tick it
            // skipped.
            playUi(SoundEvents.f_12490_.m_203334_(), 1.3F);
            soundsPlayed++;
        }

        int gridW = cols * PITCH;
        int gridH = rows * PITCH;
        int panelW = gridW + PAD * 2 + 8;
        // The footer space appears only once done, so the panel grows by FOOTER_H-12 = 22 px at
        // that moment and is re-centred.
        int panelH = HEADER_H + gridH + 8 + (done ? FOOTER_H : 12);
        int panelX = (f_96543_ - panelW) / 2;
        int panelY = (f_96544_ - panelH) / 2;
        int cx = panelX + panelW / 2;

        Ui.framedPanel(g, panelX, panelY, panelW, panelH, true);
        // Title: the tier name in its own colour, followed by the lot count.
        Ui.labelCentered(g, f_96547_,
                Component.m_237113_(tier.displayName()).m_130940_(tier.color()).m_6881_()
                        .m_7220_(Component.m_237113_("  x" + n).m_130948_(DaText.KEY)),
                cx, panelY + 9, accent);
        Ui.divider(g, panelX + PAD, panelY + HEADER_H - 8, panelW - PAD * 2);

        int gridX = cx - gridW / 2;
        int gridY = panelY + HEADER_H;
        // Slot area, drawn once for the whole grid.
        Ui.inset(g, gridX - 4, gridY - 4, gridW + 8, gridH + 8);

        for (int i = 0; i < n; i++) {
            int col = i % cols;
            int row = i / cols;
            // The last partial row is centred on its own: with 7 lots it holds 2, so rowX = cx -
            // 28.
            int rowCount = (row == rows - 1 && n % cols != 0) ? n % cols : cols;
            int rowX = cx - rowCount * PITCH / 2;
            // Centres the 18 px slot inside the 28 px pitch with a 5 px offset.
            int sx = rowX + col * PITCH + (PITCH - 18) / 2;
            int sy = gridY + row * PITCH + (PITCH - 18) / 2;
            Ui.slot(g, sx, sy);
            // Lots not yet due are drawn as "?" with no underline.
            if (t < STAGGER * i) {
                g.m_280137_(f_96547_, "?", sx + 9, sy + 5, 0xFF8A5CC0);
            } else {
                ItemStack s = winners.get(i);
                if (!s.m_41619_()) {
                    g.m_280480_(s, sx + 1, sy + 1);
                    g.m_280370_(f_96547_, s, sx + 1, sy + 1);
                }
                // Rarity underline: this lot's band, painted under the slot once revealed.
                g.m_280509_(sx, sy + 18, sx + 18, sy + 18 + 1, BAND_COLORS[bandAt(i)]);
            }
        }

        // donePlayed limits this block to one frame and also unlocks closing by click or key.
        if (done && !donePlayed) {
            donePlayed = true;
            playUi(payoffSound(tier), 1.0F);
            // Acked only once every lot is revealed.
            sendDone();
            postSummary(n);
        }

        if (!done) return;

        int footerTop = panelY + panelH - FOOTER_H;
        Ui.divider(g, panelX + PAD, footerTop, panelW - PAD * 2);
        int bestBand = bandAt(bestIndex);
        // The bounds check covers an empty batch: bestIndex is 0, n is 0, so the empty stack skips
        // the footer text.
        ItemStack best = bestIndex < n ? winners.get(bestIndex) : ItemStack.f_41583_;
        if (!best.m_41619_()) {
            g.m_280653_(f_96547_,
                    Component.m_237113_("Meilleur lot  ").m_130948_(DaText.BODY).m_7220_(
                            Component.m_237113_(best.m_41613_() + "x ").m_7220_(best.m_41786_())
                                    .m_130938_(s -> s.m_131148_(TextColor.m_131266_(BAND_COLORS[bestBand] & 0xFFFFFF)))),
                    cx, footerTop + 8, 0xFFFFFF55);
            g.m_280653_(f_96547_, Component.m_237113_(BAND_NAMES[bandAt(bestIndex)]),
                    cx, footerTop + 20, BAND_COLORS[bandAt(bestIndex)]);
        }
    }

    /**
     * Posts the batch in chat, merging repeats of the same item name into one "Nx item" entry.
     */
    private void postSummary(int n) {
        postSummary(tier, winners, bands);
    }

    /**
     * Needs a local player and returns silently without one; winners and bands are read only by
     * index.
     */
    public static void postSummary(ReboxTier tier, List<ItemStack> winners, byte[] bands) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        int n = winners.size();
        // Merge identical item names: name -> [count, band, insertion index]
        Map<String, int[]> order = new LinkedHashMap<>();
        List<MutableComponent> names = new ArrayList<>();
        int idx = 0;
        // Entries are keyed by display string: stacks of 3 and 2 with the same name become one
        // "5x" entry, and the first occurrence fixes the entry's position.
        for (int i = 0; i < winners.size(); i++) {
            ItemStack s = winners.get(i);
            String key = s.m_41786_().getString();
            int[] v = order.get(key);
            if (v == null) {
                int band = i < bands.length ? Math.max(0, Math.min(4, bands[i])) : 0;
                order.put(key, new int[]{s.m_41613_(), band, idx});
                names.add(s.m_41786_().m_6881_());
                idx++;
            } else {
                v[0] += s.m_41613_();
            }
        }
        MutableComponent line = DaText.info("&e" + n + "x " + tier.displayName() + " &7: ");
        int k = 0;
        for (Map.Entry<String, int[]> e : order.entrySet()) {
            int[] v = e.getValue();
            if (k > 0) line.m_7220_(DaText.plain(", "));
            // v[2] is the insertion index, which points back to the name component saved for that
            // entry.
            line.m_7220_(DaText.key(v[0] + "x " + names.get(v[2]).getString()));
            k++;
        }
        line.m_7220_(DaText.plain("."));
        mc.f_91074_.m_5661_(line, false);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Before the reveal ends, clicks fall through to the default handling and do not close the
        // screen.
        if (donePlayed) { m_7379_(); return true; }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_7933_(int key, int scancode, int modifiers) {
        // Enter, keypad Enter, Space and Escape close the screen only after the reveal; before
        // that they go to the default handling.
        if (donePlayed && (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER
                || key == GLFW.GLFW_KEY_SPACE || key == GLFW.GLFW_KEY_ESCAPE)) {
            m_7379_();
            return true;
        }
        return super.m_7933_(key, scancode, modifiers);
    }

    /** Acks the opening to the server. Idempotent. */
    private void sendDone() {
        if (!doneSent) {
            doneSent = true;
            ReboxNetwork.toServer(new RollDoneC2S(openingId));
        }
    }

    @Override
    public void m_7861_() {
        // Ack even when the screen goes away before the reveal ends.
        sendDone();
        super.m_7861_();
    }

    /**
     * Pitch is capped at 2.0, and nothing plays when the screen has no client reference.
     */
    private void playUi(SoundEvent event, float pitch) {
        if (f_96541_ != null) {
            f_96541_.m_91106_().m_120367_(
                    SimpleSoundInstance.m_119752_(event, Math.min(2.0F, pitch)));
        }
    }

    private static SoundEvent payoffSound(final ReboxTier tier) {
        // With no default branch, the switch expression must list every tier constant, so a new
        // tier has to be added to one of these three groups.
        return switch (tier) {
            case VOTE, OEUF, RERANDOM -> SoundEvents.f_12210_.m_203334_();
            case CHENILLE, COSMETIQUE, TIER1 -> SoundEvents.f_12275_;
            case CHRYSALIDE, MONARQUE, POKEREBOX, TIER2, TIER3, SHINYRANDOM -> SoundEvents.f_12496_;
        };
    }
}
