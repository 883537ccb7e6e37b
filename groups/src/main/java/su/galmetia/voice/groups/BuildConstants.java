/*
 * Build-time constants naming the addon's version and identifier.
 */
package su.galmetia.voice.groups;

public final class BuildConstants {
    public static final String VERSION = "2.0.0-beta.2";
    public static final String ADDON_ID = "pv-addon-groups";

    private BuildConstants() {
    }
}
