package fr.evbeno.rebox.pass;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.network.PassStateS2C;
import fr.evbeno.rebox.network.ReboxNetwork;
import fr.evbeno.rebox.opening.ReboxOpening;
import fr.evbeno.rebox.skin.AuraRegistry;
import fr.evbeno.rebox.skin.CosmeticSource;
import fr.evbeno.rebox.skin.PlayerSkins;
import fr.evbeno.rebox.skin.SkinAura;
import fr.evbeno.rebox.skin.SkinRegistry;
import fr.evbeno.rebox.skin.SkinService;
import fr.evbeno.rebox.skin.SkinStore;
import fr.evbeno.rebox.util.DaText;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Season pass: XP, levels, rewards. The level is deduced from
 * {@code passXp}; collected rewards are recorded as level indices in
 * {@code passFree} (free track) and {@code passPaid} (premium track).
 *
 * <p>Rewards are granted through {@link SkinService}; reward ids that point
 * to nothing are reported by {@link #validate()}.</p>
 */
public final class PassService {

    /** One minute of presence, in ticks. */
    private static final int MINUTE_TICKS = 20 * 60;

    private PassService() {}

    /** Returns the player's pass state, reset lazily when the season changes. */
    public static PlayerSkins state(ServerPlayer player) {
        // Every public entry point goes through here, so a season change is applied before any XP
        // or claim is read.
        PlayerSkins ps = SkinStore.get(player.m_20148_());
        String season = SeasonPassConfig.get().season;
        // Null sets are initialised first: the reset below clears them.
        if (ps.passFree == null)  ps.passFree  = new HashSet<>();
        if (ps.passPaid == null)  ps.passPaid  = new HashSet<>();
        // A null or different stored season counts as a change. Everything resets, including
        // premium and the daily counter.
        if (!season.equals(ps.passSeason)) {
            ps.passSeason  = season;
            ps.passXp      = 0;
            ps.passPremium = false;
            ps.passFree.clear();
            ps.passPaid.clear();
            ps.passDay    = "";
            ps.passDayXp  = 0;
            SkinStore.markDirty();
        }
        return ps;
    }

    /** Level reached by {@code xp} points. */
    public static int levelOf(int xp) {
        SeasonPassConfig cfg = SeasonPassConfig.get();
        // The result is clamped to 0..levelCount, and an xpPerLevel below 1 counts as 1. With 100
        // XP per level and 20 levels, 250 XP gives 2, 5000 gives 20, and -5 gives 0.
        return Math.max(0, Math.min(cfg.levelCount(),
                xp / Math.max(1, cfg.xpPerLevel)));
    }

    public static int level(ServerPlayer player) {
        return levelOf(state(player).passXp);
    }

    /**
     * Credits XP and tells about any level crossed. Returns the new total.
     */
    public static int addXp(ServerPlayer player, int amount) {
        SeasonPassConfig cfg = SeasonPassConfig.get();
        PlayerSkins ps = state(player);
        // When the pass is disabled or the amount is not positive, nothing is stored and the
        // current total is returned.
        if (!cfg.enabled || amount <= 0) return ps.passXp;

        int before = levelOf(ps.passXp);
        // XP is capped at the full track. With 20 levels of 100, the cap is 2000 and any further
        // gain is dropped.
        int max = cfg.levelCount() * Math.max(1, cfg.xpPerLevel);
        ps.passXp = Math.min(max, ps.passXp + amount);
        // Keep the stored name current.
        ps.name = player.m_36316_().getName();
        SkinStore.markDirty();

        int after = levelOf(ps.passXp);
        if (after > before) {
            player.m_5661_(DaText.info("&7Niveau &e" + after
                    + " &7du Pass de saison atteint. &e/pass &7pour récupérer ta récompense."), false);
            // A level went up: write to disk now.
            SkinStore.saveOne(player.m_20148_());
        }
        return ps.passXp;
    }

    /** Grants the XP of {@code count} votes. */
    public static void vote(ServerPlayer player, int count) {
        if (count <= 0) return;
        addXp(player, SeasonPassConfig.get().xpPerVote * count);
    }

    /** Presence XP, called by the server's loop. */
    public static void tick(MinecraftServer server) {
        // Runs once a minute.
        if (server.m_129921_() % MINUTE_TICKS != 0) return;
        SeasonPassConfig cfg = SeasonPassConfig.get();
        if (!cfg.enabled || cfg.xpPerMinute <= 0) return;
        // The date comes from the system default time zone, so the daily cap resets at local
        // midnight.
        String today = LocalDate.now().toString();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            PlayerSkins ps = state(player);
            if (!today.equals(ps.passDay)) { ps.passDay = today; ps.passDayXp = 0; }
            // room is negative when the cap was lowered below today's total, and gain then skips
            // the player. For example, with cap 60, 58 already earned and 5 per minute, the gain
            // is 2.
            int room = cfg.dailyPlayXpCap - ps.passDayXp;
            int gain = Math.min(cfg.xpPerMinute, room);
            if (gain <= 0) continue;
            // The daily counter grows even when addXp drops the gain at the XP cap.
            ps.passDayXp += gain;
            addXp(player, gain);
        }
    }

    /**
     * Grants or removes the premium track, then sends the new state.
     */
    public static void setPremium(ServerPlayer player, boolean premium) {
        PlayerSkins ps = state(player);
        // An unchanged value does nothing: no save, no message and no state is sent.
        if (ps.passPremium == premium) return;
        ps.passPremium = premium;
        ps.name = player.m_36316_().getName();
        SkinStore.markDirty();
        // Written to disk right away.
        SkinStore.saveOne(player.m_20148_());

        Rebox.LOGGER.info("[Rebox] Season pass {}: premium {} for {}.",
                ps.passSeason, premium ? "granted" : "removed", ps.name);
        if (premium) {
            player.m_5661_(DaText.info(
                    "&7Piste &ePremium &7du pass débloquée. &e/pass &7pour récupérer tes récompenses."), false);
        }
        send(player, false);
    }

    /** Whether the reward of this level and track is reached, not empty and not yet collected. */
    private static boolean collectable(PlayerSkins ps, int level, boolean premium) {
        SeasonPassConfig cfg = SeasonPassConfig.get();
        // The level must be between 1 and the level currently reached.
        if (level < 1 || level > levelOf(ps.passXp)) return false;
        // Nothing to give.
        if (cfg.reward(level, premium).isEmpty()) return false;
        // The premium track also needs the premium pass.
        if (premium) return ps.passPremium && !ps.passPaid.contains(level);
        return !ps.passFree.contains(level);
    }

    /**
     * Collects one reward. Returns whether it was actually given.
     */
    public static boolean claim(ServerPlayer player, int level, boolean premium) {
        SeasonPassConfig cfg = SeasonPassConfig.get();
        if (!cfg.enabled) return false;
        PlayerSkins ps = state(player);
        if (!collectable(ps, level, premium)) return false;

        (premium ? ps.passPaid : ps.passFree).add(level);
        SkinStore.markDirty();
        give(player, cfg.reward(level, premium));

        // Claim and reward are written to disk together.
        SkinStore.saveOne(player.m_20148_());
        return true;
    }

    /** Collects everything collectable at once. */
    public static int claimAll(ServerPlayer player) {
        int n = 0;
        int reached = level(player);
        // Free before premium for each level. Each claim re-checks its own conditions.
        for (int level = 1; level <= reached; level++) {
            if (claim(player, level, false)) n++;
            if (claim(player, level, true)) n++;
        }
        return n;
    }

    private static void give(ServerPlayer player, String reward) {
        // Shard rewards are checked first. "shards:0" or a malformed count is not a shard reward
        // and goes on as a cosmetic id.
        int shards = shardsOf(reward);
        if (shards > 0) {
            SkinService.grantShards(player, shards);
            player.m_5661_(DaText.info("&7Pass de saison : &e+" + shards + " éclats&7."), false);
            return;
        }
        SkinService.Granted g = SkinService.grantOrCompensate(player, reward);
        if (g.unknown()) {
            // An id in the config that points to nothing: log it and tell the player.
            Rebox.LOGGER.error("[Rebox] Season pass: reward '{}' is not a known cosmetic.", reward);
            player.m_5661_(DaText.info(
                    "&cRécompense introuvable, préviens le staff : &e" + reward + "&c."), false);
            return;
        }
        if (!g.duplicate()) {
            player.m_5661_(DaText.info("&7Pass de saison : &e"
                    + displayName(reward) + " &7débloqué. &e/skin &7pour le porter."), false);
        }
    }

    /** "shards:64" -> 64, not a shards form -> 0. */
    public static int shardsOf(String reward) {
        if (reward == null || !reward.startsWith("shards:")) return 0;
        try {
            // Index 7 skips "shards:". For example, "shards: 64 " gives 64, "shards:-5" gives 0
            // and "shards:x" gives 0.
            return Math.max(0, Integer.parseInt(reward.substring(7).trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String displayName(String reward) {
        int shards = shardsOf(reward);
        if (shards > 0) return shards + " éclats";
        SkinAura aura = AuraRegistry.byId(reward);
        if (aura != null) return aura.name();
        if (reward == null || reward.isEmpty()) return "";
        // The fallback shows the raw id with its first character upper-cased.
        return Character.toUpperCase(reward.charAt(0)) + reward.substring(1);
    }

    // ==================================================================
    // Founder pack
    // ==================================================================

    /**
     * Grants the founder cosmetics (see {@link CosmeticSource}) and, once,
     * runs the configured founder commands. Returns the number of newly
     * granted cosmetics.
     */
    public static int grantFounder(ServerPlayer player) {
        int added = 0;
        for (String id : CosmeticSource.idsOf("founder")) {
            SkinService.Granted g = SkinService.grantOrCompensate(player, id);
            // Unknown and already-owned ids are not counted.
            if (g.unknown() || g.duplicate()) continue;
            added++;
        }

        // The commands run only once, recorded by founderExtras.
        PlayerSkins ps = state(player);
        if (!ps.founderExtras) {
            // The flag is set and saved before the commands run, so they are not run again
            // whatever the commands do.
            ps.founderExtras = true;
            SkinStore.markDirty();
            SkinStore.saveOne(player.m_20148_());
            String name = player.m_36316_().getName();
            List<String> cmds = new ArrayList<>();
            for (String c : SeasonPassConfig.get().founderCommands) {
                if (c == null || c.isBlank()) continue;
                cmds.add(c.replace("%player%", name));
            }
            ReboxOpening.runCommands(player.f_8924_, cmds);
            // The message is sent only when at least one non-blank command was run.
            if (!cmds.isEmpty()) {
                player.m_5661_(DaText.info(
                        "&7Ton tag &eSoutien &7et tes &e3 œufs de familier communs "
                        + "&7sont arrivés. &e/pet eggs &7pour les ouvrir."), false);
            }
        }

        if (added > 0) {
            player.m_5661_(DaText.info("&7Pack fondateur débloqué, &e"
                    + added + " cosmétiques &7t'attendent dans &e/skin&7."), false);
        }
        return added;
    }

    // ==================================================================
    // State sent back for the screen
    // ==================================================================

    public static void send(ServerPlayer player, boolean open) {
        SeasonPassConfig cfg = SeasonPassConfig.get();
        PlayerSkins ps = state(player);
        List<String> free = new ArrayList<>();
        List<String> premium = new ArrayList<>();
        // Both lists hold one entry per level, with index 0 for level 1. An empty string marks a
        // level with no reward.
        for (int level = 1; level <= cfg.levelCount(); level++) {
            free.add(cfg.reward(level, false));
            premium.add(cfg.reward(level, true));
        }
        ReboxNetwork.toClient(player, new PassStateS2C(open, cfg.enabled, cfg.name,
                cfg.xpPerLevel, ps.passXp, ps.passPremium,
                cfg.premiumCommand == null ? "" : cfg.premiumCommand,
                free, premium, new ArrayList<>(ps.passFree), new ArrayList<>(ps.passPaid)));
    }

    /**
     * Logs the rewards that point to nothing.
     *
     * Shard rewards ({@code "shards:64"}) are not ids: {@link SkinRegistry#exists}
     * would not know them, so they are skipped.
     */
    public static void validate() {
        SeasonPassConfig cfg = SeasonPassConfig.get();
        for (int level = 1; level <= cfg.levelCount(); level++) {
            for (boolean premium : new boolean[] { false, true }) {
                String r = cfg.reward(level, premium);
                // An empty reward means no reward for that slot and is not reported.
                if (r.isEmpty() || shardsOf(r) > 0) continue;
                if (!SkinRegistry.exists(r)
                        && !AuraRegistry.exists(r)) {
                    Rebox.LOGGER.error("[Rebox] Season pass: level {} {} names '{}', "
                            + "which is not a known cosmetic.",
                            level, premium ? "premium" : "free", r);
                }
            }
        }
    }
}
