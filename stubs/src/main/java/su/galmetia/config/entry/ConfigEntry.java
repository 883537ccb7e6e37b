/*
 * Stand-in for the voice host's config library (not served here): one config value with its
 * default.
 */
package su.galmetia.config.entry;

public class ConfigEntry<T> {
    private final T defaultValue;
    private T value;

    public ConfigEntry(T defaultValue) {
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    public T value() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }

    public T getDefault() {
        return defaultValue;
    }

    public boolean isDefault() {
        return java.util.Objects.equals(value, defaultValue);
    }

    public void reset() {
        value = defaultValue;
    }
}
