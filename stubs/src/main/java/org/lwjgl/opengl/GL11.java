// Stand-in for lwjgl's OpenGL 1.1 binding: the renderer is a plain no-op here; the texture size
// queries answer the size of a 1.7.10 skin.
package org.lwjgl.opengl;

public final class GL11 {
    public static final int GL_CURRENT_BIT = 0x1;
    public static final int GL_ENABLE_BIT = 0x2000;
    public static final int GL_COLOR_BUFFER_BIT = 0x4000;
    public static final int GL_BLEND = 0xBE2;
    public static final int GL_TEXTURE_2D = 0xDE1;
    public static final int GL_TEXTURE_WIDTH = 0x1000;
    public static final int GL_TEXTURE_HEIGHT = 0x1001;

    private GL11() {}

    public static void glPushMatrix() {}
    public static void glPopMatrix() {}
    public static void glPushAttrib(int mask) {}
    public static void glPopAttrib() {}
    public static void glEnable(int cap) {}
    public static void glDisable(int cap) {}
    public static void glColor4f(float r, float g, float b, float a) {}

    public static int glGetTexLevelParameteri(int target, int level, int name) {
        return name == GL_TEXTURE_WIDTH ? 64 : 32;
    }
}
