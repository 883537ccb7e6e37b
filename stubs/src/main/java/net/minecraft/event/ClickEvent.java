/* Stand-in for Minecraft 1.7.10's chat click event. */
package net.minecraft.event;

public class ClickEvent {
    /**
     * Lacks the game's other actions, such as OPEN_FILE.
     */
    public enum Action { OPEN_URL, RUN_COMMAND, SUGGEST_COMMAND }

    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    /** getAction */
    public Action func_150669_a() {
        return action;
    }

    /** getValue */
    public String func_150668_b() {
        return value;
    }
}
