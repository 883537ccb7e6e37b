package su.galmetia.voice.platform.forge.server.groups;

/**
 * One actor of the groups layer: the profile that acts and how its
 * permissions are checked.
 */
public interface GroupActor {
    GroupProfile profile();

    boolean hasPermission(String node);
}
