/*
 * Stand-in for the voice host's shared library (slib, not served here): creates named loggers.
 */
package su.galmetia.slib.api.logging;

public final class McLoggerFactory {
    private McLoggerFactory() {
    }

    public static McLazyLogger createLogger(String name) {
        return new McLazyLogger(name);
    }

    public static McLazyLogger createLogger(McLazyLogger parent, String name) {
        return new McLazyLogger(parent.getName() + "/" + name);
    }
}
