package fr.evbeno.rebox.client.skin;

import fr.evbeno.rebox.skin.SkinEntry;
import fr.evbeno.rebox.skin.SkinRarity;
import fr.evbeno.rebox.skin.SkinSlot;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;

/**
 * Client-side store of players' equipped skins and the local player's
 * inventory. Keeps one {@link WornSkin} animatable alive per slot per player.
 */
public final class ClientSkinTracker {

    /** Per player, per slot → equipped skin id. */
    private static final Map<UUID, Map<SkinSlot, String>> EQUIPPED = new ConcurrentHashMap<>();
    /** Lazily-built animatables keyed by {@code playerUuid + "/" + slotKey}. */
    private static final Map<String, WornSkin> ANIMATABLES = new ConcurrentHashMap<>();
    /** Live preview override for one player's slot, if any. */
    private static volatile UUID previewPlayer;
    private static volatile SkinSlot previewSlot;
    private static volatile String previewId;

    /** The local player's owned-skin ids. */
    private static volatile Set<String> localOwned = Set.of();
    /** The local player's owned emote ids. */
    private static volatile Set<String> localEmotes = Set.of();
    /** The local player's owned aura ids. */
    private static volatile Set<String> localAuras = Set.of();
    /** The local player's shard balance. */
    private static volatile int localShards;
    /** The shard unlock cost per rarity (index = ordinal). */
    private static volatile int[] localCosts = new int[0];

    private ClientSkinTracker() {
    }

    /** Preview {@code player}'s {@code slot} as {@code id} until {@link #clearPreview()}. */
    public static void setPreview(UUID player, SkinSlot slot, String id) {
        previewPlayer = player;
        previewSlot = slot;
        // A null id becomes "" so previewing an empty slot shows nothing instead of falling back
        // to the synced skin.
        previewId = id == null ? "" : id;
    }

    /** Drop the live preview (restores the synced loadout). */
    public static void clearPreview() {
        previewPlayer = null;
        previewSlot = null;
        previewId = null;
    }

    /** Replace a player's equipped set wholesale from a synced {@code slotKey→skinId} map. */
    public static void apply(UUID player, Map<String, String> raw) {
        Map<SkinSlot, String> parsed = new HashMap<>();
        if (raw != null) {
            for (Map.Entry<String, String> e : raw.entrySet()) {
                SkinSlot slot = SkinSlot.byKey(e.getKey());
                // Unknown slot keys and null or empty ids are skipped.
                if (slot != null && e.getValue() != null && !e.getValue().isEmpty()) {
                    parsed.put(slot, e.getValue());
                }
            }
        }
        // An empty set removes the player, so lookups return null or an empty map.
        if (parsed.isEmpty()) EQUIPPED.remove(player);
        else EQUIPPED.put(player, parsed);
    }

    /** The skin id {@code player} is wearing in {@code slot}, or null. */
    public static String equipped(UUID player, SkinSlot slot) {
        // The preview wins only for its exact player and slot. With no preview, previewPlayer is
        // null and the equals check fails.
        if (player.equals(previewPlayer) && slot == previewSlot) {
            return previewId == null || previewId.isEmpty() ? null : previewId;
        }
        Map<SkinSlot, String> m = EQUIPPED.get(player);
        return m == null ? null : m.get(slot);
    }

    /** The local player's equipped set, or an empty map. */
    public static Map<SkinSlot, String> localEquipped() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return Map.of();
        Map<SkinSlot, String> m = EQUIPPED.get(mc.f_91074_.m_20148_());
        // Returns the stored map itself. apply() always installs a new map rather than changing an
        // existing one.
        return m == null ? Map.of() : m;
    }

    /** Apply the local player's owned skins, emotes, auras, shard balance and unlock costs. */
    public static void applyInventory(Set<String> owned, Set<String> ownedEmotes, Set<String> ownedAuras,
                                      int shards, int[] unlockCosts) {
        // The owned sets are copied, so later changes to the caller's sets have no effect here.
        // unlockCosts is kept as given.
        localOwned = owned == null ? Set.of() : new HashSet<>(owned);
        localEmotes = ownedEmotes == null ? Set.of() : new HashSet<>(ownedEmotes);
        localAuras = ownedAuras == null ? Set.of() : new HashSet<>(ownedAuras);
        localShards = shards;
        localCosts = unlockCosts == null ? new int[0] : unlockCosts;
    }

    /** Shard cost to unlock an item of {@code rarity} (0 when unpriced). */
    public static int unlockCost(SkinRarity rarity) {
        int[] c = localCosts;
        int i = rarity.ordinal();
        // The costs must follow SkinRarity declaration order. A rarity past the end of the array
        // costs 0.
        return i < c.length ? c[i] : 0;
    }

    /** Whether the local player owns emote {@code id}. */
    public static boolean ownsEmote(String id) {
        return id != null && localEmotes.contains(id);
    }

    /** Whether the local player owns aura {@code id}. */
    public static boolean ownsAura(String id) {
        return id != null && localAuras.contains(id);
    }

    /** Whether the local player owns skin {@code id}. */
    public static boolean isOwned(String id) {
        return id != null && localOwned.contains(id);
    }

    /** The local player's shard balance. */
    public static int shards() {
        return localShards;
    }

    /** Source lines ([label, value]) shown in the shop. */
    private static List<String[]> sources = List.of();

    public static void setSources(List<String[]> lines) {
        // Stored as an immutable copy. List.copyOf throws on null elements.
        sources = lines == null ? List.of() : List.copyOf(lines);
    }

    public static List<String[]> sources() {
        return sources;
    }

    /**
     * The animatable rendering {@code slot} of {@code player}, created once per
     * player and slot and updated with the current {@code entry}.
     */
    public static WornSkin animatableFor(UUID player, SkinSlot slot, SkinEntry entry) {
        // One WornSkin per player and slot, kept until clear(). The entry is refreshed on every
        // call.
        WornSkin worn = ANIMATABLES.computeIfAbsent(player + "/" + slot.key,
                k -> new WornSkin(player, slot));
        worn.setEntry(entry);
        return worn;
    }

    /** Trigger the emote on every worn piece of {@code player}. */
    public static void triggerEmote(UUID player) {
        for (SkinSlot slot : SkinSlot.values()) {
            // Only pieces that have already been rendered exist here. Others are not created just
            // to trigger the emote.
            WornSkin worn = ANIMATABLES.get(player + "/" + slot.key);
            if (worn != null) worn.triggerEmote();
        }
    }

    /** Forget all equipped sets, animatables, local inventory and the preview. */
    public static void clear() {
        EQUIPPED.clear();
        // Dropping the animatables discards their animation state. The next render builds fresh
        // ones.
        ANIMATABLES.clear();
        localOwned = Set.of();
        localEmotes = Set.of();
        localAuras = Set.of();
        localShards = 0;
        localCosts = new int[0];
        clearPreview();
    }
}
