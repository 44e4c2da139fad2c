// Stand-in for Forge ClientPlayerNetworkEvent: only the members this mod calls.
package net.minecraftforge.client.event;

public class ClientPlayerNetworkEvent extends net.minecraftforge.eventbus.api.Event {
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
