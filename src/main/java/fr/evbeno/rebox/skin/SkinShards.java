package fr.evbeno.rebox.skin;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.emote.EmoteDefinition;
import fr.evbeno.rebox.emote.EmoteRegistry;

import net.minecraft.server.level.ServerPlayer;

/**
 * Deblocage definitif de skins, d'emotes et d'auras contre des eclats.
 * Chaque achat est sauvegarde immediatement.
 */
public final class SkinShards {
    private SkinShards() {}

    /**
     * UNKNOWN_SKIN is also returned for unknown emotes and auras.
     */
    public enum Outcome { UNLOCKED, UNKNOWN_SKIN, ALREADY_OWNED, NOT_PURCHASABLE, NOT_ENOUGH }

    /** Prix de deblocage d'un skin, 0 s'il n'est pas achetable. */
    public static int cost(String skinId) {
        SkinEntry entry = SkinRegistry.byId(skinId);
        // une piece reservee a une source precise ne s'achete pas
        if (entry == null || CosmeticSource.reserved(skinId)) return 0;
        SkinCrateConfig cfg = SkinCrateConfig.get();
        // With no config loaded, every skin costs 0, so buy reports NOT_PURCHASABLE.
        return cfg == null ? 0 : cfg.unlockCost(entry.rarity());
    }

    /** Prix de deblocage d'une emote : meme barème que les skins, 0 si inconnue. */
    public static int emoteCost(String emoteId) {
        // Unlike cost, emotes have no reserved-source check.
        EmoteDefinition def = EmoteRegistry.byId(emoteId);
        if (def == null) return 0;
        SkinCrateConfig cfg = SkinCrateConfig.get();
        return cfg == null ? 0 : cfg.unlockCost(def.rarity());
    }

    /** Debloque une emote definitivement contre des eclats. Persiste immediatement. */
    public static Outcome buyEmote(ServerPlayer player, String emoteId) {
        if (EmoteRegistry.byId(emoteId) == null) return Outcome.UNKNOWN_SKIN;
        PlayerSkins ps = SkinStore.get(player.m_20148_());
        if (ps.ownedEmotes.contains(emoteId)) return Outcome.ALREADY_OWNED;
        int cost = emoteCost(emoteId);
        if (cost <= 0) return Outcome.NOT_PURCHASABLE;
        if (ps.shards < cost) return Outcome.NOT_ENOUGH;
        ps.shards -= cost;
        ps.ownedEmotes.add(emoteId);
        ps.name = player.m_36316_().getName();
        SkinStore.markDirty();
        SkinStore.saveIfDirty();
        Rebox.LOGGER.info("[Rebox] Eclats: {} debloque l emote {} pour {} eclats (reste {}).",
                ps.name, emoteId, cost, ps.shards);
        SkinService.sendInventory(player);
        return Outcome.UNLOCKED;
    }

    /** Prix de deblocage d'une aura, 0 si inconnue ou non tirable. */
    public static int auraCost(String auraId) {
        SkinAura aura = AuraRegistry.byId(auraId);
        // Only auras the registry marks drawable can be bought.
        if (aura == null || !AuraRegistry.drawable(aura)) return 0;
        SkinCrateConfig cfg = SkinCrateConfig.get();
        return cfg == null ? 0 : cfg.unlockCost(aura.rarity());
    }

    /** Debloque une aura definitivement contre des eclats. Persiste immediatement. */
    public static Outcome buyAura(ServerPlayer player, String auraId) {
        if (AuraRegistry.byId(auraId) == null) return Outcome.UNKNOWN_SKIN;
        PlayerSkins ps = SkinStore.get(player.m_20148_());
        if (ps.ownedAuras.contains(auraId)) return Outcome.ALREADY_OWNED;
        int cost = auraCost(auraId);
        if (cost <= 0) return Outcome.NOT_PURCHASABLE;
        if (ps.shards < cost) return Outcome.NOT_ENOUGH;
        ps.shards -= cost;
        ps.ownedAuras.add(auraId);
        ps.name = player.m_36316_().getName();
        SkinStore.markDirty();
        SkinStore.saveIfDirty();
        Rebox.LOGGER.info("[Rebox] Eclats: {} debloque l aura {} pour {} eclats (reste {}).",
                ps.name, auraId, cost, ps.shards);
        SkinService.sendInventory(player);
        return Outcome.UNLOCKED;
    }

    /** Debloque un skin definitivement contre des eclats. Persiste immediatement. */
    public static Outcome buy(ServerPlayer player, String skinId) {
        // Checks run in a fixed order: unknown, then owned, then price, then balance. An owned
        // piece reports ALREADY_OWNED even when it is not for sale.
        SkinEntry entry = SkinRegistry.byId(skinId);
        if (entry == null) return Outcome.UNKNOWN_SKIN;
        PlayerSkins ps = SkinStore.get(player.m_20148_());
        if (ps.owned.contains(skinId)) return Outcome.ALREADY_OWNED;
        int cost = cost(skinId);
        // A zero or negative cost means not for sale, so a cost of 0 never gives a piece away.
        if (cost <= 0) return Outcome.NOT_PURCHASABLE;
        // The balance is checked before the debit, so shards cannot go below 0 here.
        if (ps.shards < cost) return Outcome.NOT_ENOUGH;
        ps.shards -= cost;
        ps.owned.add(skinId);
        ps.name = player.m_36316_().getName();
        SkinStore.markDirty();
        SkinStore.saveIfDirty();
        Rebox.LOGGER.info("[Rebox] Eclats: {} debloque {} pour {} eclats (reste {}).",
                ps.name, skinId, cost, ps.shards);
        SkinService.sendInventory(player);
        return Outcome.UNLOCKED;
    }
}
