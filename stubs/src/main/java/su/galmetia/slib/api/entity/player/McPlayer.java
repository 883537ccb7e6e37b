/*
 * Stand-in for the voice host's shared library (slib, not served here): an online player. The
 * permission check answers from explicit grants, then from the registered default (OP defaults
 * follow the operator flag); messages are printed and kept.
 */
package su.galmetia.slib.api.entity.player;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import su.galmetia.slib.api.chat.component.McTextComponent;
import su.galmetia.slib.api.command.McCommandSource;
import su.galmetia.slib.api.permission.PermissionDefault;
import su.galmetia.slib.api.permission.PermissionManager;

public class McPlayer implements McCommandSource {
    private final McGameProfile gameProfile;
    private final PermissionManager permissionManager;
    private final Map<String, Boolean> grants = new ConcurrentHashMap<>();
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private volatile boolean op;
    private volatile String serverName;

    public McPlayer(McGameProfile gameProfile, PermissionManager permissionManager) {
        this.gameProfile = gameProfile;
        this.permissionManager = permissionManager;
    }

    public UUID getUuid() {
        return gameProfile.getId();
    }

    public String getName() {
        return gameProfile.getName();
    }

    public McGameProfile getGameProfile() {
        return gameProfile;
    }

    /** The backend server the player is on (known on a proxy), or null. */
    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** Grants (true) or revokes (false) a permission explicitly. */
    public void setPermission(String permission, boolean value) {
        grants.put(permission, value);
    }

    @Override
    public boolean hasPermission(String permission) {
        Boolean granted = grants.get(permission);
        if (granted != null) return granted;
        PermissionDefault permissionDefault = permissionManager.getDefault(permission);
        if (permissionDefault == null) return false;
        return switch (permissionDefault) {
            case TRUE -> true;
            case FALSE -> false;
            case OP -> op;
        };
    }

    @Override
    public void sendMessage(McTextComponent message) {
        String text = message.toPlainText();
        messages.add(text);
        System.out.println("  -> " + getName() + ": " + text);
    }

    /** Every message this player was sent, rendered. */
    public List<String> getMessages() {
        return messages;
    }
}
