package fr.evbeno.rebox.skin;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.emote.EmoteDefinition;
import fr.evbeno.rebox.emote.EmoteRegistry;
import fr.evbeno.rebox.emote.EmoteService;
import fr.evbeno.rebox.network.ReboxNetwork;
import fr.evbeno.rebox.network.SkinEmoteS2C;
import fr.evbeno.rebox.network.SkinInventoryS2C;
import fr.evbeno.rebox.network.SkinSyncS2C;
import fr.evbeno.rebox.util.DaText;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

/**
 * Static operations on a player's wardrobe. Each works on the PlayerSkins record that
 * SkinStore.get returns for the player. Every change calls markDirty, and some also call
 * saveIfDirty at once.
 */
public final class SkinService {
    private SkinService() {}

    public static boolean owns(ServerPlayer player, String id) {
        if (!SkinRegistry.exists(id)) return false;
        PlayerSkins ps = SkinStore.get(player.m_20148_());
        return ps.owned.contains(id);
    }

    public static void equip(ServerPlayer player, SkinSlot slot, String id) {
        PlayerSkins ps = SkinStore.get(player.m_20148_());
        // A null or empty id unequips the slot. Nearby players are resynced only if an entry was
        // actually removed.
        if (id == null || id.isEmpty()) {
            if (ps.equipped.remove(slot.key) != null) touch(player, ps);
            return;
        }
        // aura : possedee (cumulative) ou permission detenue (exclusive, cf. revalidateAura)
        if (slot == SkinSlot.AURA) {
            SkinAura a = AuraRegistry.byId(id);
            if (a == null) return;
            // Exclusive auras are checked against permission, never against ownedAuras, because
            // grantAura and grantOrCompensate never add them there.
            if (a.exclusive() ? !AuraPermissions.holds(player, a) : !ps.ownedAuras.contains(id)) return;
        } else {
            SkinEntry entry = SkinRegistry.byId(id);
            // A skin whose registry slot differs from the requested one is rejected, so a head
            // skin cannot go in the body slot.
            if (entry == null || entry.slot() != slot) return;
            if (!owns(player, id)) return;
        }
        // Re-equipping the same id does nothing: no dirty mark and no broadcast.
        if (!id.equals(ps.equipped.get(slot.key))) {
            ps.equipped.put(slot.key, id);
            touch(player, ps);
        }
    }

    // Retire l'aura exclusive portee si le joueur n'en detient plus la permission.
    public static void revalidateAura(ServerPlayer player) {
        PlayerSkins ps = SkinStore.get(player.m_20148_());
        String equipped = ps.equipped.get(SkinSlot.AURA.key);
        SkinAura a = AuraRegistry.byId(equipped);
        // Nothing changes if the aura is unknown or unequipped, if it is cumulative, or if the
        // permission is still held.
        if (a == null || !a.exclusive() || AuraPermissions.holds(player, a)) return;
        // Unlike touch, this path does not broadcast to nearby players.
        ps.equipped.remove(SkinSlot.AURA.key);
        ps.name = player.m_36316_().getName();
        SkinStore.markDirty();
    }

    /**
     * Stores the current name with the data, marks the store dirty and resyncs nearby players. It
     * does not save immediately.
     */
    private static void touch(ServerPlayer player, PlayerSkins ps) {
        ps.name = player.m_36316_().getName();
        SkinStore.markDirty();
        broadcast(player);
    }

    public static Map<String, String> equipped(ServerPlayer player) {
        // Returns a copy in insertion order, so callers and packets cannot change the stored map.
        return new LinkedHashMap<>(SkinStore.get(player.m_20148_()).equipped);
    }

    public static boolean grantEmote(ServerPlayer player, String id) {
        PlayerSkins ps = SkinStore.get(player.m_20148_());
        // The set can be null on a record; it is created on first grant.
        if (ps.ownedEmotes == null) ps.ownedEmotes = new HashSet<>();
        // Granting an emote the player already has returns false and sends nothing.
        if (!ps.ownedEmotes.add(id)) return false;
        SkinStore.markDirty();
        sendInventory(player);
        return true;
    }

    // aura cumulative seulement : les auras exclusives ne s'accordent pas ici.
    public static boolean grantAura(ServerPlayer player, String id) {
        if (AuraRegistry.exclusive(id)) return false;
        PlayerSkins ps = SkinStore.get(player.m_20148_());
        if (ps.ownedAuras == null) ps.ownedAuras = new HashSet<>();
        if (!ps.ownedAuras.add(id)) return false;
        SkinStore.markDirty();
        sendInventory(player);
        return true;
    }

    public static void triggerSkinEmote(ServerPlayer player) {
        ReboxNetwork.toNearby(player, new SkinEmoteS2C(player.m_20148_()));
    }

    public static void broadcast(ServerPlayer subject) {
        ReboxNetwork.toNearby(subject, new SkinSyncS2C(subject.m_20148_(), equipped(subject)));
    }

    public static void sendTo(ServerPlayer viewer, ServerPlayer subject) {
        ReboxNetwork.toClient(viewer, new SkinSyncS2C(subject.m_20148_(), equipped(subject)));
    }

    public static void sendInventory(ServerPlayer player) {
        PlayerSkins ps = SkinStore.get(player.m_20148_());
        SkinRarity[] rarities = SkinRarity.values();
        int[] costs = new int[rarities.length];
        // costs[i] is the unlock cost of SkinRarity.values()[i], so the array follows enum order.
        for (int i = 0; i < rarities.length; i++) costs[i] = SkinCrateConfig.get().unlockCost(rarities[i]);
        // les auras persistees non exclusives, puis les auras exclusives dont
        // le joueur detient la permission
        LinkedHashSet<String> auras = new LinkedHashSet<>();
        // Exclusive ids found in ownedAuras are skipped; only current permission decides those.
        for (String id : ps.ownedAuras) if (!AuraRegistry.exclusive(id)) auras.add(id);
        for (SkinAura a : AuraRegistry.all())
            if (a.exclusive() && AuraPermissions.holds(player, a)) auras.add(a.id());
        // The owned sets are copied, so the packet does not share the stored sets.
        ReboxNetwork.toClient(player, new SkinInventoryS2C(
                new LinkedHashSet<>(ps.owned), new LinkedHashSet<>(ps.ownedEmotes),
                auras, ps.shards, costs));
    }

    /** Lignes {famille, libelle, detail} des sources d'obtention de chaque famille. */
    public static List<String[]> obtentionLines() {
        SkinCrateConfig cfg = SkinCrateConfig.get();
        List<String[]> out = new ArrayList<>();
        // With no config loaded, the result is an empty list.
        if (cfg == null) return out;
        for (String family : new String[]{"skin", "emote", "aura"}) {
            for (SkinCrateConfig.Source s : cfg.sourceLines(family)) {
                // Sources without a label are skipped, and a missing detail becomes "".
                if (s == null || s.label == null || s.label.isEmpty()) continue;
                out.add(new String[]{family, s.label, s.detail == null ? "" : s.detail});
            }
        }
        return out;
    }

    /** Resultat d'une attribution de piece. */
    public record Granted(String id, SkinRarity rarity, boolean duplicate, int shards, boolean unknown) {
        /** Piece inconnue ou non attribuable. */
        public static Granted unknown(String id) {
            // Unknown results carry COMMON and 0 shards. Check unknown before reading them.
            return new Granted(id, SkinRarity.COMMON, false, 0, true);
        }
    }

    /**
     * Accorde une piece ; si elle est deja possedee, la convertit en eclats.
     * Identifiant inconnu : rien n'est enregistre.
     */
    public static Granted grantOrCompensate(ServerPlayer player, String id) {
        // The registries are checked in a fixed order: skin, then aura, then emote. An id known to
        // several registries counts only as the first family that matches.
        boolean isSkin = SkinRegistry.exists(id);
        boolean isAura = !isSkin && AuraRegistry.exists(id);
        boolean isEmote = !isSkin && !isAura && EmoteRegistry.exists(id);
        if (!isSkin && !isAura && !isEmote) return Granted.unknown(id);
        // aura exclusive : jamais accordee, comme dans grantAura
        if (isAura && AuraRegistry.exclusive(id)) return Granted.unknown(id);

        PlayerSkins ps = SkinStore.get(player.m_20148_());
        if (ps.ownedEmotes == null) ps.ownedEmotes = new HashSet<>();
        if (ps.ownedAuras == null) ps.ownedAuras = new HashSet<>();
        Set<String> bag = isSkin ? ps.owned
                : isAura ? ps.ownedAuras : ps.ownedEmotes;
        SkinRarity rarity = rarityOf(id, isSkin, isAura);
        // Only a duplicate pays shards. A new piece is added to its set and reports 0 shards.
        boolean duplicate = bag.contains(id);
        int shards = 0;
        if (duplicate) {
            // Example: with 12 shards in reserve, a duplicate whose rarity is worth 5 leaves 17
            // and reports 5 gained.
            shards = SkinCrateConfig.get().shards(rarity);
            // Clamped at zero, so a negative configured value cannot push the balance below 0.
            ps.shards = Math.max(0, ps.shards + shards);
            // The message is sent after the balance update, so %total% shows the new balance.
            tellDuplicate(player, id, shards, ps.shards);
        } else {
            bag.add(id);
        }
        ps.name = player.m_36316_().getName();
        SkinStore.markDirty();
        // Saved right away rather than left to a later flush.
        SkinStore.saveIfDirty();
        sendInventory(player);
        return new Granted(id, rarity, duplicate, shards, false);
    }

    public record Wiped(int skins, int emotes, int auras, int shards, int boxes) {}

    /**
     * Remet a zero le vestiaire d'un joueur : skins, emotes, auras, equipement
     * et roues d'emotes. Avec {@code complet}, les eclats, les coffres et le
     * compteur de pity aussi. Renvoie l'etat d'avant.
     */
    public static Wiped reset(ServerPlayer player, boolean complet) {
        PlayerSkins ps = SkinStore.get(player.m_20148_());
        if (ps.ownedEmotes == null) ps.ownedEmotes = new HashSet<>();
        if (ps.ownedAuras == null) ps.ownedAuras = new HashSet<>();
        // Counts are taken before clearing; this is the value that is logged and returned.
        Wiped before = new Wiped(ps.owned.size(), ps.ownedEmotes.size(),
                ps.ownedAuras.size(), ps.shards, ps.boxes);

        ps.owned.clear();
        ps.ownedEmotes.clear();
        ps.ownedAuras.clear();
        ps.equipped.clear();
        // The wheels themselves are kept and only their slots are emptied.
        if (ps.emoteWheels != null) {
            for (PlayerSkins.EmoteWheel w : ps.emoteWheels) {
                if (w.slots != null) w.slots.clear();
            }
        }
        // Without complet, shards, boxes, boxesByTier and pityCount are kept.
        if (complet) {
            ps.shards = 0;
            ps.boxes = 0;
            if (ps.boxesByTier != null) ps.boxesByTier.clear();
            ps.pityCount = 0;
        }
        // These are cleared on every reset, whether complete or not.
        ps.seeded = false;
        ps.seedVersion = 0;

        SkinStore.markDirty();
        SkinStore.saveIfDirty();
        SkinStore.get(player.m_20148_());
        sendInventory(player);
        broadcast(player); // les joueurs proches voient l'equipement vide
        EmoteService.sendWheel(player); // la roue videe aussi
        Rebox.LOGGER.warn("[Rebox] Skins remis a zero pour {} ({}){}",
                player.m_36316_().getName(),
                before.skins() + " skins, " + before.emotes() + " emotes, "
                        + before.auras() + " auras",
                complet ? ", eclats et coffres compris" : "");
        return before;
    }

    // previent le joueur qu'un doublon a ete converti en eclats.
    private static void tellDuplicate(ServerPlayer player, String id, int gained, int total) {
        String template = SkinCrateConfig.get().duplicateMsg;
        if (template == null || template.isBlank()) return; // configurable, vide = muet
        // retire le prefixe [Cosmetiques] s'il est present dans le modele
        if (template.startsWith(SkinCrateConfig.OLD_DUPLICATE_PREFIX)) template = template.substring(SkinCrateConfig.OLD_DUPLICATE_PREFIX.length());
        // Each placeholder is replaced literally at every occurrence. %piece% receives the raw id.
        player.m_213846_(DaText.info(template
                .replace("%piece%", id)
                .replace("%shards%", Integer.toString(gained))
                .replace("%total%", Integer.toString(total))));
    }

    /**
     * Falls back to COMMON when the registry has no entry. The caller picks the family, and the
     * emote lookup is the default branch.
     */
    private static SkinRarity rarityOf(String id, boolean isSkin, boolean isAura) {
        if (isSkin) {
            SkinEntry e = SkinRegistry.byId(id);
            return e == null ? SkinRarity.COMMON : e.rarity();
        }
        if (isAura) {
            SkinAura a = AuraRegistry.byId(id);
            return a == null ? SkinRarity.COMMON : a.rarity();
        }
        EmoteDefinition e = EmoteRegistry.byId(id);
        return e == null ? SkinRarity.COMMON : e.rarity();
    }

    /**
     * Identifiant d'une piece pas encore possedee dans la famille voulue
     * (vide ou null = toutes), ou {@code null} si rien ne reste.
     */
    @Nullable
    public static String randomUnowned(ServerPlayer player, String family) {
        PlayerSkins ps = SkinStore.get(player.m_20148_());
        List<String> pool = new ArrayList<>();
        // A null family is treated like an empty one: all three families. Here "any" is not
        // special; it matches no family and the result is null.
        String f = family == null ? "" : family.toLowerCase(Locale.ROOT);
        if (f.isEmpty() || f.equals("skin"))
            for (String id : SkinRegistry.drawIds()) if (!ps.owned.contains(id)) pool.add(id);
        if (f.isEmpty() || f.equals("aura"))
            for (SkinAura a : AuraRegistry.all())
                if (AuraRegistry.drawable(a) && (ps.ownedAuras == null || !ps.ownedAuras.contains(a.id())))
                    pool.add(a.id());
        if (f.isEmpty() || f.equals("emote"))
            for (EmoteDefinition e : EmoteRegistry.all())
                if (ps.ownedEmotes == null || !ps.ownedEmotes.contains(e.id())) pool.add(e.id());
        if (pool.isEmpty()) return null;
        // The draw is uniform over the pool, so families with more unowned pieces come up more
        // often. Example: 8 unowned skins and 2 unowned emotes give a skin 80% of the time.
        return pool.get(ThreadLocalRandom.current().nextInt(pool.size()));
    }

    /**
     * Piece pas encore possedee de la famille voulue, hors {@code exclude}, d'une
     * rarete d'au moins {@code min} (null = pas de plancher), ou null si rien ne
     * convient. {@code any} ou vide = les trois familles.
     */
    @Nullable
    public static String randomUnowned(ServerPlayer player, String family,
            @Nullable SkinRarity min, Set<String> exclude) {
        PlayerSkins ps = SkinStore.get(player.m_20148_());
        List<String> pool = new ArrayList<>();
        String f = family == null ? "" : family.toLowerCase(Locale.ROOT);
        if (f.equals("any")) f = "";
        if (f.isEmpty() || f.equals("skin"))
            for (String id : SkinRegistry.drawIds())
                if (!ps.owned.contains(id) && !exclude.contains(id)
                        && atLeast(rarityOf(id, true, false), min)) pool.add(id);
        if (f.isEmpty() || f.equals("aura"))
            for (SkinAura a : AuraRegistry.all())
                if (AuraRegistry.drawable(a)
                        && (ps.ownedAuras == null || !ps.ownedAuras.contains(a.id()))
                        && !exclude.contains(a.id())
                        && atLeast(rarityOf(a.id(), false, true), min)) pool.add(a.id());
        if (f.isEmpty() || f.equals("emote"))
            for (EmoteDefinition e : EmoteRegistry.all())
                if ((ps.ownedEmotes == null || !ps.ownedEmotes.contains(e.id()))
                        && !exclude.contains(e.id())
                        && atLeast(rarityOf(e.id(), false, false), min)) pool.add(e.id());
        if (pool.isEmpty()) return null;
        return pool.get(ThreadLocalRandom.current().nextInt(pool.size()));
    }

    /**
     * Skin tirable quelconque d'une rarete d'au moins {@code min}, possede ou non.
     * Null quand aucun skin du tirage ne convient.
     */
    @Nullable
    public static String randomAny(ServerPlayer player, @Nullable SkinRarity min) {
        List<String> pool = new ArrayList<>();
        for (String id : SkinRegistry.drawIds()) {
            if (atLeast(rarityOf(id, true, false), min)) pool.add(id);
        }
        if (pool.isEmpty()) return null;
        return pool.get(ThreadLocalRandom.current().nextInt(pool.size()));
    }

    private static boolean atLeast(SkinRarity r, @Nullable SkinRarity min) {
        // Compares by declaration order: a rarity declared at or after min passes. Reordering
        // SkinRarity changes every filter. A null min accepts all rarities.
        return min == null || r.ordinal() >= min.ordinal();
    }

    /**
     * Ajoute des eclats a la reserve ({@code amount} negatif = retrait),
     * plancher a zero. Renvoie le nouveau solde.
     */
    public static int grantShards(ServerPlayer player, int amount) {
        PlayerSkins ps = SkinStore.get(player.m_20148_());
        // A zero amount changes nothing but still resends the inventory. Example: 3 shards with
        // amount -10 gives 0.
        if (amount != 0) {
            ps.shards = Math.max(0, ps.shards + amount);
            ps.name = player.m_36316_().getName();
            SkinStore.markDirty();
            SkinStore.saveIfDirty();
        }
        sendInventory(player);
        return ps.shards;
    }

    /**
     * Retire un skin de la possession (null = tous les skins) et renvoie le
     * nombre de skins retires.
     */
    public static int revoke(ServerPlayer player, String id) {
        PlayerSkins ps = SkinStore.get(player.m_20148_());
        int removed;
        if (id == null) {
            removed = ps.owned.size();
            ps.owned.clear();
        } else {
            // A single id returns 0 or 1. A null id clears every skin and returns the previous
            // count.
            removed = ps.owned.remove(id) ? 1 : 0;
        }
        if (removed > 0) {
            // un skin retire sort aussi de l'equipement ; filtre sur l'etat
            // apres retrait. L'aura ne depend pas des skins possedes.
            boolean unequipped = ps.equipped.entrySet().removeIf(
                    e -> !SkinSlot.AURA.key.equals(e.getKey()) && !ps.owned.contains(e.getValue()));
            SkinStore.markDirty();
            SkinStore.saveIfDirty();
            if (unequipped) broadcast(player); // les joueurs proches voient l'equipement a jour
        }
        // l'inventaire est renvoye meme si rien n'a ete retire
        sendInventory(player);
        return removed;
    }

    /**
     * Grants every skin, every emote and every cumulative aura, and returns how many were new.
     * Example: owning 10 of 40 pieces returns 30.
     */
    public static int grantAll(ServerPlayer player) {
        PlayerSkins ps = SkinStore.get(player.m_20148_());
        if (ps.ownedEmotes == null) ps.ownedEmotes = new HashSet<>();
        if (ps.ownedAuras == null) ps.ownedAuras = new HashSet<>();
        int before = ps.owned.size() + ps.ownedEmotes.size() + ps.ownedAuras.size();
        ps.owned.addAll(SkinRegistry.allIds());
        for (EmoteDefinition emote : EmoteRegistry.all()) ps.ownedEmotes.add(emote.id());
        // auras cumulatives seulement : les exclusives viennent des permissions (holds())
        for (SkinAura a : AuraRegistry.all())
            if (!a.exclusive()) ps.ownedAuras.add(a.id());
        // Sets ignore ids already present, so the size difference counts only new pieces.
        int added = ps.owned.size() + ps.ownedEmotes.size() + ps.ownedAuras.size() - before;
        if (added > 0) {
            SkinStore.markDirty();
            SkinStore.saveIfDirty();
        }
        sendInventory(player);
        return added;
    }
}
