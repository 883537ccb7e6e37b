/*
 * Ties the groups manager, the /groups command and the GUI service to the running server's player
 * list and the groups channel. The constructor restores saved groups, then installs the channel
 * listeners, then registers for login, logout and tick events. Each server tick advances a shared
 * tick counter, which serves as the GUI service's clock and as the handshake window in
 * clientSupport. It also saves the groups when changed() has set the dirty flag since the last
 * tick. stop undoes the registrations, saves any pending change and clears the manager and GUI.
 */
package su.galmetia.voice.platform.forge;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.IChatComponent;

import org.apache.logging.log4j.Logger;

import su.galmetia.voice.platform.forge.network.groups.GroupsChannel;
import su.galmetia.voice.platform.forge.network.groups.GroupsResult;
import su.galmetia.voice.platform.forge.server.groups.Group;
import su.galmetia.voice.platform.forge.server.groups.GroupPermissions;
import su.galmetia.voice.platform.forge.server.groups.GroupProfile;
import su.galmetia.voice.platform.forge.server.groups.GroupsClientSupport;
import su.galmetia.voice.platform.forge.server.groups.GroupsGuiService;
import su.galmetia.voice.platform.forge.server.groups.GroupsListener;
import su.galmetia.voice.platform.forge.server.groups.GroupsManager;
import su.galmetia.voice.platform.forge.server.groups.GroupsSettings;
import su.galmetia.voice.platform.forge.server.groups.GroupsStore;
import su.galmetia.voice.platform.forge.server.groups.command.GroupsCommand;
import su.galmetia.voice.platform.forge.server.groups.command.GroupsCommandSource;
import su.galmetia.voice.platform.forge.server.groups.command.GroupsNotifier;
import su.galmetia.voice.platform.forge.server.groups.command.GroupsPlatform;

/**
 * The groups server of one server run: the manager (restored from, and saved to, the config
 * folder), the {@code /groups} command and the GUI service on the groups channel. It is the
 * platform, the manager's listener and the GUI service's player view at once.
 */
public final class ForgeGroupsServer implements GroupsPlatform, GroupsListener, GroupsGuiService.Players {
    /** Ticks after login during which a client that has not said hello yet counts as connecting. */
    static final int HANDSHAKE_TICKS = 100;

    private final MinecraftServer server;
    private final GroupsChannel channel;
    private final GroupsStore store;
    private final GroupsNotifier notifier = new GroupsNotifier(this);
    /**
     * Built in the field initializer, so it exists before the constructor restores the saved
     * groups into it.
     */
    private final GroupsManager manager = new GroupsManager(this);
    private final GroupsGuiService gui;
    private final GroupsCommand command;
    /**
     * Loaded once per server run from the classpath. A missing resource gives an empty map, and
     * translate then returns each key unchanged.
     */
    private final Map<String, String> texts = load("/plasmovoice/lang/server/en_us.lang");
    /**
     * Player id mapped to the value of ticks at login. It is removed on logout and read only by
     * clientSupport.
     */
    private final Map<UUID, Integer> loggedInAt = new HashMap<>();
    /**
     * Server ticks counted since this object was built, one per END phase.
     */
    private int ticks;
    private boolean dirty;

    public ForgeGroupsServer(MinecraftServer server, GroupsChannel channel, Logger logger) {
        this.server = server;
        this.channel = channel;
        this.store = new GroupsStore(server.func_71209_f("config/voice-groups.properties"));
        // The groups are restored before the GUI service and the command are built from the
        // manager.
        manager.restore(store.load());
        // The action rate limit runs on server time: 50 ms a tick.
        gui = new GroupsGuiService(manager, this, this, this, () -> ticks * 50L, logger);
        command = new GroupsCommand(manager, this);
        // A player becomes online to the manager only when their client says hello. Login alone
        // only marks the player as present.
        channel.setHelloListener((player, protocol) -> {
            manager.playerOnline(profile(player));
            gui.connected(player.func_110124_au());
        });
        channel.setServerListener((player, action) -> gui.handle(player.func_110124_au(), action));
        // Registered last, so login, logout and tick events arrive only after every field is set.
        FMLCommonHandler.instance().bus().register(this);
    }

    public GroupsCommand command() {
        return command;
    }

    public GroupsManager manager() {
        return manager;
    }

    public void stop() {
        // Unregistering first stops further ticks. The no-op listeners keep late packets from
        // reaching the manager and GUI once they are cleared.
        FMLCommonHandler.instance().bus().unregister(this);
        channel.setHelloListener((player, protocol) -> {});
        channel.setServerListener((player, action) -> {});
        channel.clearServer();
        // The pending change is written from the manager's snapshot before manager.clear() runs.
        if (dirty) store.save(manager.snapshot());
        manager.clear();
        gui.clear();
    }

    @SubscribeEvent
    public void loggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // The tick of login starts the handshake window that clientSupport measures.
        loggedInAt.put(event.player.func_110124_au(), ticks);
        manager.playerPresent(profile((EntityPlayerMP) event.player));
    }

    @SubscribeEvent
    public void loggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.player.func_110124_au();
        channel.disconnected((EntityPlayerMP) event.player);
        loggedInAt.remove(id);
        manager.playerOffline(id);
        gui.disconnected(id);
    }

    @SubscribeEvent
    public void tick(TickEvent.ServerTickEvent event) {
        // The event fires in both phases. Counting only END makes each server tick add exactly
        // one.
        if (event.phase != TickEvent.Phase.END) return;
        ticks++;
        gui.tick();
        if (dirty) {
            // The flag is cleared before saving, so any number of changes within one tick lead to
            // a single save.
            dirty = false;
            store.save(manager.snapshot());
        }
    }

    /* GroupsListener */

    @Override
    public void notifyGroup(Group group, String key, Object... params) {
        notifier.notifyGroup(group, key, params);
    }

    @Override
    public void notifyPlayer(UUID player, String key, Object... params) {
        notifier.notifyPlayer(player, key, params);
    }

    /** Persistent groups changed: saved at the end of the tick. */
    @Override
    public void changed() {
        dirty = true;
    }

    /* GroupsPlatform */

    @Override
    public GroupProfile onlinePlayer(String name) {
        EntityPlayerMP player = server.func_71203_ab().func_152612_a(name);
        return player == null ? null : profile(player);
    }

    @Override
    public List<GroupProfile> onlinePlayers() {
        List<GroupProfile> profiles = new ArrayList<>();
        for (EntityPlayerMP player : server.func_71203_ab().field_72404_b) profiles.add(profile(player));
        return profiles;
    }

    @Override
    public GroupsSettings settings() {
        return GroupsSettings.defaults();
    }

    /** The server has one language; the player does not choose it. */
    @Override
    public String translate(UUID playerId, String key, Object... args) {
        // A missing key returns the key itself. playerId is not used.
        String text = texts.get(key);
        if (text == null) return key;
        try {
            // A pattern that does not fit its arguments, such as "%s" with no arguments
            // (MissingFormatArgumentException), falls back to the raw pattern.
            return String.format(text, args);
        } catch (IllegalFormatException e) {
            return text;
        }
    }

    @Override
    public void send(UUID playerId, IChatComponent message) {
        EntityPlayerMP player = player(playerId);
        // Messages to players who are not online are dropped.
        if (player != null) player.func_145747_a(message);
    }

    @Override
    public boolean hasPermission(UUID playerId, String permission) {
        EntityPlayerMP player = player(playerId);
        // A player who is not online is checked as a non-operator.
        return GroupPermissions.has(permission, player != null && isOp(player));
    }

    @Override
    public GroupsCommandSource source(ICommandSender sender) {
        // Senders that are not players, such as the console, get a null profile. Their permission
        // check still uses the sender's own isOp.
        GroupProfile profile = sender instanceof EntityPlayerMP ? profile((EntityPlayerMP) sender) : null;
        return new GroupsCommandSource() {
            @Override
            public GroupProfile profile() {
                return profile;
            }

            @Override
            public boolean hasPermission(String node) {
                return GroupPermissions.has(node, isOp(sender));
            }

            @Override
            public String translate(String key, Object... args) {
                return ForgeGroupsServer.this.translate(profile == null ? null : profile.getId(), key, args);
            }

            @Override
            public void send(IChatComponent text) {
                sender.func_145747_a(text);
            }
        };
    }

    @Override
    public GroupsClientSupport clientSupport(UUID playerId) {
        // Example: login at tick 1000 gives true for the second argument at tick 1050 (50 < 100)
        // and false from tick 1100. A player with no login record gives false.
        Integer at = loggedInAt.get(playerId);
        return GroupsClientSupport.of(channel.capabilities().supports(playerId),
                at != null && ticks - at < HANDSHAKE_TICKS);
    }

    /* GroupsGuiService.Players: online players whose client announced groups support */

    @Override
    public List<UUID> connected() {
        List<UUID> ids = new ArrayList<>();
        // Only online players whose client announced support through the channel's capabilities
        // are listed.
        for (EntityPlayerMP player : server.func_71203_ab().field_72404_b) {
            if (channel.capabilities().supports(player.func_110124_au())) ids.add(player.func_110124_au());
        }
        return ids;
    }

    @Override
    public boolean isConnected(UUID player) {
        return player(player) != null && channel.capabilities().supports(player);
    }

    @Override
    public GroupsCommandSource actor(UUID player) {
        EntityPlayerMP entity = player(player);
        return entity == null ? null : source(entity);
    }

    @Override
    public void sendState(UUID player, byte[] encodedState) {
        EntityPlayerMP entity = player(player);
        if (entity != null) channel.sendState(entity, encodedState);
    }

    @Override
    public void sendResult(UUID player, GroupsResult result) {
        EntityPlayerMP entity = player(player);
        if (entity != null) channel.sendResult(entity, result);
    }

    private EntityPlayerMP player(UUID id) {
        // A linear scan of the online list by UUID. It returns null when the player is offline.
        for (EntityPlayerMP player : server.func_71203_ab().field_72404_b) {
            if (player.func_110124_au().equals(id)) return player;
        }
        return null;
    }

    private static GroupProfile profile(EntityPlayerMP player) {
        return new GroupProfile(player.func_110124_au(), player.func_70005_c_());
    }

    /** Operators (command level 2) pass every groups node. */
    private static boolean isOp(ICommandSender sender) {
        return sender.func_70003_b(2, "groups");
    }

    /** {@code key=value} lines; {@code #} starts a comment. */
    private static Map<String, String> load(String resource) {
        // A line needs at least one character before its first '='. "=x" is skipped, and "a=b=c"
        // gives key "a" with value "b=c". Nothing is trimmed, and a later duplicate key replaces
        // the earlier one.
        Map<String, String> texts = new HashMap<>();
        InputStream in = ForgeGroupsServer.class.getResourceAsStream(resource);
        if (in == null) return texts;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                int eq = line.indexOf('=');
                if (eq > 0 && !line.startsWith("#")) texts.put(line.substring(0, eq), line.substring(eq + 1));
            }
        } catch (IOException ignored) {
            // built-in texts are missing: keys are shown instead
        }
        return texts;
    }
}
