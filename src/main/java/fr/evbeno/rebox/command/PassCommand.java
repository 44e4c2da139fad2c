/*
 * Registers the season pass commands: /pass for players and a staff branch under rebox for premium
 * track, pass XP, votes, info, config reload and the founder pack. Each handler delegates to
 * PassService and reports the outcome to the command source through DaText. The player entry
 * checks SeasonPassConfig.enabled before doing anything. It then syncs the skin inventory before
 * sending the pass, so the client sees current ownership. The reload step reloads the config, then
 * validates it, and only then reads the new values for its message.
 */
package fr.evbeno.rebox.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import fr.evbeno.rebox.pass.PassService;
import fr.evbeno.rebox.pass.SeasonPassConfig;
import fr.evbeno.rebox.skin.PlayerSkins;
import fr.evbeno.rebox.skin.SkinService;
import fr.evbeno.rebox.util.DaText;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;

/**
 * Commandes du pass de saison.
 * <p>
 * <b>/pass</b> (joueur) ouvre le pass de saison.
 * <p>
 * <b>/rebox pass</b> et <b>/rebox founder</b> (staff) pour la gestion du pass
 * d'un joueur cible.
 */
public final class PassCommand {

    /**
     * Static-only holder; instances are not meant to exist.
     */
    private PassCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // /pass (joueur) : ouvre le pass de saison
        dispatcher.register(Commands.m_82127_("pass").executes(ctx -> {
            ServerPlayer p = ctx.getSource().m_81375_();
            // The enabled flag is checked before any sync, so a closed pass sends nothing to the
            // client and returns 0.
            if (!SeasonPassConfig.get().enabled) {
                ctx.getSource().m_81352_(DaText.info("&7Le pass de saison est fermé pour le moment."));
                return 0;
            }
            SkinService.sendInventory(p); // synchronise l'inventaire avant d'ouvrir
            // Sent after the inventory sync on purpose; the boolean argument is passed as true by
            // this entry point.
            PassService.send(p, true);
            return 1;
        }));

        // /rebox pass (staff)
        dispatcher.register(Commands.m_82127_("rebox")
                .requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("pass")
                        // piste premium
                        .then(Commands.m_82127_("premium")
                                .then(Commands.m_82129_("joueur", EntityArgument.m_91466_())
                                        .executes(ctx -> premium(ctx.getSource(),
                                                EntityArgument.m_91474_(ctx, "joueur"), true))
                                        .then(Commands.m_82129_("actif", BoolArgumentType.bool())
                                                .executes(ctx -> premium(ctx.getSource(),
                                                        EntityArgument.m_91474_(ctx, "joueur"),
                                                        BoolArgumentType.getBool(ctx, "actif"))))))
                        // ajout d'XP de pass
                        .then(Commands.m_82127_("xp")
                                .then(Commands.m_82129_("joueur", EntityArgument.m_91466_())
                                        .then(Commands.m_82129_("montant", IntegerArgumentType.integer(1))
                                                .executes(ctx -> xp(ctx.getSource(),
                                                        EntityArgument.m_91474_(ctx, "joueur"),
                                                        IntegerArgumentType.getInteger(ctx, "montant"))))))
                        .then(Commands.m_82127_("vote")
                                .then(Commands.m_82129_("joueur", EntityArgument.m_91466_())
                                        .executes(ctx -> xp(ctx.getSource(),
                                                EntityArgument.m_91474_(ctx, "joueur"),
                                                SeasonPassConfig.get().xpPerVote))))
                        .then(Commands.m_82127_("info")
                                .then(Commands.m_82129_("joueur", EntityArgument.m_91466_())
                                        .executes(ctx -> info(ctx.getSource(),
                                                EntityArgument.m_91474_(ctx, "joueur")))))
                        .then(Commands.m_82127_("reload").executes(ctx -> {
                            // validate runs right after load, before the new config is read for
                            // the feedback message, so the reported season and level count match
                            // what was checked.
                            SeasonPassConfig.load();
                            PassService.validate();
                            SeasonPassConfig cfg = SeasonPassConfig.get();
                            ctx.getSource().m_288197_(() -> DaText.info("&7Pass &e" + cfg.season
                                    + " &7relu : &e" + cfg.levelCount() + " niveaux&7."), true);
                            return 1;
                        })))
                // pack fondateur
                .then(Commands.m_82127_("founder")
                        .then(Commands.m_82129_("joueur", EntityArgument.m_91466_())
                                .executes(ctx -> founder(ctx.getSource(),
                                        EntityArgument.m_91474_(ctx, "joueur"))))));
    }

    private static int premium(CommandSourceStack src, ServerPlayer target, boolean on) {
        // Applies the change before building the message; the message only echoes the requested
        // state.
        PassService.setPremium(target, on);
        String name = target.m_36316_().getName();
        src.m_288197_(() -> DaText.info("&7Piste Premium du pass "
                + (on ? "&edonnée à " : "&eretirée à ") + "&e" + name + "&7."), true);
        return 1;
    }

    private static int xp(CommandSourceStack src, ServerPlayer target, int amount) {
        // addXp returns the new total, and the level shown is derived from that total, not from
        // the amount just added.
        int total = PassService.addXp(target, amount);
        String name = target.m_36316_().getName();
        src.m_288197_(() -> DaText.info("&e" + name + " &7gagne &e" + amount + " XP &7de pass (total &e"
                + total + "&7, niveau &e" + PassService.levelOf(total) + "&7)."), true);
        return 1;
    }

    private static int info(CommandSourceStack src, ServerPlayer target) {
        // Reads the player's stored PlayerSkins state directly. The level is recomputed from
        // passXp on each call rather than stored.
        PlayerSkins ps = PassService.state(target);
        String name = target.m_36316_().getName();
        src.m_288197_(() -> DaText.info("&7Pass &e" + ps.passSeason + " &7de &e" + name
                + " &7: niveau &e" + PassService.levelOf(ps.passXp)
                + " &7(&e" + ps.passXp + " XP&7), premium &e"
                + (ps.passPremium ? "oui" : "non")
                + "&7, récupéré &e" + ps.passFree.size() + " &7gratuit(s) et &e"
                + ps.passPaid.size() + " &7premium."), false);
        // Returns 1 even though it only reads state.
        return 1;
    }

    private static int founder(CommandSourceStack src, ServerPlayer target) {
        // The command result is the number of cosmetics actually added, so it is 0 when the pack
        // gave nothing new.
        int added = PassService.grantFounder(target);
        String name = target.m_36316_().getName();
        src.m_288197_(() -> DaText.info("&7Pack fondateur : &e" + added
                + " &7cosmétique(s) donné(s) à &e" + name + "&7."), true);
        return added;
    }
}
