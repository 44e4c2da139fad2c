package fr.evbeno.rebox.skin;

import java.util.UUID;

import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.luckperms.api.util.Tristate;

/**
 * Seul point de contact avec l'API LuckPerms, pour que la classe ne se charge qu'a l'appel.
 * Sans LuckPerms : NoClassDefFoundError (API absente) ou IllegalStateException (pas charge).
 */
public final class LuckPermsNodes {

    private LuckPermsNodes() {
    }

    /** Vrai ou faux selon LuckPerms ; null quand le joueur n'y est pas charge ou que le noeud est indefini. */
    public static Boolean check(UUID uuid, String node) {
        User user = LuckPermsProvider.get().getUserManager().getUser(uuid);
        if (user == null) return null;
        Tristate answer = user.getCachedData().getPermissionData().checkPermission(node);
        return answer == Tristate.UNDEFINED ? null : answer.asBoolean();
    }
}
