package fr.evbeno.rebox.client;

import fr.evbeno.rebox.network.PacketContext;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

/**
 * Contexte concret côté client : le joueur est le joueur local.
 */
public final class ClientPacketContext implements PacketContext {

    public static final ClientPacketContext INSTANCE = new ClientPacketContext();

    private ClientPacketContext() {
    }

    @Override
    public Player player() {
        // Read on every call rather than cached, so it follows the current local player and can be
        // null.
        return Minecraft.m_91087_().f_91074_;
    }
}
