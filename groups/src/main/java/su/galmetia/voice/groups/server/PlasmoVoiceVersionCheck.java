/*
 * Checks a PlasmoVoice version string against a dotted minimum. It returns null when the version
 * is high enough and otherwise a message naming both versions.
 */
package su.galmetia.voice.groups.server;

public final class PlasmoVoiceVersionCheck {
    private PlasmoVoiceVersionCheck() {
    }

    public static String unsupportedMessage(String version, String minVersion) {
        // Any non-digit run acts as a separator, so 2.2.0-beta splits to 2, 2, 0.
        String[] versionParts = version.split("\\D+");
        String[] minVersionParts = minVersion.split("\\.");

        for (int i = 0; i < minVersionParts.length; i++) {
            // For example, 2.1.10 against 2.2.0: part 0 ties at 2, then part 1 gives 1 < 2, so the
            // message is returned.
            int versionPart = i < versionParts.length ? Integer.parseInt(versionParts[i]) : 0;
            int minVersionPart = Integer.parseInt(minVersionParts[i]);

            if (versionPart > minVersionPart) return null;
            if (versionPart < minVersionPart) {
                return "PlasmoVoice " + minVersion + " or newer is required, but found " + version;
            }
        }

        return null;
    }
}
