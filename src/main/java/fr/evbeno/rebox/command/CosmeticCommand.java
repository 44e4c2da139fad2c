/*
 * Builds the Brigadier command trees for cosmetics: a player-facing /skin and a staff-only rebox
 * branch with skin and title subcommands. Each executes lambda pulls its arguments from the
 * context and hands them to a private handler. The handler calls SkinService, TitleService or
 * TitleStore and reports the outcome as DaText messages on the command source. The class keeps no
 * state of its own, so all persistence sits behind those services. Handlers mostly return 1. Two
 * cases return 0: an unknown skin and a title that was not owned. Listing titles returns the
 * number of titles owned.
 */
package fr.evbeno.rebox.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import fr.evbeno.rebox.network.OpenSkinS2C;
import fr.evbeno.rebox.network.ReboxNetwork;
import fr.evbeno.rebox.skin.SkinCrateConfig;
import fr.evbeno.rebox.skin.SkinRarity;
import fr.evbeno.rebox.skin.SkinService;
import fr.evbeno.rebox.skin.TitleService;
import fr.evbeno.rebox.skin.TitleStore;
import fr.evbeno.rebox.skin.TitlesConfig;
import fr.evbeno.rebox.util.DaText;

import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;

/**
 * Commandes cosmétiques ReBox : /skin (joueur) et les outils staff
 * /rebox skin et /rebox title.
 */
public final class CosmeticCommand {

    /**
     * Static-only holder; the private constructor prevents instances.
     */
    private CosmeticCommand() {
    }

    /**
     * Expects to be handed the dispatcher at command registration time. PassCommand also registers
     * a "rebox" literal, and Brigadier merges same-named children into one node, so both files'
     * subcommands coexist under it.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // /skin : synchronise l'inventaire et ouvre l'écran d'info sur les sources d'obtention
        dispatcher.register(Commands.m_82127_("skin").executes(ctx -> {
            ServerPlayer p = ctx.getSource().m_81375_();
            // The inventory is pushed before the screen packet so the client already holds current
            // ownership data when the info screen opens.
            SkinService.sendInventory(p);
            ReboxNetwork.toClient(p, new OpenSkinS2C(SkinService.obtentionLines()));
            // Always reports success; the player only sees the screen and gets no chat output.
            return 1;
        }));

        // /rebox skin give|reset|random et /rebox title (staff)
        dispatcher.register(Commands.m_82127_("rebox")
                .requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("skin")
                        .then(Commands.m_82127_("give")
                                .then(Commands.m_82129_("joueur", EntityArgument.m_91466_())
                                        .then(Commands.m_82129_("skin", StringArgumentType.word())
                                                .executes(ctx -> giveSkin(ctx.getSource(),
                                                        EntityArgument.m_91474_(ctx, "joueur"),
                                                        StringArgumentType.getString(ctx, "skin"))))))
                        .then(Commands.m_82127_("reset")
                                .then(Commands.m_82129_("joueur", EntityArgument.m_91466_())
                                        .executes(ctx -> resetSkins(ctx.getSource(),
                                                EntityArgument.m_91474_(ctx, "joueur"), false))
                                        .then(Commands.m_82127_("complet")
                                                .executes(ctx -> resetSkins(ctx.getSource(),
                                                        EntityArgument.m_91474_(ctx, "joueur"), true)))))
                        .then(Commands.m_82127_("random")
                                .then(Commands.m_82129_("joueur", EntityArgument.m_91466_())
                                        .executes(ctx -> randomSkin(ctx.getSource(),
                                                EntityArgument.m_91474_(ctx, "joueur"), ""))
                                        .then(Commands.m_82129_("famille", StringArgumentType.word())
                                                .suggests((c, b) -> {
                                                    // These are only suggestions: the argument is a free
                                                    // word, so any other string still reaches randomSkin
                                                    // unchanged.
                                                    b.suggest("skin");
                                                    b.suggest("aura");
                                                    b.suggest("emote");
                                                    return b.buildFuture();
                                                })
                                                .executes(ctx -> randomSkin(ctx.getSource(),
                                                        EntityArgument.m_91474_(ctx, "joueur"),
                                                        StringArgumentType.getString(ctx, "famille")))))))
                .then(Commands.m_82127_("title")
                        .then(Commands.m_82127_("grant") // titre du catalogue
                                .then(Commands.m_82129_("joueur", StringArgumentType.word())
                                        .then(Commands.m_82129_("titre", StringArgumentType.word())
                                                .suggests((c, b) -> {
                                                    // Read from TitlesConfig each time suggestions are
                                                    // requested, so a reloaded catalogue is offered
                                                    // without re-registering the command.
                                                    for (String id : TitlesConfig.get().ids()) b.suggest(id);
                                                    return b.buildFuture();
                                                })
                                                .executes(ctx -> titleGrant(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "joueur"),
                                                        StringArgumentType.getString(ctx, "titre"))))))
                        .then(Commands.m_82127_("custom") // titre libre (suffixe)
                                .then(Commands.m_82129_("joueur", StringArgumentType.word())
                                        .then(Commands.m_82129_("suffixe", StringArgumentType.greedyString())
                                                .executes(ctx -> titleCustom(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "joueur"),
                                                        StringArgumentType.getString(ctx, "suffixe"))))))
                        .then(Commands.m_82127_("list")
                                .then(Commands.m_82129_("joueur", EntityArgument.m_91466_())
                                        .executes(ctx -> titleList(ctx.getSource(),
                                                EntityArgument.m_91474_(ctx, "joueur")))))
                        .then(Commands.m_82127_("revoke")
                                .then(Commands.m_82129_("joueur", EntityArgument.m_91466_())
                                        .then(Commands.m_82129_("titre", StringArgumentType.word())
                                                .executes(ctx -> titleRevoke(ctx.getSource(),
                                                        EntityArgument.m_91474_(ctx, "joueur"),
                                                        StringArgumentType.getString(ctx, "titre")))))))
        );
    }

    /** Reset progression skin d'un joueur (staff). "complet" efface aussi éclats et coffres. */
    private static int resetSkins(CommandSourceStack src, ServerPlayer target, boolean complet) {
        String name = target.m_36316_().getName();
        // The returned Wiped record carries the counts of what was removed, and every message
        // below reads from it. The player name is captured first for the same messages.
        SkinService.Wiped w = SkinService.reset(target, complet);
        src.m_288197_(() -> DaText.info("&e" + name + " &7remis a zero : &e" + w.skins()
                + " skins&7, &e" + w.emotes() + " emotes&7, &e" + w.auras() + " auras&7."), true);
        // Shards and boxes are only reported when they were actually wiped; otherwise staff get a
        // hint about the complet variant.
        if (complet) {
            src.m_288197_(() -> DaText.info("&7Efface aussi &e" + w.shards() + " eclats &7et &e"
                    + w.boxes() + " coffre(s)&7."), true);
        } else {
            src.m_288197_(() -> DaText.info("&7Eclats et coffres gardes. Ajoute &ecomplet &7pour les effacer aussi."), false);
        }
        src.m_288197_(() -> DaText.info("&7La &edotation de depart &7a ete reappliquee, le joueur repart comme un nouveau venu."), false);
        // Returns 1 whatever the counts, even when nothing was removed.
        return 1;
    }

    /**
     * Tirage forcé d'un cosmétique aléatoire non possédé (staff). Si le joueur
     * possède déjà tout, il touche les éclats d'une légendaire à la place.
     */
    private static int randomSkin(CommandSourceStack src, ServerPlayer target, String family) {
        String name = target.m_36316_().getName();
        // An empty family, as passed when no famille argument is given, lets SkinService pick from
        // whatever it treats as no filter. A null result means there is nothing left to draw.
        String id = SkinService.randomUnowned(target, family);
        if (id == null) {
            // tout possede : compensation en eclats
            int shards = SkinCrateConfig.get().shards(SkinRarity.LEGENDARY);
            SkinService.grantShards(target, shards);
            src.m_288197_(() -> DaText.info("&e" + name + " &7possede deja tout : &e+"
                    + shards + " eclats&7."), true);
            // Returns early so no grant is attempted with a null id.
            return 1;
        }
        // The id came from the unowned pool, so this is expected to unlock it; the Granted result
        // still supplies the rarity shown below.
        SkinService.Granted g = SkinService.grantOrCompensate(target, id);
        // Locale.ROOT keeps the lowercase form independent of the server locale, so LEGENDARY
        // always prints as legendary.
        String rarity = g.rarity().name().toLowerCase(Locale.ROOT);
        src.m_288197_(() -> DaText.info("&e" + name + " &7obtient &e" + id
                + " &7(" + rarity + ")."), true);
        return 1;
    }

    /** Donne un skin (ou tous) à un joueur, avec notification (staff). */
    private static int giveSkin(CommandSourceStack src, ServerPlayer target, String skin) {
        String name = target.m_36316_().getName();
        // "all" is matched case-insensitively before any catalogue lookup. A skin actually named
        // "all" therefore cannot be given through this command.
        if ("all".equalsIgnoreCase(skin)) {
            // Only newly unlocked skins are counted, so already owned ones do not add to the
            // reported number.
            int added = SkinService.grantAll(target);
            src.m_288197_(() -> DaText.info("&e" + name + " &7debloque &e" + added
                    + " &7nouveau(x) skin(s) (tout)."), true);
            return 1;
        }
        SkinService.Granted g = SkinService.grantOrCompensate(target, skin);
        // The unknown check comes first because an unknown id is neither a duplicate nor a new
        // unlock. It is the only branch that reports an error and returns 0.
        if (g.unknown()) {
            src.m_81352_(DaText.info("&7Inconnu des trois catalogues : &e" + skin + "&7."));
            return 0;
        }
        // For a duplicate, the Granted record carries the shard compensation that replaced the
        // skin, and that amount is shown.
        if (g.duplicate()) {
            src.m_288197_(() -> DaText.info("&e" + name + " &7possedait deja &e" + skin
                    + " &7: &e+" + g.shards() + " eclats&7."), true);
        } else {
            src.m_288197_(() -> DaText.info("&e" + name + " &7debloque &e" + skin + "&7."), true);
        }
        return 1;
    }

    /** Accorde un titre du catalogue à un joueur désigné par son nom. */
    private static int titleGrant(CommandSourceStack src, String player, String titleId) {
        // The target is a plain name word, not an entity selector, so resolving the player is left
        // to TitleService along with the server. Every result message it produces is relayed
        // through the callback as an info line.
        TitleService.grant(src.m_81377_(), player, titleId,
                message -> src.m_288197_(() -> DaText.info(message), true));
        // Always 1, because success or failure is only communicated through the callback messages.
        return 1;
    }

    private static int titleCustom(CommandSourceStack src, String player, String suffix) {
        // The suffix comes from a greedy string, so it takes the whole rest of the command line,
        // spaces included.
        TitleService.grantCustom(src.m_81377_(), player, suffix,
                message -> src.m_288197_(() -> DaText.info(message), true));
        return 1;
    }

    private static int titleList(CommandSourceStack src, ServerPlayer player) {
        // Both lookups are keyed by the player's UUID. The worn value is an empty string when no
        // title is worn.
        List<String> owned = TitleStore.owned(player.m_20148_());
        String worn = TitleStore.worn(player.m_20148_());
        src.m_288197_(() -> DaText.info("&7Titres de &e" + player.m_36316_().getName()
                + " &7: &e" + owned.size() + " &7possede(s), porte &e"
                + (worn.isEmpty() ? "aucun" : worn) + "&7."), false);
        // Prints one line per owned title, tagging the one equal to the worn id.
        for (String id : owned) {
            src.m_288197_(() -> DaText.body("   &e" + id
                    + (id.equals(worn) ? " &7(porte)" : "")), false);
        }
        // The command result is the number of owned titles, so it is 0 for a player with none.
        return owned.size();
    }

    /** Retire un titre de la garde-robe d'un joueur. */
    private static int titleRevoke(CommandSourceStack src, ServerPlayer player, String titleId) {
        // Revocation receives both the UUID and the display name; the name is passed alongside the
        // id for TitleService's own use.
        boolean removed = TitleService.revoke(src.m_81377_(), player.m_20148_(),
                player.m_36316_().getName(), titleId);
        src.m_288197_(() -> DaText.info(removed
                ? "&7Titre &e" + titleId + " &7retire de la garde-robe."
                : "&7Titre &e" + titleId + " &7n'etait pas possede."), true);
        // Returns 0 when the title was not owned, so command-result consumers can tell a no-op
        // from a removal.
        return removed ? 1 : 0;
    }
}
