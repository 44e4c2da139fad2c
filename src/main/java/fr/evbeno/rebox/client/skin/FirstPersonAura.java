package fr.evbeno.rebox.client.skin;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

/**
 * Tracks whether the world pass is rendering, so the local player's own model
 * can be skipped while viewed in first person.
 */
public final class FirstPersonAura {

    /**
     * Only beginWorld and endWorld change this. If endWorld is never called, it stays true.
     */
    private static boolean renderingWorld;

    private FirstPersonAura() {
    }

    /** World rendering is starting. */
    public static void beginWorld() {
        renderingWorld = true;
    }

    /** World rendering has ended. */
    public static void endWorld() {
        renderingWorld = false;
    }

    /** Whether {@code player} is the local player viewed as the first-person camera. */
    public static boolean firstPersonSelf(Player player) {
        Minecraft mc = Minecraft.m_91087_();
        // All three must hold: the local player, the camera entity, and a first-person camera
        // setting.
        return player == mc.f_91074_ && mc.m_91288_() == player
                && mc.f_91066_.m_92176_().m_90612_();
    }

    /** {@code true} while the world renders and {@code player} is the local first-person player. */
    public static boolean hideModel(Player player) {
        // Outside the world pass, for example in GUI previews, the local player's model is still
        // drawn.
        return renderingWorld && firstPersonSelf(player);
    }
}
