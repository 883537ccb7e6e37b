package su.galmetia.voice.platform.forge.client.hud;

/**
 * Shared HUD drawing arithmetic.
 */
final class VoiceHud {

    /** The height of a legacy 64x32 skin. */
    private static final float LEGACY_SKIN_HEIGHT = 32.0f;

    private VoiceHud() {}

    /**
     * The skin's height in the texture units where its width is 64: 32 for a legacy skin, 64 for a
     * square one. An unknown size counts as a legacy skin.
     */
    static float skinTextureHeight(int width, int height) {
        if (width <= 0 || height <= 0) return LEGACY_SKIN_HEIGHT;
        return height * 64.0f / width;
    }
}
