/*
 * Keeps a string capped at maxLength and edits it only at its end: printable keys append,
 * Backspace drops the last character and Enter runs onEnter. Each typed edit goes through change,
 * which calls onChange, while setText and setMaxLength alter the text without calling it. A click
 * focuses the field, and focus is cleared only through setFocused; tick drives the cursor blink.
 */
package su.galmetia.voice.platform.forge.client.gui;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;

import org.lwjgl.input.Keyboard;

/**
 * A one-line text field typed at its end: a hint while empty, optionally masked, Enter runs its
 * {@code onEnter}.
 */
@SideOnly(Side.CLIENT)
final class TextFieldWidget extends Widget {
    private static final int TEXT_COLOR = 0xE0E0E0;
    private static final int HINT_COLOR = 0x707070;

    private final FontRenderer font;
    private final String hint;
    private final Consumer<String> onChange;
    private Runnable onEnter = () -> { };
    private String text = "";
    private int maxLength = 32;
    private boolean masked;
    private boolean focused;
    /**
     * Counts calls to tick for the blinking cursor.
     */
    private int ticks;

    TextFieldWidget(FontRenderer font, int width, String hint, Consumer<String> onChange) {
        super(width);
        this.font = font;
        this.hint = hint;
        this.onChange = onChange;
    }

    void setMasked(boolean masked) {
        this.masked = masked;
    }

    void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        // Lowering the limit cuts the current text at once, without calling onChange.
        if (text.length() > maxLength) text = text.substring(0, maxLength);
    }

    void setOnEnter(Runnable onEnter) {
        this.onEnter = onEnter;
    }

    String getText() {
        return text;
    }

    void setText(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    void clear() {
        setText("");
    }

    boolean isFocused() {
        return focused;
    }

    void setFocused(boolean focused) {
        this.focused = focused;
    }

    void tick() {
        ticks++;
    }

    @Override
    boolean mouseClicked(int mouseX, int mouseY, int button) {
        // Any click that reaches an active field focuses it, whatever the button.
        if (!active) return false;
        focused = true;
        return true;
    }

    @Override
    boolean keyTyped(char typedChar, int keyCode) {
        if (!focused || !active) return false;
        if (keyCode == Keyboard.KEY_RETURN) {
            onEnter.run();
        } else if (keyCode == Keyboard.KEY_BACK) {
            if (!text.isEmpty()) change(text.substring(0, text.length() - 1));
        } else if (typedChar >= ' ' && typedChar != 127 && typedChar != '\u00a7') {
            // Typing at the limit still consumes the key but adds nothing.
            if (text.length() < maxLength) change(text + typedChar);
        } else {
            return false;
        }
        return true;
    }

    private void change(String text) {
        this.text = text;
        onChange.accept(text);
    }

    @Override
    void render(Minecraft mc, int mouseX, int mouseY) {
        Gui.func_73734_a(x - 1, y - 1, x + width + 1, y + height + 1, 0xFFA0A0A0);
        Gui.func_73734_a(x, y, x + width, y + height, 0xFF000000);
        // Centres 8 units of text height in the box: with height 20 the text sits 6 below the top.
        int textY = y + (height - 8) / 2;
        if (text.isEmpty() && !focused) {
            font.func_78261_a(fit(font, hint, width - 8), x + 4, textY, HINT_COLOR);
            return;
        }
        // Masking builds as many '*' as the text has characters, so "abc" shows as "***".
        String shown = masked ? new String(new char[text.length()]).replace('\0', '*') : text;
        // The cursor shows for 6 ticks and hides for 6: ticks 0 to 5 show it, 6 to 11 hide it.
        String cursor = focused && ticks / 6 % 2 == 0 ? "_" : "";
        // An inactive field draws its text in the hint colour.
        font.func_78261_a(fit(font, shown, width - 8) + cursor, x + 4, textY, active ? TEXT_COLOR : HINT_COLOR);
    }
}
