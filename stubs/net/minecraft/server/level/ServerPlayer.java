// Stand-in for Minecraft ServerPlayer: only the members this mod calls. Messages are printed.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/**
 * Server-side player whose permission checks and command source both read the op level the player
 * list stores by UUID, zero when unset.
 */
public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public final MinecraftServer f_8924_;
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl(this);

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        f_8924_ = server;
    }

    @Override
    public MinecraftServer m_20194_() { return f_8924_; }

    @Override
    public boolean m_20310_(int level) {
        return f_8924_.m_6846_().getOpLevel(m_20148_()) >= level;
    }

    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(f_8924_, this, f_8924_.m_6846_().getOpLevel(m_20148_()), m_36316_().getName());
    }

    @Override
    public void m_213846_(Component message) {
        System.out.println(m_36316_().getName() + ": " + message.getString());
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        System.out.println(m_36316_().getName() + (actionBar ? " [action bar]: " : ": ") + message.getString());
    }
}
