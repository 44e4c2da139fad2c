// Stand-in for Forge EventPriority: only the members this mod calls.
package net.minecraftforge.eventbus.api;

// Declared from first to last called.
public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
