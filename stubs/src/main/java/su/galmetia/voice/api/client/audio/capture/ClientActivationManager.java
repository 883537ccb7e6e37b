/*
 * Stand-in for the voice host's client API (not served here): the registered activations and the
 * parent (proximity) activation that INHERIT follows.
 */
package su.galmetia.voice.api.client.audio.capture;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class ClientActivationManager {
    private final Map<String, ClientActivation> activations = new ConcurrentHashMap<>();
    private ClientActivation parent;

    public void register(ClientActivation activation) {
        activations.put(activation.getName(), activation);
    }

    public void setParentActivation(ClientActivation parent) {
        this.parent = parent;
    }

    public Optional<ClientActivation> getActivationByName(String name) {
        return Optional.ofNullable(activations.get(name));
    }

    public Optional<ClientActivation> getParentActivation() {
        return Optional.ofNullable(parent);
    }
}
