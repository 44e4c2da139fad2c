// Stand-in for Forge Event: only the members this mod calls.
package net.minecraftforge.eventbus.api;

public class Event {
    /** Nothing in the mod cancels an event. */
    public boolean isCanceled() { return false; }
}
