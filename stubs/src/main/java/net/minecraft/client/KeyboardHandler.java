/*
 * Stand-in for the game client's keyboard handler (Minecraft is not served here): the clipboard.
 */
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String clipboard) {
        this.clipboard = clipboard;
    }
}
