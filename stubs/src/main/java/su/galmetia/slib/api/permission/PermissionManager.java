/*
 * Stand-in for the voice host's shared library (slib, not served here): registered permissions and
 * their defaults.
 */
package su.galmetia.slib.api.permission;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PermissionManager {
    private final Map<String, PermissionDefault> defaults = new ConcurrentHashMap<>();

    public void register(String permission, PermissionDefault permissionDefault) {
        defaults.put(permission, permissionDefault);
    }

    /** The registered default, or null when the permission is unknown. */
    public PermissionDefault getDefault(String permission) {
        return defaults.get(permission);
    }

    public Map<String, PermissionDefault> getRegistered() {
        return Map.copyOf(defaults);
    }
}
