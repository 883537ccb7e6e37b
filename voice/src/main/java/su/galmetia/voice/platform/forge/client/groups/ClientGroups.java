package su.galmetia.voice.platform.forge.client.groups;

import java.util.Collection;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;

import su.galmetia.voice.platform.forge.network.groups.GroupsAction;
import su.galmetia.voice.platform.forge.network.groups.GroupsResult;
import su.galmetia.voice.platform.forge.network.groups.GroupsState;
import su.galmetia.voice.proto.data.audio.capture.VoiceActivation;
import su.galmetia.voice.proto.data.audio.line.VoiceSourceLine;

/**
 * Client-side state of the user's own Voice Groups.
 *
 * <p>{@link GroupsState} messages replace the current state; {@link GroupsResult} messages answer an
 * action the client submitted. Actions are sent through the installed {@code sender}.</p>
 */
public final class ClientGroups {

    /** The name the groups activation and line are derived from. */
    public static final String NAME = "groups";

    /** The id of the groups activation. */
    public static final UUID ACTIVATION_ID = VoiceActivation.generateId(NAME);

    /** The id of the groups source line. */
    public static final UUID LINE_ID = VoiceSourceLine.generateId(NAME);

    /** How long a submitted request keeps the client busy before it counts as timed out. */
    public static final long REQUEST_TIMEOUT_MS = 10_000L;

    private static final ClientGroups INSTANCE = new ClientGroups();

    private GroupsState state;

    /**
     * Bumped on every state push and every result, so GUIs can rebuild their snapshot without
     * diffing the whole group.
     */
    private int version;

    private int nextRequestId = 1;

    /** The requestId the client is still waiting on, 0 when idle; stamped at submit so the busy state can time out. */
    private int pendingRequestId;
    private long pendingSince;

    /** The most recent mutation result; cleared when the panel dismisses it. */
    private GroupsResult lastResult;

    /** No-op until a sender is installed. */
    private Consumer<GroupsAction> sender = action -> { };

    public static ClientGroups get() {
        return INSTANCE;
    }

    /**
     * Whether the groups activation is among the given activations.
     */
    public static boolean available(final Collection<VoiceActivation> activations) {
        if (activations == null) return false;
        for (final VoiceActivation activation : activations) {
            if (ACTIVATION_ID.equals(activation.getId())) return true;
        }
        return false;
    }

    public void setSender(final Consumer<GroupsAction> sender) {
        this.sender = Objects.requireNonNull(sender);
    }

    /** Applies one decoded message. */
    public void accept(final Object message) {
        if (message instanceof GroupsState) {
            this.state = (GroupsState) message;
            version++;
        } else if (message instanceof GroupsResult) {
            final GroupsResult result = (GroupsResult) message;
            // Only the in-flight request's result clears the busy state.
            if (result.requestId == this.pendingRequestId) this.pendingRequestId = 0;
            this.lastResult = result;
            version++;
        }
    }

    /** Drops the state, the pending request and the last result. */
    public void reset() {
        this.state = null;
        this.pendingRequestId = 0;
        this.lastResult = null;
        version++;
    }

    public GroupsState state() {
        return this.state;
    }

    /** Whether a state has been received. */
    public boolean loaded() {
        return this.state != null;
    }

    public GroupsState.CurrentGroup current() {
        return this.state == null ? null : this.state.current;
    }

    public int version() {
        return this.version;
    }

    public GroupsResult lastResult() {
        return this.lastResult;
    }

    public void clearLastResult() {
        if (this.lastResult != null) {
            this.lastResult = null;
            this.version++;
        }
    }

    /**
     * Whether a request is in flight and younger than {@link #REQUEST_TIMEOUT_MS}, so a reply that never
     * comes does not keep the client busy forever.
     */
    public boolean busy(final long now) {
        return this.pendingRequestId != 0 && (now - this.pendingSince) < REQUEST_TIMEOUT_MS;
    }

    /** Whether the in-flight request has timed out. */
    public boolean timedOut(final long now) {
        return this.pendingRequestId != 0 && (now - this.pendingSince) >= REQUEST_TIMEOUT_MS;
    }

    /**
     * The next correlation id: a positive, increasing int starting at 1. 0 stays reserved as
     * "no pending request", so the counter never hands it out.
     */
    public int nextRequestId() {
        final int requestId = this.nextRequestId++;
        if (this.nextRequestId <= 0) this.nextRequestId = 1; // int wrap: skip the 0
        return requestId;
    }

    /** Sends an action and records what it waits for. */
    public void submit(final GroupsAction action, final long now) {
        // REFRESH is not tracked as a pending request.
        if (action.type != GroupsAction.Type.REFRESH) {
            this.pendingRequestId = action.requestId;
            this.pendingSince = now;
            this.lastResult = null;
            this.version++;
        }

        this.sender.accept(action);
    }
}
