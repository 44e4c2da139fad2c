// Stand-in for Forge ServerStoppingEvent: only the members this mod calls (none: the host posts it).
package net.minecraftforge.event.server;

public class ServerStoppingEvent extends net.minecraftforge.eventbus.api.Event {
}
