package su.galmetia.voice.platform.forge.client.hud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

import su.galmetia.voice.platform.forge.network.groups.GroupsState;

/**
 * Model for the group HUD: which group members are shown, with which player head, and where
 * each piece is drawn. There is no Minecraft dependency, so the layout is deterministic.
 *
 * <p>Geometry is expressed in pixels with a top-left origin.
 */
public final class GroupHudModel {

    public static final int PADDING = 2;
    public static final int HEAD_SIZE = 16;
    /** Width of the outline around a head. */
    public static final int OUTLINE = 1;
    /** Width/height of the head cell: the head plus {@link #OUTLINE} on each side. */
    public static final int HEAD_SLOT = HEAD_SIZE + 2 * OUTLINE;

    /** Row height when heads are drawn. */
    public static final int ROW_HEIGHT = 18;
    public static final int ROW_GAP = 1;
    public static final int TEXT_GAP = 3;

    public static final int FONT_HEIGHT = 8;

    /** Row height when no heads are drawn. */
    public static final int NAME_ROW_HEIGHT = 11;

    /** Offset of the speaking underline below the top of the text. */
    public static final int UNDERLINE_OFFSET = 9;
    public static final int MAX_VISIBLE = 10;
    /** Widest name before it is truncated. */
    public static final int MAX_TEXT_WIDTH = 120;
    /** Default background opacity, in percent. */
    public static final int DEFAULT_OPACITY = 25;

    private static final String ELLIPSIS = "...";

    private GroupHudModel() {}

    public static int backgroundColor(int opacityPercent) {
        int percent = clampOpacity(opacityPercent);
        return Math.round(percent * 255f / 100f) << 24;
    }

    public static int clampOpacity(int opacityPercent) {
        return Math.max(0, Math.min(100, opacityPercent));
    }

    public static final class Entry {
        public final UUID id;
        public final String name;
        public final boolean speaking;
        /** Name used to resolve the skin; defaults to {@link #name}. */
        public final String skinName;
        public Entry(UUID id, String name, boolean speaking) {
            this(id, name, speaking, name);
        }
        public Entry(UUID id, String name, boolean speaking, String skinName) {
            this.id = id;
            this.name = name;
            this.speaking = speaking;
            this.skinName = skinName;
        }
    }

    /**
     * Builds the entry list from the group's online members. Your own row speaks while the group
     * activation is transmitting; everyone else speaks when they are speaking on the group channel.
     */
    public static List<Entry> entries(List<GroupsState.Member> members, Set<UUID> groupSpeaking, UUID selfId, boolean selfGroupTransmitting) {
        List<Entry> entries = new ArrayList<>();
        for (GroupsState.Member member : members) {
            if (!member.online) continue;
            boolean speaking = member.id.equals(selfId) ? selfGroupTransmitting : groupSpeaking.contains(member.id);
            entries.add(new Entry(member.id, member.name, speaking));
        }
        return entries;
    }

    public static boolean visible(HudOptions.GroupOverlayVisibility mode, List<GroupsState.Member> members, UUID selfId) {
        if (mode == null) mode = HudOptions.GroupOverlayVisibility.ALWAYS;
        switch (mode) {
            default:
            case ALWAYS:
                return true;
            case WHEN_OTHERS_ONLINE:
                for (GroupsState.Member member : members) {
                    if (member.online && !member.id.equals(selfId)) return true;
                }
                return false;
            case OFF:
                return false;
        }
    }
    /**
     * Computes top-left positions for every row of {@code members}.
     *
     * @param right     anchor at the right edge; rows are right-aligned
     * @param bottom    anchor at the bottom edge; rows are listed in reverse order
     * @param textWidth pixel width of a rendered string, matching the game's font
     * @param moreText  label for the elided tail, for example "+3 more"
     */
    public static Layout layout(List<Entry> members, boolean right, boolean bottom, ToIntFunction<String> textWidth, IntFunction<String> moreText) {
        return layout(members, right, bottom, HudOptions.OverlayStyle.NAME_SKIN, textWidth, moreText);
    }

    public static Layout layout(List<Entry> members, boolean right, boolean bottom, HudOptions.OverlayStyle style, ToIntFunction<String> textWidth, IntFunction<String> moreText) {
        if (style == null) style = HudOptions.OverlayStyle.NAME_SKIN;
        if (members.isEmpty()) return new Layout(new ArrayList<>(), 0, 0, style);

        boolean head = style.hasSkin();
        boolean named = style.hasName();
        int rowHeight = head ? GroupHudModel.ROW_HEIGHT : NAME_ROW_HEIGHT;

        int visible = Math.min(members.size(), MAX_VISIBLE);
        List<Entry> shown = members.subList(0, visible);
        String more = members.size() > visible ? moreText.apply(members.size() - visible) : null;

        int contentWidth = 0;
        List<String> names = new ArrayList<>();
        for (Entry entry : shown) {
            String name = fit(entry.name, textWidth);
            names.add(name);
            // Mirror the row layout below: head slot + gap + name. A name-only row is just the name.
            int rowWidth = (head ? HEAD_SLOT : 0) + (head && named ? TEXT_GAP : 0) + (named ? textWidth.applyAsInt(name) : 0);
            contentWidth = Math.max(contentWidth, rowWidth);
        }
        if (more != null) contentWidth = Math.max(contentWidth, textWidth.applyAsInt(more));

        int width = 2 * PADDING + contentWidth;

        // Build top-down, then reverse when anchored to the bottom edge.
        List<Row> logical = new ArrayList<>();
        for (int i = 0; i < shown.size(); i++) {
            Entry entry = shown.get(i);
            String name = names.get(i);
            int nameWidth = textWidth.applyAsInt(name);
            int slotX = right ? width - PADDING - HEAD_SLOT : PADDING;
            // Without heads the name aligns to the padding; otherwise it sits beside the head slot.
            int textX = !head
                ? (right ? width - PADDING - nameWidth : PADDING)
                : (right ? slotX - TEXT_GAP - nameWidth : slotX + HEAD_SLOT + TEXT_GAP);
            // headX is -1 when no head is drawn.
            logical.add(new Row(Kind.MEMBER, name, entry.id, entry.skinName, entry.speaking, 0, head ? slotX + OUTLINE : -1, 0, textX, 0, -1));
        }
        if (more != null) {
            int textX = right ? width - PADDING - textWidth.applyAsInt(more) : PADDING;
            logical.add(new Row(Kind.MORE, more, null, null, false, 0, -1, -1, textX, 0, -1));
        }

        if (bottom) Collections.reverse(logical);

        List<Row> rows = new ArrayList<>();
        int y = PADDING;
        for (Row row : logical) {
            boolean member = row.kind == Kind.MEMBER;
            int headY = member && head ? y + OUTLINE : -1;
            // Center the text line in the row height.
            int textY = y + (rowHeight - FONT_HEIGHT) / 2;
            int underlineY = member && !head && row.speaking ? textY + UNDERLINE_OFFSET : -1;
            rows.add(new Row(row.kind, row.text, row.memberId, row.skinName, row.speaking, y, row.headX, headY, row.textX, textY, underlineY));
            y += rowHeight + ROW_GAP;
        }
        int height = 2 * PADDING + (y - ROW_GAP - PADDING);
        return new Layout(rows, width, height, style);
    }

    /** Truncates with "..." so no displayed name exceeds {@link #MAX_TEXT_WIDTH}. */
    static String fit(String name, ToIntFunction<String> textWidth) {
        if (textWidth.applyAsInt(name) <= MAX_TEXT_WIDTH) return name;
        String cut = name;
        while (!cut.isEmpty() && textWidth.applyAsInt(cut + ELLIPSIS) > MAX_TEXT_WIDTH) {
            cut = cut.substring(0, cut.length() - 1);
        }
        return cut + ELLIPSIS;
    }

    public enum Kind { MEMBER, MORE }

    public static final class Row {
        public final Kind kind;
        public final String text;
        /** Member id; null for the elided-tail row. */
        public final UUID memberId;
        /** Skin name for this row; null for the elided-tail row. */
        public final String skinName;
        public final boolean speaking;
        public final int y;
        /** X of the head inside the box, or -1 when no head is drawn. */
        public final int headX;
        /** Y of the head inside the box, or -1 when no head is drawn. */
        public final int headY;
        public final int textX;
        public final int textY;
        /** Y of the speaking underline, or -1 when not drawn. */
        public final int underlineY;

        Row(Kind kind, String text, UUID memberId, String skinName, boolean speaking,
            int y, int headX, int headY, int textX, int textY, int underlineY) {
            this.kind = kind;
            this.text = text;
            this.memberId = memberId;
            this.skinName = skinName;
            this.speaking = speaking;
            this.y = y;
            this.headX = headX;
            this.headY = headY;
            this.textX = textX;
            this.textY = textY;
            this.underlineY = underlineY;
        }
    }

    public static final class Layout {
        public final List<Row> rows;
        public final int width;
        public final int height;
        public final HudOptions.OverlayStyle style;

        Layout(List<Row> rows, int width, int height, HudOptions.OverlayStyle style) {
            this.rows = Collections.unmodifiableList(rows);
            this.width = width;
            this.height = height;
            this.style = style;
        }
    }
}
