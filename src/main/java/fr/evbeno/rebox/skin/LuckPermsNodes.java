package fr.evbeno.rebox.skin;

import java.util.UUID;

import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;

/**
 * Seul point de contact avec l'API LuckPerms, pour que la classe ne se charge qu'a l'appel.
 * Sans LuckPerms : NoClassDefFoundError (API absente) ou IllegalStateException (pas charge).
 */
public final class LuckPermsNodes {

    private LuckPermsNodes() {
    }

    /** Vrai ou faux selon LuckPerms ; null quand le joueur n'y est pas charge. */
    public static Boolean check(UUID uuid, String node) {
        User user = LuckPermsProvider.get().getUserManager().getUser(uuid);
        if (user == null) return null;
        return user.getCachedData().getPermissionData().checkPermission(node).asBoolean();
    }
}
