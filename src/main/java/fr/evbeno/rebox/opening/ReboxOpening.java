package fr.evbeno.rebox.opening;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.ReboxConfig;
import fr.evbeno.rebox.ReboxTier;
import fr.evbeno.rebox.command.ReboxCommand;
import fr.evbeno.rebox.data.ReboxPlayerData;
import fr.evbeno.rebox.data.ReboxStatsData;
import fr.evbeno.rebox.item.ReboxItem;
import fr.evbeno.rebox.loot.LootEntry;
import fr.evbeno.rebox.loot.LootManager;
import fr.evbeno.rebox.loot.LootResolver;
import fr.evbeno.rebox.loot.LootRoll;
import fr.evbeno.rebox.loot.PokereboxLoot;
import fr.evbeno.rebox.loot.RandomLoot;
import fr.evbeno.rebox.loot.RewardKinds;
import fr.evbeno.rebox.loot.RewardVariants;
import fr.evbeno.rebox.loot.SkinCatalog;
import fr.evbeno.rebox.loot.SkinOwnership;
import fr.evbeno.rebox.network.ReboxNetwork;
import fr.evbeno.rebox.network.RollBatchResultS2C;
import fr.evbeno.rebox.network.RollResultS2C;
import fr.evbeno.rebox.registry.ModItems;
import fr.evbeno.rebox.skin.SkinService;
import fr.evbeno.rebox.util.DaText;
import fr.evbeno.rebox.util.ReboxAudit;
import fr.evbeno.rebox.util.ReboxGive;
import fr.evbeno.rebox.util.ShopBundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

/**
 * Deroule l'ouverture d'une {@code ReboxItem} : tirage, consommation
 * de l'item, animation chez le joueur et les voisins, puis livraison du
 * butin <b>apres</b> la fin de l'animation :
 * <ul>
 *   <li><b>Repli</b> - une ouverture jamais confirmee par le client est
 *       livree a echeance par le serveur.</li>
 *   <li><b>Hors ligne</b> - une livraison a un joueur absent est mise en
 *       file et livree par {@link #deliverPending}.</li>
 * </ul>
 */
public final class ReboxOpening {

    /** Delai de repli (~25 s) avant de livrer quand meme. */
    private static final int REVEAL_FALLBACK_TICKS = 500;
    /** Cartes de deroulement apres le gagnant. */
    private static final int REEL_TAIL = 10;

    /** Une ouverture en attente de livraison. */
    private static final class Pending {
        final long id;
        final UUID uuid;
        final List<ItemStack> rewards = new ArrayList<>();
        final List<String> commands = new ArrayList<>();
        final List<Component> privateLines = new ArrayList<>();
        /** Skin du Cosmetique a crediter a la livraison. */
        String skinId;
        /** Cosmetiques tires cette ouverture, credites a la livraison via SkinService. */
        final List<String> cosmetics = new ArrayList<>();
        /** Tic serveur de repli (livraison auto si aucune confirmation). */
        int deadline;

        Pending(long id, UUID uuid) {
            this.id = id;
            this.uuid = uuid;
        }
    }

    /** openingId -> ouvertures en attente de confirmation client. */
    private static final Map<Long, Pending> PENDING = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private ReboxOpening() {
    }

    /** Tire, consomme la Rebox et lance l'animation. @return true si ouverte. */
    public static boolean open(ServerPlayer player, ReboxTier tier, InteractionHand hand) {
        boolean random = tier.isRandom();
        boolean poke = tier.isPoke();
        // Loot vide : n'ouvre pas, n'anime pas, ne consomme pas - explique
        // comment remplir. Exception : une Rebox sans table mais avec un
        // catalogue de skins ou une commande utilisable (voir ci-dessous).
        if (poke && PokereboxLoot.isEmpty()) {
            player.m_5661_(
                    DaText.info("&cAucune espece configuree pour &e"
                            + tier.displayName() + "&c. &7Voir config/rebox/pokerebox_species.txt&7."),
                    true);
            return false;
        }
        boolean skinCrate = !random && !poke && isSkinCrate(tier);
        // Pas de table mais un skin ou une commande utilisable : ouverture
        // sans tirage de loot.
        boolean commandOnly = !random && !poke && isTableless(tier);
        if (!random && !poke && !commandOnly && LootManager.isEmpty(tier)) {
            player.m_5661_(
                    DaText.info("&cAucun loot configure pour &e" + tier.displayName()
                            + "&c. &7" + ReboxCommand.howToFill(tier)),
                    true);
            return false;
        }

        MinecraftServer server = player.m_20194_();
        // Without a server there is no player data: pity, open counts and the guarantee line are
        // all skipped.
        ReboxPlayerData pdata = server != null ? ReboxPlayerData.get(server) : null;
        String pokeSpecies = "";
        int pokeLevel = 0;
        SkinCatalog.Skin skin = null;
        RewardKinds.Reward kinded = null;
        // Skins que ce joueur possede deja : exclus du tirage au Cosmetique.
        Set<String> ownedSkins = skinCrate ? SkinOwnership.owned(player.m_20148_()) : Set.of();
        ItemStack reward;
        List<ItemStack> bonus;
        int winnerBand;
        if (poke) {
            PokereboxLoot.Draw draw = PokereboxLoot.draw(player.m_217043_());
            pokeSpecies = draw.species();
            pokeLevel = PokereboxLoot.rollLevel(player.m_217043_());
            reward = PokereboxLoot.thumbnail(pokeSpecies);
            bonus = Collections.emptyList();
            // Poke band is 4 for a rare draw and 2 otherwise. Band 4 lies outside the 0-3 range of
            // bandOfTier and bandOfRarity.
            winnerBand = draw.rare() ? 4 : 2;
            if (pdata != null) pdata.incrementOpens(player.m_20148_(), tier);
        } else if (commandOnly) {
            // Visuel : le skin tire au Cosmetique, sinon une carte neutre
            // aux couleurs du tier.
            skin = skinCrate ? SkinCatalog.pick(player.m_217043_(), ownedSkins) : null;
            // Catalogue entierement possede : tirage parmi tous les skins,
            // le skin sort en doublon.
            if (skinCrate && skin == null) {
                // Second pick without exclusion, so a player owning the whole catalogue still gets
                // a skin, as a duplicate.
                skin = SkinCatalog.pick(player.m_217043_());
                Rebox.LOGGER.info("[Rebox] {} possede tout le catalogue de skins : {} sort en doublon.",
                        player.m_36316_().getName(), skin != null ? skin.id() : "?");
            }
            // A null skin yields a neutral card drawn from the tier's own item.
            reward = SkinCatalog.card(ModItems.of(tier).get(), skin);
            bonus = Collections.emptyList();
            winnerBand = skin != null ? skin.band() : bandOfTier(tier);
            if (pdata != null) pdata.incrementOpens(player.m_20148_(), tier);
        } else if (random) {
            reward = RandomLoot.pick(server, player.m_217043_());
            if (reward.m_41619_()) {
                player.m_5661_(
                        DaText.info("&cTirage impossible (aucun item disponible)."), true);
                return false;
            }
            bonus = Collections.emptyList();
            winnerBand = bandOfRarity(reward);
            if (pdata != null) pdata.incrementOpens(player.m_20148_(), tier);
        } else if (RewardKinds.isFormat2(tier)) {
            LootEntry drawn = LootResolver.draw(tier, player.m_217043_());
            if (drawn == null) {
                player.m_5661_(DaText.info("&cTirage impossible (table vide)."), true);
                return false;
            }
            kinded = RewardKinds.resolve(drawn, player, player.m_217043_());
            reward = kinded.display();
            bonus = Collections.emptyList();
            winnerBand = kinded.band();
            if (pdata != null) pdata.incrementOpens(player.m_20148_(), tier);
        } else {
            int threshold = ReboxConfig.pity(tier);
            boolean forceRare = pdata != null && threshold > 0
                    && pdata.getPity(player.m_20148_(), tier) >= threshold - 1;
            LootRoll roll = LootResolver.resolve(tier, player.m_217043_(),
                    ReboxConfig.rareMaxWeight(), forceRare);
            if (roll.isEmpty()) {
                player.m_5661_(
                        DaText.info("&cTirage impossible (loot vide ou item invalide)."), true);
                return false;
            }
            reward = roll.reward;
            bonus = roll.bonus;
            winnerBand = LootResolver.bandOf(roll.weight);
            if (pdata != null) {
                if (roll.rare) pdata.resetPity(player.m_20148_(), tier);
                else pdata.incrementPity(player.m_20148_(), tier);
                pdata.incrementOpens(player.m_20148_(), tier);
            }
        }
        // Tirage enregistre dans les stats.
        if (server != null) ReboxStatsData.get(server).record(tier, winnerBand, reward);
        // The box is consumed only here, after every early return. A failed or refused draw
        // therefore leaves the item in hand.
        player.m_21120_(hand).m_41774_(1);

        Pending pending = new Pending(NEXT_ID.getAndIncrement(), player.m_20148_());
        String rewardCmd = ReboxConfig.rewardCommand(tier, player.m_36316_().getName());
        if (skinCrate && skin != null) {
            // Cosmetique vieux format : credite le skin, commande ignoree.
            pending.skinId = skin.id();
            // A skin crate credits the skin through skinId, so a legacy command naming %skin% is
            // dropped rather than run as well.
            if (rewardCmd.contains("%skin%")) {
                warnLegacySkinCommand(tier);
                rewardCmd = "";
            }
        }
        // This applies to every tier: any reward command still holding %skin% at this point is
        // never run.
        if (rewardCmd.contains("%skin%")) {
            // Commande de skin sans catalogue exploitable : on ne l'execute pas.
            Rebox.LOGGER.warn("[Rebox] {} : aucun catalogue de skins, commande de recompense ignoree.",
                    tier.displayName());
            rewardCmd = "";
        }
        if (!rewardCmd.isEmpty()) {
            pending.commands.add(rewardCmd);
        }
        // A Poke reward is delivered only as a command, never as an item.
        if (poke) {
            pending.commands.add(PokereboxLoot.command(
                    player.m_36316_().getName(), pokeSpecies, pokeLevel,
                    tier.isShinyPoke()));
        } else if (kinded != null) {
            pending.rewards.addAll(kinded.items());
            pending.commands.addAll(kinded.commands());
            // Cosmetiques (format 2) : credites a la livraison, comme un skin.
            pending.cosmetics.addAll(kinded.cosmetics());
        } else if (!commandOnly) {
            // Items du tirage (le mode sans table n'en livre aucun).
            pending.rewards.add(reward.m_41777_());
            // Copies are queued so that delivery never shares stacks with the roll or the reel.
            for (ItemStack b : bonus) pending.rewards.add(b.m_41777_());
        }

        // Bonus items show in the audit as "+Np", for example "+2p" for two bonus stacks.
        ReboxAudit.open(player, tier, 1,
                ReboxAudit.describe(reward)
                        + (bonus.isEmpty() ? "" : " +" + bonus.size() + "p"));

        // Deroulement : N cartes, gagnant a l'indice N-1, puis REEL_TAIL
        // cartes. Chaque carte porte une bande de rarete (octet) servant a
        // la teinte du defile.
        int head = ReboxConfig.reelLength();
        // The winner sits at head - 1 and REEL_TAIL cards follow it. With a reel length of 40, the
        // winner is at index 39 and the reel holds 50 cards.
        int winnerIndex = head - 1;
        int reelSize = head + REEL_TAIL;
        List<ItemStack> reel = new ArrayList<>(reelSize);
        byte[] bands = new byte[reelSize];
        for (int i = 0; i < reelSize; i++) {
            if (i == winnerIndex) {
                reel.add(reward.m_41777_());
                bands[i] = (byte) winnerBand;
            } else if (poke) {
                reel.add(PokereboxLoot.thumbnail(PokereboxLoot.pick(player.m_217043_())));
                // Poke filler cards reuse the winner's band, so every card in the reel shares one
                // tint.
                bands[i] = (byte) winnerBand;
            } else if (commandOnly) {
                SkinCatalog.Skin filler = skinCrate ? SkinCatalog.pick(player.m_217043_(), ownedSkins) : null;
                if (skinCrate && filler == null) filler = SkinCatalog.pick(player.m_217043_());
                reel.add(SkinCatalog.card(ModItems.of(tier).get(), filler));
                // The same holds for table-less boxes: every card carries the winner's band.
                bands[i] = (byte) winnerBand;
            } else if (random) {
                ItemStack filler = RandomLoot.pick(server, player.m_217043_());
                boolean ok = !filler.m_41619_();
                // An empty random filler is replaced by a bare stack of the winner's item,
                // coloured by the winner's rarity.
                reel.add(ok ? filler : new ItemStack(reward.m_41720_()));
                bands[i] = (byte) bandOfRarity(ok ? filler : reward);
            } else {
                LootEntry e = LootResolver.sampleEntry(tier, player.m_217043_());
                ItemStack filler = RewardVariants.filler(e, player.m_217043_());
                if (filler.m_41619_()) {
                    // An empty filler from the table falls back to a bare stack of the winner's
                    // item with the winner's band.
                    reel.add(new ItemStack(reward.m_41720_()));
                    bands[i] = (byte) winnerBand;
                } else {
                    reel.add(filler);
                    bands[i] = (byte) LootResolver.bandOf(e);
                }
            }
        }
        ReboxNetwork.toNearby(player,
                new RollResultS2C(tier, winnerIndex, reel, bands, player.m_19879_(), pending.id));

        // Computed after the pity update above, so the line reflects the counter after this open.
        // It may be null, and deliver skips null lines.
        pending.privateLines.add(guaranteeLine(player, tier, pdata));
        // This must come after the packet is sent. The client confirms with pending.id, and that
        // id must then be present in PENDING.
        scheduleFallback(server, pending);
        return true;
    }

    /** Bande (0-3) correspondant a la rarete du tier. */
    private static int bandOfTier(ReboxTier tier) {
        return switch (tier.rarity()) {
            case EPIC -> 3;
            case RARE -> 2;
            case UNCOMMON -> 1;
            default -> 0;
        };
    }

    /** Bande (0-3) correspondant a la rarete REELLE d'un item tire
     * (l'item dicte sa propre couleur). */
    private static int bandOfRarity(ItemStack stack) {
        // A null or empty stack counts as band 0.
        if (stack == null || stack.m_41619_()) return 0;
        Rarity r = stack.m_41791_();
        if (r == Rarity.EPIC) return 3;
        if (r == Rarity.RARE) return 2;
        if (r == Rarity.UNCOMMON) return 1;
        return 0;
    }

    /** Vrai pour le Cosmetique si son loot est vide alors qu'un catalogue
     * de skins existe : ouverture a skins sans item. */
    static boolean isSkinCrate(ReboxTier tier) {
        // Only COSMETIQUE can be a skin crate, and only when its loot table is empty and the
        // catalogue is not.
        return tier == ReboxTier.COSMETIQUE && LootManager.isEmpty(tier) && !SkinCatalog.isEmpty();
    }

    private static boolean hasUsableCommand(ReboxTier tier) {
        return ReboxConfig.hasRewardCommand(tier)
                // Une commande de skin sans catalogue n'est pas une recompense.
                && !ReboxConfig.rewardCommand(tier, "").contains("%skin%");
    }

    /** Sans table plutot que non configuree : pas de loot, mais un skin ou
     * une commande reelle. */
    private static boolean isTableless(ReboxTier tier) {
        // Table-less needs an empty table and either a skin crate or a command that is not a skin
        // command.
        return LootManager.isEmpty(tier) && (isSkinCrate(tier) || hasUsableCommand(tier));
    }

    /** Les tables qui appliquent reellement la pity. Les boites sans table,
     * aleatoires, Poke et format 2 n'en ont pas. */
    public static boolean usesPity(ReboxTier tier) {
        // Pity applies only to plain table boxes. Random, Poke, format 2 and table-less boxes
        // never touch the counter.
        return !tier.isRandom() && !tier.isPoke() && !RewardKinds.isFormat2(tier) && !isTableless(tier);
    }

    /** Ligne privee "Garantie x/y" envoyee a la livraison, ou null. */
    private static Component guaranteeLine(ServerPlayer player, ReboxTier tier, ReboxPlayerData pdata) {
        if (pdata == null || !usesPity(tier))
            return null;
        int threshold = ReboxConfig.pity(tier);
        if (threshold <= 0)
            return null;
        int current = pdata.getPity(player.m_20148_(), tier);
        // Threshold 10 with counter 7 gives "Garantie 7/10" and 3 remaining. The max keeps a
        // counter above the threshold from showing a negative count.
        int remaining = Math.max(0, threshold - current);
        String tierName = "&" + tier.color().m_178510_() + tier.displayName() + "&r";
        if (remaining == 0) {
            return DaText.info(tierName + " &a&lProchaine ouverture : epique+ garanti !");
        }
        // From 5 remaining down to 1 the message is highlighted. At 0 the branch above announces
        // the next open.
        String tail = remaining <= 5 ? "&6&lepique+ garanti dans " + remaining
                : "&7epique+ garanti dans &f" + remaining;
        return DaText.info(tierName + " &7Garantie &f" + current + "&7/&f" + threshold + " &8- " + tail);
    }

    // ----- Ouverture en lot -----

    /**
     * Ouvre en lot : autant d'items que tient la main (maximum
     * {@code max}), tous tires d'un coup et annonces au client en un seul
     * paquet ({@link RollBatchResultS2C}). La livraison passe par le meme
     * pending que l'ouverture unitaire. La pity compte chaque tirage
     * normalement. Les Poke ne s'ouvrent jamais en lot.
     *
     * @return le nombre de tirages reussis (0 si impossible)
     */
    public static int openBatch(ServerPlayer player, ReboxTier tier, InteractionHand hand, int max) {
        boolean random = tier.isRandom();
        if (tier.isPoke()) {
            player.m_5661_(
                    DaText.info("&cLa &e" + tier.displayName()
                            + " &cs'ouvre une par une."), true);
            return 0;
        }
        // Unlike open, a batch has no table-less mode. An empty table is refused even when a skin
        // catalogue or a command exists.
        if (!random && LootManager.isEmpty(tier)) {
            player.m_5661_(
                    DaText.info("&cAucun loot configure pour &e" + tier.displayName()
                            + "&c. &7" + ReboxCommand.howToFill(tier)), true);
            return 0;
        }
        ItemStack held = player.m_21120_(hand);
        // Capped by the held count. With max 64 and 10 boxes in hand, n is 10. An empty hand gives
        // 0 and consumes nothing.
        int n = Math.min(max, held.m_41613_());
        if (n <= 0) return 0;

        MinecraftServer server = player.m_20194_();
        ReboxPlayerData pdata = server != null ? ReboxPlayerData.get(server) : null;
        // Boxes are consumed after the draws, one per successful draw: a draw skipped by a
        // continue below keeps its box, and a batch with no successful draw consumes nothing.

        List<ItemStack> winners = new ArrayList<>(n);
        List<Byte> bandList = new ArrayList<>(n);
        List<ItemStack> toDeliver = new ArrayList<>();
        boolean format2 = RewardKinds.isFormat2(tier);
        // Format 2 en lot : commandes et cosmetiques des sous-entrees
        // tirees. Executes a la livraison, jamais a l'affichage.
        List<String> batchCommands = new ArrayList<>();
        List<String> batchCosmetics = new ArrayList<>();
        for (int k = 0; k < n; k++) {
            if (random) {
                ItemStack item = RandomLoot.pick(server, player.m_217043_());
                // A draw with no item is skipped: no open is counted, no stats are recorded and no
                // card is shown.
                if (item.m_41619_()) continue;
                if (pdata != null) pdata.incrementOpens(player.m_20148_(), tier);
                int band = bandOfRarity(item);
                if (server != null) ReboxStatsData.get(server).record(tier, band, item);
                winners.add(item.m_41777_());
                bandList.add((byte) band);
                toDeliver.add(item.m_41777_());
            } else if (format2) {
                LootEntry drawn = LootResolver.draw(tier, player.m_217043_());
                if (drawn == null) continue;
                RewardKinds.Reward r = RewardKinds.resolve(drawn, player, player.m_217043_());
                if (pdata != null) pdata.incrementOpens(player.m_20148_(), tier);
                if (server != null) ReboxStatsData.get(server).record(tier, r.band(), r.display());
                winners.add(r.display().m_41777_());
                bandList.add((byte) r.band());
                toDeliver.addAll(r.items());
                batchCommands.addAll(r.commands());
                batchCosmetics.addAll(r.cosmetics());
            } else {
                int threshold = ReboxConfig.pity(tier);
                boolean forceRare = pdata != null && threshold > 0
                        && pdata.getPity(player.m_20148_(), tier) >= threshold - 1;
                LootRoll roll = LootResolver.resolve(tier, player.m_217043_(),
                        ReboxConfig.rareMaxWeight(), forceRare);
                if (roll.isEmpty()) continue;
                if (pdata != null) {
                    if (roll.rare) pdata.resetPity(player.m_20148_(), tier);
                    else pdata.incrementPity(player.m_20148_(), tier);
                    pdata.incrementOpens(player.m_20148_(), tier);
                }
                int band = LootResolver.bandOf(roll.weight);
                if (server != null) ReboxStatsData.get(server).record(tier, band, roll.reward);
                winners.add(roll.reward.m_41777_());
                bandList.add((byte) band);
                toDeliver.add(roll.reward.m_41777_());
                for (ItemStack b : roll.bonus) toDeliver.add(b.m_41777_());
            }
        }
        if (winners.isEmpty()) {
            player.m_5661_(
                    DaText.info("&cTirage impossible (loot vide ou item invalide)."), true);
            return 0;
        }
        held.m_41774_(winners.size());
        // Bands stay in draw order, so bands[i] matches winners.get(i).
        byte[] bands = new byte[bandList.size()];
        for (int i = 0; i < bands.length; i++) bands[i] = bandList.get(i);
        // Livraison via le pending : apres confirmation de fin de scene,
        // ou au repli si aucune confirmation ne vient.
        Pending pending = new Pending(NEXT_ID.getAndIncrement(), player.m_20148_());
        pending.rewards.addAll(toDeliver);
        pending.commands.addAll(batchCommands);
        pending.cosmetics.addAll(batchCosmetics);
        // Audit : un resume de tous les gagnants du lot.
        StringBuilder auditSb = new StringBuilder();
        for (ItemStack w : winners) {
            if (auditSb.length() > 0) auditSb.append(", ");
            auditSb.append(ReboxAudit.describe(w));
        }
        ReboxAudit.open(player, tier, winners.size(), auditSb.toString());

        // Batch results go only to the opener, whereas a single opening is shown to nearby
        // players.
        ReboxNetwork.toClient(player,
                new RollBatchResultS2C(tier, winners, bands,
                        pending.id));
        pending.privateLines.add(guaranteeLine(player, tier, pdata));
        scheduleFallback(server, pending);
        // The return value counts successful draws, which is also the number of boxes consumed.
        return winners.size();
    }

    // ----- Livraison durable ------------------------------------------

    private static void scheduleFallback(MinecraftServer server, Pending pending) {
        // Reseau de repli : une ouverture qui n'est jamais confirmee est
        // livree au bout d'un delai. Sans serveur, livraison immediate.
        if (server == null) {
            // With no server, deliver finds no player and queues the opening in OFFLINE. It is not
            // handed out on the spot.
            deliver(null, pending);
            return;
        }
        // Deadline in server ticks. At tick 12000 the fallback fires from tick 12500 on, about 25
        // s at 20 ticks per second.
        pending.deadline = server.m_129921_() + REVEAL_FALLBACK_TICKS;
        PENDING.put(pending.id, pending);
    }

    /** Repli cote serveur : livre les ouvertures non confirmees arrivees a
     * echeance. */
    public static void tickFallbacks(MinecraftServer server) {
        if (server == null || PENDING.isEmpty()) return;
        int now = server.m_129921_();
        // ConcurrentHashMap iterators allow remove and do not throw while other threads change the
        // map.
        Iterator<Map.Entry<Long, Pending>> it = PENDING.entrySet().iterator();
        while (it.hasNext()) {
            Pending p = it.next().getValue();
            if (now < p.deadline) continue;
            // The entry is removed before delivering, so a confirmation arriving later finds
            // nothing and the opening is delivered only once.
            it.remove();
            Rebox.LOGGER.warn("[Rebox] repli de livraison : le client n'a jamais signale la"
                    + " fin de la scene, la recompense part sans lui.");
            deliver(server, p);
        }
    }

    /** Confirmation de fin de scene : livre l'ouverture si elle appartient au joueur. */
    public static void onAnimationDone(ServerPlayer player, long openingId) {
        if (player == null) return;
        Pending p = PENDING.get(openingId);
        // Only the owner's confirmation counts. An unknown id, an already delivered id or another
        // player's id is ignored.
        if (p == null || !p.uuid.equals(player.m_20148_())) return;
        PENDING.remove(openingId);
        deliver(player.m_20194_(), p);
    }

    /** Livre sans attendre toutes les ouvertures en attente du joueur. */
    public static void flushAll(MinecraftServer server, ServerPlayer player) {
        if (player == null) return;
        UUID uuid = player.m_20148_();
        Iterator<Map.Entry<Long, Pending>> it = PENDING.entrySet().iterator();
        while (it.hasNext()) {
            Pending p = it.next().getValue();
            if (!p.uuid.equals(uuid)) continue;
            it.remove();
            deliver(server, p);
        }
    }

    /** Remet les recompenses (items, commandes, skins, lignes privees). */
    private static void deliver(MinecraftServer server, Pending p) {
        ServerPlayer player = server != null
                ? server.m_6846_().m_11259_(p.uuid) : null;
        if (player == null) {
            // Joueur absent : mis en file, livre par deliverPending.
            OFFLINE.computeIfAbsent(p.uuid, k -> new ArrayList<>()).add(p);
            return;
        }

        for (ItemStack s : p.rewards) {
            giveStack(player, s);
        }
        // Commands need a server. A present player always implies a server here, because the
        // lookup runs on it.
        if (server != null && !p.commands.isEmpty()) {
            runCommands(server, p.commands);
        }
        if (p.skinId != null) {
            creditSkin(player, p.skinId);
        }
        // Cosmetiques (format 2) : credites via le SkinService.
        for (String c : p.cosmetics) {
            creditSkin(player, c);
        }
        for (Component line : p.privateLines) {
            if (line != null) {
                player.m_5661_(line, false);
            }
        }
    }

    /**
     * Livraison immediate d'une recompense format 2, sans animation.
     * Items, commandes et cosmetiques passent par le meme livreur que les
     * tirages.
     */
    public static void deliverNow(ServerPlayer player, RewardKinds.Reward r) {
        // This Pending is never put in PENDING and has no deadline. It is delivered at once.
        Pending p = new Pending(NEXT_ID.getAndIncrement(), player.m_20148_());
        p.rewards.addAll(r.items());
        p.commands.addAll(r.commands());
        p.cosmetics.addAll(r.cosmetics());
        if (r.label() != null) {
            // The label is shown as a translation key, not as literal text.
            p.privateLines.add(DaText.info("&7Tu recois ").m_7220_(DaText.key(r.label())).m_7220_(DaText.plain(".")));
        }
        deliver(player.m_20194_(), p);
    }

    /** Livraisons destinees a des joueurs hors ligne, par UUID. */
    private static final Map<UUID, List<Pending>> OFFLINE = new ConcurrentHashMap<>();

    public static void deliverPending(ServerPlayer player) {
        if (player == null) return;
        List<Pending> list = OFFLINE.remove(player.m_20148_());
        if (list == null) return;
        // Each entry goes back through deliver, so it is queued again if the player cannot be
        // found.
        for (Pending p : list) deliver(player.m_20194_(), p);
    }

    /** Credite un skin via le SkinService. Ne lance jamais : un echec est
     * seulement journalise. */
    private static void creditSkin(ServerPlayer player, String skinId) {
        try {
            SkinService.Granted g = SkinService.grantOrCompensate(player, skinId);
            // An unknown skin is logged and nothing is credited. Exceptions are caught below and
            // only logged.
            if (g.unknown()) {
                Rebox.LOGGER.warn("[Rebox] {} : skin {} absent du catalogue, rien credite.",
                        player.m_36316_().getName(), skinId);
            }
        } catch (Exception e) {
            Rebox.LOGGER.error("[Rebox] credit du skin {} pour {} impossible : {}",
                    skinId, player.m_36316_().getName(), e.toString());
        }
    }

    /** Une seule alerte log par tier pour les commandes de skin heritees. */
    private static final Set<ReboxTier> LEGACY_WARNED =
            EnumSet.noneOf(ReboxTier.class);

    private static synchronized void warnLegacySkinCommand(ReboxTier tier) {
        // add returns false for a tier already warned, so each tier is logged once. The method is
        // synchronized because EnumSet is not thread-safe.
        if (!LEGACY_WARNED.add(tier)) return;
        Rebox.LOGGER.warn("[Rebox] {} : command_{} nomme encore un skin, c'est l'ancien pont"
                        + " vers Evbeno Core. Le skin est desormais credite directement et la"
                        + " commande est ignoree : videz cette ligne dans rebox-common.toml.",
                tier.displayName(), tier.id());
    }

    /** Execute les commandes avec le niveau de permission 4, sortie masquee.
     * Chaque commande dans son propre try : un echec est journalise et
     * n'empeche pas les suivantes. */
    public static void runCommands(MinecraftServer server, List<String> cmds) {
        // Commands run with permission level 4 from a silent source, so their output is not shown.
        CommandSourceStack source = server.m_129893_().m_81325_(4).m_81324_();
        for (String c : cmds) {
            try {
                // A failing command is logged and the loop continues with the next one.
                server.m_129892_().m_82094_().execute(c, source);
            } catch (CommandSyntaxException e) {
                Rebox.LOGGER.warn("[Rebox] commande de recompense refusee : {} -> {}",
                        c, e.getMessage());
            } catch (Exception e) {
                Rebox.LOGGER.warn("[Rebox] commande de recompense echouee : {} -> {}",
                        c, e.toString());
            }
        }
    }

    // ----- Livraison des items -------------------

    private static void giveStack(ServerPlayer player, ItemStack stack) {
        // Empty stacks are skipped, so drained or empty rewards give nothing.
        if (stack.m_41619_()) return;
        // Une Rebox sans NBT en recompense passe par ReboxGive.
        if (stack.m_41720_() instanceof ReboxItem box
                && !stack.m_41782_()) {
            ReboxGive.giveReward(player, box.tier(), stack.m_41613_());
            return;
        }
        if (ShopBundle.capture(player, stack)) {
            return;
        }
        // Inventaire plein : l'item tombe au sol.
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
    }
}
