/*
 * Converts between a stored placement, which is a corner anchor plus a signed offset from that
 * corner, and pixel positions for the group HUD box. origin turns a placement into a top-left
 * point, clamped so the box stays on screen where it fits. fromDrag turns a dropped box's top-left
 * into a placement: it snaps near edges and picks the corner in whose half the box's center lies.
 * normalize passes through origin, so stored offsets match where the box is actually drawn.
 */
package su.galmetia.voice.platform.forge.client.hud;

/**
 * Stores the group HUD position as an anchor corner plus an offset from that corner.
 *
 * <p>No Minecraft dependency and no GUI knowledge.
 */
public final class GroupHudPosition {

    /** Default distance of the box from its corner. */
    public static final int MARGIN = 4;

    /** Distance at which a dragged box snaps to a screen edge. */
    public static final int SNAP_DISTANCE = 4;

    /** Largest offset kept from a corner. */
    public static final int MAX_OFFSET = 4096;

    public enum Anchor {
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT;

        public boolean isRight() {
            return this == TOP_RIGHT || this == BOTTOM_RIGHT;
        }

        public boolean isBottom() {
            return this == BOTTOM_LEFT || this == BOTTOM_RIGHT;
        }
    }

    /** Default placement: top-right, one margin from the corner. */
    public static final Anchor DEFAULT_ANCHOR = Anchor.TOP_RIGHT;
    /**
     * Right-anchored offsets are measured from the right edge, so a negative value moves the box
     * left: -4 keeps its right edge 4 pixels inside the screen.
     */
    public static final int DEFAULT_OFFSET_X = -MARGIN;
    public static final int DEFAULT_OFFSET_Y = MARGIN;

    /**
     * Two placements are equal when their anchor and both offsets match.
     */
    public static final class Placement {
        public final Anchor anchor;
        public final int offsetX;
        public final int offsetY;

        public Placement(Anchor anchor, int offsetX, int offsetY) {
            this.anchor = anchor;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof Placement)) return false;
            Placement that = (Placement) other;
            return anchor == that.anchor && offsetX == that.offsetX && offsetY == that.offsetY;
        }

        @Override
        public int hashCode() {
            return 31 * (31 * anchor.hashCode() + offsetX) + offsetY;
        }

        @Override
        public String toString() {
            return placementString(String.valueOf(anchor), offsetX, offsetY);
        }

        private static String placementString(String anchor, int x, int y) {
            return anchor + "(" + x + ", " + y + ")";
        }
    }

    public static final Placement DEFAULT = new Placement(DEFAULT_ANCHOR, DEFAULT_OFFSET_X, DEFAULT_OFFSET_Y);

    /** Screen-space top-left corner of the box. */
    public static final class Point {
        public final int x;
        public final int y;

        public Point(int x, int y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Point && ((Point) other).x == x && ((Point) other).y == y;
        }

        @Override
        public int hashCode() {
            return 31 * x + y;
        }

        @Override
        public String toString() {
            return pointString(x, y);
        }

        private static String pointString(int x, int y) {
            return "(" + x + ", " + y + ")";
        }
    }

    private GroupHudPosition() {}

    /**
     * A null anchor becomes TOP_RIGHT, and offsets are limited to ±4096; for example, 10000
     * becomes 4096.
     */
    public static Placement sanitize(Anchor anchor, int offsetX, int offsetY) {
        return new Placement(anchor != null ? anchor : DEFAULT_ANCHOR, clampOffset(offsetX), clampOffset(offsetY));
    }

    public static int clampOffset(int offset) {
        return Math.max(-MAX_OFFSET, Math.min(MAX_OFFSET, offset));
    }

    /** Top-left corner of a {@code width}×{@code height} box placed by anchor + offset. */
    public static Point origin(Anchor anchor, int offsetX, int offsetY, int width, int height, int screenWidth, int screenHeight) {
        Anchor safe = anchor != null ? anchor : DEFAULT_ANCHOR;
        // Long arithmetic keeps screenWidth + offset - width from overflowing before the clamp.
        // With a left anchor and offset 4, x is simply 4.
        long x = safe.isRight() ? (long) screenWidth + clampOffset(offsetX) - width : clampOffset(offsetX);
        long y = safe.isBottom() ? (long) screenHeight + clampOffset(offsetY) - height : clampOffset(offsetY);
        // The upper bound is screen minus box size, floored at 0, so a box larger than the screen
        // is pinned to 0.
        return new Point(
            clamp(x, 0, Math.max(0, screenWidth - width)),
            clamp(y, 0, Math.max(0, screenHeight - height))
        );
    }

    public static Point origin(Placement placement, int width, int height, int screenWidth, int screenHeight) {
        return origin(placement.anchor, placement.offsetX, placement.offsetY, width, height, screenWidth, screenHeight);
    }

    /** Snapping, anchor flipping and offset extraction for a drag-editor drop. */
    public static Placement fromDrag(int x, int y, int width, int height, int screenWidth, int screenHeight) {
        // Clamp, snap, then clamp again: snapping can push a box that nearly fills the screen past
        // an edge.
        x = clamp(x, 0, Math.max(0, screenWidth - width));
        y = clamp(y, 0, Math.max(0, screenHeight - height));
        x = clamp(snap(x, width, screenWidth), 0, Math.max(0, screenWidth - width));
        y = clamp(snap(y, height, screenHeight), 0, Math.max(0, screenHeight - height));

        // The center is compared with the midpoint. On a 400-wide screen, a 100-wide box at x =
        // 150 gives 300 + 100 = 400, which is not greater, so an exactly centered box anchors left
        // or top.
        boolean right = 2L * x + width > screenWidth;
        boolean bottom = 2L * y + height > screenHeight;
        Anchor anchor = bottom
            ? (right ? Anchor.BOTTOM_RIGHT : Anchor.BOTTOM_LEFT)
            : (right ? Anchor.TOP_RIGHT : Anchor.TOP_LEFT);
        // A right offset is the box's right edge minus the screen width, so it is zero or
        // negative. With x = 296, width 100 and screen 400, it is -4, matching DEFAULT_OFFSET_X.
        int offsetX = right ? x + width - screenWidth : x;
        int offsetY = bottom ? y + height - screenHeight : y;
        return new Placement(anchor, offsetX, offsetY);
    }

    /**
     * Re-expresses a placement for a given box size and screen, keeping the anchor and the
     * on-screen spot where {@link #origin(Placement, int, int, int, int)} draws it.
     */
    public static Placement normalize(Placement placement, int width, int height, int screenWidth, int screenHeight) {
        // Offsets are re-derived from the clamped point with the same formulas as fromDrag. For
        // TOP_LEFT with offset 500, a 100-wide box and a 427-wide screen, x clamps to 327, so the
        // offset becomes 327.
        Point point = origin(placement, width, height, screenWidth, screenHeight);
        int offsetX = placement.anchor.isRight() ? point.x + width - screenWidth : point.x;
        int offsetY = placement.anchor.isBottom() ? point.y + height - screenHeight : point.y;
        return new Placement(placement.anchor, offsetX, offsetY);
    }

    private static int snap(int position, int size, int screen) {
        // Anything within SNAP_DISTANCE of the near edge lands exactly SNAP_DISTANCE from it.
        if (position <= SNAP_DISTANCE) return SNAP_DISTANCE;
        int gap = screen - (position + size);
        // gap is the distance from the box's far side to the screen's far edge; when it is small,
        // the box is placed SNAP_DISTANCE inside that edge.
        if (gap <= SNAP_DISTANCE) return screen - size - SNAP_DISTANCE;
        return position;
    }

    private static int clamp(long value, int min, int max) {
        // The result lies within [min, max], so the cast to int keeps the value.
        return (int) Math.max(min, Math.min(max, value));
    }
}
