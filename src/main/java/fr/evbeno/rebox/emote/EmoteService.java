package fr.evbeno.rebox.emote;

import fr.evbeno.rebox.network.EmoteSyncS2C;
import fr.evbeno.rebox.network.EmoteWheelS2C;
import fr.evbeno.rebox.network.ReboxNetwork;
import fr.evbeno.rebox.network.SkinNoticeS2C;
import fr.evbeno.rebox.skin.PlayerSkins;
import fr.evbeno.rebox.skin.SkinStore;
import fr.evbeno.rebox.util.DaText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * Metier des emotes : possession (dans le SkinStore), emote jouee, diffusion aux proches.
 * Memorise cote serveur pour l'afficher aussi aux joueurs qui n'etaient pas presents au declenchement.
 */
public final class EmoteService {

    /** Emote en cours par joueur (vide/absent = aucune). */
    private static final Map<UUID, String> PLAYING = new ConcurrentHashMap<>();

    private EmoteService() {}

    /** Possede ET existe reellement (une emote retiree du registre ne compte plus). */
    public static boolean owns(ServerPlayer player, String id) {
        if (!EmoteRegistry.exists(id)) return false;
        // The registry is checked first, so an emote removed from the file no longer counts even
        // if it is still stored as owned.
        return SkinStore.get(player.m_20148_()).ownedEmotes.contains(id);
    }

    /** Joue une emote : la memorise, et l'envoie aux proches. */
    public static void play(ServerPlayer player, String id) {
        // This is checked apart from owns so that a missing emote gets its own message.
        if (!EmoteRegistry.exists(id)) {
            notice(player, "&cCette emote n existe pas.");
            return;
        }
        if (!owns(player, id)) {
            notice(player, "&cTu ne possedes pas cette emote. &7Onglet &eEmotes &7de {/skin}&7.");
            return;
        }
        // Remembered so sendTo can replay it to viewers who arrive later.
        PLAYING.put(player.m_20148_(), id);
        ReboxNetwork.toNearby(player, new EmoteSyncS2C(player.m_20148_(), id));
    }

    public static void stop(ServerPlayer player) {
        PLAYING.remove(player.m_20148_());
        // An empty id tells nearby clients that the player has no emote.
        ReboxNetwork.toNearby(player, new EmoteSyncS2C(player.m_20148_(), ""));
    }

    /** Oublie l'emote en cours pour ce joueur. */
    public static void forget(UUID id) {
        // Unlike stop, nothing is sent to nearby players.
        PLAYING.remove(id);
    }

    /** Envoie l'emote en cours de {@code subject} a {@code viewer}. */
    public static void sendTo(ServerPlayer viewer, ServerPlayer subject) {
        String playing = PLAYING.get(subject.m_20148_());
        if (playing != null && !playing.isEmpty()) {
            ReboxNetwork.toClient(viewer, new EmoteSyncS2C(subject.m_20148_(), playing));
        }
    }

    /** Une notice cliente + une ligne de chat. */
    private static void notice(ServerPlayer player, String message) {
        // La notice cliente recoit le texte sans le marqueur {/commande}.
        String flat = message.replace("{/", "&e/").replace("}", "");
        // Example: "{/skin}&7." becomes "&e/skin&7.". Every closing brace is removed. The chat
        // line below keeps the marker.
        ReboxNetwork.toClient(player, new SkinNoticeS2C(flat, false));
        player.m_213846_(DaText.info(message));
    }

    public static List<String> wheel(ServerPlayer player) {
        // Returns a copy, so changing it does not touch the stored wheel.
        return new ArrayList<>(SkinStore.get(player.m_20148_()).wheel().slots);
    }

    /** Affecte une emote (possedee, ou vide pour liberer) a un emplacement de la roue. */
    public static void assign(ServerPlayer player, int slot, String emoteId) {
        // Eight slots, 0 to 7; any other index is ignored without a message.
        if (slot < 0 || slot >= PlayerSkins.WHEEL_SLOTS) return;
        // Null counts as empty, which frees the slot and skips the ownership check.
        String id = emoteId == null ? "" : emoteId;
        if (!id.isEmpty() && !owns(player, id)) {
            notice(player, "&cTu ne possedes pas cette emote.");
            return;
        }
        PlayerSkins ps = SkinStore.get(player.m_20148_());
        ps.wheel().slots.set(slot, id);
        ps.name = player.m_36316_().getName();
        SkinStore.markDirty();
        // Saved right away, then the whole wheel is sent back so the client matches the store.
        SkinStore.saveIfDirty();
        sendWheel(player);
    }

    public static void sendWheel(ServerPlayer player) {
        ReboxNetwork.toClient(player, new EmoteWheelS2C(wheel(player)));
    }
}
