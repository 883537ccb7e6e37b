/*
 * Stand-in for the voice host's shared library (slib, not served here): a text colour. Plain-text
 * rendering leaves it out.
 */
package su.galmetia.slib.api.chat.style;

public enum McTextStyle {
    RED,
    GOLD,
    YELLOW,
    GREEN,
    GRAY
}
