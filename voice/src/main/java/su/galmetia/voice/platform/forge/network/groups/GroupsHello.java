package su.galmetia.voice.platform.forge.network.groups;

/**
 * Client-to-server capability announcement on {@link GroupsChannel}.
 *
 * <p>The range describes which Groups protocol revisions the client can
 * speak. The server selects the highest mutually supported revision, or none
 * if the ranges don't overlap.</p>
 */
public final class GroupsHello {
    public final int minProtocol;
    public final int maxProtocol;

    public GroupsHello(int minProtocol, int maxProtocol) {
        this.minProtocol = minProtocol;
        this.maxProtocol = maxProtocol;
    }

    @Override
    public String toString() {
        return "GroupsHello{" + minProtocol + ".." + maxProtocol + "}";
    }
}
