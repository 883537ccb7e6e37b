/*
 * Sets up a BungeeCord ProxyServer, optionally registers an empty voice plug-in with it, and then
 * loads the groups entry point through the proxy's plug-in class loader and runs its startup
 * hooks. start installs the proxy as the global instance before anything else. It then plants the
 * voice plug-in in the plug-in manager's own map by reflection, writes a one-class jar and creates
 * the entry point through a loader over that jar. The overrides return a fixed name, version,
 * logger and plug-in manager; every other member returns null or zero or does nothing.
 */
package examples;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.logging.Logger;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginDescription;
import net.md_5.bungee.api.plugin.PluginManager;

/**
 * The BungeeCord proxy's part for GroupsServerExample (its API is the real bungeecord-api): a proxy
 * whose plug-in manager knows the voice host plug-in, and which loads the groups plug-in as
 * BungeeCord does, through a plug-in class loader over the plug-in's jar (here a jar holding the
 * entry point class; everything else comes from the example's class path). Only the members the
 * plug-ins call do anything.
 */
final class BungeeHost extends ProxyServer {
    /**
     * Binary name of the entry point; it serves as the plug-in's main class in its description and
     * also gives the path of the one class written into the jar.
     */
    private static final String ENTRY_POINT = "su.galmetia.voice.groups.proxy.BungeeCordEntryPoint";

    private final Logger logger = Logger.getLogger("BungeeCord");
    /**
     * The manager is built over this proxy; start fills its private plugins map with the voice
     * plug-in.
     */
    private final PluginManager pluginManager = new PluginManager(this);

    /** Starts the proxy and the groups plug-in (onLoad, onEnable); the result disables it. */
    static kotlin.jvm.functions.Function0<kotlin.Unit> start(String version) throws Exception {
        BungeeHost proxy = new BungeeHost();
        // This is set before any plug-in is built, so ProxyServer.getInstance() returns this proxy
        // during the hooks called below.
        ProxyServer.setInstance(proxy);
        // Passing "none" leaves the voice plug-in out, so the groups plug-in starts with nothing
        // registered under PlasmoVoice.
        if (!version.equals("none")) {
            PluginDescription voiceDescription = new PluginDescription();
            voiceDescription.setName("PlasmoVoice");
            voiceDescription.setVersion(version);
            Plugin voicePlugin = new Plugin(proxy, voiceDescription) {
            };
            // init cannot be called directly, so it is opened with setAccessible and invoked with
            // this proxy and description, giving the plug-in the fields a normal load would set.
            java.lang.reflect.Method init = Plugin.class.getDeclaredMethod("init", ProxyServer.class, PluginDescription.class);
            init.setAccessible(true);
            init.invoke(voicePlugin, proxy, voiceDescription);
            // The private plugins map is keyed by plug-in name, so putting the voice plug-in there
            // makes the manager report it as PlasmoVoice.
            Field plugins = PluginManager.class.getDeclaredField("plugins");
            plugins.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<String, Plugin> byName = (Map<String, Plugin>) plugins.get(proxy.pluginManager);
            byName.put("PlasmoVoice", voicePlugin);
        }

        // A temporary jar, deleted when the JVM exits, gives the plug-in class loader a file to
        // open.
        Path jar = Files.createTempFile("pv-addon-groups", ".jar");
        jar.toFile().deleteOnExit();
        // Class resources use slash-separated paths with a .class suffix, so a.b.C becomes
        // a/b/C.class.
        String entry = ENTRY_POINT.replace('.', '/') + ".class";
        // out is declared as a plain OutputStream and cast back to start the one entry; closing
        // both streams finishes the jar before the loader below opens it.
        try (InputStream in = BungeeHost.class.getClassLoader().getResourceAsStream(entry);
             OutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            ((JarOutputStream) out).putNextEntry(new JarEntry(entry));
            in.transferTo(out);
        }
        PluginDescription description = new PluginDescription();
        description.setName("pv-addon-groups");
        description.setVersion("2.0.0");
        description.setMain(ENTRY_POINT);
        // PluginClassloader is reached by name, and its constructor is called with the proxy, the
        // description, the jar file and this class's loader as parent.
        Constructor<?> constructor = Class.forName("net.md_5.bungee.api.plugin.PluginClassloader").getConstructors()[0];
        constructor.setAccessible(true);
        ClassLoader pluginLoader = (ClassLoader) constructor.newInstance(proxy, description, jar.toFile(), BungeeHost.class.getClassLoader());
        // The entry point is loaded and initialised through the plug-in loader and built with its
        // no-argument constructor, then gets onLoad and onEnable in that order.
        Plugin plugin = (Plugin) Class.forName(ENTRY_POINT, true, pluginLoader).getDeclaredConstructor().newInstance();
        plugin.onLoad();
        plugin.onEnable();
        // The returned Kotlin Function0 calls onDisable when invoked and returns Unit, so a Kotlin
        // caller can stop the plug-in with a plain call.
        return () -> {
            plugin.onDisable();
            return kotlin.Unit.INSTANCE;
        };
    }

    @Override
    public String getName() {
        return "BungeeCord";
    }

    @Override
    public String getVersion() {
        return "1.21-R0.4";
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /**
     * From here on, members return null or 0 or do nothing, so a plug-in asking for servers,
     * players or the scheduler gets null, not an empty value.
     */
    @Override
    public java.util.Map<java.lang.String, net.md_5.bungee.api.config.ServerInfo> getServers() {
        return null;
    }

    @Override
    public java.lang.String getTranslation(java.lang.String a0, java.lang.Object... a1) {
        return null;
    }

    @Override
    public java.util.Collection<net.md_5.bungee.api.connection.ProxiedPlayer> getPlayers() {
        return null;
    }

    @Override
    public net.md_5.bungee.api.connection.ProxiedPlayer getPlayer(java.lang.String a0) {
        return null;
    }

    @Override
    public net.md_5.bungee.api.connection.ProxiedPlayer getPlayer(java.util.UUID a0) {
        return null;
    }

    @Override
    public net.md_5.bungee.api.config.ServerInfo getServerInfo(java.lang.String a0) {
        return null;
    }

    @Override
    public net.md_5.bungee.api.config.ConfigurationAdapter getConfigurationAdapter() {
        return null;
    }

    @Override
    public void setConfigurationAdapter(net.md_5.bungee.api.config.ConfigurationAdapter a0) {
        // not used
    }

    @Override
    public net.md_5.bungee.api.ReconnectHandler getReconnectHandler() {
        return null;
    }

    @Override
    public void setReconnectHandler(net.md_5.bungee.api.ReconnectHandler a0) {
        // not used
    }

    @Override
    public void stop() {
        // not used
    }

    @Override
    public void stop(java.lang.String a0) {
        // not used
    }

    @Override
    public void registerChannel(java.lang.String a0) {
        // not used
    }

    @Override
    public void unregisterChannel(java.lang.String a0) {
        // not used
    }

    @Override
    public java.util.Collection<java.lang.String> getChannels() {
        return null;
    }

    @Override
    public java.lang.String getGameVersion() {
        return null;
    }

    @Override
    public int getProtocolVersion() {
        return 0;
    }

    @Override
    public net.md_5.bungee.api.config.ServerInfo constructServerInfo(java.lang.String a0, java.net.InetSocketAddress a1, java.lang.String a2, boolean a3) {
        return null;
    }

    @Override
    public net.md_5.bungee.api.config.ServerInfo constructServerInfo(java.lang.String a0, java.net.SocketAddress a1, java.lang.String a2, boolean a3) {
        return null;
    }

    @Override
    public net.md_5.bungee.api.CommandSender getConsole() {
        return null;
    }

    @Override
    public java.io.File getPluginsFolder() {
        return null;
    }

    @Override
    public net.md_5.bungee.api.scheduler.TaskScheduler getScheduler() {
        return null;
    }

    @Override
    public int getOnlineCount() {
        return 0;
    }

    @Override
    public void broadcast(java.lang.String a0) {
        // not used
    }

    @Override
    public void broadcast(net.md_5.bungee.api.chat.BaseComponent... a0) {
        // not used
    }

    @Override
    public void broadcast(net.md_5.bungee.api.chat.BaseComponent a0) {
        // not used
    }

    @Override
    public java.util.Collection<java.lang.String> getDisabledCommands() {
        return null;
    }

    @Override
    public net.md_5.bungee.api.ProxyConfig getConfig() {
        return null;
    }

    @Override
    public java.util.Collection<net.md_5.bungee.api.connection.ProxiedPlayer> matchPlayer(java.lang.String a0) {
        return null;
    }

    @Override
    public net.md_5.bungee.api.Title createTitle() {
        return null;
    }

    @Override
    public net.md_5.bungee.api.ProxyServer.Unsafe unsafe() {
        return null;
    }

}
