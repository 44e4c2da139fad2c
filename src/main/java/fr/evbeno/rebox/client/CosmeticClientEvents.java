/*
 * Client-side cosmetic hooks: a per-tick routine that advances skin particle emitters and local
 * emotes, then turns key presses into a server emote request or the emote wheel, plus a logout
 * routine that empties every client cosmetic cache.
 */
package fr.evbeno.rebox.client;

import fr.evbeno.rebox.client.emote.ClientEmotes;
import fr.evbeno.rebox.client.screen.EmoteWheelScreen;
import fr.evbeno.rebox.client.skin.ClientSkinTracker;
import fr.evbeno.rebox.client.skin.ClientTitles;
import fr.evbeno.rebox.client.skin.SkinParticleEmitters;
import fr.evbeno.rebox.network.ReboxNetwork;
import fr.evbeno.rebox.network.SkinEmoteC2S;

import net.minecraft.client.Minecraft;

/**
 * Événements client des cosmétiques. Les touches ne sont lues que hors écran.
 */
public final class CosmeticClientEvents {

    private CosmeticClientEvents() {
    }

    public static void onClientTick() {
        SkinParticleEmitters.tick();
        ClientEmotes.tickLocal();
        Minecraft mc = Minecraft.m_91087_();
        // Emitters and emotes keep ticking while a screen is open; only key handling stops, when
        // there is no local player or any screen is shown.
        if (mc.f_91074_ == null || mc.f_91080_ != null) return;
        // émote de ton skin : demandée au serveur
        while (CosmeticKeys.SKIN_EMOTE.m_90859_()) {
            ReboxNetwork.toServer(new SkinEmoteC2S());
        }
        // émotes : ouvre la roue
        while (CosmeticKeys.EMOTE_WHEEL.m_90859_()) {
            mc.m_91152_(new EmoteWheelScreen());
        }
    }

    public static void onLoggingOut() {
        ClientSkinTracker.clear();
        ClientTitles.clear();
        SkinParticleEmitters.clear();
        ClientEmotes.clear();
    }
}
