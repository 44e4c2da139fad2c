// Stand-in for Minecraft's ClickEvent: only the members this mod calls.
package net.minecraft.network.chat;

public class ClickEvent {
    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    /** Host-facing accessors. */
    public Action getAction() { return action; }
    public String getValue() { return value; }

    public enum Action {
        RUN_COMMAND, SUGGEST_COMMAND
    }
}
