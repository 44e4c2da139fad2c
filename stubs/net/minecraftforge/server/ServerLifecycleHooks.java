// Stand-in for Forge ServerLifecycleHooks: only the members this mod calls.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static MinecraftServer server;

    public static MinecraftServer getCurrentServer() { return server; }

    /** Host-facing: the running server, null once stopped. */
    public static void setCurrentServer(MinecraftServer s) { server = s; }
}
