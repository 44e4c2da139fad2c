package fr.evbeno.rebox.skin;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.ParseResults;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.network.ReboxNetwork;
import fr.evbeno.rebox.network.TitlesS2C;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;

/**
 * Possession, port et retrait d'un titre. Tout passe ici, pour que la boutique et
 * les commandes mutent la meme chose de la meme facon, et que LuckPerms ne soit
 * connu que d'un seul endroit.
 *
 * <p>Le suffixe est pose par des commandes LuckPerms : on efface le precedent,
 * puis on pose le nouveau. Un titre remplace l'autre, ca ne s'empile jamais.
 */
public final class TitleService {

    private TitleService() {
    }

    /** Priorite du suffixe pose sur le joueur. */
    private static final int PRIORITY = 100;

    /** Longueur maximale d'un suffixe personnalise. */
    private static final int CUSTOM_MAX = 180;

    /**
     * Envoie au joueur le tableau des titres : tout le catalogue de titres.json,
     * avec ce qu'il possede, precede de ses titres personnalises. Un titre
     * possede mais absent du catalogue est liste a part et signale dans le log.
     */
    public static void sendWardrobe(ServerPlayer player) {
        TitlesConfig cfg = TitlesConfig.get();
        List<String> owned = TitleStore.owned(player.m_20148_());
        List<TitlesS2C.Entry> out = new ArrayList<>();
        // Catalogue ids are collected here so an owned catalogue title is not listed a second time
        // in the loop over owned ids.
        Set<String> catalogueIds = new HashSet<>();
        for (TitlesConfig.Title t : cfg.titles) {
            // Entries without an id are left out of the wardrobe and cannot be matched by owned
            // ids.
            if (t == null || t.id == null || t.id.isEmpty()) {
                continue;
            }
            catalogueIds.add(t.id);
            out.add(new TitlesS2C.Entry(
                    t.id,
                    t.family == null ? "" : t.family,
                    t.label == null || t.label.isEmpty() ? t.id : t.label,
                    t.suffix == null ? "" : t.suffix,
                    owned.contains(t.id)));
        }
        // Titres personnalises : places en tete de liste.
        List<TitlesS2C.Entry> perso = new ArrayList<>();
        for (String id : owned) {
            if (id == null || id.isEmpty() || catalogueIds.contains(id)) {
                continue;
            }
            String custom = TitleStore.customSuffix(player.m_20148_(), id);
            if (custom != null) {
                perso.add(new TitlesS2C.Entry(id, "personnalises", "Titre personnalise", custom, true));
            } else {
                // Possede mais absent de titres.json : garde visible et signale dans la console.
                out.add(new TitlesS2C.Entry(id, "hors catalogue", id, " &7[" + id + "]&r", true));
                Rebox.LOGGER.warn("[Rebox] Titre possede mais absent de titres.json : {} (joueur {}). "
                        + "Verifie que le fichier est bien deploye.", id, player.m_36316_().getName());
            }
        }
        // Custom titles go first and keep the order they have in owned.
        out.addAll(0, perso);
        ReboxNetwork.toClient(player, new TitlesS2C(out, TitleStore.worn(player.m_20148_()), cfg.price));
    }

    /** Vrai si la boutique a quelque chose a vendre. */
    public static boolean available() {
        return !TitlesConfig.get().titles.isEmpty();
    }

    /** Attribue un titre du catalogue a un joueur designe par son pseudo. */
    public static void grant(MinecraftServer server, String name, String titleId, Consumer<String> feedback) {
        TitlesConfig.Title title = TitlesConfig.get().byId(titleId);
        if (title == null) {
            feedback.accept("&cTitre inconnu : &e" + titleId);
            return;
        }
        // grantOwnership is true, so the catalogue title is recorded as owned before it is worn.
        resolve(server, name, "titre " + titleId, feedback, (uuid, found, online) -> apply(server, uuid, found, title, true, online, feedback));
    }

    /**
     * Etape commune a tout don : resout le pseudo en joueur CONNECTE, sinon via
     * le cache de profils (hors du thread serveur). Sans profil trouve, rien
     * n'est attribue.
     */
    private static void resolve(MinecraftServer server, String name, String what,
            Consumer<String> feedback, Found then) {
        // An online player is handled synchronously on the caller's thread. Only the cache lookup
        // runs off-thread.
        ServerPlayer online = server.m_6846_().m_11255_(name);
        if (online != null) {
            then.accept(online.m_20148_(), online.m_36316_().getName(), true);
            return;
        }
        GameProfileCache cache = server.m_129927_();
        if (cache == null) {
            feedback.accept("&cImpossible de resoudre &e" + name + "&c : cache de profils indisponible.");
            return;
        }
        CompletableFuture.supplyAsync(() -> cache.m_10996_(name))
                .whenComplete((profile, error) -> server.execute(() -> {
                    if (error != null) {
                        Rebox.LOGGER.error("[Rebox] Titres : resolution de {} impossible : {}", name, error.toString());
                        feedback.accept("&cImpossible de resoudre &e" + name + "&c.");
                        return;
                    }
                    // Guards against a null result standing in for "not found".
                    Optional<GameProfile> found = profile == null ? Optional.empty() : profile;
                    if (found.isEmpty()) {
                        // Pas d'uuid connu : on n'en invente pas.
                        Rebox.LOGGER.error("[Rebox] Titres : pseudo {} introuvable, {} NON attribue.", name, what);
                        feedback.accept("&cPseudo inconnu : &e" + name + "&c. Titre non attribue.");
                        return;
                    }
                    // Uses the name stored in the profile, not the name as typed.
                    then.accept(found.get().getId(), found.get().getName(), false);
                }));
    }

    /**
     * Attribue un suffixe PERSONNALISE a un joueur et le lui fait porter. S'il
     * est hors ligne, le titre sera pose a sa prochaine connexion.
     */
    public static void grantCustom(MinecraftServer server, String name, String rawSuffix, Consumer<String> feedback) {
        // Null becomes empty and is rejected just below.
        String suffix = rawSuffix == null ? "" : rawSuffix.strip();
        if (suffix.isEmpty()) {
            feedback.accept("&cSuffixe vide : rien a attribuer.");
            return;
        }
        // Le suffixe est passe entre guillemets a la commande LuckPerms.
        if (suffix.indexOf('"') >= 0) {
            feedback.accept("&cUn suffixe ne peut pas contenir de guillemet : LuckPerms le couperait.");
            return;
        }
        if (suffix.length() > CUSTOM_MAX) {
            feedback.accept("&cSuffixe trop long (&e" + suffix.length() + " caracteres&c, &e" + CUSTOM_MAX
                    + " &cau plus) : LuckPerms le refuserait.");
            return;
        }
        // Un espace de tete pour separer le suffixe du pseudo.
        String stored = " " + suffix;
        resolve(server, name, "titre personnalise", feedback, (uuid, found, online) -> {
            String id = TitleStore.addCustom(uuid, found, stored);
            if (!online) {
                // Hors ligne : le titre sera pose a la prochaine connexion.
                TitleStore.setWorn(uuid, id);
                Rebox.LOGGER.info("[Rebox] Titres : {} recoit le titre personnalise {} hors ligne, pose a sa prochaine connexion.", found, id);
                feedback.accept("&aTitre personnalise &e" + id + "&a attribue a &e" + found
                        + "&7, il sera porte a sa prochaine connexion.");
                return;
            }

            if (wear(server, uuid, found, id)) {
                Rebox.LOGGER.info("[Rebox] Titres : {} recoit le titre personnalise {} et le porte.", found, id);
                feedback.accept("&aTitre personnalise &e" + id + "&a attribue a &e" + found + "&a et porte.");
            } else {
                // L'entree existe mais LuckPerms refuse de porter : on ne prend pas
                // ce refus pour un succes.
                feedback.accept("&7Titre personnalise &e" + id + "&7 attribue a &e" + found
                        + "&7, mais LuckPerms ne l'a pas pose. Voir le log.");
            }
            // Rafraichit le tableau du joueur s'il est connecte.
            ServerPlayer player = server.m_6846_().m_11259_(uuid);
            if (player != null) {
                sendWardrobe(player);
            }
        });
    }

    /**
     * Donne (si demande) puis fait porter un titre du catalogue. Hors ligne, le
     * titre est seulement note comme porte et sera pose a la prochaine connexion.
     */
    private static void apply(MinecraftServer server, UUID uuid, String name, TitlesConfig.Title title, boolean grantOwnership, boolean online, Consumer<String> feedback) {
        // Without a grant, the title counts as new. With a grant, own() decides between the
        // "given" and "already owned" messages.
        boolean isNew = !grantOwnership || TitleStore.own(uuid, name, title.id);
        // Offline: ownership and the worn id are stored, but no command runs until reapply() at
        // login.
        if (!online) {
            TitleStore.setWorn(uuid, title.id);
            Rebox.LOGGER.info("[Rebox] Titres : {} recoit {} hors ligne, suffixe pose a sa prochaine connexion.", name, title.id);
            feedback.accept((isNew ? "&aTitre &e" : "&7Titre &e") + title.label
                    + (isNew ? "&a attribue a &e" : "&7 deja possede par &e")
                    + name + "&7, il sera porte a sa prochaine connexion.");
            return;
        }
        if (!wear(server, uuid, name, title.id)) {
            Rebox.LOGGER.error("[Rebox] Titres : {} non pose sur {}, LuckPerms a refuse.", title.id, name);
            feedback.accept("&cLe titre &e" + title.label + "&c n'a pas pu etre pose. Voir le log.");
            return;
        }
        if (isNew) {
            Rebox.LOGGER.info("[Rebox] Titres : {} recoit {} et le porte.", name, title.id);
            feedback.accept("&aTitre &e" + title.label + "&a attribue a &e" + name + "&a.");
            return;
        }
        Rebox.LOGGER.info("[Rebox] Titres : {} possedait deja {}, repose sans rien ajouter.", name, title.id);
        feedback.accept("&7Titre &e" + title.label + "&7 deja possede par &e" + name + "&7, repose.");
    }

    /**
     * Fait porter un titre possede : efface le suffixe LuckPerms actuel puis pose
     * celui du titre, et le note comme porte.
     *
     * @return {@code true} si les deux commandes ont abouti, {@code false} si le
     *         titre est inconnu, non possede, invalide ou refuse par LuckPerms.
     */
    public static boolean wear(MinecraftServer server, UUID uuid, String name, String titleId) {
        // Un titre du catalogue, ou sinon un titre personnalise du joueur.
        TitlesConfig.Title title = TitlesConfig.get().byId(titleId);
        String id;
        String suffix;
        // A catalogue id takes precedence over a custom title carrying the same id.
        if (title != null) {
            id = title.id;
            suffix = title.suffix;
            if (suffix == null) {
                return false; // titre du catalogue sans suffixe
            }
        } else {
            id = titleId;
            suffix = TitleStore.customSuffix(uuid, titleId);
            if (suffix == null) {
                return false; // ni catalogue, ni personnalise
            }
        }
        if (!TitleStore.owns(uuid, id)) {
            return false; // titre non possede
        }
        if (suffix.indexOf('"') >= 0) {
            // Un guillemet casserait la commande LuckPerms.
            Rebox.LOGGER.error("[Rebox] Titres : le suffixe de {} contient un guillemet, titre non pose.", titleId);
            return false;
        }

        // The player name goes into the command unquoted. Because of &&, the setsuffix command
        // never runs if the clear fails. If the clear succeeds and the set fails, the old suffix
        // is gone and the stored worn id is left unchanged.
        boolean ok = run(server, "lp user " + name + " meta clear suffix")
                && run(server, "lp user " + name + " meta setsuffix " + PRIORITY + " \"" + suffix + "\"");
        if (ok) {
            TitleStore.setWorn(uuid, id);
        }
        return ok;
    }

    /**
     * Retire un titre au joueur. Si c'etait le titre porte, le suffixe est
     * retire aussi.
     *
     * @return {@code true} si le joueur possedait ce titre.
     */
    public static boolean revoke(MinecraftServer server, UUID uuid, String name, String titleId) {
        TitleStore.Revoked result = TitleStore.revoke(uuid, titleId);
        // The suffix is cleared only when the revoked title was the one being worn.
        if (result == TitleStore.Revoked.REMOVED_WORN) {
            unwear(server, uuid, name);
        }
        return result != TitleStore.Revoked.NOT_OWNED;
    }

    /** Enleve le decore du joueur. Le titre reste possede, il est juste range. */
    public static boolean unwear(MinecraftServer server, UUID uuid, String name) {
        boolean ok = run(server, "lp user " + name + " meta clear suffix");
        if (ok) {
            // An empty string means "nothing worn". reapply() treats it that way.
            TitleStore.setWorn(uuid, "");
        }
        return ok;
    }

    /**
     * Repose le titre porte, a la connexion, depuis notre propre registre.
     */
    public static void reapply(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        if (server == null) {
            return;
        }
        String worn = TitleStore.worn(player.m_20148_());
        if (worn.isEmpty()) {
            return;
        }
        // wear() checks ownership again, so a title revoked while offline is not posed. The result
        // is ignored at login.
        wear(server, player.m_20148_(), player.m_36316_().getName(), worn);
    }

    /** Execute une commande en console (niveau 4) ; faux si elle ne se parse pas ou echoue. */
    private static boolean run(MinecraftServer server, String command) {
        try {
            CommandSourceStack console = server.m_129893_().m_81325_(4).m_81324_();
            ParseResults<CommandSourceStack> parsed = server.m_129892_().m_82094_().parse(command, console);
            // Parse errors or unread trailing input count as a refusal before anything runs. A
            // command missing from the dispatcher is never executed.
            if (!parsed.getExceptions().isEmpty() || parsed.getReader().canRead()) {
                Rebox.LOGGER.error("[Rebox] Titres : LuckPerms a refuse la commande. Le mod est-il present ?");
                return false;
            }
            // A command that fails while executing returns 0.
            return server.m_129892_().m_230957_(console, command) > 0;
        } catch (Exception e) {
            Rebox.LOGGER.error("[Rebox] Titres : commande LuckPerms echouee : {}", e.toString());
            return false;
        }
    }

    @FunctionalInterface
    private interface Found {
        /**
         * online tells the caller whether the player was found connected. false means the UUID and
         * name came from the profile cache.
         */
        void accept(UUID uuid, String name, boolean online);
    }
}
