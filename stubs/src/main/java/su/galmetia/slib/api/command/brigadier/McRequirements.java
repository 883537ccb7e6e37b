/*
 * Stand-in for the voice host's shared library (slib, not served here): Brigadier requirements.
 */
package su.galmetia.slib.api.command.brigadier;

import java.util.function.Predicate;

public final class McRequirements {
    private McRequirements() {
    }

    public static Predicate<McBrigadierSource> permission(String permission) {
        return source -> source.getSource().hasPermission(permission);
    }
}
