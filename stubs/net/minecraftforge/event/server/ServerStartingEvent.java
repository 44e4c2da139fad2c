// Stand-in for Forge ServerStartingEvent: only the members this mod calls (none: the host posts it).
package net.minecraftforge.event.server;

public class ServerStartingEvent extends net.minecraftforge.eventbus.api.Event {
}
