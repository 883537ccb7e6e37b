package su.galmetia.voice.platform.forge.client.gui;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;

/**
 * Row kinds for the groups tab, laid out in a 303px-wide column. Pure composition of
 * {@link SettingsTab.Row}s and {@link Widget}s.
 */
@SideOnly(Side.CLIENT)
final class GroupsRows {
    /** Horizontal gap between the widgets packed along one row's controls zone. */
    static final int GAP = 4;
    private static final int LINE_HEIGHT = 10;

    private GroupsRows() {
    }

    /**
     * A wrapped text row, optionally centered. Pre-wrapped to the column width so it
     * grows in height instead of overflowing.
     */
    static final class TextRow extends SettingsTab.Row {
        private final List<String> lines;
        private final int color;
        private final boolean centered;
        private int left;
        private int y;

        TextRow(FontRenderer font, String text, int color, boolean centered) {
            this(wrapLines(font, text), color, centered);
        }

        private TextRow(List<String> lines, int color, boolean centered) {
            // Natural height = the wrapped block plus breathing room, never below 16.
            super(Math.max(16, lines.size() * LINE_HEIGHT + 8));
            this.lines = lines;
            this.color = color;
            this.centered = centered;
        }

        /** Word-wrap each paragraph to the 303px column width. */
        private static List<String> wrapLines(FontRenderer font, String text) {
            List<String> all = new ArrayList<>();
            for (String paragraph : VoiceSettingsScreen.lines(text)) {
                if (paragraph.isEmpty()) {
                    all.add("");
                    continue;
                }
                for (Object line : font.func_78271_c(paragraph, SettingsTab.WIDTH)) {
                    all.add((String) line);
                }
            }
            return all;
        }

        @Override
        void layout(int left, int y) {
            this.left = left;
            this.y = y;
        }

        @Override
        void render(Minecraft mc, int mouseX, int mouseY) {
            FontRenderer font = mc.field_71466_p;
            int textY = y + (height - lines.size() * LINE_HEIGHT) / 2 + 1;
            for (String line : lines) {
                int x = centered ? left + 151 - font.func_78256_a(line) / 2 : left;
                font.func_78261_a(line, x, textY, color);
                textY += LINE_HEIGHT;
            }
        }
    }

    /** A blank, fixed-height spacer row. Paints nothing. */
    static final class SpacerRow extends SettingsTab.Row {
        SpacerRow(int height) {
            super(height);
        }

        @Override
        void layout(int left, int y) {
        }

        @Override
        void render(Minecraft mc, int mouseX, int mouseY) {
        }
    }

    /**
     * A buttons-only row: the widgets share the column width equally.
     */
    static final class ButtonsRow extends SettingsTab.Row {
        private final List<Widget> widgets;
        private final Map<Widget, Supplier<String>> disabledTips;

        ButtonsRow(List<Widget> widgets, Map<Widget, Supplier<String>> disabledTips) {
            super(24);
            this.widgets = widgets;
            this.disabledTips = disabledTips;
        }

        @Override
        void layout(int left, int y) {
            int count = widgets.size();
            int w = (SettingsTab.WIDTH - GAP * (count - 1)) / count;
            for (int i = 0; i < count; i++) {
                Widget widget = widgets.get(i);
                widget.width = w;
                widget.x = left + i * (w + GAP);
                widget.y = y + height / 2 - widget.height / 2;
            }
        }

        @Override
        void render(Minecraft mc, int mouseX, int mouseY) {
            for (Widget w : widgets) {
                w.render(mc, mouseX, mouseY);
            }
        }

        @Override
        List<Widget> widgets() {
            return widgets;
        }

        @Override
        String tooltip(int mouseX, int mouseY) {
            return widgetTooltip(widgets, disabledTips, mouseX, mouseY);
        }
    }

    /**
     * A group row: optional {@link Marker} at the left, label (ellipsised) + muted
     * {@code detail} filling the gap to the packed control widgets.
     */
    static final class EntryRow extends SettingsTab.Row {
        private final Marker marker;
        private final Supplier<String> label;
        private final Supplier<String> detail;
        private final int detailColor;
        private final List<Widget> widgets;
        private final Map<Widget, Supplier<String>> disabledTips;
        private final Supplier<String> labelTooltip;
        private int left;
        private int y;
        /** Recorded during the paint so the label tooltip can hit-test the drawn text. */
        private int labelX, labelWidth, labelTextWidth, labelTextY;

        EntryRow(Marker marker, Supplier<String> label, Supplier<String> detail,
                 int detailColor, List<Widget> widgets,
                 Map<Widget, Supplier<String>> disabledTips, Supplier<String> labelTooltip) {
            super(24);
            this.marker = marker;
            this.label = label;
            this.detail = detail;
            this.detailColor = detailColor;
            this.widgets = widgets;
            this.disabledTips = disabledTips == null ? new IdentityHashMap<>() : disabledTips;
            this.labelTooltip = labelTooltip;
        }

        @Override
        void layout(int left, int y) {
            this.left = left;
            this.y = y;
            // Packs the controls right-to-left from the column's right edge.
            int right = left + SettingsTab.WIDTH;
            int x = right;
            for (int i = widgets.size() - 1; i >= 0; i--) {
                Widget w = widgets.get(i);
                w.x = x - w.width;
                w.y = y + height / 2 - w.height / 2;
                x -= w.width + GAP;
            }
            this.labelWidth = x; // the label/detail zone ends where the controls begin
        }

        @Override
        void render(Minecraft mc, int mouseX, int mouseY) {
            FontRenderer font = mc.field_71466_p;
            int centerY = y + height / 2;

            // The marker shifts the text right by its own width.
            int labelX = left + (marker == null ? 0 : marker.draw(mc, left, centerY));

            // The detail anchors at the right edge of the label zone; the label
            // ellipsises into whatever it leaves.
            int wrap = labelWidth;
            String detailText = detail == null ? null : detail.get();
            if (detailText != null && !detailText.isEmpty()) {
                int detailX = wrap - font.func_78256_a(detailText);
                font.func_78261_a(detailText, detailX, centerY - font.field_78288_b / 2, detailColor);
                wrap = detailX - 8;
            }
            String text = Widget.fit(font, label.get(), wrap - labelX);
            this.labelX = labelX;
            this.labelTextY = centerY - font.field_78288_b / 2;
            this.labelTextWidth = font.func_78256_a(text);
            font.func_78261_a(text, labelX, labelTextY, 0xFFFFFF);

            for (Widget w : widgets) {
                w.render(mc, mouseX, mouseY);
            }
        }

        @Override
        List<Widget> widgets() {
            return widgets;
        }

        @Override
        String tooltip(int mouseX, int mouseY) {
            // A hovered control wins.
            String tip = widgetTooltip(widgets, disabledTips, mouseX, mouseY);
            if (tip != null) {
                return tip;
            }
            // Otherwise the label tips when the cursor is over the drawn label text.
            if (labelTooltip != null
                    && SettingsTab.isOverLabel(mouseX, mouseY, labelX, labelTextY, labelTextWidth,
                            Minecraft.func_71410_x().field_71466_p.field_78288_b)) {
                return labelTooltip.get();
            }
            return null;
        }
    }

    /**
     * The controls-zone tooltip rule shared by every row kind. A hovered control tips
     * itself; otherwise a disabled control with a {@code disabledTips} entry tips that
     * reason.
     */
    static String widgetTooltip(List<Widget> widgets, Map<Widget, Supplier<String>> disabledTips,
                                int mouseX, int mouseY) {
        for (Widget w : widgets) {
            if (!w.isMouseOver(mouseX, mouseY)) {
                continue;
            }
            String tip = w.tooltip(mouseX, mouseY);
            if (tip != null) {
                return tip;
            }
            Supplier<String> reason = disabledTips == null ? null : disabledTips.get(w);
            return (reason != null && !w.active) ? reason.get() : null;
        }
        return null;
    }

    /** Draws a small gold padlock. */
    static void drawLock(int x, int centerY) {
        final int body = 0xFFE0B040;
        Gui.func_73734_a(x + 1, centerY - 1, x + 8, centerY + 5, body); // body
        Gui.func_73734_a(x + 2, centerY - 5, x + 3, centerY - 1, body); // left leg of the shackle
        Gui.func_73734_a(x + 6, centerY - 5, x + 7, centerY - 1, body); // right leg of the shackle
        Gui.func_73734_a(x + 2, centerY - 5, x + 7, centerY - 4, body); // arch
        Gui.func_73734_a(x + 4, centerY + 1, x + 5, centerY + 3, 0xFF3A2A00); // keyhole
    }

    /** Paints a group's mark at its left edge; returns the label inset. */
    @FunctionalInterface
    interface Marker {
        int draw(Minecraft mc, int left, int centerY);
    }
}
