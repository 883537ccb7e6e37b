/*
 * Stand-in for the voice host's shared library (slib, not served here): who holds a permission
 * that was not granted or revoked explicitly.
 */
package su.galmetia.slib.api.permission;

public enum PermissionDefault {
    TRUE, FALSE, OP
}
