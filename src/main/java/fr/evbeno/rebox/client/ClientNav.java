package fr.evbeno.rebox.client;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * Pile de navigation des menus : un bouton « retour » ramène à l'écran précédent.
 *
 * Chaque page s'ouvre via {@link #open(Screen)} ; seuls les écrans marqués
 * {@link Step} sont mémorisés. Le bouton « retour » appelle {@link #back()} ; si
 * la pile est vide, {@link #backOrClose()} ferme le menu.
 */
public final class ClientNav {

    private ClientNav() {}

    /** Écran d'une page du menu (mémorisé dans la pile à l'ouverture d'une sous-page). */
    public interface Step {}

    private static final int MAX_DEPTH = 12;
    private static final Deque<Screen> stack = new ArrayDeque<>();

    /** Ouvre une sous-page en mémorisant l'écran courant. */
    public static void open(Screen next) {
        Minecraft mc = Minecraft.m_91087_();
        Screen cur = mc.f_91080_;
        // Only Step screens are remembered, and reopening the current screen does not push a
        // duplicate of it.
        if (cur instanceof Step && cur != next) {
            // Beyond MAX_DEPTH (12), the oldest entry at the tail is dropped, so back() reaches at
            // most 12 pages.
            stack.push(cur);
            while (stack.size() > MAX_DEPTH) stack.removeLast();
        }
        mc.m_91152_(next);
    }

    /** Ouvre un menu racine et vide l'historique. */
    public static void openRoot(Screen root) {
        // Clearing first means a root menu can never step back into pages of an earlier menu.
        stack.clear();
        Minecraft.m_91087_().m_91152_(root);
    }

    /** Vrai si un écran précédent existe dans la pile. */
    public static boolean canGoBack() {
        return !stack.isEmpty();
    }

    /** Un cran en arrière ; faux si la pile est vide (rien à faire). */
    public static boolean back() {
        // poll takes the most recently pushed screen; null means the stack is empty.
        Screen prev = stack.poll();
        if (prev == null) return false;
        Minecraft.m_91087_().m_91152_(prev);
        return true;
    }

    /** Un cran en arrière si possible, sinon ferme l'écran. */
    public static void backOrClose() {
        if (back()) return;
        stack.clear();
        // A null screen closes the menu.
        Minecraft.m_91087_().m_91152_(null);
    }

    public static void clear() { stack.clear(); }
}
