// Stand-in for the game's GL helper (1.7.10, SRG names): blend setup is a no-op.
package net.minecraft.client.renderer;

public class OpenGlHelper {
    /** glBlendFunc */
    public static void func_148821_a(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
    }
}
