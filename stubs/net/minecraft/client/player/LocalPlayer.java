// Stand-in for Minecraft LocalPlayer: only the members this mod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener f_108617_ = new ClientPacketListener();

    public LocalPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }

    /** Client-side message: printed like the server's chat lines. */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        System.out.println(m_36316_().getName() + (actionBar ? " [action bar]: " : ": ") + message.getString());
    }
}
