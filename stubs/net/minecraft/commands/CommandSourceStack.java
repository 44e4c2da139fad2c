// Stand-in for Minecraft CommandSourceStack: only the members this mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final MinecraftServer server;
    @Nullable private final ServerPlayer player;
    private final int permission;
    private final String name;
    private final boolean silent;

    /** Host-facing: player null for the console, whose messages print as "[name] text". */
    public CommandSourceStack(MinecraftServer server, @Nullable ServerPlayer player, int permission, String name) {
        this(server, player, permission, name, false);
    }

    private CommandSourceStack(MinecraftServer server, @Nullable ServerPlayer player, int permission, String name, boolean silent) {
        this.server = server;
        this.player = player;
        this.permission = permission;
        this.name = name;
        this.silent = silent;
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public boolean m_6761_(int level) {
        return permission >= level;
    }

    public CommandSourceStack m_81325_(int level) {
        return new CommandSourceStack(server, player, level, name, silent);
    }

    public CommandSourceStack m_81324_() {
        return new CommandSourceStack(server, player, permission, name, true);
    }

    /**
     * broadcastToOps is ignored; Minecraft also relays the message to operators when it is set.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        tell(message.get());
    }

    /**
     * The message is passed on unstyled, whereas Minecraft colours failures red.
     */
    public void m_81352_(Component message) {
        tell(message);
    }

    private void tell(Component message) {
        if (silent) return;
        if (player != null) player.m_213846_(message);
        else System.out.println("[" + name + "] " + message.getString());
    }
}
