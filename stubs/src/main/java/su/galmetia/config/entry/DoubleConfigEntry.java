/*
 * Stand-in for the voice host's config library (not served here): a number config value.
 */
package su.galmetia.config.entry;

public class DoubleConfigEntry extends ConfigEntry<Double> {
    public DoubleConfigEntry(double defaultValue) {
        super(defaultValue);
    }
}
