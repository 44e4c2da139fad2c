/*
 * Turns decoded roll, batch and preview packets into client visuals: rolls and batches first try
 * the in-world 3D scene and fall back to a screen only when it does not start, while a preview
 * always opens its screen.
 */
package fr.evbeno.rebox.client;

import fr.evbeno.rebox.client.scene.ReboxScene;
import fr.evbeno.rebox.client.screen.ReboxBatchScreen;
import fr.evbeno.rebox.client.screen.ReboxPreviewScreen;
import fr.evbeno.rebox.client.screen.ReboxScreen;
import fr.evbeno.rebox.network.PreviewS2C;
import fr.evbeno.rebox.network.RollBatchResultS2C;
import fr.evbeno.rebox.network.RollResultS2C;

import net.minecraft.client.Minecraft;

/** Client-side entry points for the Rebox network messages. */
public final class ReboxClient {

    private ReboxClient() {}

    /** Lance la scène 3D ; si elle ne démarre pas, l'écran d'ouverture s'affiche
     *  pour l'ouvreur uniquement. */
    public static void openRoll(RollResultS2C pkt) {
        // A true result means the scene took over, so no screen is opened.
        if (ReboxScene.start(pkt.reel(), pkt.bands(), pkt.winnerIndex(),
                             pkt.tier(), pkt.openerId(), pkt.openingId())) return;
        Minecraft mc = Minecraft.m_91087_();
        // seul le joueur qui ouvre reçoit l'écran
        if (mc.f_91074_ != null && mc.f_91074_.m_19879_() == pkt.openerId()) {
            mc.m_91152_(new ReboxScreen(pkt.tier(), pkt.reel(),
                                        pkt.winnerIndex(), pkt.bands(), pkt.openingId()));
        }
    }

    public static void openBatch(RollBatchResultS2C pkt) {
        // Unlike single rolls, the batch fallback has no opener check and opens on whichever
        // client received the packet.
        if (ReboxScene.startBatch(pkt.winners(), pkt.bands(), pkt.tier(), pkt.openingId())) return;
        Minecraft.m_91087_().m_91152_(new ReboxBatchScreen(
            pkt.tier(), pkt.winners(), pkt.bands(), pkt.openingId()));
    }

    public static void openPreview(PreviewS2C pkt) {
        Minecraft.m_91087_().m_91152_(new ReboxPreviewScreen(pkt.selected(), pkt.shopUrl(), pkt.voteUrl(), pkt.tiers()));
    }
}
