// Stand-in for lwjgl's keyboard device: key codes, and the repeat-events switch recorded.
package org.lwjgl.input;

public final class Keyboard {
    public static final int KEY_ESCAPE = 1;
    public static final int KEY_BACK = 14;
    public static final int KEY_RETURN = 28;

    private static boolean repeatEvents;

    private Keyboard() {}

    public static void enableRepeatEvents(boolean enable) {
        repeatEvents = enable;
    }

    public static boolean areRepeatEventsEnabled() {
        return repeatEvents;
    }
}
