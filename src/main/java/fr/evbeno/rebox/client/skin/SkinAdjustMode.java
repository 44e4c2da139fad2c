/*
 * Runs a session-only editor for the offsets of worn cosmetics. toggle() turns it on only when the
 * local player wears at least one known cosmetic. onKey() then turns key presses into SkinOffsets
 * calls, and render() draws a status panel. All state is static and shared by these entry points.
 * skinIndex and anchorIndex index lists that worn() and anchors() rebuild on each call, so both
 * wrap to 0 when they run past the end. onKey() and render() switch the mode off if nothing is
 * worn any more.
 */
package fr.evbeno.rebox.client.skin;

import fr.evbeno.rebox.client.RcGui;
import fr.evbeno.rebox.skin.SkinEntry;
import fr.evbeno.rebox.skin.SkinRegistry;
import fr.evbeno.rebox.skin.SkinSlot;
import fr.evbeno.rebox.util.DaText;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

import org.lwjgl.glfw.GLFW;

/**
 * Editeur de calage en jeu, propre a la session. On equipe un cosmetique, on entre, et
 * les fleches deplacent le modele en 3D, ancre par ancre ou sur tous les membres a la fois.
 */
public final class SkinAdjustMode {

    /**
     * Static-only holder; never instantiated.
     */
    private SkinAdjustMode() {
    }

    /**
     * Default step, 1/32 = 0.03125 per press, used when neither Shift nor Ctrl is held.
     */
    private static final double STEP = 1.0 / 32.0;
    /**
     * Shift step, 1/128 = 0.0078125; Shift wins when both modifiers are held.
     */
    private static final double STEP_FINE = 1.0 / 128.0;
    /**
     * Ctrl step, 1/8 = 0.125.
     */
    private static final double STEP_COARSE = 1.0 / 8.0;
    /** Facteur multiplicatif d'echelle par appui, pour rester proportionnel quelle que soit l'echelle. */
    private static final double SCALE_STEP = 1.02;

    /**
     * Cleared by toggle(), leave(), Backspace, or automatically once nothing is worn.
     */
    private static volatile boolean active;
    /**
     * Index into worn(); current() resets it to 0 when it is out of range after an unequip or
     * Home.
     */
    private static int skinIndex;
    private static int anchorIndex;
    /**
     * When true, nudges and End resets apply to every anchor of the entry instead of the selected
     * one.
     */
    private static boolean allAnchors = true;

    private static String status = "";
    /**
     * Expiry in epoch milliseconds set by note(); render() shows status only before it.
     */
    private static long statusUntil;

    public static boolean active() {
        return active;
    }

    /**
     * Turning on always restarts at the first worn cosmetic in all-anchors mode.
     */
    public static void toggle() {
        if (active) {
            active = false;
            return;
        }
        // Refuses to start with nothing worn and reports it through say() instead.
        if (worn().isEmpty()) {
            say("Equipe un cosmetique avant d'ajuster.");
            return;
        }
        active = true;
        skinIndex = 0;
        anchorIndex = 0;
        allAnchors = true;
        note("Mode ajustement");
    }

    /**
     * Unconditional off switch with no message, unlike toggle().
     */
    public static void leave() {
        active = false;
    }

    // ----- Cosmetiques portes ------------------------------------------------

    /** Les entrees encore connues du registre, dans l'ordre des emplacements. */
    private static List<Worn> worn() {
        // With no local player the list is empty, so callers see nothing to edit.
        List<Worn> out = new ArrayList<>();
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return out;
        }
        // Follows SkinSlot order and skips slots with no id or an id SkinRegistry does not know.
        for (SkinSlot slot : SkinSlot.values()) {
            String id = ClientSkinTracker.equipped(mc.f_91074_.m_20148_(), slot);
            if (id == null) {
                continue;
            }
            SkinEntry entry = SkinRegistry.byId(id);
            if (entry != null) {
                out.add(new Worn(slot, entry));
            }
        }
        return out;
    }

    private record Worn(SkinSlot slot, SkinEntry entry) {
    }

    /**
     * With 2 cosmetics and skinIndex 2 after Home, it wraps to 0 and returns the first; this is
     * how Home cycles.
     */
    private static @Nullable Worn current() {
        List<Worn> list = worn();
        if (list.isEmpty()) {
            return null;
        }
        if (skinIndex >= list.size()) {
            skinIndex = 0;
        }
        return list.get(skinIndex);
    }

    /**
     * Falls back to head for an entry with no anchors and wraps a stale anchorIndex to 0.
     */
    private static String currentAnchor(Worn w) {
        List<String> anchors = w.entry().anchors();
        if (anchors.isEmpty()) {
            return "head"; // Cas ou le manifeste n'en expose aucune.
        }
        if (anchorIndex >= anchors.size()) {
            anchorIndex = 0;
        }
        return anchors.get(anchorIndex);
    }

    // ----- Clavier -----------------------------------------------------------

    /** @return vrai si la touche est consommee par le mode. */
    public static boolean onKey(int key, int modifiers) {
        if (!active) {
            return false;
        }
        // Leaves the mode and lets the key pass if everything was unequipped.
        Worn w = current();
        if (w == null) {
            active = false;
            return false;
        }
        String anchor = currentAnchor(w);

        boolean shift = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
        boolean ctrl = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
        // Example: plain Right adds 0.03125 on X, Shift+Right 0.0078125, Ctrl+Right 0.125.
        double d = shift ? STEP_FINE : ctrl ? STEP_COARSE : STEP;

        switch (key) {
            case GLFW.GLFW_KEY_LEFT -> nudge(w, anchor, -d, 0, 0);
            case GLFW.GLFW_KEY_RIGHT -> nudge(w, anchor, d, 0, 0);
            case GLFW.GLFW_KEY_UP -> nudge(w, anchor, 0, d, 0);
            case GLFW.GLFW_KEY_DOWN -> nudge(w, anchor, 0, -d, 0);
            case GLFW.GLFW_KEY_PAGE_UP -> nudge(w, anchor, 0, 0, d);
            case GLFW.GLFW_KEY_PAGE_DOWN -> nudge(w, anchor, 0, 0, -d);
            // Passes 1.02 on + and 1/1.02 ≈ 0.9804 on -, so one press of each gives factors whose
            // product is 1.
            case GLFW.GLFW_KEY_EQUAL, GLFW.GLFW_KEY_KP_ADD -> SkinOffsets.scaleBy(w.entry(), SCALE_STEP);
            case GLFW.GLFW_KEY_MINUS, GLFW.GLFW_KEY_KP_SUBTRACT ->
                    SkinOffsets.scaleBy(w.entry(), 1.0 / SCALE_STEP);
            // R cycles all, anchor 0, anchor 1 and on to the last, then back to all; with anchors
            // a and b it goes all, a, b, all.
            case GLFW.GLFW_KEY_R -> {
                if (allAnchors) {
                    allAnchors = false;
                    anchorIndex = 0;
                } else {
                    anchorIndex++;
                    if (anchorIndex >= w.entry().anchors().size()) {
                        anchorIndex = 0;
                        allAnchors = true;
                    }
                }
                note(allAnchors ? "Tous les membres" : "Ancre : " + currentAnchor(w));
            }
            // Advances to the next worn cosmetic; allAnchors is kept as it was.
            case GLFW.GLFW_KEY_HOME -> {
                skinIndex++;
                anchorIndex = 0;
                Worn next = current();
                note("Cosmetique : " + (next == null ? "?" : next.entry().id()));
            }
            // Entree enregistre les valeurs.
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> saveAndReport();
            // Resets only what targets() selects, so its reach follows the R mode.
            case GLFW.GLFW_KEY_END -> {
                for (String a : targets(w, anchor)) {
                    SkinOffsets.reset(w.entry(), a);
                }
                note(allAnchors ? "Membres remis au manifeste" : "Ancre remise au manifeste");
            }
            // Suppr remet tout le cosmetique au manifeste.
            case GLFW.GLFW_KEY_DELETE -> {
                SkinOffsets.resetAll(w.entry());
                note("Cosmetique remis au manifeste");
            }
            // Only the editor closes; unsaved offsets are kept.
            case GLFW.GLFW_KEY_BACKSPACE -> {
                active = false;
                say("Mode ajustement quitte. Les valeurs non enregistrees restent en memoire jusqu'a la fermeture du jeu.");
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Les ancres que touche l'edition courante. */
    private static List<String> targets(Worn w, String anchor) {
        // In all-anchors mode an entry with no anchors is edited nowhere, even though
        // currentAnchor() reports head.
        return allAnchors ? w.entry().anchors() : List.of(anchor);
    }

    /**
     * Applies the same delta to each target, so in all-anchors mode every limb moves together.
     */
    private static void nudge(Worn w, String anchor, double dx, double dy, double dz) {
        for (String a : targets(w, anchor)) {
            SkinOffsets.nudge(w.entry(), a, dx, dy, dz);
        }
    }

    /**
     * A null path from save() counts as a write failure and is reported with no sound.
     */
    private static void saveAndReport() {
        Path path = SkinOffsets.save();
        if (path == null) {
            say("&cEcriture impossible, voir le journal.");
            return;
        }
        note("Enregistre");
        say("Calages enregistres : &f" + SkinOffsets.count() + " cosmetique(s) &7-> &f" + path);
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            mc.f_91074_.m_5496_(SoundEvents.f_12216_.m_203334_(), 0.6F, 1.6F);
        }
    }

    /**
     * Shows text for 2.5 seconds; a newer note replaces the older one at once.
     */
    private static void note(String text) {
        status = text;
        statusUntil = System.currentTimeMillis() + 2500L;
    }

    /**
     * Drops the message when there is no local player; the &-coded text goes through DaText.info.
     */
    private static void say(String legacy) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            mc.f_91074_.m_5661_(DaText.info(legacy), false);
        }
    }

    // ----- Affichage ---------------------------------------------------------

    public static void render(GuiGraphics g) {
        if (!active) {
            return;
        }
        // Switches itself off when nothing is worn, as onKey() does.
        Worn w = current();
        if (w == null) {
            active = false;
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        String anchor = currentAnchor(w);
        // In all-anchors mode this shows the anchor at anchorIndex, which toggle, R and Home leave
        // at 0.
        double[] off = SkinOffsets.offset(w.entry(), anchor);

        List<String> lines = new ArrayList<>();
        lines.add("\u00a76AJUSTEMENT  \u00a7f" + w.entry().id() + " \u00a77(" + w.slot().key + ")");
        lines.add(allAnchors
                ? "\u00a7aTOUS LES MEMBRES \u00a78(" + w.entry().anchors().size() + ")"
                : "\u00a77Ancre \u00a7f" + anchor + " \u00a78"
                        + (anchorIndex + 1) + "/" + w.entry().anchors().size()
                        + (SkinOffsets.isManual(w.entry(), anchor) ? "  \u00a7aajustee" : "  \u00a78manifeste"));
        lines.add(String.format("\u00a77X \u00a7f%.4f   \u00a77Y \u00a7f%.4f   \u00a77Z \u00a7f%.4f",
                off[0], off[1], off[2]));
        lines.add(String.format("\u00a77Echelle \u00a7f%.4f", SkinOffsets.scale(w.entry())));
        lines.add("");
        lines.add("\u00a78Fleches X/Y  \u00a77|  \u00a78Pg Haut/Bas Z  \u00a77|  \u00a78+/- echelle");
        lines.add("\u00a78Maj pas fin  \u00a77|  \u00a78Ctrl pas large");
        lines.add("\u00a78R tous les membres / une ancre  \u00a77|  \u00a78Origine cosmetique suivant");
        lines.add("\u00a78Fin remet l ancre  \u00a77|  \u00a78Suppr remet tout le cosmetique");
        lines.add("\u00a78Entree enregistrer  \u00a77|  \u00a78Retour quitter");
        if (System.currentTimeMillis() < statusUntil) {
            lines.add("\u00a7a" + status);
        }

        // Width follows the widest line in the game font, so a long id widens the box.
        int textWidth = 0;
        for (String l : lines) {
            textWidth = Math.max(textWidth, mc.f_91062_.m_92895_(l));
        }
        int x = 8, y = 8, pad = 5;
        // 10 pixels per line plus 5 padding on each side: the 10 lines without a status give 110,
        // and 120 with it.
        int h = lines.size() * 10 + pad * 2;
        g.m_280509_(x, y, x + textWidth + pad * 2, y + h, 0xC8100818);
        RcGui.hollow(g, x, y, textWidth + pad * 2, h, RcGui.argb(0xC8, 0xF6841F));
        for (int i = 0; i < lines.size(); i++) {
            g.m_280614_(mc.f_91062_, Component.m_237113_(lines.get(i)), x + pad, y + pad + i * 10, -1, false);
        }
    }
}
