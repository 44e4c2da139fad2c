/*
 * Builds the admin /rebox command tree and the public /reboxes shortcut on a Brigadier dispatcher,
 * and holds the handler that each node calls. Each handler reads its arguments and usually
 * resolves a ReboxTier by id. It then hands the work to the loot, data, opening, give or bundle
 * helpers and reports through ok, plain or fail, which pass ampersand-coded text to DaText.
 * Handlers return 0 when input is rejected and a positive value otherwise. give and lot work on
 * tier.successor(), so the box handed out or searched can differ from the id typed. Loot tables
 * are read through LootManager, whose state reload and scan refresh.
 */
package fr.evbeno.rebox.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.ReboxConfig;
import fr.evbeno.rebox.ReboxTier;
import fr.evbeno.rebox.data.ReboxDeliveryData;
import fr.evbeno.rebox.data.ReboxPlayerData;
import fr.evbeno.rebox.data.ReboxStatsData;
import fr.evbeno.rebox.loot.LootEntry;
import fr.evbeno.rebox.loot.LootManager;
import fr.evbeno.rebox.loot.LootTierFile;
import fr.evbeno.rebox.loot.PokereboxLoot;
import fr.evbeno.rebox.loot.RandomLoot;
import fr.evbeno.rebox.loot.RewardKinds;
import fr.evbeno.rebox.network.ReboxNetwork;
import fr.evbeno.rebox.opening.ReboxOpening;
import fr.evbeno.rebox.scan.ReboxScan;
import fr.evbeno.rebox.util.DaText;
import fr.evbeno.rebox.util.ReboxAudit;
import fr.evbeno.rebox.util.ReboxGive;
import fr.evbeno.rebox.util.ShopBundle;

import java.text.Normalizer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * /rebox give | lot | bundle | scan | reload | odds | stats [joueur|serveur] | preview.
 * /reboxes [tier] : raccourci pour ouvrir la vitrine (ouvert a tous).
 * give gere hors-ligne (file de livraison a la connexion) et la compatibilite Azuriom.
 */
public final class ReboxCommand {

    /** Couleurs et noms des bandes de rarete, pour les stats. */
    private static final char[] BAND_COLORS = {'7', 'a', '9', '5', '6'};
    /**
     * Indexed by the same band number 0 to 4 as BAND_COLORS and ReboxStatsData.band; serverStats
     * loops b from 0 to 4, so both arrays need five entries in the same order.
     */
    private static final String[] BAND_NAMES =
            {"Commun", "Peu commun", "Rare", "Epique", "Legendaire"};

    private ReboxCommand() {}

    /**
     * Suggests every ReboxTier id straight from values(), archived ones included; suggestions do
     * not restrict input, so an id matching no tier still reaches the handler, where byId
     * returning null is rejected.
     */
    private static final SuggestionProvider<CommandSourceStack> TIERS = (c, b) ->
            SharedSuggestionProvider.m_82981_(
                    Arrays.stream(ReboxTier.values()).map(ReboxTier::id), b);

    /**
     * Suggests names built from the server's player collection each time completion is asked; the
     * argument itself is a plain word, so any name can be typed, which give relies on to queue
     * boxes for players it cannot find.
     */
    private static final SuggestionProvider<CommandSourceStack> ONLINE_PLAYERS = (c, b) ->
            SharedSuggestionProvider.m_82981_(
                    c.getSource().m_81377_().m_6846_().m_11314_().stream()
                            .map(p -> p.m_36316_().getName()), b);

    /**
     * Registers two roots. Every /rebox subcommand sits under the single requires predicate, while
     * /reboxes is registered without one and only reaches preview. The give amount is bounded 1 to
     * 6400 by its integer argument type, and the lot query and bundle label are greedy strings, so
     * they stay last in their branch and may contain spaces.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Under stats, the literal serveur and the player entity argument sit side by side; bare
        // stats reports on the player the source resolves to through m_81375_, the same call
        // preview uses.
        dispatcher.register(Commands.m_82127_("rebox")
                .requires(s -> s.m_6761_(2))
                .executes(c -> {
                    help(c.getSource());
                    return 1;
                })
                // ---- give ----
                .then(Commands.m_82127_("give")
                        .then(Commands.m_82129_("player", StringArgumentType.word())
                                .suggests(ONLINE_PLAYERS)
                                .then(Commands.m_82129_("tier", StringArgumentType.word())
                                        .suggests(TIERS)
                                        .executes(c -> give(c.getSource(),
                                                StringArgumentType.getString(c, "player"),
                                                StringArgumentType.getString(c, "tier"), 1))
                                        .then(Commands.m_82129_("amount",
                                                        IntegerArgumentType.integer(1, 6400))
                                                .executes(c -> give(c.getSource(),
                                                        StringArgumentType.getString(c, "player"),
                                                        StringArgumentType.getString(c, "tier"),
                                                        IntegerArgumentType.getInteger(c, "amount")))))))
                // ---- lot : livre un lot precis d'une table, sans ouverture ----
                .then(Commands.m_82127_("lot")
                        .then(Commands.m_82129_("player", StringArgumentType.word())
                                .suggests(ONLINE_PLAYERS)
                                .then(Commands.m_82129_("tier", StringArgumentType.word())
                                        .suggests(TIERS)
                                        .then(Commands.m_82129_("lot", StringArgumentType.greedyString())
                                                .executes(c -> lot(c.getSource(),
                                                        StringArgumentType.getString(c, "player"),
                                                        StringArgumentType.getString(c, "tier"),
                                                        StringArgumentType.getString(c, "lot")))))))
                // ---- bundle : regroupe ce qu'un joueur recoit dans des shulkers ----
                .then(Commands.m_82127_("bundle")
                        .then(Commands.m_82127_("start")
                                .then(Commands.m_82129_("player", StringArgumentType.word())
                                        .suggests(ONLINE_PLAYERS)
                                        .then(Commands.m_82129_("label", StringArgumentType.greedyString())
                                                .executes(c -> bundleStart(c.getSource(),
                                                        StringArgumentType.getString(c, "player"),
                                                        StringArgumentType.getString(c, "label"))))))
                        .then(Commands.m_82127_("end")
                                .then(Commands.m_82129_("player", StringArgumentType.word())
                                        .suggests(ONLINE_PLAYERS)
                                        .executes(c -> bundleEnd(c.getSource(),
                                                StringArgumentType.getString(c, "player"))))))
                // ---- scan : genere les tables de loot a partir des items du modpack ----
                .then(Commands.m_82127_("scan")
                        .executes(c -> doScan(c.getSource(), false))
                        .then(Commands.m_82127_("overwrite")
                                .executes(c -> doScan(c.getSource(), true))))
                // ---- reload : recharge les tables de loot ----
                .then(Commands.m_82127_("reload")
                        .executes(c -> reload(c.getSource())))
                // ---- odds : affiche les chances de chaque item d'un tier ----
                .then(Commands.m_82127_("odds")
                        .then(Commands.m_82129_("tier", StringArgumentType.word())
                                .suggests(TIERS)
                                .executes(c -> odds(c.getSource(),
                                        StringArgumentType.getString(c, "tier")))))
                // ---- stats [joueur | serveur] ----
                .then(Commands.m_82127_("stats")
                        .executes(c -> stats(c.getSource(), c.getSource().m_81375_()))
                        .then(Commands.m_82127_("serveur")
                                .executes(c -> serverStats(c.getSource()))
                                .then(Commands.m_82127_("reset")
                                        .executes(c -> resetServerStats(c.getSource()))))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(c -> stats(c.getSource(),
                                        EntityArgument.m_91474_(c, "player")))))
                // ---- preview : vitrine des lots ----
                .then(Commands.m_82127_("preview")
                        .executes(c -> preview(c.getSource(), null))
                        .then(Commands.m_82129_("tier", StringArgumentType.word())
                                .suggests(TIERS)
                                .executes(c -> preview(c.getSource(),
                                        StringArgumentType.getString(c, "tier")))))
                );

        // /reboxes : raccourci ouvert a tous.
        dispatcher.register(Commands.m_82127_("reboxes")
                .executes(c -> preview(c.getSource(), null))
                .then(Commands.m_82129_("tier", StringArgumentType.word())
                        .suggests(TIERS)
                        .executes(c -> preview(c.getSource(),
                                StringArgumentType.getString(c, "tier")))));
    }

    /**
     * With no tier the showcase opens at index 0, the first ReboxTier constant; with a tier it
     * opens at that tier's ordinal, so the index follows the enum's declaration order.
     */
    private static int preview(CommandSourceStack src, String tierId) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        ServerPlayer player = src.m_81375_();
        ReboxTier initial = tierId != null ? ReboxTier.byId(tierId) : null;
        // Only a given but unknown id fails, and it fails before any packet is sent; a missing
        // argument falls back to index 0.
        if (tierId != null && initial == null) {
            fail(src, "Tier inconnu : &e" + tierId + "&r.");
            return 0;
        }
        // The built preview goes through ReboxNetwork to this one player; the starting tab travels
        // as an ordinal, not as an id.
        ReboxNetwork.toClient(player,
                fr.evbeno.rebox.opening.ReboxPreviewService.build(player, initial != null ? initial.ordinal() : 0));
        return 1;
    }

    // ---------------------------------------------------------------- stats

    private static int stats(CommandSourceStack src, ServerPlayer target) {
        // Per-player counters come from ReboxPlayerData and are all looked up by the target's
        // UUID.
        ReboxPlayerData data = ReboxPlayerData.get(src.m_81377_());
        UUID uuid = target.m_20148_();

        ok(src, "&7Stats Rebox de &b" + target.m_36316_().getName()
                + "&7 - total ouvertures : &e" + data.totalOpens(uuid));
        // Every tier is listed, including those with nothing received or opened.
        for (ReboxTier t : ReboxTier.values()) {
            int rec = data.getReceived(uuid, t);
            int op = data.getOpens(uuid, t);
            // A warning is added when more boxes were opened than received, e.g. received 3 and
            // opened 5; the counters are only displayed here, never corrected.
            String warn = op > rec ? "  &c&l(!) ouvert > recu" : "";
            // The guarantee counter appears only for tiers where ReboxOpening.usesPity is true,
            // shown as current progress over the per-tier threshold from ReboxConfig.pity, e.g.
            // (garantie 7/20).
            String pity = ReboxOpening.usesPity(t)
                    ? " &8(garantie " + data.getPity(uuid, t) + "/" + ReboxConfig.pity(t) + ")" : "";
            plain(src, "  " + colored(t) + " &7: recu &a" + rec + " &7| ouvert &e" + op + pity + warn);
        }
        return 1;
    }

    /** Stats globales du serveur : combien d'ouvertures, sur quelles raretes, et quels
     *  objets tombent le plus souvent. */
    private static int serverStats(CommandSourceStack src) {
        ReboxStatsData data = ReboxStatsData.get(src.m_81377_());
        long total = data.totalOpens();
        // Stopping early with zero openings also keeps the share divisions below from dividing by
        // zero.
        if (total == 0) {
            ok(src, "&7Aucune ouverture enregistree pour l'instant.");
            return 1;
        }
        ok(src, "&7Statistiques serveur - &e" + total + "&7 ouverture(s) au total :");
        for (ReboxTier t : ReboxTier.values()) {
            long n = data.opens(t);
            // Tiers never opened are skipped, so only tiers with at least one opening get a line.
            if (n == 0) continue;
            // Share of all openings, e.g. 25 of 200 total prints 12.5% with one decimal.
            double share = 100.0 * n / total;
            plain(src, String.format("  %s &7: &f%d &8(%.1f%% des ouvertures)",
                    colored(t), n, share));
            // Repartition par bande de rarete.
            long bt = data.bandTotal(t);
            // Band percentages divide by the tier's own band total bt rather than by n, e.g. 30
            // rare drops out of bt 120 shows Rare 25.0%; the bt > 0 check avoids dividing by zero.
            if (bt > 0) {
                StringBuilder sb = new StringBuilder("    ");
                for (int b = 0; b < 5; b++) {
                    long v = data.band(t, b);
                    // Empty bands are left out, so a line can list fewer than five bands.
                    if (v == 0) continue;
                    sb.append("&").append(BAND_COLORS[b]).append(BAND_NAMES[b])
                            .append(" &f").append(String.format("%.1f%%", 100.0 * v / bt))
                            .append("&7  ");
                }
                plain(src, sb.toString());
            }
        }

        // Up to ten items from topItems, printed in the order returned with a rank starting at 1.
        List<Map.Entry<String, Long>> top = data.topItems(10);
        if (!top.isEmpty()) {
            plain(src, "&7Objets les plus sortis &8(hors Rerandombox, "
                    + data.trackedItems() + " suivis) :");
            int rank = 1;
            for (Map.Entry<String, Long> e : top) {
                plain(src, "  &8" + rank++ + ". &f" + e.getKey() + " &7x&e" + e.getValue());
            }
        }
        // Same brace-and-question-mark form that help uses for scan overwrite.
        plain(src, "{?/rebox stats serveur reset} &7pour repartir de zero (debut de saison).");
        return 1;
    }

    private static int resetServerStats(CommandSourceStack src) {
        // The reset takes effect at once, with no confirmation step.
        ReboxStatsData.get(src.m_81377_()).reset();
        ok(src, "&aStatistiques serveur remises a zero.");
        return 1;
    }

    // ---------------------------------------------------------------- reload

    private static int reload(CommandSourceStack src) {
        // LootManager and PokereboxLoot are reloaded one after the other, and both returned counts
        // go into a single message.
        int n = LootManager.reload();
        int species = PokereboxLoot.reload();
        ok(src, "&aLoot recharge : &e" + n + "&a entree(s), &e" + species + "&a espece(s) Pokerebox.");
        return 1;
    }

    // ----------------------------------------------------------------- odds

    /** Chances d'un tier : pourcentage exact par entree (poids / poids total). */
    private static int odds(CommandSourceStack src, String tierId) {
        ReboxTier tier = ReboxTier.byId(tierId);
        if (tier == null) {
            fail(src, "Tier inconnu : &e" + tierId + "&r.");
            return 0;
        }
        // The random tier has no weighted table: every object in the RandomLoot pool is equally
        // likely, so a pool of 4 shows 25.00000%, and an empty pool prints 0 instead of dividing
        // by zero.
        if (tier.isRandom()) {
            int pool = RandomLoot.size(src.m_81377_());
            ok(src, "&7Chances " + colored(tier) + " &7: pool de &f" + pool + " &7objets possibles.");
            plain(src, String.format("&7Chaque objet a exactement &e%.5f%%&7 de chance.",
                    pool > 0 ? 100.0 / pool : 0.0));
            plain(src, "&8Liste des exclusions : bannedItems dans config/rebox-common.toml");
            return 1;
        }
        // The Pokerebox tier splits into two pools: the rare pool gets pokeLegendaryChance percent
        // of openings and the ordinary pool the rest, each share spread evenly over its species.
        if (tier.isPoke()) {
            int nCommon = PokereboxLoot.commonSize();
            int nRare = PokereboxLoot.rareSize();
            double pRare = ReboxConfig.pokeLegendaryChance();
            // With no rare species, the rare share is forced to 0 so the ordinary pool shows 100%;
            // e.g. a chance of 2.0 with 98 common species gives 98.00% overall and 1.0000% per
            // species.
            if (nRare == 0) pRare = 0.0;
            ok(src, "&7Chances " + colored(tier) + " &7: &f" + (nCommon + nRare) + " &7espece(s).");
            plain(src, String.format(
                    "&7Pool ordinaire &f%d &7especes &8- &e%.2f%%&7 des ouvertures, &e%.4f%%&7 par espece",
                    nCommon, 100.0 - pRare, nCommon > 0 ? (100.0 - pRare) / nCommon : 0.0));
            plain(src, String.format(
                    "&7Pool rare &f%d &7especes &8- &e%.2f%%&7 des ouvertures, &e%.4f%%&7 par espece",
                    nRare, pRare, nRare > 0 ? pRare / nRare : 0.0));
            plain(src, "&8Liste : config/rebox/pokerebox_species.txt &8(second mot \"rare\" = pool rare)");
            return 1;
        }
        LootTierFile file = LootManager.get(tier);
        // A missing file, a null list and an empty list are all treated as no loot, and howToFill
        // appends the next step for that tier.
        if (file == null || file.entries == null || file.entries.isEmpty()) {
            fail(src, "Aucun loot charge pour &e" + tier.id() + "&r. " + howToFill(tier));
            return 0;
        }
        // The total comes from LootManager rather than being summed here, while each share below
        // clamps a negative weight to 0; if totalW is 0, every entry shows 0%.
        int totalW = LootManager.totalWeight(tier);

        ok(src, "&7Chances " + colored(tier) + " &7(" + file.entries.size()
                + " items, poids total " + totalW + ") :");
        int shown = 0;
        for (LootEntry e : file.entries) {
            // At most 20 entries are printed; when a 21st exists, one line gives the remaining
            // count and the JSON path, then the loop stops.
            if (shown >= 20) {
                plain(src, "&8... et " + (file.entries.size() - 20)
                        + " autre(s). Voir config/rebox/loot/" + tier.id() + ".json");
                break;
            }
            // e.g. weight 5 in a total of 200 gives 2.50%.
            double pct = totalW > 0 ? 100.0 * Math.max(0, e.weight) / totalW : 0;
            // The label falls back to the item id when the entry has no non-blank name.
            plain(src, String.format("&7- &f%s &8x%d-%d &7(&e%.2f%%&7)",
                    e.name != null && !e.name.isBlank() ? e.name : e.item, e.min, e.max, pct));
            shown++;
        }
        return 1;
    }

    /**
     * Ce qu'il faut faire pour remplir une boite vide, selon son type.
     */
    public static String howToFill(ReboxTier tier) {
        // Three cases: Pokerebox tiers point to the species file, COSMETIQUE to a hand-written
        // JSON table that scan does not fill, and every other tier to scan then reload.
        if (tier.isPoke()) {
            return "Ajoute des especes dans &econfig/rebox/pokerebox_species.txt&r"
                    + " puis {/rebox reload}&r.";
        }
        if (tier == ReboxTier.COSMETIQUE) {
            return "Ecris &econfig/rebox/loot/" + tier.id()
                    + ".json&r a la main puis {/rebox reload}&r."
                    + " (&c/rebox scan ne remplit pas cette boite&r.)";
        }
        return "({/rebox scan}&r puis {/rebox reload}&r)";
    }

    // ----------------------------------------------------------------- scan

    private static int doScan(CommandSourceStack src, boolean overwrite) {
        // The scan runs synchronously after this line, so this progress message is sent before any
        // result line.
        ok(src, "&7Scan des items du modpack en cours...");
        try {
            ReboxScan.Summary s =
                    ReboxScan.run(src.m_81377_(), overwrite);
            // Tables are reloaded right after the scan so that odds, lot and openings see the new
            // files; only LootManager is reloaded here, not PokereboxLoot.
            LootManager.reload();
            ok(src, "&aScan termine en &e" + s.millis + " ms&a.");
            plain(src, "&7Obtenables : &f" + s.totalObtainable
                    + " &8(recettes " + s.fromRecipes + ", onglets " + s.fromTabs
                    + ") &7| inclus &a" + s.included + " &7| exclus &c" + s.excluded);
            // Reports which value source the summary flag says was used: ProjectE EMC or the
            // internal heuristic.
            plain(src, "&7Source de valeur : " + (s.emcUsed ? "&aProjectE (EMC)" : "&eheuristique interne"));
            for (Map.Entry<String, Integer> e : s.excludedByReason.entrySet()) {
                plain(src, "  &8exclus (" + e.getKey() + ") : &c" + e.getValue());
            }
            StringBuilder sb = new StringBuilder("&7Repartition : ");
            // Every tier is listed, with 0 for tiers absent from countByTier.
            for (ReboxTier t : ReboxTier.values()) {
                sb.append("&").append(t.color().m_178510_()).append(t.id())
                        .append(" &f").append(s.countByTier.getOrDefault(t, 0)).append("&7  ");
            }
            plain(src, sb.toString());
            plain(src, "&7Ecrit dans &f" + s.dir + "&7.");
            // written, drafted and skipped are each printed only when non-empty: written tables
            // were replaced, drafted ones kept with a draft file beside them, skipped ones are
            // never filled by the scan.
            if (!s.written.isEmpty()) {
                plain(src, "&7Tables &cREMPLACEES&7 : &f" + String.join(", ", s.written));
            }
            if (!s.drafted.isEmpty()) {
                plain(src, "&7Tables deja presentes, &aintactes&7 : &f"
                        + String.join(", ", s.drafted) + " &8(brouillon dans loot/<tier>.draft.json)");
            }
            if (!s.skipped.isEmpty()) {
                plain(src, "&7Boites que le scan ne remplit pas : &f"
                        + String.join(", ", s.skipped)
                        + " &8(contenu ecrit a la main)");
            }
            // The overwrite hint appears only after a plain scan that left existing tables
            // untouched.
            if (!overwrite && !s.drafted.isEmpty()) {
                plain(src, "&8Pour remplacer pour de bon : {?/rebox scan overwrite}&8.");
            }
            plain(src, "&7Ajuste les fichiers puis {/rebox reload}&7.");
            return 1;
        } catch (Exception e) {
            // Any exception from the scan or the reload is shown by its message in chat and logged
            // with its stack trace, and the command returns 0.
            fail(src, "Echec du scan : " + e.getMessage());
            Rebox.LOGGER.error("[Rebox] scan failed", e);
            return 0;
        }
    }

    // ----------------------------------------------------------------- give

    private static int give(CommandSourceStack src, String playerName, String tierId, int amount) {
        ReboxTier tier = ReboxTier.byId(tierId);
        if (tier == null) {
            fail(src, "Tier inconnu : &e" + tierId + "&r. Valides : vote, tier1, tier2, tier3, pokerebox, rerandom, shinyrandom.");
            return 0;
        }
        // The tier is replaced by its successor before anything else, so the archived check, the
        // messages and the delivery all concern the successor.
        tier = tier.successor();
        // An archived tier stops the give whether the player is online or not, and nothing is
        // queued.
        if (tier.archived()) {
            fail(src, colored(tier) + " &cest archivee : rien n'a ete donne. &7La retirer de [archive] archived dans rebox-common.toml pour la remettre en service.");
            return 0;
        }
        MinecraftServer server = src.m_81377_();
        // A null lookup result is what routes the give to the offline queue below.
        ServerPlayer target = server.m_6846_().m_11255_(playerName);
        if (target != null) {
            // En ligne : inventaire, le reste en attente.
            int handed = ReboxGive.giveNow(target, tier, amount);
            // giveNow returns how many boxes it handed over, and the gap to amount is reported as
            // pending, e.g. 10 asked and 7 handed shows 3 waiting.
            ok(src, "&a" + handed + "x " + colored(tier) + " &aremis a &b"
                    + target.m_36316_().getName()
                    + (handed < amount ? "&a, &e" + (amount - handed) + "x &7en attente (inventaire plein)." : "&a."));
        } else {
            // Hors-ligne : file de livraison livree a la prochaine connexion du joueur.
            // L'UUID vient du cache de profils s'il est connu, sinon il reste null.
            UUID uuid = null;
            // The null check guards the call on m_129927_; the delivery is queued under the name
            // either way.
            if (server.m_129927_() != null) {
                uuid = server.m_129927_().m_10996_(playerName).map(com.mojang.authlib.GameProfile::getId).orElse(null);
            }
            // The queue entry and the audit line get the same name and possibly null uuid, so an
            // offline give is recorded even when the uuid is unknown.
            ReboxDeliveryData.get(server).queue(server, playerName, uuid, tier, amount);
            ReboxAudit.queued(playerName, uuid, tier.id(), amount);
            ok(src, "&e" + playerName + "&r hors-ligne : &a" + amount + "x " + colored(tier)
                    + " &7mis en file (livraison a la prochaine connexion).");
        }
        return 1;
    }

    // ------------------------------------------------------------------ lot

    /** Livre un lot precis, par son nom, sans ouvrir de Rebox. */
    private static int lot(CommandSourceStack src, String playerName, String tierId, String query) {
        ReboxTier tier = ReboxTier.byId(tierId);
        if (tier == null) {
            fail(src, "Tier inconnu : &e" + tierId);
            return 0;
        }
        MinecraftServer server = src.m_81377_();
        ServerPlayer target = server.m_6846_().m_11255_(playerName);
        // Unlike give, lot needs the player online and never queues anything.
        if (target == null) {
            fail(src, "&e" + playerName + "&c n'est pas en ligne, rien n'a ete donne.");
            return 0;
        }

        // On cherche le lot dans la table du successeur, celle que le joueur ouvrirait.
        String q = fold(query);
        // The query is folded once and matched against folded entry names, so case, accents and
        // color codes do not matter.
        LootEntry found = find(LootManager.get(tier.successor()), q);
        if (found == null) {
            // Repli sur la table par defaut livree dans le jar.
            found = find(jarTable(tier.successor().id()), q);
        }
        // If neither the loaded table nor the jar table has a match, nothing is resolved or
        // delivered.
        if (found == null) {
            fail(src, "Aucun lot de " + colored(tier) + " &cne contient &e" + query);
            return 0;
        }

        // The matched entry is resolved for this target into a concrete reward, which deliverNow
        // hands over directly without any opening sequence.
        RewardKinds.Reward r = RewardKinds.resolve(found, target, target.m_217043_());
        ReboxOpening.deliverNow(target, r);
        // The audit records the tier id as typed, while the lot was searched in the successor's
        // table.
        ReboxAudit.lot(target, tier.id(), found.name);
        ok(src, "&aLot &r" + found.name + " &a(" + colored(tier) + "&a) remis a &b" + playerName + "&a.");
        return 1;
    }

    /**
     * Returns the first entry in file order whose folded name contains q, so a short query can
     * match several lots and only the first counts; unnamed entries are never matched, and a query
     * that folds to an empty string matches the first named entry.
     */
    private static LootEntry find(LootTierFile file, String q) {
        if (file == null || file.entries == null) return null;
        for (LootEntry e : file.entries) {
            if (e.name != null && fold(e.name).contains(q)) return e;
        }
        return null;
    }

    /** La table livree dans le jar, pour depanner avant d'avoir relance le scan. */
    private static LootTierFile jarTable(String id) {
        // Reads the default table bundled on the classpath under /defaults/rebox/loot/, named
        // after the tier id; the stream is closed by try-with-resources.
        try (java.io.InputStream in = ReboxCommand.class.getResourceAsStream(
                "/defaults/rebox/loot/" + id + ".json")) {
            // A missing resource yields null, as a failed parse does, so lot treats both as no
            // table.
            if (in == null) return null;
            return new com.google.gson.Gson().fromJson(
                    new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8),
                    LootTierFile.class);
        } catch (Exception e) {
            // Read and parse errors become a warning and a null result, so lot just reports that
            // no lot matched.
            Rebox.LOGGER.warn("[Rebox] table du jar {} illisible : {}", id, e.toString());
            return null;
        }
    }

    /** Minuscules, sans accents, sans codes couleur. */
    private static String fold(String s) {
        // Strips two-character color codes written with & or §, e.g. &aEpee becomes Epee, before
        // normalising.
        String plain = s.replaceAll("[&§][0-9a-fk-orA-FK-OR]", "");
        // NFD splits an accented letter into its base letter and a combining mark, and removing
        // \p{M} drops the marks, so Épée folds to epee; Locale.ROOT keeps lower-casing independent
        // of the server's locale.
        return Normalizer.normalize(plain, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").toLowerCase(java.util.Locale.ROOT).trim();
    }

    // ---------------------------------------------------------------- bundle

    /** Ouvre un colis : ce qui est remis ensuite au joueur est range en shulkers. */
    private static int bundleStart(CommandSourceStack src, String playerName, String label) {
        MinecraftServer server = src.m_81377_();
        ServerPlayer target = server.m_6846_().m_11255_(playerName);
        // Nothing is started for a player who is not online.
        if (target == null) {
            fail(src, "&e" + playerName + "&c n'est pas en ligne, aucun colis ouvert.");
            return 0;
        }
        // Pairs with bundleEnd for the same player; the label is passed through unchanged, and no
        // chat feedback goes to the command source, only the return value.
        ShopBundle.start(target, label);
        return 1;
    }

    /** Ferme le colis et indique au joueur combien de shulkers ont ete remplies.
     *  Renvoie au moins 1, meme si le colis est vide. */
    private static int bundleEnd(CommandSourceStack src, String playerName) {
        MinecraftServer server = src.m_81377_();
        ServerPlayer target = server.m_6846_().m_11255_(playerName);
        if (target == null) {
            fail(src, "&e" + playerName + "&c n'est pas en ligne.");
            return 0;
        }
        // end returns the number of shulkers filled, and the player is told only when at least one
        // was.
        int boxes = ShopBundle.end(target);
        if (boxes > 0) {
            target.m_5661_(DaText.info(
                    "&aTes objets sont ranges dans &e" + boxes + (boxes > 1 ? " shulkers" : " shulker") + "&a."), false);
        }
        return Math.max(1, boxes);
    }

    // ----------------------------------------------------------------- help

    private static void ok(CommandSourceStack src, String legacy) {
        // ok and plain differ only in the DaText style, info or body, and the boolean passed to
        // m_288197_, true or false; both build the message lazily through a supplier.
        src.m_288197_(() -> DaText.info(legacy), true);
    }

    private static void plain(CommandSourceStack src, String legacy) {
        src.m_288197_(() -> DaText.body(legacy), false);
    }

    private static void fail(CommandSourceStack src, String legacy) {
        // Failures go through m_81352_ instead, using the same info style as ok.
        src.m_81352_(DaText.info(legacy));
    }

    private static String colored(ReboxTier tier) {
        // Prefixes & and the tier color's code and appends &r, so any text after the tier name
        // starts from default formatting.
        return "&" + tier.color().m_178510_() + tier.displayName() + "&r";
    }

    /**
     * The help text is static and separate from register, so any change to the command tree has to
     * be copied here by hand.
     */
    private static void help(CommandSourceStack src) {
        ok(src, "&7Commandes Rebox :");
        plain(src, "{/rebox give <joueur> <tier> [quantite]}&7 - donne des Rebox (compatible Azuriom, supporte hors-ligne)");
        plain(src, "{/rebox lot <joueur> <tier> <nom du lot>}&7 - livre un lot precis d'une table, sans ouverture");
        plain(src, "{/rebox scan}&7 - scanne le modpack, sans toucher aux tables deja ecrites");
        plain(src, "{?/rebox scan overwrite}&7 - idem, mais REMPLACE les tables existantes");
        plain(src, "{/rebox reload}&7 - recharge les fichiers de loot apres edition");
        plain(src, "{/rebox odds <tier>}&7 - affiche les chances de chaque item du tier");
        plain(src, "{/rebox stats [joueur]}&7 - ouvertures totales et compteur de garantie");
        plain(src, "{/rebox stats serveur}&7 - vue d'ensemble : ouvertures, raretes, objets les plus sortis");
        plain(src, "{/reboxes [tier]}&7 - ouvre la vitrine (contenu + chances) - accessible a tous");
        plain(src, "&7Tiers : &fvote, oeuf, chenille, chrysalide, monarque");
    }
}
