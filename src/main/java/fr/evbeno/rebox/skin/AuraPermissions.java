package fr.evbeno.rebox.skin;

import fr.evbeno.rebox.Rebox;

import net.minecraft.server.level.ServerPlayer;

/**
 * Controle d'acces des auras de grade.
 *
 * Delegue a {@link LuckPermsNodes} quand LuckPerms est present. Sans
 * LuckPerms, ou sans reponse de sa part, retombe sur l'operateur.
 */
public final class AuraPermissions {

    private AuraPermissions() { }

    /**
     * Logs the fallback once per run, not on every check.
     */
    private static boolean warned = false;

    /** True si le joueur a le droit de poser cette aura. */
    public static boolean holds(ServerPlayer player, SkinAura aura) {
        String node = aura.permission();
        // An aura with no node is open to everyone.
        if (node == null) return true;
        try {
            Boolean held = LuckPermsNodes.check(player.m_20148_(), node);
            // A null answer falls through to the operator check below.
            if (held != null) return held;
        } catch (NoClassDefFoundError | IllegalStateException e) {
            // LuckPerms absent : on retombe sur l'operateur.
            if (!warned) {
                warned = true;
                Rebox.LOGGER.info("[Rebox] LuckPerms absent : auras de grade reservees aux operateurs.");
            }
        }
        return player.m_20310_(2);
    }
}
