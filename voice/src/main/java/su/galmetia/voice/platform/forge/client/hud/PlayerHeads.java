package su.galmetia.voice.platform.forge.client.hud;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

/**
 * Draws a player's skin head for the group HUD: the face layer (8,8)-(16,16) plus the hat overlay
 * (40,8)-(48,16) on top.
 */
public final class PlayerHeads {

    /** Width of the outline frame drawn around a speaking head. */
    public static final int OUTLINE = 1;

    /** Color of that frame. */
    static final int OUTLINE_COLOR = 0xFFFFFFFF;

    /** Brightness of a head drawn for an offline player. */
    static final float DIMMED = 0.4f;

    private PlayerHeads() {}

    /** How one head cell is drawn: dimmed while the player is offline, framed while they speak on the group. */
    public static final class Style {
        public final boolean dimmed;
        public final boolean outlined;

        private Style(boolean dimmed, boolean outlined) {
            this.dimmed = dimmed;
            this.outlined = outlined;
        }

        public static Style of(boolean online, boolean groupSpeaking) {
            return new Style(!online, online && groupSpeaking);
        }
    }

    /**
     * Draws the face of {@code playerId}'s skin at {@code (x, y)} scaled to {@code size} pixels, applying
     * {@code style}.
     */
    public static void draw(Minecraft mc, UUID playerId, String nickname, int x, int y, int size, Style style) {
        draw(mc, PlayerSkins.skin(mc, playerId, nickname), x, y, size, style.dimmed, style.outlined);
    }

    /**
     * Draws the face and hat layers of {@code skin}. The V coordinates are scaled by the bound texture's
     * real height rather than a fixed 64.
     */
    private static void draw(Minecraft mc, ResourceLocation skin, int x, int y, int size, boolean dimmed, boolean outlined) {
        // Save the current color, enable flags and blend state so they are restored afterwards.
        GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT);

        mc.func_110434_K().func_110577_a(skin);
        float skinHeight = VoiceHud.skinTextureHeight(
                GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_WIDTH),
                GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_HEIGHT));

        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        OpenGlHelper.func_148821_a(770, 771, 1, 0);
        float shade = dimmed ? DIMMED : 1.0f;
        GL11.glColor4f(shade, shade, shade, 1.0f);

        Gui.func_152125_a(x, y, 8.0f, 8.0f, 8, 8, size, size, 64.0f, skinHeight);
        Gui.func_152125_a(x, y, 40.0f, 8.0f, 8, 8, size, size, 64.0f, skinHeight);

        if (outlined) {
            Gui.func_73734_a(x - OUTLINE, y - OUTLINE, x + size + OUTLINE, y, OUTLINE_COLOR);
            Gui.func_73734_a(x - OUTLINE, y + size, x + size + OUTLINE, y + size + OUTLINE, OUTLINE_COLOR);
            Gui.func_73734_a(x - OUTLINE, y, x, y + size, OUTLINE_COLOR);
            Gui.func_73734_a(x + size, y, x + size + OUTLINE, y + size, OUTLINE_COLOR);
        }

        // Restore the saved state.
        GL11.glPopAttrib();
    }
}
