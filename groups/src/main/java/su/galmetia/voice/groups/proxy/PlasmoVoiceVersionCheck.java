/*
 * Decides whether a version string meets a dotted minimum. It returns an error message when the
 * version is older and null when it is equal or newer.
 */
package su.galmetia.voice.groups.proxy;

public final class PlasmoVoiceVersionCheck {
    private PlasmoVoiceVersionCheck() {
    }

    public static String unsupportedMessage(String version, String minVersion) {
        // Splitting on runs of non-digits drops suffixes, so 2.3.1-SNAPSHOT becomes 2, 3, 1.
        String[] versionParts = version.split("\\D+");
        String[] minVersionParts = minVersion.split("\\.");

        for (int i = 0; i < minVersionParts.length; i++) {
            // Missing parts count as 0, so 2.2 meets 2.2.0. The first part that differs decides
            // the result.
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
