/*
 * Stand-in for the voice host's config library (not served here): a boolean config value.
 */
package su.galmetia.config.entry;

public class BooleanConfigEntry extends ConfigEntry<Boolean> {
    public BooleanConfigEntry(boolean defaultValue) {
        super(defaultValue);
    }
}
