/*
 * Stand-in for the voice client (the host is not served here): its addon loader (which fills an
 * addon's @InjectPlasmoVoice fields with this client), event bus, addon channels, config folder,
 * source lines, activations, hotkeys and the connection to a server. connect/disconnect are the
 * host's own doing (the player joins a server with voice, or leaves), used by the examples.
 */
package su.galmetia.voice.api.client;

import java.io.File;
import java.util.Optional;
import java.util.concurrent.Executor;

import su.galmetia.voice.api.addon.AddonLoaderScope;
import su.galmetia.voice.api.addon.AddonsLoader;
import su.galmetia.voice.api.client.audio.capture.AudioCapture;
import su.galmetia.voice.api.client.audio.capture.ClientActivationManager;
import su.galmetia.voice.api.client.audio.device.DeviceManager;
import su.galmetia.voice.api.client.audio.line.ClientSourceLineManager;
import su.galmetia.voice.api.client.channel.ClientAddonChannels;
import su.galmetia.voice.api.client.config.hotkey.Hotkeys;
import su.galmetia.voice.api.client.connection.ServerConnection;
import su.galmetia.voice.api.client.event.connection.VoiceClientConnectedEvent;
import su.galmetia.voice.api.client.event.connection.VoiceClientDisconnectedEvent;
import su.galmetia.voice.api.event.EventBus;
import su.galmetia.voice.api.server.channel.AddonChannels;

public class PlasmoVoiceClient {
    private final AddonsLoader addonsLoader = new AddonsLoader(AddonLoaderScope.CLIENT, this);
    private final EventBus eventBus = new EventBus();
    private final ClientAddonChannels addonChannel = new ClientAddonChannels();
    private final ClientSourceLineManager sourceLineManager = new ClientSourceLineManager();
    private final ClientActivationManager activationManager = new ClientActivationManager();
    private final Hotkeys hotkeys = new Hotkeys();
    private final AudioCapture audioCapture = new AudioCapture();
    private final DeviceManager deviceManager = new DeviceManager();
    private final Executor backgroundExecutor = Runnable::run;
    private final File configFolder;
    private volatile ServerConnection serverConnection;

    public PlasmoVoiceClient(File configFolder) {
        this.configFolder = configFolder;
    }

    public AddonsLoader getAddonsLoader() { return addonsLoader; }
    public EventBus getEventBus() { return eventBus; }
    public ClientAddonChannels getAddonChannel() { return addonChannel; }
    public ClientSourceLineManager getSourceLineManager() { return sourceLineManager; }
    public ClientActivationManager getActivationManager() { return activationManager; }
    public Hotkeys getHotkeys() { return hotkeys; }
    public AudioCapture getAudioCapture() { return audioCapture; }
    public DeviceManager getDeviceManager() { return deviceManager; }
    public Executor getBackgroundExecutor() { return backgroundExecutor; }
    public File getConfigFolder() { return configFolder; }

    public Optional<ServerConnection> getServerConnection() {
        return Optional.ofNullable(serverConnection);
    }

    /** The voice connection comes up over the player's end of the server's addon channels. */
    public ServerConnection connect(AddonChannels.ClientEnd end) {
        ServerConnection connection = new ServerConnection();
        serverConnection = connection;
        addonChannel.connect(end);
        eventBus.fire(new VoiceClientConnectedEvent(connection));
        return connection;
    }

    public void disconnect() {
        serverConnection = null;
        addonChannel.disconnect();
        eventBus.fire(new VoiceClientDisconnectedEvent());
    }
}
