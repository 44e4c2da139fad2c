package fr.evbeno.rebox.client.ui;

import fr.evbeno.rebox.util.DaText;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.LivingEntity;

/**
 * ReBox UI primitives. Every graphical element draws from an atlas sprite, and
 * all atlas draws go through {@link GuiSprites#blit}.
 */
public final class Ui {

    private Ui() {}

    private static ResourceLocation sprite(String name) {
        return new ResourceLocation("rebox", name);
    }

    // Atlas sprites.
    private static final ResourceLocation PANEL = sprite("panel");
    private static final ResourceLocation INSET = sprite("inset");
    private static final ResourceLocation SLOT = sprite("slot");
    private static final ResourceLocation TAB = sprite("tab");
    private static final ResourceLocation TAB_SELECTED = sprite("tab_selected");
    private static final ResourceLocation BUTTON = sprite("button");
    private static final ResourceLocation BUTTON_HOVER = sprite("button_hover");
    private static final ResourceLocation BUTTON_DISABLED = sprite("button_disabled");
    private static final ResourceLocation BAR_TRACK = sprite("bar_track");
    private static final ResourceLocation SCROLL_TRACK = sprite("scroll_track");
    private static final ResourceLocation SCROLL_THUMB = sprite("scroll_thumb");
    private static final ResourceLocation DIVIDER = sprite("divider");

    // ReBox decorations: the secondary frame (wings + antennae) and menu flourishes.
    private static final ResourceLocation WING_LEFT = sprite("wing_left");
    private static final ResourceLocation WING_RIGHT = sprite("wing_right");
    private static final ResourceLocation ANTENNAE = sprite("antennae");
    private static final ResourceLocation FLOURISH_LEFT = sprite("flourish_left");
    private static final ResourceLocation FLOURISH_RIGHT = sprite("flourish_right");

    // ── Palette ────────────────────────────────────────────────
    public static final int TEXT       = 0xFFFFFF55;
    public static final int TEXT_DIM   = 0xFFB266FF;
    public static final int TEXT_MUTED = 0xFF8A5CC0;
    public static final int SUNKEN     = 0xFF201B26;
    public static final int SCRIM      = 0xB0000000;
    public static final int HIGHLIGHT  = 0x80FFFFFF;
    public static final int RULE       = 0xFF604875;
    public static final int GOLD       = 0xFFFFE066;

    /** Standard item-slot size in pixels. */
    public static final int SLOT_SIZE = 18;
    /** Height reserved for a panel header (title + flourish). */
    public static final int HEADER_H = 30;
    /** Side of the back button. */
    public static final int BACK_SIZE = 14;
    /** Horizontal content inset inside panels. */
    public static final int PAD_H = 12;

    // ── Panels ───────────────────────────────────────────────────

    /** The primary panel frame. */
    public static void panel(GuiGraphics g, int x, int y, int w, int h) {
        GuiSprites.blit(g, PANEL, x, y, w, h);
    }

    /**
     * The panel with ReBox's wings fanned from its top corners. {@code h}
     * is the VISIBLE panel height (what {@link #panel} would be given): the wings
     * stick out on every side, antennae appear when requested.
     */
    public static void framedPanel(GuiGraphics g, int x, int y, int w, int h,
                                   boolean antennae) {
        // Tall panels get the wings and antennae at double size.
        int scale = h >= 120 ? 2 : 1;
        int wingW = 32 * scale;
        int wingH = 64 * scale;
        int reach = 15 * scale;
        // Each wing sticks out reach pixels past its side and overlaps the panel by wingW - reach.
        // At scale 1 that is 15 outside and 17 inside, starting 7 pixels above the top.
        GuiSprites.blit(g, WING_LEFT, x - reach, y - 7 * scale, wingW, wingH);
        GuiSprites.blit(g, WING_RIGHT,
                x + w + reach - wingW, y - 7 * scale, wingW, wingH);
        if (antennae) {
            // Centred on the panel, with the bottom edge one pixel below y so that it tucks under
            // the panel.
            GuiSprites.blit(g, ANTENNAE,
                    x + w / 2 - 7 * scale, y - 10 * scale + 1, 14 * scale, 10 * scale);
        }
        // Drawn last so the panel covers the inner parts of the wings and antennae. Moving it
        // earlier would put them on top of the frame.
        panel(g, x, y, w, h);
    }

    /** The dark inset well for content. */
    public static void inset(GuiGraphics g, int x, int y, int w, int h) {
        GuiSprites.blit(g, INSET, x, y, w, h);
    }

    /** A single inventory slot at the slot's outer top-left corner. */
    public static void slot(GuiGraphics g, int x, int y) {
        GuiSprites.blit(g, SLOT, x, y, SLOT_SIZE, SLOT_SIZE);
    }

    /** The translucent hover highlight that covers a slot's interior. */
    public static void slotHighlight(GuiGraphics g, int x, int y) {
        g.m_280509_(x + 1, y + 1, x + SLOT_SIZE - 1, y + SLOT_SIZE - 1, HIGHLIGHT);
    }

    /** One tab sprite; the caller draws its label. */
    public static void tab(GuiGraphics g, int x, int y, int w, int h, boolean selected) {
        GuiSprites.blit(g, selected ? TAB_SELECTED : TAB, x, y, w, h);
    }

    /** A labelled button sprite (label drawn by the caller). */
    public static void button(GuiGraphics g, int x, int y, int w, int h, boolean hovered, boolean enabled) {
        GuiSprites.blit(g, !enabled ? BUTTON_DISABLED
                : (hovered ? BUTTON_HOVER : BUTTON), x, y, w, h);
    }

    // ── Chrome primitives ────────────────────────────────────────

    /**
     * A soft horizontal wash fading out from left to right. The gradient is
     * built from many thin slices with a quadratic falloff, for a smooth fade.
     */
    public static void wash(GuiGraphics g, int x, int y, int w, int h, int rgb, int alpha) {
        final int slices = 16;
        for (int i = 0; i < slices; i++) {
            int sx = x + (w * i) / slices;
            int ex = x + (w * (i + 1)) / slices;
            // When w is under 16, integer division leaves some slices zero wide. They are skipped,
            // while the rest still tile x..x+w exactly.
            if (ex <= sx) {
                continue;
            }
            // Alpha falls from full at slice 0 to zero at slice 15, squared: for alpha 200, slice
            // 8 gives f ≈ 0.467 and a = 44. The last slice is always zero and never drawn.
            float f = 1.0f - (float) i / (slices - 1);
            int a = Math.round(alpha * f * f);
            if (a > 0) {
                // The top byte of rgb is discarded, so only alpha controls transparency.
                g.m_280509_(sx, y, ex, y + h, (a << 24) | (rgb & 0xFFFFFF));
            }
        }
    }

    /** A solid, opaque accent edge-stripe two pixels wide. */
    public static void edge(GuiGraphics g, int x, int y, int h, int rgb) {
        g.m_280509_(x, y, x + 2, y + h, 0xFF000000 | (rgb & 0xFFFFFF));
    }

    /**
     * The first § / & colour code in a legacy formatting string as an RGB int.
     * Falls back to {@code fallback} when nothing readable is present.
     */
    public static int accentOf(String legacyLabel, int fallback) {
        if (legacyLabel == null) {
            return fallback;
        }
        // Stops one char early, so a trailing § or & with no code after it is ignored. A code that
        // yields no colour, such as a style code, is passed over and the scan goes on.
        for (int i = 0; i + 1 < legacyLabel.length(); i++) {
            char c = legacyLabel.charAt(i);
            if (c == '&' || c == '§') {
                ChatFormatting fmt = ChatFormatting.m_126645_(
                        Character.toLowerCase(legacyLabel.charAt(i + 1)));
                if (fmt != null && fmt.m_126664_() && fmt.m_126665_() != null) {
                    return fmt.m_126665_();
                }
            }
        }
        return fallback;
    }

    /**
     * Draw an entity model centred in the box {@code x1..y2}, clipped to it, with
     * its feet placed from its height and {@code scale}; it turns to follow
     * {@code mouseX/mouseY}.
     */
    public static void playerPreview(GuiGraphics g, int x1, int y1, int x2, int y2,
                                     int scale, int mouseX, int mouseY,
                                     LivingEntity entity) {
        int cx = (x1 + x2) / 2;
        int cy = (y1 + y2) / 2;
        // Feet go below centre by half the entity height plus 1/16, times scale. A height of 1.8
        // at scale 30 gives (0.9 + 0.0625) * 30 = 28.875, so feet = cy + 29.
        int feet = cy + Math.round((entity.m_20206_() / 2.0f + 0.0625f) * scale);
        // Clip the draw to the box.
        g.m_280588_(x1, y1, x2, y2);
        InventoryScreen.m_274545_(g, cx, feet, scale,
                cx - mouseX, cy - mouseY, entity);
        g.m_280618_();
    }

    /** A horizontal bar: atlas track plus a tinted fill proportional to {@code frac}. */
    public static void bar(GuiGraphics g, int x, int y, int w, int h, float frac, int colour) {
        GuiSprites.blit(g, BAR_TRACK, x, y, w, h);
        float f = Math.max(0, Math.min(1, frac));
        // The fill sits inside a one-pixel border: w = 50 and frac 0.5 give 24. A NaN frac passes
        // the clamp but rounds to zero, so nothing is drawn.
        int fill = Math.round((w - 2) * f);
        if (fill > 0) {
            g.m_280509_(x + 1, y + 1, x + 1 + fill, y + h - 1, colour);
        }
    }

    /** A separator line sprite, two pixels high. */
    public static void divider(GuiGraphics g, int x, int y, int w) {
        GuiSprites.blit(g, DIVIDER, x, y, w, 2);
    }

    // ── Scrollbar ────────────────────────────────────────────────

    /**
     * The minimal scrollbar: a track and a thumb of {@code thumbH} at fraction
     * {@code frac} (0..1).
     */
    public static void scrollbar(GuiGraphics g, int x, int y, int w, int h,
                                 float frac, int thumbH) {
        GuiSprites.blit(g, SCROLL_TRACK, x, y, w, h);
        // The thumb is clamped between 8 and h pixels. Its travel is h - t, so h = 100, t = 20 and
        // frac 0.5 put its top at y + 40.
        int t = Math.max(8, Math.min(h, thumbH));
        float f = Math.max(0, Math.min(1, frac));
        int ty = y + Math.round((h - t) * f);
        GuiSprites.blit(g, SCROLL_THUMB, x, ty, w, t);
    }

    // ── Tooltip ──────────────────────────────────────────────────

    /** Vanilla rendered tooltip: name, command, word-wrapped description. */
    public static void tooltip(GuiGraphics g, Font font, Component title, String command,
                               String description, int mouseX, int mouseY) {
        List<Component> lines = new ArrayList<>(6);
        lines.add(title);
        if (command != null && !command.isBlank()) {
            lines.add(Component.m_237113_(command).m_130948_(DaText.KEY));
        }
        if (description != null && !description.isBlank()) {
            // Empty line that separates the command from the description.
            lines.add(Component.m_237119_());
            // Descriptions wrap at 170 pixels.
            for (FormattedCharSequence line : font.m_92923_(Component.m_237113_(description), 170)) {
                lines.add(fromSequence(line));
            }
        }
        g.m_280666_(font, lines, mouseX, mouseY);
    }

    /** Flatten an already-wrapped line back into a component for tooltip rendering. */
    private static Component fromSequence(FormattedCharSequence seq) {
        StringBuilder sb = new StringBuilder();
        // Only code points are kept and the per-character style is dropped. Every wrapped line
        // therefore comes out in DaText.BODY.
        seq.m_13731_((index, style, codePoint) -> {
            sb.appendCodePoint(codePoint);
            return true;
        });
        return Component.m_237113_(sb.toString()).m_130948_(DaText.BODY);
    }

    // ── Screen header ───────────────────────────────────────────

    /**
     * The back button's rect {x, y, w, h}. Screens that use {@link #header} must
     * feed their input this same geometry.
     */
    public static int[] backRect(int panelX, int panelY) {
        return new int[] {panelX + 7, panelY + 5, BACK_SIZE, BACK_SIZE};
    }

    /** Whether the cursor sits on {@link #backRect}. */
    public static boolean overBack(int panelX, int panelY, double mouseX, double mouseY) {
        int[] b = backRect(panelX, panelY);
        // Right and bottom edges are exclusive, matching the 14-pixel sprite: b[0] + 14 is already
        // outside.
        return mouseX >= b[0] && mouseX < b[0] + b[2]
                && mouseY >= b[1] && mouseY < b[1] + b[3];
    }

    /**
     * The screen header: centered title flanked by two flourishes, a rule
     * beneath, and optionally the back button. Returns whether the back
     * button is hovered (always false without one).
     */
    public static boolean header(GuiGraphics g, Font font, Component title,
                                 int panelX, int panelY, int panelW,
                                 boolean back, double mouseX, double mouseY) {
        int cx = panelX + panelW / 2;
        labelCentered(g, font, title, cx,
                panelY + 10, Ui.GOLD);

        // Flourishes flank the title, only where they fit between title and edges.
        int tw = font.m_92852_(title) / 2;
        // Each flourish needs 36 pixels (30 wide plus a 6 gap), and the test asks for 112 beyond
        // the title. Panel 200 with title 80 gives 120, so both are drawn. tw is half the title
        // width, rounded down.
        if (panelW - tw * 2 > 112) {
            GuiSprites.blit(g, FLOURISH_LEFT, cx - tw - 36, panelY + 9, 30, 10);
            GuiSprites.blit(g, FLOURISH_RIGHT, cx + tw + 6, panelY + 9, 30, 10);
        }
        // The rule is inset 12 on each side and sits 23 below the panel top.
        divider(g, panelX + PAD_H, panelY + HEADER_H - 7, panelW - PAD_H * 2);

        if (!back) {
            return false;
        }
        int[] b = backRect(panelX, panelY);
        boolean over = overBack(panelX, panelY, mouseX, mouseY);
        button(g, b[0], b[1], b[2], b[3], over, true);
        Component arrow = Component.m_237113_("◄");
        // Centred on the button, then nudged one pixel right and down.
        g.m_280614_(font, arrow,
                b[0] + (b[2] - font.m_92852_(arrow)) / 2 + 1,
                b[1] + (b[3] - font.f_92710_) / 2 + 1,
                over ? TEXT : TEXT_DIM, false);
        return over;
    }

    // ── Text ─────────────────────────────────────────────────────

    // The Minecraft face is a tiny bitmap at GUI scale, so labels are drawn with
    // shadow for readability.

    public static void label(GuiGraphics g, Font font, Component text, int x, int y, int colour) {
        g.m_280614_(font, text, x, y, colour, true);
    }

    public static void labelCentered(GuiGraphics g, Font font, Component text, int cx, int y, int colour) {
        g.m_280653_(font, text, cx, y, colour);
    }

    /**
     * Draw {@code text} centred horizontally on {@code cx} and vertically on
     * {@code cyCenter}, scaled DOWN (never up) so the string fits in
     * {@code maxWidth} unscaled pixels.
     */
    public static void labelFitted(GuiGraphics g, Font font, String text,
                                   int cx, float cyCenter, int maxWidth, int colour) {
        int textW = font.m_92895_(text);
        // Only shrinks, never enlarges. The zero check keeps an empty string from dividing by
        // zero. Width 120 into 90 gives s = 0.75.
        float s = (textW > maxWidth && textW != 0) ? maxWidth / (float) textW : 1.0f;
        // 9 is the line height, so top = cyCenter - 4.5 * s.
        float top = cyCenter - (9 * s) / 2.0f;
        // This push must pair with the pop below, or the translate and scale leak into every later
        // draw.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx, top, 0);
        g.m_280168_().m_85841_(s, s, 1.0f);
        // Drawn at the translated origin, so scaling happens around cx rather than around the
        // screen origin.
        g.m_280137_(font, text, 0, 0, colour);
        g.m_280168_().m_85849_();
    }

    /**
     * Draw {@code text}, word-wrapped to {@code maxWidth} (at least 20) and
     * horizontally centred on {@code cx}, starting at {@code y}. Returns the pixel
     * height it occupied.
     */
    public static int wrappedCentered(GuiGraphics g, Font font, Component text,
                                      int cx, int y, int maxWidth, int colour) {
        // The width floor of 20 still allows wrapping when maxWidth is tiny or negative.
        List<FormattedCharSequence> lines = font.m_92923_(text, Math.max(20, maxWidth));
        // Font height plus a one-pixel gap. The return value is the line count times this.
        int lineH = font.f_92710_ + 1;
        int dy = y;
        for (FormattedCharSequence line : lines) {
            g.m_280649_(font, line, cx - font.m_92724_(line) / 2, dy, colour, true);
            dy += lineH;
        }
        return dy - y;
    }

    /**
     * The shiny action button: a pulsating gold halo that MEETS the dark outline
     * (no blurry offset), a two-tone gold body with a light top edge, a white
     * streak sweeping across periodically, and a dark label.
     */
    public static void shinyButton(GuiGraphics g, Font font, int x, int y, int w, int h,
                                   String label, boolean hovered) {
        long now = System.currentTimeMillis();
        // Pulse the glow once about every 1.4 seconds.
        float pulse = 0.5f + 0.5f * (float) Math.sin(now / 1000.0 * Math.PI * 1.4);
        // Alpha ranges 35..115. pulse 0.5 gives 75.
        int alpha = Math.round(35 + 80 * pulse) & 0xff;
        int halo = (alpha << 24) | 0xffff55;

        // Two halo rings FLUSH with the body: the outer is soft, the inner is the
        // strong gold seam that touches the dark outline directly.
        g.m_280509_(x - 2, y - 2, x + w + 2, y + h + 2, (alpha / 3) << 24 | 0xffff55);
        g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, halo);

        // Dark outline, then the body: a light gold fading into a deeper gold.
        final int outline = 0xFF4A3300;
        g.m_280509_(x, y, x + w, y + h, outline);
        int top = hovered ? 0xFFFFFFA0 : 0xFFFFF27A;
        int bot = hovered ? 0xFFFFD84A : 0xFFE6B43C;
        g.m_280024_(x + 1, y + 1, x + w - 1, y + h - 1, top, bot);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + 2, 0xFFFFFFD0);             // light sheen
        g.m_280509_(x + 1, y + h - 2, x + w - 1, y + h - 1, 0xFFB8862A);      // warm seam

        // A shine streak sweeping every three seconds: a bright core with a
        // fading tail, clipped to the body.
        long cycle = now % 3000;
        if (cycle < 1300) {
            float t = cycle / 1300.0f;
            int band = 10;
            // The left edge moves from x - h - band at t = 0 to x + w + band at t = 1. The whole
            // slanted band therefore starts left of the body and ends right of it.
            int sx = x - h - band + Math.round(t * (w + h + band * 2));
            g.m_280588_(x + 1, y + 1, x + w - 1, y + h - 1);
            for (int i = 0; i < h; i++) {
                // Upper rows are shifted further right, which slants the streak. The clip above
                // trims whatever falls outside the body.
                int lx = sx + (h - i);
                g.m_280509_(lx, y + i, lx + band, y + i + 1, 0x70FFFFFF);
                g.m_280509_(lx + band, y + i, lx + band + 3, y + i + 1, 0x30FFFFFF);
            }
            g.m_280618_();
        }

        int tw = font.m_92895_(label);
        // 8 is taken as the glyph height for vertical centring. The label has no shadow.
        g.m_280056_(font, label, x + (w - tw) / 2, y + (h - 8) / 2 + 1, 0xFF3A1460, false);
    }
}
