package fr.evbeno.rebox.client.emote;

import fr.evbeno.rebox.emote.EmoteDefinition;
import fr.evbeno.rebox.emote.EmoteRegistry;
import fr.evbeno.rebox.network.PlayEmoteC2S;
import fr.evbeno.rebox.network.ReboxNetwork;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/**
 * Client half of the emote system.
 *
 * <p>Tracks which players are currently mid-emote, the local player's
 * looping preview emote, and the local player's wheel loadout sent by the
 * server.
 */
public final class ClientEmotes {

    private ClientEmotes() {}

    private record Playing(EmoteDefinition def, long startMs) {}

    private static final Map<UUID, Playing> PLAYING = new ConcurrentHashMap<>();
    private static volatile List<String> wheel = List.of();

    /** Emote previewed on the local player only; loops until cleared. */
    private static volatile Playing preview;

    /** Arms or clears the local preview. Idempotent for the same id so the
     *  loop isn't restarted. */
    public static void preview(@Nullable String emoteId) {
        if (emoteId == null || emoteId.isEmpty()) { preview = null; return; }
        EmoteDefinition def = EmoteRegistry.byId(emoteId);
        if (def == null) { preview = null; return; }
        Playing cur = preview;
        // Re-arming the same id keeps the original start time, so a running loop is not restarted.
        if (cur != null && cur.def().id().equals(emoteId)) return;
        preview = new Playing(def, System.currentTimeMillis());
    }

    public static void apply(UUID player, String emoteId) {
        if (emoteId == null || emoteId.isEmpty()) {
            // An empty id stops the emote; give the local player their camera back.
            if (PLAYING.remove(player) != null) restoreCamera(player);
            return;
        }
        EmoteDefinition def = EmoteRegistry.byId(emoteId);
        if (def == null) {
            // An unknown id is treated like a stop, so a stale committed emote does not keep
            // playing.
            if (PLAYING.remove(player) != null) restoreCamera(player);
            return;
        }
        // A new apply always restarts the clock, even for the emote already playing.
        PLAYING.put(player, new Playing(def, System.currentTimeMillis()));
        thirdPerson(player);
    }

    /** Switch the local player from first-person to third-person for the
     *  emote's duration, stashing the old camera so {@link #restoreCamera}
     *  can put it back. */
    private static void thirdPerson(UUID player) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || !mc.f_91074_.m_20148_().equals(player)) return;
        // Only a first-person camera is stashed; a player already in third person keeps their
        // view, and restoreCamera then has nothing to put back.
        if (mc.f_91066_.m_92176_() != CameraType.FIRST_PERSON) return;
        savedCamera = mc.f_91066_.m_92176_();
        mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
    }

    private static void restoreCamera(UUID player) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || !mc.f_91074_.m_20148_().equals(player)) return;
        // Nothing stashed means the camera was never changed for this emote.
        if (savedCamera == null) return;
        mc.f_91066_.m_92157_(savedCamera);
        savedCamera = null;
    }

    private static CameraType savedCamera;

    /** Immutable {@code (definition, current time)} pair returned by {@link #sample}.
     *  Held in a single record so the two fields can never fall out of sync. */
    public record Sample(EmoteDefinition def, float time) {}

    /** @return the sampled snapshot for {@code player}'s current emote, or
     *          {@code null} if no emote runs (or the running one has expired). */
    @Nullable
    public static Sample sample(UUID player) {
        // The local preview takes precedence over the committed emote.
        Playing pv = preview;
        if (pv != null && isLocal(player)) {
            var def = pv.def();
            // Elapsed time uses wall-clock milliseconds; for example, 1500 ms gives 1.5 s.
            float seconds = (System.currentTimeMillis() - pv.startMs()) / 1000F;
            float t = def.sampleTime(seconds);
            // A negative sample time marks the emote as finished.
            if (t < 0) {
                // The preview loops: restart it from the top.
                preview = new Playing(def, System.currentTimeMillis());
                t = def.sampleTime(0);
            }
            // The clamp keeps a negative restart value from reaching the pose code.
            return new Sample(def, Math.max(0, t));
        }
        Playing p = PLAYING.get(player);
        if (p == null) return null;
        float seconds = (System.currentTimeMillis() - p.startMs()) / 1000F;
        float t = p.def().sampleTime(seconds);
        // Expiry is detected lazily: the entry is dropped and the camera restored on the first
        // sample after the emote ends.
        if (t < 0) { PLAYING.remove(player); restoreCamera(player); return null; }
        return new Sample(p.def(), t);
    }

    private static boolean isLocal(UUID player) {
        LocalPlayer lp = Minecraft.m_91087_().f_91074_;
        return lp != null && lp.m_20148_().equals(player);
    }

    /** @return {@code true} while {@code player} has a committed emote. */
    public static boolean isPlaying(UUID player) {
        return PLAYING.containsKey(player);
    }

    /** Asks the server to play the given emote. */
    public static void request(String emoteId) {
        ReboxNetwork.toServer(new PlayEmoteC2S(emoteId));
    }

    /** Asks the server to stop the local player's emote. */
    public static void requestStop() {
        ReboxNetwork.toServer(new PlayEmoteC2S(""));
    }

    /** Stores the wheel loadout sent by the server. */
    public static void setWheel(List<String> slots) {
        // List.copyOf detaches the cache from the caller's list and throws on null elements.
        wheel = slots == null ? List.of() : List.copyOf(slots);
    }

    /** @return the cached wheel loadout (never {@code null}). */
    public static List<String> wheel() { return wheel; }

    /** Auto-stop the local player's own emote when they walk, leave the
     *  ground, swing or use an item. */
    public static void tickLocal() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        if (p == null || !isPlaying(p.m_20148_())) return;
        boolean moved = p.f_19787_ != p.f_19867_;
        boolean airborne = !p.m_20096_();
        boolean swinging = p.f_20911_;
        // The stop is sent on every tick these conditions hold, until the committed entry is
        // removed.
        if (moved || airborne || swinging || p.m_6117_()) requestStop();
    }

    /** Drops every active emote, the preview, the wheel and the stashed camera. */
    public static void clear() {
        PLAYING.clear();
        preview = null;
        wheel = List.of();
        // The stashed camera is forgotten without being reapplied.
        savedCamera = null;
    }
}
