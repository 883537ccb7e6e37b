/*
 * Immutable holder for server-side group settings: an on/off switch, two integer weights, a
 * default group name format and the allowed name length range, which GroupsSnapshots forwards to
 * clients. Values are stored exactly as given, with no validation or range checks in the
 * constructor.
 */
package su.galmetia.voice.platform.forge.server.groups;

/**
 * Серверные настройки групп: включение, веса и ограничения названий.
 */
public final class GroupsSettings {
    private final boolean enabled;
    private final int activationWeight;
    private final int sourceLineWeight;
    private final String defaultGroupNameFormat;
    private final int minimumNameLength;
    private final int maximumNameLength;

    public GroupsSettings(boolean enabled,
                          int activationWeight,
                          int sourceLineWeight,
                          String defaultGroupNameFormat,
                          int minimumNameLength,
                          int maximumNameLength) {
        this.enabled = enabled;
        this.activationWeight = activationWeight;
        this.sourceLineWeight = sourceLineWeight;
        this.defaultGroupNameFormat = defaultGroupNameFormat;
        this.minimumNameLength = minimumNameLength;
        this.maximumNameLength = maximumNameLength;
    }

    public static GroupsSettings defaults() {
        // Defaults: enabled, both weights 10, name format "%player%'s group", names from 3 to 32
        // characters.
        return new GroupsSettings(true, 10, 10, "%player%'s group", 3, 32);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getActivationWeight() {
        return activationWeight;
    }

    public int getSourceLineWeight() {
        return sourceLineWeight;
    }

    public String getDefaultGroupNameFormat() {
        return defaultGroupNameFormat;
    }

    public int getMinimumNameLength() {
        return minimumNameLength;
    }

    public int getMaximumNameLength() {
        return maximumNameLength;
    }
}
