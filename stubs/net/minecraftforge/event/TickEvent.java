// Stand-in for Forge TickEvent: only the members this mod calls.
package net.minecraftforge.event;

/**
 * Keeps only the phase; Forge's tick events also record their type and side.
 */
public class TickEvent extends net.minecraftforge.eventbus.api.Event {
    public enum Phase {
        START, END
    }

    public final Phase phase;

    public TickEvent(Phase phase) {
        this.phase = phase;
    }

    public static class ServerTickEvent extends TickEvent {
        public ServerTickEvent(Phase phase) {
            super(phase);
        }
    }

    public static class ClientTickEvent extends TickEvent {
        public ClientTickEvent(Phase phase) {
            super(phase);
        }
    }
}
