/*
 * Stand-in for the game's chat component (Minecraft is not served here): resolved plain text.
 */
package net.minecraft.network.chat;

public record Component(String text) {
    public static Component literal(String text) {
        return new Component(text);
    }

    public String getString() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
