/*
 * Stand-in for the voice host's event API (the host is not served here): listener order, lowest first.
 */
package su.galmetia.voice.api.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST
}
