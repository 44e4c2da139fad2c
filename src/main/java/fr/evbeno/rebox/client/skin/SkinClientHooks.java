/*
 * Client entry points: one opens SkinScreen through ClientNav, the other shows a server notice to
 * the local player.
 */
package fr.evbeno.rebox.client.skin;

import fr.evbeno.rebox.client.ClientNav;
import fr.evbeno.rebox.client.screen.SkinScreen;
import fr.evbeno.rebox.network.SkinNoticeS2C;
import fr.evbeno.rebox.util.DaText;

import net.minecraft.client.Minecraft;

public final class SkinClientHooks {

    private SkinClientHooks() {
    }

    public static void openSkinScreen() {
        ClientNav.open(new SkinScreen());
    }

    public static void showNotice(SkinNoticeS2C msg) {
        Minecraft mc = Minecraft.m_91087_();
        // Skips empty messages and the case with no local player.
        if (mc.f_91074_ != null && !msg.message.isEmpty()) {
            mc.f_91074_.m_5661_(DaText.info(msg.message), true);
        }
    }
}
