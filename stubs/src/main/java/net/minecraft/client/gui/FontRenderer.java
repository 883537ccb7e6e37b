// Stand-in for the game's font renderer (1.7.10, SRG names): a fixed 6px advance per printed
// character (formatting codes take none); drawn strings are recorded in Drawn.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class FontRenderer {
    /** FONT_HEIGHT */
    public int field_78288_b = 9;

    /** getStringWidth */
    public int func_78256_a(String text) {
        if (text == null) return 0;
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7') {
                i++;
                continue;
            }
            width += 6;
        }
        return width;
    }

    /** drawStringWithShadow */
    public int func_78261_a(String text, int x, int y, int color) {
        return func_78276_b(text, x, y, color);
    }

    /** drawString */
    public int func_78276_b(String text, int x, int y, int color) {
        Drawn.FRAME.add(new Drawn(Drawn.Kind.TEXT, x, y, func_78256_a(text), field_78288_b, text, color, true));
        return x + func_78256_a(text);
    }

    /** listFormattedStringToWidth: word-wraps to the width. */
    public List<String> func_78271_c(String text, int width) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ", -1)) {
            String next = line.length() == 0 ? word : line + " " + word;
            if (line.length() > 0 && func_78256_a(next) > width) {
                lines.add(line.toString());
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(next);
            }
        }
        lines.add(line.toString());
        return lines;
    }
}
