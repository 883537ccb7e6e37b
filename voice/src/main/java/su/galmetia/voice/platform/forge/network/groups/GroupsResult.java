/*
 * Holds the outcome of a request: its id, a success flag, and a key and message that the
 * constructor forces to be non-null. toString leaves out the message text.
 */
package su.galmetia.voice.platform.forge.network.groups;

import java.util.Objects;

public final class GroupsResult {

    public final int requestId;
    public final boolean ok;
    public final String key;
    public final String message;

    public GroupsResult(
            int requestId,
            boolean ok,
            String key,
            String message
    ) {
        this.requestId = requestId;
        this.ok = ok;
        this.key = Objects.requireNonNull(key);
        this.message = Objects.requireNonNull(message);
    }

    @Override
    public String toString() {
        return "GroupsResult{" + requestId + " ok=" + ok + " " + key + "}";
    }
}
