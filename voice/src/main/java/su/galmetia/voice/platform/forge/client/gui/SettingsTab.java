/*
 * Lays out a settings tab as a vertical column of rows and routes input to the widgets those rows
 * expose. init stores the top edge, and rebuild clears the rows, lets build add them through
 * addRow and addCategory, then places each row below the previous one by its height. Each frame,
 * render paints the rows, then the widget overlays so open lists cover later rows, then takes the
 * first row tooltip. A click goes to the first widget under the mouse, and every other widget is
 * told it landed outside.
 */
package su.galmetia.voice.platform.forge.client.gui;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;

import su.galmetia.voice.platform.forge.client.ClientState;
import su.galmetia.voice.platform.forge.client.lang.VoiceLang;

/**
 * One tab of the {@link VoiceSettingsScreen}: a column of {@link Row}s, 303px wide, stacked from the
 * tab's top edge. {@link #build} adds the rows; {@link #rebuild} replaces them.
 */
@SideOnly(Side.CLIENT)
abstract class SettingsTab {
    static final int WIDTH = 303;
    private static final int TOOLTIP_WIDTH = 200;

    /** One row of the column; its widgets get the clicks and keys. */
    abstract static class Row {
        /**
         * Vertical space the row takes; rebuild adds it to reach the next row's top.
         */
        final int height;

        Row(int height) {
            this.height = height;
        }

        /**
         * Called by rebuild with the column's left edge and this row's top; rows keep these for
         * rendering.
         */
        abstract void layout(int left, int y);

        abstract void render(Minecraft mc, int mouseX, int mouseY);

        List<Widget> widgets() {
            return Collections.emptyList();
        }

        String tooltip(int mouseX, int mouseY) {
            return null;
        }
    }

    /** A category title. */
    private static final class CategoryRow extends Row {
        private final String title;
        private int left;
        private int y;

        CategoryRow(String title) {
            super(20);
            this.title = title;
        }

        @Override
        void layout(int left, int y) {
            this.left = left;
            this.y = y;
        }

        @Override
        void render(Minecraft mc, int mouseX, int mouseY) {
            FontRenderer font = mc.field_71466_p;
            // The x is the column centre less half of what func_78256_a returns for the title, and
            // the text sits 6 below the row top.
            font.func_78261_a(title, left + WIDTH / 2 - font.func_78256_a(title) / 2, y + 6, 0xFFFF55);
        }
    }

    final VoiceSettingsScreen screen;
    final ClientState state;
    private final List<Row> rows = new ArrayList<>();
    private int top;
    /**
     * Tooltip lines for the current frame; render resets and refills it, and setTooltip lets other
     * code replace it.
     */
    private List<String> tooltip;

    SettingsTab(VoiceSettingsScreen screen, ClientState state) {
        this.screen = screen;
        this.state = state;
    }

    /** Adds this tab's rows. */
    abstract void build();

    void init(int top, int bottom) {
        this.top = top;
        // Because init always rebuilds, a tab's rows are created anew each time the screen
        // initialises it.
        rebuild();
    }

    void removed() {
    }

    void tick() {
    }

    void rebuild() {
        // Old rows are dropped before build runs, so build must add the full set each time.
        rows.clear();
        build();
        int left = screen.field_146294_l / 2 - WIDTH / 2;
        int y = top;
        for (Row row : rows) {
            row.layout(left, y);
            y += row.height;
        }
    }

    void addCategory(String key, Object... args) {
        addRow(new CategoryRow(VoiceLang.format(key, args)));
    }

    void addRow(Row row) {
        rows.add(row);
    }

    boolean mouseClicked(int mouseX, int mouseY, int button) {
        Widget target = null;
        for (Row row : rows) {
            for (Widget widget : row.widgets()) {
                // Only the first widget under the mouse, in row order, gets the click; every other
                // widget, including later ones under the mouse, is told the click was outside,
                // which closes open drop-downs.
                if (target == null && widget.isMouseOver(mouseX, mouseY)) target = widget;
                else widget.clickedOutside();
            }
        }
        return target != null && target.mouseClicked(mouseX, mouseY, button);
    }

    boolean keyTyped(char typedChar, int keyCode) {
        // Iterates a copy of the rows, so a key handler that calls rebuild does not disturb this
        // loop.
        for (Row row : new ArrayList<>(rows)) {
            for (Widget widget : row.widgets()) {
                if (widget.keyTyped(typedChar, keyCode)) return true;
            }
        }
        return false;
    }

    void render(Minecraft mc, int mouseX, int mouseY) {
        // Cleared each frame so a tooltip shows only while the mouse stays over its row.
        tooltip = null;
        for (Row row : rows) row.render(mc, mouseX, mouseY);
        for (Row row : rows) {
            for (Widget widget : row.widgets()) widget.renderOverlay(mc, mouseX, mouseY);
        }
        for (Row row : rows) {
            String text = row.tooltip(mouseX, mouseY);
            // The first row from the top that has a tooltip wins; later rows are not asked.
            if (text != null) {
                tooltip = wrap(mc.field_71466_p, text);
                break;
            }
        }
    }

    /** The tooltip to show over this frame, or null. */
    List<String> tooltip() {
        return tooltip;
    }

    void setTooltip(List<String> tooltip) {
        this.tooltip = tooltip;
    }

    /** Splits the text at its line breaks and wraps each line to the tooltip width. */
    static List<String> wrap(FontRenderer font, String text) {
        List<String> lines = new ArrayList<>();
        // Each line is split at its breaks first, then wrapped to TOOLTIP_WIDTH, so explicit
        // breaks are always kept.
        for (String line : VoiceSettingsScreen.lines(text)) lines.addAll(font.func_78271_c(line, TOOLTIP_WIDTH));
        return lines;
    }

    static boolean isOverLabel(int mouseX, int mouseY, int x, int y, int width, int height) {
        // Half-open rectangle: points on the right and bottom edges count as outside.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }
}
