/*
 * Holds the client's current voice connection and the group HUD options. The constructor loads the
 * options from a properties file, and save writes them back. Missing or unreadable entries fall
 * back to the field defaults. Opacity is clamped and placement sanitized both on load and through
 * the setters, so stored values always pass through the same checks.
 */
package su.galmetia.voice.platform.forge.client;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import su.galmetia.voice.platform.forge.client.connection.ClientConnectionState;
import su.galmetia.voice.platform.forge.client.hud.GroupHudModel;
import su.galmetia.voice.platform.forge.client.hud.GroupHudPosition;
import su.galmetia.voice.platform.forge.client.hud.HudOptions;

/**
 * The client's state: the current voice connection and the group HUD options, saved to a plain
 * properties file.
 */
public final class ClientState {

    private static final Logger LOGGER = LogManager.getLogger(ClientState.class);

    private final File file;
    /**
     * Volatile because it is set and read from different threads.
     */
    private volatile ClientConnectionState connection;

    /**
     * These defaults stay in effect when the file is absent, unreadable or lacks an entry.
     */
    private HudOptions.GroupOverlayVisibility groupHudVisibility = HudOptions.GroupOverlayVisibility.ALWAYS;
    private HudOptions.OverlayStyle groupHudStyle = HudOptions.OverlayStyle.NAME_SKIN;
    private GroupHudPosition.Placement groupHudPlacement = GroupHudPosition.DEFAULT;
    private int groupHudBackgroundOpacity = GroupHudModel.DEFAULT_OPACITY;

    /** Reads the options saved in {@code file}, if it exists. */
    public ClientState(File file) {
        this.file = file;
        // Anything other than a regular file, including a directory or no file, leaves every
        // option at its default.
        if (file.isFile()) load();
    }

    public ClientConnectionState getConnection() {
        return connection;
    }

    public void setConnection(ClientConnectionState connection) {
        this.connection = connection;
    }

    /** Ids of the activations the capture is transmitting on now. */
    public Set<UUID> getActiveActivations() {
        // The field is read once into a local, so a concurrent setConnection(null) between the
        // null check and the use cannot cause a NullPointerException.
        ClientConnectionState connection = this.connection;
        return connection == null ? Collections.<UUID>emptySet() : connection.getCapture().activeIds();
    }

    public HudOptions.GroupOverlayVisibility getGroupHudVisibility() {
        return groupHudVisibility;
    }

    public void setGroupHudVisibility(HudOptions.GroupOverlayVisibility visibility) {
        this.groupHudVisibility = visibility;
    }

    public HudOptions.OverlayStyle getGroupHudStyle() {
        return groupHudStyle;
    }

    public void setGroupHudStyle(HudOptions.OverlayStyle style) {
        this.groupHudStyle = style;
    }

    public int getGroupHudBackgroundOpacity() {
        return groupHudBackgroundOpacity;
    }

    public void setGroupHudBackgroundOpacity(int percent) {
        // Out-of-range values are clamped, so the getter and save see only clamped opacity.
        this.groupHudBackgroundOpacity = GroupHudModel.clampOpacity(percent);
    }

    public GroupHudPosition.Placement getGroupHudPlacement() {
        return groupHudPlacement;
    }

    public void setGroupHudPlacement(GroupHudPosition.Placement placement) {
        // The placement is rebuilt through sanitize rather than stored as passed in.
        this.groupHudPlacement = GroupHudPosition.sanitize(placement.anchor, placement.offsetX, placement.offsetY);
    }

    public GroupHudPosition.Anchor getGroupHudAnchor() {
        return groupHudPlacement.anchor;
    }

    public int getGroupHudOffsetX() {
        return groupHudPlacement.offsetX;
    }

    public int getGroupHudOffsetY() {
        return groupHudPlacement.offsetY;
    }

    /** Writes the options to the file. */
    public void save() {
        Properties properties = new Properties();
        properties.setProperty("group_hud.visibility", groupHudVisibility.name());
        properties.setProperty("group_hud.style", groupHudStyle.name());
        properties.setProperty("group_hud.anchor", groupHudPlacement.anchor.name());
        properties.setProperty("group_hud.offset_x", Integer.toString(groupHudPlacement.offsetX));
        properties.setProperty("group_hud.offset_y", Integer.toString(groupHudPlacement.offsetY));
        properties.setProperty("group_hud.opacity", Integer.toString(groupHudBackgroundOpacity));

        // getAbsoluteFile gives a relative path such as "voice-client.properties" a parent, so
        // mkdirs can create the folder before the write.
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        try (OutputStream out = Files.newOutputStream(file.toPath())) {
            properties.store(out, "client options");
        } catch (IOException e) {
            // A failed write is only logged. The options stay in memory.
            LOGGER.warn("Can't save {}: {}", file, e.toString());
        }
    }

    private void load() {
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(file.toPath())) {
            properties.load(in);
        } catch (IOException e) {
            LOGGER.warn("Can't read {}: {}", file, e.toString());
            // A failed read keeps every default, with no partial load.
            return;
        }

        groupHudVisibility = option(HudOptions.GroupOverlayVisibility.class,
                properties.getProperty("group_hud.visibility"), groupHudVisibility);
        groupHudStyle = option(HudOptions.OverlayStyle.class, properties.getProperty("group_hud.style"), groupHudStyle);
        // A missing or unknown anchor reaches sanitize as null. Missing or malformed offsets use
        // the default offsets.
        groupHudPlacement = GroupHudPosition.sanitize(
                option(GroupHudPosition.Anchor.class, properties.getProperty("group_hud.anchor"), null),
                number(properties.getProperty("group_hud.offset_x"), GroupHudPosition.DEFAULT_OFFSET_X),
                number(properties.getProperty("group_hud.offset_y"), GroupHudPosition.DEFAULT_OFFSET_Y));
        groupHudBackgroundOpacity = GroupHudModel.clampOpacity(
                number(properties.getProperty("group_hud.opacity"), GroupHudModel.DEFAULT_OPACITY));
    }

    private static <E extends Enum<E>> E option(Class<E> type, String value, E fallback) {
        if (value == null) return fallback;
        try {
            // Names are trimmed but must match the constant exactly, including case. " NAME_SKIN "
            // gives NAME_SKIN, while "name_skin" gives the fallback.
            return Enum.valueOf(type, value.trim());
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    private static int number(String value, int fallback) {
        if (value == null) return fallback;
        try {
            // " 8 " gives 8. "12px" or an out-of-int-range value throws NumberFormatException and
            // gives the fallback.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
