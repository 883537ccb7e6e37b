package su.galmetia.voice.platform.forge.client.hud;

/**
 * The group HUD's display options: when it shows and what each row draws.
 */
public final class HudOptions {

    private HudOptions() {}

    /** When the group HUD is drawn. */
    public enum GroupOverlayVisibility {
        ALWAYS,
        /** Only while another member of the group is online. */
        WHEN_OTHERS_ONLINE,
        OFF
    }

    /** What a member row shows: the name, the skin head, or both. */
    public enum OverlayStyle {
        NAME_SKIN(true, true),
        NAME(true, false),
        SKIN(false, true);

        private final boolean name;
        private final boolean skin;

        OverlayStyle(boolean name, boolean skin) {
            this.name = name;
            this.skin = skin;
        }

        public boolean hasName() {
            return name;
        }

        public boolean hasSkin() {
            return skin;
        }
    }
}
