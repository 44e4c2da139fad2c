// Stand-in for Minecraft ClientPacketListener: only the members this mod calls.
package net.minecraft.client.multiplayer;

import com.mojang.brigadier.CommandDispatcher;
import java.util.function.Consumer;
import net.minecraft.commands.SharedSuggestionProvider;

public class ClientPacketListener {
    /** Host: where a command the client sends goes (text without the slash). */
    public static Consumer<String> commandSink = c -> {};
    /** Host: the command tree the server announced. */
    public static CommandDispatcher<SharedSuggestionProvider> commands = new CommandDispatcher<>();

    public CommandDispatcher<SharedSuggestionProvider> m_105146_() { return commands; }

    public void m_246623_(String command) { commandSink.accept(command); }
}
