/*
 * Stand-in for the voice host's config library (not served here): an enum config value.
 */
package su.galmetia.config.entry;

public class EnumConfigEntry<E extends Enum<E>> extends ConfigEntry<E> {
    public EnumConfigEntry(E defaultValue) {
        super(defaultValue);
    }
}
