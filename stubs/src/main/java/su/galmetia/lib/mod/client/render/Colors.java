/*
 * Stand-in for the voice host's client GUI library (lib.mod, not served here): text colours.
 */
package su.galmetia.lib.mod.client.render;

import java.awt.Color;

public final class Colors {
    public static final Color WHITE = Color.WHITE;
    public static final Color GRAY = new Color(0xA0A0A0);

    private Colors() {
    }
}
