/*
 * Shows the player's voice groups inside the settings screen and sends group actions to the
 * server. On init it asks for fresh state. Each tick and render it compares the inputs it last
 * built from with their current values: the ClientGroups version, the busy and timeout flags,
 * availability, the voice-player map and a local dirty flag. When they differ it rebuilds every
 * row. build hands those inputs to GroupsPresenter, and the View's screen picks which builder adds
 * rows; the local Mode swaps the browse list for a create or join page. Handlers check the View,
 * then go through submit, which sends through ClientGroups and marks the tab dirty. The text
 * fields live as long as the tab and are reused on every rebuild.
 */
package su.galmetia.voice.platform.forge.client.gui;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.util.EnumChatFormatting;

import org.lwjgl.input.Keyboard;

import su.galmetia.voice.platform.forge.client.ClientState;
import su.galmetia.voice.platform.forge.client.connection.ClientConfig;
import su.galmetia.voice.platform.forge.client.connection.ClientConnectionState;
import su.galmetia.voice.platform.forge.client.groups.ClientGroups;
import su.galmetia.voice.platform.forge.client.groups.GroupsForms;
import su.galmetia.voice.platform.forge.client.groups.GroupsPresenter;
import su.galmetia.voice.platform.forge.client.hud.PlayerHeads;
import su.galmetia.voice.platform.forge.client.lang.VoiceLang;
import su.galmetia.voice.platform.forge.network.groups.GroupsAction;
import su.galmetia.voice.proto.data.player.VoicePlayerInfo;

/**
 * The Groups tab of the settings screen, driven by {@link GroupsPresenter}. It builds
 * its rows from scratch and rebuilds them when something the view depends on changed.
 */
@SideOnly(Side.CLIENT)
final class GroupsTab extends SettingsTab {

    /**
     * Prefix that text() and reasonTip put before every translation key; for example text("join")
     * formats "gui.plasmovoice.groups.join".
     */
    private static final String KEY = "gui.plasmovoice.groups.";
    /**
     * Drawing size handed to PlayerHeads for each member's head; the member marker reserves 22
     * pixels around it.
     */
    private static final int HEAD_SIZE = 16;
    /**
     * Height of the footer band. render draws the status there and mouseClicked swallows clicks
     * there; both use the span from bottomEdge - STATUS_HEIGHT to bottomEdge.
     */
    private static final int STATUS_HEIGHT = 18;
    /** Width of the full-size text fields. */
    private static final int FIELD_WIDTH = 160;
    /** Maximum password length. */
    private static final int PASSWORD_MAX = 64;
    /** Maximum permissions-field length. */
    private static final int PERMISSIONS_MAX = 256;
    /** How long the first click of the two-step delete stays armed before resetting. */
    private static final long CONFIRM_MS = 5_000L;

    /**
     * Colours picked by statusColor: WAIT_COLOR while a request is pending, ERROR_COLOR for a
     * timeout, a local error or an error reply, and OK_COLOR otherwise.
     */
    private static final int OK_COLOR = 0x55FF55;
    private static final int ERROR_COLOR = 0xFF5555;
    private static final int WAIT_COLOR = 0xFFFF55;
    /**
     * Colour for informational text rows and for the detail text of entry rows.
     */
    private static final int MUTED = 0xA0A0A0;

    /** Which dedicated screen replaces the default group list inside this tab. */
    private enum Mode { MAIN, CREATE, JOIN }

    /**
     * Shared client-side group store. It supplies the version, the busy and timeout flags, the
     * last result, request ids and the state passed to the presenter.
     */
    private final ClientGroups groups = ClientGroups.get();
    /**
     * The one font used for every field, text row and the footer.
     */
    private final FontRenderer font = Minecraft.func_71410_x().field_71466_p;

    // Every text field the tab owns, needed to focus one and unfocus the rest.
    private final TextFieldWidget createName;
    private final TextFieldWidget createPassword;
    private final TextFieldWidget createPermissions;
    private final TextFieldWidget joinPassword;
    private final TextFieldWidget settingsName;
    private final TextFieldWidget settingsPassword;
    private final TextFieldWidget settingsPermissions;
    /**
     * Fixed list filled in the constructor. tick, unfocusAll, mouseClicked, keyTyped and removed
     * only reach fields in this list, so a field left out would never tick or lose focus.
     */
    private final List<TextFieldWidget> fields;

    // State of the create/join pages.
    private Mode mode = Mode.MAIN;
    /**
     * Value behind the create page's persistence toggle. openCreate resets it to false and
     * doCreate sends it.
     */
    private boolean createPersistent = false;
    /**
     * Target of the join page. Only onJoin sets it, while switching to JOIN mode, and closeMode
     * clears it. build leaves the page once the view stops listing this id.
     */
    private UUID joinGroupId;
    /**
     * Group name shown in the join prompt, kept from the row that opened the page.
     */
    private String joinGroupName = "";

    /**
     * Dropdown picks for the invite and transfer pickers. A build drops a pick that is no longer a
     * candidate, a submit clears it, and switching to another group resets it.
     */
    private UUID invitePick;
    private UUID transferPick;
    /**
     * Two-step delete. The first click arms it and sets confirmUntil; a second click before that
     * time sends DELETE, and after that time tick disarms it.
     */
    private boolean confirmDelete;
    private long confirmUntil;
    /**
     * A client-side validation error (e.g. a name of the wrong length), shown in the
     * status footer. Cleared on the next submitted action.
     */
    private String localError;

    /**
     * Last presenter result. Handlers read enablement from it, so they check the same state the
     * visible rows were built from.
     */
    private GroupsPresenter.View view;
    /**
     * Set by any local change that must show on screen, such as a mode switch or a submit. build
     * clears it.
     */
    private boolean dirty;
    /**
     * Inputs as build last saw them. tick compares each one with its current value and rebuilds
     * when any differs.
     */
    private int builtVersion = -1;
    private boolean builtBusy;
    private boolean builtTimedOut;
    private boolean builtAvailable;
    private Map<UUID, String> builtPlayers = Collections.emptyMap();
    // Refreshed each tick from the connection.
    private Set<UUID> speakingNow = Collections.emptySet();
    /**
     * Whether the local player's group activation is active. It is handed to
     * GroupsPresenter.isSpeaking together with each member's self flag.
     */
    private boolean selfSpeakingNow;

    /** The tab's bottom edge, set in {@link #init} for the status footer. */
    private int bottomEdge;

    /**
     * The group the settings fields were filled for. Lets {@link #syncSettings} tell a
     * server refresh apart from switching to another group, so a fresh fetch updates
     * the fields without clobbering what this client is typing.
     */
    private UUID syncedGroup;
    /**
     * Text last written into the name and permissions fields from server data. syncSettings
     * compares the fields against these to tell untouched fields from edited ones.
     */
    private String syncedName = "";
    private String syncedPermissions = "";

    /**
     * Creates every text field once. Rebuilds only place the existing fields into new rows, so
     * typed text and focus survive a rebuild.
     */
    GroupsTab(VoiceSettingsScreen screen, ClientState state) {
        super(screen, state);
        // The change callbacks do nothing; handlers read each field's text at the moment they act.
        createName = new TextFieldWidget(font, FIELD_WIDTH, text("create.name.hint"), v -> {});
        createPassword = new TextFieldWidget(font, FIELD_WIDTH, text("create.password.hint"), v -> {});
        createPermissions = new TextFieldWidget(font, FIELD_WIDTH, text("create.permissions.hint"), v -> {});
        joinPassword = new TextFieldWidget(font, FIELD_WIDTH, text("join.password.hint"), v -> {});
        // The settings fields are narrower so their buttons fit on the same row: one Save button
        // for name and permissions, Set and Clear for the password.
        settingsName = new TextFieldWidget(font, FIELD_WIDTH - 42, "", v -> {});
        settingsPassword = new TextFieldWidget(font, FIELD_WIDTH - 62, text("settings.password.hint"), v -> {});
        settingsPermissions = new TextFieldWidget(font, FIELD_WIDTH - 42, text("create.permissions.hint"), v -> {});

        // All three password fields are masked and capped at PASSWORD_MAX characters; the
        // permission fields are capped at PERMISSIONS_MAX.
        createPassword.setMasked(true);
        joinPassword.setMasked(true);
        settingsPassword.setMasked(true);
        createPassword.setMaxLength(PASSWORD_MAX);
        joinPassword.setMaxLength(PASSWORD_MAX);
        settingsPassword.setMaxLength(PASSWORD_MAX);
        createPermissions.setMaxLength(PERMISSIONS_MAX);
        settingsPermissions.setMaxLength(PERMISSIONS_MAX);

        // Enter submits the row's obvious action, like a dialog's default button. Only the
        // fields with a single well-known action get one -- the create page's fields have
        // none, create itself sits behind the Create button.
        joinPassword.setOnEnter(this::doJoin);
        settingsName.setOnEnter(this::doRename);
        settingsPassword.setOnEnter(this::doSetPassword);
        settingsPermissions.setOnEnter(this::doSetPermissions);

        // Order is create page, join page, then settings. Escape unfocuses the first focused field
        // in this order.
        fields = new ArrayList<>();
        Collections.addAll(fields,
                createName, createPassword, createPermissions,
                joinPassword,
                settingsName, settingsPassword, settingsPermissions);
    }

    /**
     * Prefixes KEY and formats the arguments into the translated text, e.g. text("name_length", 3,
     * 16).
     */
    private static String text(String key, Object... args) {
        return VoiceLang.format(KEY + key, args);
    }

    /**
     * Current time as Minecraft reports it. CONFIRM_MS is added to it, so it is treated as
     * milliseconds.
     */
    private static long now() {
        return Minecraft.func_71386_F();
    }

    @Override
    void init(int top, int bottom) {
        // Recorded first, because the footer and the click test in mouseClicked both measure from
        // it.
        bottomEdge = bottom;
        // Held keys repeat in the text fields while the tab is open.
        Keyboard.enableRepeatEvents(true);
        // A result from an earlier visit is not shown again.
        groups.clearLastResult();
        // An error left from an earlier visit would otherwise appear in the footer again.
        localError = null;
        super.init(top, bottom);
        // Runs after super.init, so each opening of the tab sends a REFRESH request for the
        // server's current group state.
        refresh();
    }

    @Override
    void removed() {
        // Undoes init: turns key repeat back off, leaves any create or join page, wipes the typed
        // settings password and disarms delete, so reopening the tab starts clean.
        super.removed();
        Keyboard.enableRepeatEvents(false);
        closeMode();
        settingsPassword.clear();
        confirmDelete = false;
        for (TextFieldWidget field : fields) field.setFocused(false);
    }

    /** Asks the server for the current group state. */
    private void refresh() {
        // A fresh request id is drawn for every action. The send time is passed too; busy and
        // timedOut are later asked with the current time.
        groups.submit(GroupsAction.simple(groups.nextRequestId(), GroupsAction.Type.REFRESH), now());
    }

    @Override
    void tick() {
        // Every field is ticked, whether or not it is on the current page.
        for (TextFieldWidget field : fields) field.tick();
        // Marking dirty after disarming makes the next check rebuild the rows.
        if (confirmDelete && now() > confirmUntil) {
            confirmDelete = false;
            dirty = true;
        }
        ClientConnectionState connection = state.getConnection();
        // With no connection or no sources the set is empty, so no member shows as speaking.
        speakingNow = connection != null && connection.getSources() != null
                ? connection.getSources().speakingOn(ClientGroups.LINE_ID)
                : Collections.emptySet();
        selfSpeakingNow = state.getActiveActivations().contains(ClientGroups.ACTIVATION_ID);

        long now = now();
        // Rebuild when anything the view depends on changed. The voice-player map is
        // built fresh on each call, so it is compared by content.
        if (dirty
                || groups.version() != builtVersion
                || groups.busy(now) != builtBusy
                || groups.timedOut(now) != builtTimedOut
                || isAvailable() != builtAvailable
                || !voicePlayers().equals(builtPlayers)) rebuild();
    }

    /** The cheaper rebuild check used while rendering: only the dirty flag and the version. */
    private void refreshIfNeeded() {
        // Runs every frame, so it skips the voice-player map copy and the other comparisons that
        // tick makes.
        if (dirty || groups.version() != builtVersion) rebuild();
    }

    @Override
    boolean mouseClicked(int mouseX, int mouseY, int button) {
        // The status line spans the footer, and a stray click there must not reach the
        // rows above it.
        if (statusText() != null && mouseY >= bottomEdge - STATUS_HEIGHT) return true;
        // Clicking anywhere outside a field defocuses it instead of leaving it typing.
        for (TextFieldWidget field : fields) {
            // Only fields not under the cursor lose focus; the clicked one is left for
            // super.mouseClicked to handle.
            if (!field.isMouseOver(mouseX, mouseY)) field.setFocused(false);
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    boolean keyTyped(char typedChar, int keyCode) {
        // Escape leaves a Create/Join page before it ever reaches the screen's
        // own close-on-escape.
        if (keyCode == Keyboard.KEY_ESCAPE) {
            // On a create or join page Escape only goes back to the main page. Marking dirty makes
            // the rows rebuild without the page.
            if (mode != Mode.MAIN) {
                closeMode();
                dirty = true;
                return true;
            }
            // On the main page, Escape clears whatever field is focused before it can reach
            // the screen's close-on-escape -- the same keypress never does both.
            for (TextFieldWidget field : fields) {
                if (field.isFocused()) {
                    field.setFocused(false);
                    return true;
                }
            }
        }
        // Other keys, and an Escape nothing here consumed, go to the base tab.
        return super.keyTyped(typedChar, keyCode);
    }

    /**
     * False when there is no connection or no config; otherwise ClientGroups.available decides
     * from the activations in the config packet.
     */
    private boolean isAvailable() {
        ClientConnectionState connection = state.getConnection();
        ClientConfig config = connection == null ? null : connection.getConfig();
        return config != null && ClientGroups.available(config.getPacket().getActivations());
    }

    /** The connection's voice players, id to nick. */
    private Map<UUID, String> voicePlayers() {
        // A new map on each call. tick compares it with Map.equals, which ignores order, so
        // players changing order alone does not trigger a rebuild.
        Map<UUID, String> players = new LinkedHashMap<>();
        ClientConnectionState connection = state.getConnection();
        // No connection gives an empty map, which the presenter receives as having no voice
        // players.
        if (connection == null) return players;

        for (VoicePlayerInfo player : connection.getPlayers()) {
            // If an id appears twice, the later nick replaces the earlier one.
            players.put(player.getPlayerId(), player.getPlayerNick());
        }
        return players;
    }

    /** The local player's id on the voice connection, or null. */
    private UUID selfId() {
        // Null when there is no connection or no local player entity. Otherwise the connection
        // resolves the id from two values of the local player entity.
        ClientConnectionState connection = state.getConnection();
        Minecraft mc = Minecraft.func_71410_x();
        if (connection == null || mc.field_71439_g == null) return null;

        return connection.localPlayerId(mc.field_71439_g.func_70005_c_(), mc.field_71439_g.func_110124_au());
    }

    @Override
    void build() {
        // One time value is taken for both busy and timedOut, so the two flags agree with each
        // other. The snapshot is taken before building so tick compares against exactly what was
        // built.
        long now = now();
        builtVersion = groups.version();
        builtBusy = groups.busy(now);
        builtTimedOut = groups.timedOut(now);
        builtAvailable = isAvailable();
        builtPlayers = voicePlayers();
        dirty = false;

        // The presenter gets every input, including selfId and the speaking state; the View it
        // returns drives every builder below.
        view = GroupsPresenter.build(builtAvailable, groups.state(), selfId(),
                builtBusy, speakingNow, selfSpeakingNow,
                builtPlayers);

        // Navigation must not survive the screen it leads to.
        if (view.screen != GroupsPresenter.Screen.BROWSE && mode != Mode.MAIN) closeMode();
        if (mode == Mode.JOIN && view.groupRow(joinGroupId) == null) {
            // The join target is no longer listed; leave the join page.
            closeMode();
        }
        // Clearing this when away from the group page makes the next visit to any group, even the
        // same one, refill the settings fields completely.
        if (view.screen != GroupsPresenter.Screen.GROUP) syncedGroup = null;

        // Any other screen adds nothing but the spacer row.
        switch (view.screen) {
            case UNAVAILABLE:
                addCategory("gui.plasmovoice.groups");
                addRow(new GroupsRows.TextRow(font, text("unavailable"), MUTED, true));
                break;
            case LOADING:
                addCategory("gui.plasmovoice.groups");
                addRow(new GroupsRows.TextRow(font, text("loading"), MUTED, true));
                break;
            case BROWSE:
                // Mode only matters on the BROWSE screen; on the other screens the step above has
                // already reset it.
                if (mode == Mode.CREATE) buildCreate();
                else if (mode == Mode.JOIN) buildJoin();
                else buildBrowse();
                break;
            case GROUP:
                buildGroup();
                break;
            default:
                break;
        }
        // Keeps the last row clear of the status footer.
        addRow(new GroupsRows.SpacerRow(22));
    }

    private void buildBrowse() {
        addCategory("gui.plasmovoice.groups");
        Map<Widget, Supplier<String>> tips = new IdentityHashMap<>();
        // Full-width create button. When view.create is disabled it is greyed, and its reason goes
        // into tips.
        Widget create = button(WIDTH, text("create_button"), view.create, this::openCreate, tips);
        addRow(new GroupsRows.ButtonsRow(Collections.singletonList(create), tips));

        // Say so when the list shown is only part of the groups that exist.
        addCategory("gui.plasmovoice.groups.available");
        // For example, 20 listed out of 35 existing formats available.truncated with 20 and 35.
        if (view.browseTruncated()) {
            addRow(new GroupsRows.TextRow(font,
                    text("available.truncated", view.groups.size(), view.browseTotal),
                    MUTED, true));
        }
        // A denial notice takes the place of the empty notice; the loop below still adds whatever
        // rows the view lists.
        if (!view.canBrowse) {
            addRow(new GroupsRows.TextRow(font, text("browse_denied"), MUTED, true));
        }
        else if (view.emptyBrowse()) {
            addRow(new GroupsRows.TextRow(font, text("empty"), MUTED, true));
        }

        for (GroupsPresenter.GroupRow row : view.groups) addRow(groupEntry(row));
    }

    /**
     * Each row gets its own tips map, so a disabled Join button's reason belongs to that row only.
     */
    private SettingsTab.Row groupEntry(GroupsPresenter.GroupRow row) {
        Map<Widget, Supplier<String>> tips = new IdentityHashMap<>();
        Widget join = button(52, text("join"), row.join, () -> onJoin(row), tips);
        // A lock marks password-protected groups.
        GroupsRows.Marker marker = (mc, x, centerY) -> {
            if (row.hasPassword) GroupsRows.drawLock(x + 1, centerY);
            return 12;
        };
        return new GroupsRows.EntryRow(marker,
                () -> row.name,
                () -> row.online + "/" + row.members,
                MUTED,
                Collections.singletonList(join),
                tips, () -> groupTooltip(row));
    }

    /**
     * Tooltip lines: name, id, owner or no owner, the online count, then optional password and
     * persistence lines.
     */
    private String groupTooltip(GroupsPresenter.GroupRow row) {
        StringBuilder tip = new StringBuilder(row.name);
        tip.append('\n').append(EnumChatFormatting.GRAY).append(text("tip.id", row.id));
        tip.append('\n').append(EnumChatFormatting.GRAY).append(row.ownerName == null
                ? text("tip.no_owner") : text("tip.owner", row.ownerName));
        tip.append('\n').append(EnumChatFormatting.GRAY)
                .append(text("tip.online", row.online, row.members));
        if (row.hasPassword) tip.append('\n').append(EnumChatFormatting.GOLD).append(text("tip.password"));
        if (row.persistent) tip.append('\n').append(EnumChatFormatting.GRAY).append(text("tip.persistent"));
        return tip.toString();
    }

    /**
     * A group that needs a password opens the join page with an empty, focused password field. Any
     * other group is joined at once with a null password.
     */
    private void onJoin(GroupsPresenter.GroupRow row) {
        if (!row.join.enabled) return;

        if (row.needsPassword()) {
            mode = Mode.JOIN;
            joinGroupId = row.id;
            joinGroupName = row.name;
            joinPassword.clear();
            localError = null;
            unfocusAll();
            joinPassword.setFocused(true);
            dirty = true;
        }
        else {
            submit(GroupsForms.join(groups.nextRequestId(), row.id, null));
        }
    }

    private void openCreate() {
        // openCreate is reached from the Create button; it returns early if view.create is
        // disabled and otherwise starts every input of the form empty.
        if (!view.create.enabled) return;
        mode = Mode.CREATE;
        createName.clear();
        createPassword.clear();
        createPermissions.clear();
        createPersistent = false;
        localError = null;
        unfocusAll();
        dirty = true;
    }

    private void buildCreate() {
        addCategory("gui.plasmovoice.groups.create.title");
        // The view's name bound, so a name that is too long cannot be typed.
        createName.setMaxLength(view.nameMax);
        // Active flags come from the view. A disabled field gets its reason tooltip in
        // addFieldRow.
        createName.active = view.createName.enabled;
        createPassword.active = view.createPassword.enabled;
        createPermissions.active = view.createPermissions.enabled;

        Map<Widget, Supplier<String>> tips = new IdentityHashMap<>();
        addFieldRow("create.name", "create.name.tooltip", view.createName, createName, tips);
        addFieldRow("create.password", "create.password.tooltip", view.createPassword, createPassword, tips);
        // The toggle only changes createPersistent; nothing is sent until Create is pressed.
        ToggleWidget persistent = new ToggleWidget(FIELD_WIDTH - 36,
                () -> createPersistent, value -> createPersistent = value);
        persistent.active = view.createPersistent.enabled;
        addFieldRow("create.persistent", "create.persistent.tooltip", view.createPersistent, persistent, tips);
        addFieldRow("create.permissions", "create.permissions.tooltip",
                view.createPermissions, createPermissions, tips);

        Map<Widget, Supplier<String>> buttonTips = new IdentityHashMap<>();
        List<Widget> buttons = new ArrayList<>();
        buttons.add(button(0, text("create.submit"), view.create, this::doCreate, buttonTips));
        // Cancel is never disabled and has no reason tooltip.
        buttons.add(new ButtonWidget(0, () -> text("cancel"), this::cancelMode));
        addRow(new GroupsRows.ButtonsRow(buttons, buttonTips));
    }

    private void doCreate() {
        if (!view.create.enabled) return;

        // The length check only runs while the name field is enabled. On failure, localError is
        // set and nothing is sent; e.g. "ab" with bounds 3 and 16 shows name_length with 3 and 16.
        if (view.createName.enabled
                && !GroupsForms.nameLengthOk(createName.getText(), view.nameMin, view.nameMax)) {
            localError = text("name_length", view.nameMin, view.nameMax);
            return;
        }
        // Each control's enabled flag is passed along with its value, so GroupsForms receives
        // which inputs were editable.
        GroupsAction action = GroupsForms.create(groups.nextRequestId(),
                createName.getText(),
                createPassword.getText(),
                createPersistent,
                createPermissions.getText(),
                view.createName.enabled,
                view.createPassword.enabled,
                view.createPersistent.enabled,
                view.createPermissions.enabled);
        // The typed password is not kept in the field once it has been sent.
        createPassword.clear();
        submit(action);
    }

    private void buildJoin() {
        addCategory("gui.plasmovoice.groups.join.title");
        // Prompt naming the group being joined, kept from the row that opened the page.
        addRow(new GroupsRows.TextRow(font, text("join.prompt", joinGroupName), 0xFFFFFF, true));
        // The password field is always editable here; a blank password is still submitted.
        joinPassword.active = true;

        Map<Widget, Supplier<String>> tips = new IdentityHashMap<>();
        // Control.ON means the field never gets a reason tooltip and no tooltip key is given.
        addFieldRow("join.password", null, GroupsPresenter.Control.ON, joinPassword, tips);

        GroupsPresenter.GroupRow row = view.groupRow(joinGroupId);
        Map<Widget, Supplier<String>> buttonTips = new IdentityHashMap<>();
        List<Widget> buttons = new ArrayList<>();
        // If the target group is no longer listed, the button is built disabled with the
        // NOT_JOINABLE reason.
        buttons.add(button(0, text("join.submit"),
                row == null ? GroupsPresenter.Control.off(GroupsPresenter.Reason.NOT_JOINABLE) : row.join,
                this::doJoin, buttonTips));
        buttons.add(new ButtonWidget(0, () -> text("cancel"), this::cancelMode));
        addRow(new GroupsRows.ButtonsRow(buttons, buttonTips));
    }

    /**
     * Enter in the password field also calls this, so it rechecks the mode and the row. The
     * password is cleared from the field before it is sent.
     */
    private void doJoin() {
        GroupsPresenter.GroupRow row = view.groupRow(joinGroupId);
        if (mode != Mode.JOIN || row == null || !row.join.enabled) return;

        String password = joinPassword.getText();
        joinPassword.clear();
        submit(GroupsForms.join(groups.nextRequestId(), row.id, password));
    }

    /**
     * Used by the Cancel buttons. closeMode alone leaves dirty untouched, because build and
     * removed call it when a rebuild is already under way or none is needed; a click needs dirty
     * set to show the main page.
     */
    private void cancelMode() {
        closeMode();
        dirty = true;
    }

    private void closeMode() {
        mode = Mode.MAIN;
        joinGroupId = null;
        // Both password fields are wiped, but the create page's name and permissions stay until
        // openCreate clears them.
        createPassword.clear();
        joinPassword.clear();
        localError = null;
        unfocusAll();
    }

    private void unfocusAll() {
        for (TextFieldWidget field : fields) field.setFocused(false);
    }

    private void buildGroup() {
        GroupsPresenter.GroupView group = view.group;
        // Runs before any rows are added, so the settings fields hold current values when they are
        // placed.
        syncSettings(group);

        addCategory("gui.plasmovoice.groups.current");
        List<String> info = new ArrayList<>();
        info.add(EnumChatFormatting.WHITE + group.name);
        info.add(group.ownerName == null
                ? text("tip.no_owner") : text("tip.owner", group.ownerName));
        List<String> flags = new ArrayList<>();
        if (group.hasPassword) flags.add(text("tip.password"));
        if (group.persistent) flags.add(text("tip.persistent"));
        // Password and persistence share one line, e.g. both joined with ", ".
        if (!flags.isEmpty()) info.add(String.join(", ", flags));
        if (!group.permissions.isEmpty()) {
            info.add(text("current.permissions", GroupsForms.formatPermissions(group.permissions)));
        }
        addRow(new GroupsRows.TextRow(font, String.join("\n", info), MUTED, true));
        Map<Widget, Supplier<String>> leaveTips = new IdentityHashMap<>();
        Widget leave = button(WIDTH, text("leave"), group.leave,
                () -> submit(GroupsAction.simple(groups.nextRequestId(), GroupsAction.Type.LEAVE)), leaveTips);
        addRow(new GroupsRows.ButtonsRow(Collections.singletonList(leave), leaveTips));

        // For example, 3 of 5 members online gives the members category 3 and 5.
        int online = 0;
        for (GroupsPresenter.MemberRow member : group.members) if (member.online) online++;
        addCategory("gui.plasmovoice.groups.members", online, group.members.size());
        for (GroupsPresenter.MemberRow member : group.members) addRow(memberEntry(member));

        // Sections follow in this order: invite, settings when showSettings allows, banned, then
        // manage.
        buildInvite(group);
        if (group.showSettings()) buildSettings(group);
        buildBanned(group);
        buildManage(group);
    }

    private SettingsTab.Row memberEntry(GroupsPresenter.MemberRow member) {
        Map<Widget, Supplier<String>> tips = new IdentityHashMap<>();
        List<Widget> widgets = new ArrayList<>();
        // Kick and ban buttons are added only when showAction allows them.
        if (showAction(member.kick)) {
            widgets.add(button(46, text("kick"), member.kick,
                    () -> submit(GroupsAction.player(groups.nextRequestId(), GroupsAction.Type.KICK, member.id)), tips));
        }
        if (showAction(member.ban)) {
            widgets.add(button(46, text("ban"), member.ban,
                    () -> submit(GroupsAction.player(groups.nextRequestId(), GroupsAction.Type.BAN, member.id)), tips));
        }

        GroupsRows.Marker marker = (mc, x, centerY) -> {
            // Worked out at draw time from fields that tick refreshes, so the head's speaking
            // style changes without a rebuild.
            boolean speaking = GroupsPresenter.isSpeaking(member.online, member.self, member.id,
                    speakingNow, selfSpeakingNow);
            PlayerHeads.draw(mc, member.id, member.name, x + 1, centerY - 8, HEAD_SIZE,
                    PlayerHeads.Style.of(member.online, speaking));
            return 22;
        };
        // Offline members get a grey prefix; the local player's name goes through member.you.
        Supplier<String> label = () -> (member.online ? "" : EnumChatFormatting.GRAY.toString())
                + (member.self ? text("member.you", member.name) : member.name);
        // Owner and offline tags are joined with a grey comma; an online member who is not the
        // owner gets an empty detail.
        Supplier<String> detail = () -> {
            List<String> parts = new ArrayList<>();
            if (member.owner) parts.add(EnumChatFormatting.GOLD + text("member.owner"));
            if (!member.online) parts.add(EnumChatFormatting.GRAY + text("member.offline"));
            return String.join(EnumChatFormatting.GRAY + ", ", parts);
        };
        return new GroupsRows.EntryRow(marker, label, detail, MUTED, widgets, tips, () -> memberTooltip(member));
    }

    /**
     * Hides an action the player could never use: one denied for lack of permission
     * or because it targets themselves.
     */
    private static boolean showAction(GroupsPresenter.Control control) {
        // For example: an enabled action shows; one disabled for NO_PERMISSION or SELF is hidden;
        // one disabled for any other reason shows greyed, with its reason.
        return control.enabled
                || (control.reason != GroupsPresenter.Reason.NO_PERMISSION
                    && control.reason != GroupsPresenter.Reason.SELF);
    }

    private String memberTooltip(GroupsPresenter.MemberRow member) {
        StringBuilder tip = new StringBuilder(member.name);
        tip.append('\n').append(EnumChatFormatting.GRAY).append(text("tip.id", member.id));
        tip.append('\n').append(member.online ? EnumChatFormatting.GREEN : EnumChatFormatting.GRAY)
                .append(text(member.online ? "member.online" : "member.offline"));
        // Uses the same test as the member's head marker, so the tooltip and the head agree.
        if (GroupsPresenter.isSpeaking(member.online, member.self, member.id, speakingNow, selfSpeakingNow)) {
            tip.append('\n').append(EnumChatFormatting.GREEN).append(text("member.speaking"));
        }
        return tip.toString();
    }

    private void buildInvite(GroupsPresenter.GroupView group) {
        // The whole section is hidden from a member without the permission to invite.
        if (!group.invite.enabled
                && group.invite.reason == GroupsPresenter.Reason.NO_PERMISSION) return;
        addCategory("gui.plasmovoice.groups.invite");
        // Drop a pick that is no longer among the candidates.
        if (!containsCandidate(group.inviteCandidates, invitePick)) invitePick = null;

        Map<Widget, Supplier<String>> tips = new IdentityHashMap<>();
        DropDownWidget picker = picker(110, group.inviteCandidates,
                () -> invitePick, id -> invitePick = id, "invite.none");
        picker.active = group.invite.enabled;
        // A greyed picker explains why; the same reason rides the Invite button.
        if (!group.invite.enabled) tips.put(picker, reasonTip(group.invite.reason));
        // With nothing picked, only a local error is shown. The pick is cleared before sending, so
        // the next invite starts empty.
        Widget invite = button(60, text("invite.submit"), group.invite, () -> {
            if (invitePick == null) {
                localError = text("pick_first");
                return;
            }
            UUID target = invitePick;
            invitePick = null;
            submit(GroupsAction.player(groups.nextRequestId(), GroupsAction.Type.INVITE, target));
        }, tips);
        addRow(new GroupsRows.EntryRow(null, () -> text("invite.player"), null, 0,
                widgets(picker, invite), tips, () -> text("invite.tooltip")));
    }

    /**
     * A dropdown over an already-rendered candidate list. The label is a function of the
     * list, not a cached string: the instant a pick disappears from the list it disappears
     * from the label too, so the menu can never name somebody the list does not offer.
     */
    private DropDownWidget picker(int width, List<GroupsPresenter.Candidate> candidates,
                                  Supplier<UUID> picked, Consumer<UUID> pick, String emptyKey) {
        // Names keep candidate order, so a dropdown index maps straight back into candidates.
        List<String> names = new ArrayList<>();
        for (GroupsPresenter.Candidate candidate : candidates) names.add(candidate.name);

        return new DropDownWidget(width,
                () -> {
                    UUID id = picked.get();
                    for (GroupsPresenter.Candidate candidate : candidates) {
                        if (candidate.id.equals(id)) return candidate.name;
                    }
                    // Empty until somebody qualifies — the hint says so plainly.
                    return candidates.isEmpty() ? text(emptyKey) : text("pick");
                },
                names,
                index -> {
                    // An index outside the list is ignored and the pick stays as it was.
                    if (index >= 0 && index < candidates.size()) pick.accept(candidates.get(index).id);
                });
    }

    private static boolean containsCandidate(List<GroupsPresenter.Candidate> candidates, UUID id) {
        // A null pick counts as absent, so the stale-pick checks simply leave it null.
        if (id == null) return false;
        for (GroupsPresenter.Candidate candidate : candidates) if (candidate.id.equals(id)) return true;
        return false;
    }

    private void buildSettings(GroupsPresenter.GroupView group) {
        addCategory("gui.plasmovoice.groups.settings");
        // Same name bound as the create page, so an over-long rename cannot be typed.
        settingsName.setMaxLength(view.nameMax);
        settingsName.active = group.rename.enabled;
        settingsPassword.active = group.setPassword.enabled;
        settingsPermissions.active = group.setPermissions.enabled;

        Map<Widget, Supplier<String>> tips = new IdentityHashMap<>();
        Widget saveName = button(50, text("save"), group.rename, this::doRename, tips);
        addSettingsRow("settings.name", null, group.rename, tips, settingsName, saveName);
        // A greyed field explains itself in its own tooltip.
        if (!group.rename.enabled) tips.put(settingsName, reasonTip(group.rename.reason));

        Widget set = button(44, text("set"), group.setPassword, this::doSetPassword, tips);
        // Clear sends at once, with no confirmation step.
        Widget clear = button(44, text("clear"), group.clearPassword,
                () -> submit(GroupsForms.clearPassword(groups.nextRequestId())), tips);
        if (!group.setPassword.enabled) tips.put(settingsPassword, reasonTip(group.setPassword.reason));
        addSettingsRow("settings.password", "settings.password.tooltip", group.setPassword, tips,
                settingsPassword, set, clear);

        // The toggle shows the server's value, and each flip sends setPersistent at once; what it
        // shows changes only after a rebuild from newer state.
        ToggleWidget persistent = new ToggleWidget(FIELD_WIDTH - 36,
                () -> group.persistent, value -> submit(GroupsForms.setPersistent(groups.nextRequestId(), value)));
        persistent.active = group.setPersistent.enabled;
        if (!persistent.active) tips.put(persistent, reasonTip(group.setPersistent.reason));
        addSettingsRow("settings.persistent", "create.persistent.tooltip",
                group.setPersistent, tips, persistent);

        Widget savePermissions = button(50, text("save"), group.setPermissions, this::doSetPermissions, tips);
        if (!group.setPermissions.enabled) tips.put(settingsPermissions, reasonTip(group.setPermissions.reason));
        addSettingsRow("settings.permissions", "create.permissions.tooltip",
                group.setPermissions, tips, settingsPermissions, savePermissions);
    }

    private void addSettingsRow(String labelKey, String tooltipKey, GroupsPresenter.Control control,
                                Map<Widget, Supplier<String>> tips, Widget... widgets) {
        // The tooltip supplier is null when no tooltip key is given.
        addRow(new GroupsRows.EntryRow(null, () -> text(labelKey), null, 0,
                widgets(widgets), tips, tooltipKey == null ? null : () -> text(tooltipKey)));
    }

    private void doRename() {
        GroupsPresenter.GroupView group = view.group;
        if (group == null || !group.rename.enabled) return;

        // A blank name is ignored silently. Otherwise the field's text is checked and sent as
        // typed.
        if (GroupsForms.blankToNull(settingsName.getText()) == null) return;
        if (!GroupsForms.nameLengthOk(settingsName.getText(), view.nameMin, view.nameMax)) {
            localError = text("name_length", view.nameMin, view.nameMax);
            return;
        }
        submit(GroupsForms.rename(groups.nextRequestId(), settingsName.getText()));
    }

    /**
     * Enter in the password field also calls this, so it rechecks the view.
     */
    private void doSetPassword() {
        GroupsPresenter.GroupView group = view.group;
        if (group == null || !group.setPassword.enabled) return;

        String password = settingsPassword.getText();
        // An empty password is ignored; removing a password goes through Clear instead. The field
        // is wiped before sending.
        if (password.isEmpty()) return;
        settingsPassword.clear();
        submit(GroupsForms.setPassword(groups.nextRequestId(), password));
    }

    private void doSetPermissions() {
        GroupsPresenter.GroupView group = view.group;
        if (group == null || !group.setPermissions.enabled) return;
        // No local check: the permissions text is sent as typed, even when empty.
        submit(GroupsForms.setPermissions(groups.nextRequestId(), settingsPermissions.getText()));
    }

    /**
     * Fills the settings fields from the server's copy of the group. Switching to another
     * group resets them; for the same group a field is only updated while it still shows
     * the last synced value, so text being typed is never replaced.
     */
    private void syncSettings(GroupsPresenter.GroupView group) {
        // Example: the last sync wrote "Alpha" and the user has typed "Alph"; a refresh with
        // "Beta" keeps "Alph". Had the field still read "Alpha", it would become "Beta".
        String permissions = GroupsForms.formatPermissions(group.permissions);
        // A null syncedGroup never equals a group id, so the first fill always takes this branch.
        if (!group.id.equals(syncedGroup)) {
            settingsName.setText(group.name);
            settingsPermissions.setText(permissions);
            settingsPassword.clear();
            invitePick = null;
            transferPick = null;
            confirmDelete = false;
            syncedGroup = group.id;
        }
        else {
            // Only replace a field that still holds its last synced value.
            if (settingsName.getText().equals(syncedName)) settingsName.setText(group.name);
            if (settingsPermissions.getText().equals(syncedPermissions)) {
                settingsPermissions.setText(permissions);
            }
        }
        // Recorded on both branches, so the next comparison is against the server's latest values.
        syncedName = group.name;
        syncedPermissions = permissions;
    }

    private void buildBanned(GroupsPresenter.GroupView group) {
        if (!group.showUnban()) return;
        addCategory("gui.plasmovoice.groups.banned");
        for (GroupsPresenter.BannedRow banned : group.banned) {
            Map<Widget, Supplier<String>> tips = new IdentityHashMap<>();
            // Each unban button sends UNBAN for its own player id, with the reason tooltip when
            // disabled.
            Widget unban = button(56, text("unban"), banned.unban,
                    () -> submit(GroupsAction.player(groups.nextRequestId(), GroupsAction.Type.UNBAN, banned.id)), tips);
            addRow(new GroupsRows.EntryRow(null, () -> banned.name, null, 0,
                    Collections.singletonList(unban), tips,
                    () -> banned.name + "\n" + EnumChatFormatting.GRAY + text("tip.id", banned.id)));
        }
    }

    private void buildManage(GroupsPresenter.GroupView group) {
        // The manage category is added only when transfer or delete will be shown.
        if (!group.showTransfer() && !group.showDelete()) return;
        addCategory("gui.plasmovoice.groups.manage");

        if (group.showTransfer()) {
            // Drops a pick that is no longer a candidate, the same as for invites.
            if (!containsCandidate(group.transferCandidates, transferPick)) transferPick = null;
            Map<Widget, Supplier<String>> tips = new IdentityHashMap<>();
            DropDownWidget picker = picker(110, group.transferCandidates,
                    () -> transferPick, id -> transferPick = id, "transfer.none");
            picker.active = group.transfer.enabled;
            if (!group.transfer.enabled) tips.put(picker, reasonTip(group.transfer.reason));
            // Like invite: no pick gives a local error, and the pick is cleared before TRANSFER is
            // sent.
            Widget transfer = button(60, text("transfer.submit"), group.transfer, () -> {
                if (transferPick == null) {
                    localError = text("pick_first");
                    return;
                }
                UUID target = transferPick;
                transferPick = null;
                submit(GroupsAction.player(groups.nextRequestId(), GroupsAction.Type.TRANSFER, target));
            }, tips);
            addRow(new GroupsRows.EntryRow(null, () -> text("transfer"), null, 0,
                    widgets(picker, transfer), tips, () -> text("transfer.tooltip")));
        }

        if (group.showDelete()) {
            Map<Widget, Supplier<String>> tips = new IdentityHashMap<>();
            // Example: a click at 1000 arms the button until 6000 and turns its label red; a
            // second click before then sends DELETE, and a tick after 6000 disarms it. The label
            // changes with confirmDelete, so this button is built directly and given the same
            // active and tooltip handling as button().
            ButtonWidget delete = new ButtonWidget(WIDTH,
                    () -> confirmDelete ? EnumChatFormatting.RED + text("delete.confirm") : text("delete"),
                    () -> {
                        if (!confirmDelete) {
                            confirmDelete = true;
                            confirmUntil = now() + CONFIRM_MS;
                        }
                        else {
                            confirmDelete = false;
                            submit(GroupsAction.simple(groups.nextRequestId(), GroupsAction.Type.DELETE));
                        }
                    });
            delete.active = group.delete.enabled;
            if (!group.delete.enabled) tips.put(delete, reasonTip(group.delete.reason));
            addRow(new GroupsRows.ButtonsRow(Collections.singletonList(delete), tips));
        }
    }

    private void addFieldRow(String labelKey, String tooltipKey, GroupsPresenter.Control control,
                             Widget widget, Map<Widget, Supplier<String>> tips) {
        // A greyed field carries the reason in its own tooltip.
        if (!control.enabled) tips.put(widget, reasonTip(control.reason));
        addRow(new GroupsRows.EntryRow(null, () -> text(labelKey), null, 0,
                Collections.singletonList(widget), tips, tooltipKey == null ? null : () -> text(tooltipKey)));
    }

    /**
     * Copies the widgets into a new ArrayList.
     */
    private static List<Widget> widgets(Widget... widgets) {
        List<Widget> list = new ArrayList<>();
        Collections.addAll(list, widgets);
        return list;
    }

    /** A button with its reason recorded when disabled, so no disabled widget stays silent. */
    private static Widget button(int width, String label, GroupsPresenter.Control control,
                                 Runnable action, Map<Widget, Supplier<String>> tips) {
        // The label is fixed when the button is built.
        ButtonWidget button = new ButtonWidget(width, () -> label, action);
        button.active = control.enabled;
        if (!control.enabled) tips.put(button, reasonTip(control.reason));
        return button;
    }

    private static Supplier<String> reasonTip(GroupsPresenter.Reason reason) {
        // The key comes from the enum name in lower case, e.g. NO_PERMISSION gives
        // "gui.plasmovoice.groups.reason.no_permission". It is looked up only when the tooltip is
        // shown.
        return () -> VoiceLang.format(KEY + "reason." + reason.name().toLowerCase(Locale.ROOT));
    }

    private void submit(GroupsAction action) {
        // Clearing the local error lets the footer move on to waiting and then the reply. Marking
        // dirty rebuilds the rows right after sending.
        localError = null;
        groups.submit(action, now());
        dirty = true;
    }

    /**
     * The footer's one line: the wait or the timeout, else a client-side error (nothing
     * was sent), else the server's reply, else nothing.
     */
    private String statusText() {
        long now = now();
        // Asked with one time value, like build, so busy and timedOut agree.
        GroupsPresenter.Status status = GroupsPresenter.status(groups.lastResult(), groups.busy(now), groups.timedOut(now));
        if (status == GroupsPresenter.Status.WAITING) return text("status.waiting");
        if (status == GroupsPresenter.Status.TIMED_OUT) return text("status.timeout");
        if (localError != null) return localError;
        if (status == GroupsPresenter.Status.NONE) return null;

        // Formatting codes are removed from the reply; an empty message shows no footer.
        String message = GroupsPresenter.stripFormatting(groups.lastResult().message);
        return message.isEmpty() ? null : message;
    }

    private int statusColor() {
        long now = now();
        GroupsPresenter.Status status = GroupsPresenter.status(groups.lastResult(), groups.busy(now), groups.timedOut(now));
        if (status == GroupsPresenter.Status.WAITING) return WAIT_COLOR;
        // Checked in the same order as statusText, so the colour always matches the text being
        // shown.
        if (status == GroupsPresenter.Status.TIMED_OUT || localError != null
                || status == GroupsPresenter.Status.ERROR) return ERROR_COLOR;
        return OK_COLOR;
    }

    @Override
    void render(Minecraft mc, int mouseX, int mouseY) {
        // Only the dirty flag and a new version rebuild here; the other inputs are checked in tick.
        refreshIfNeeded();
        super.render(mc, mouseX, mouseY);

        // With no status there is no footer, and mouseClicked then lets clicks in that band
        // through as well.
        String status = statusText();
        if (status == null) return;

        int width = screen.field_146294_l;
        int top = bottomEdge - STATUS_HEIGHT;
        // A background band across the whole screen width, then a one-pixel line along its top
        // edge.
        Gui.func_73734_a(0, top, width, bottomEdge, 0xC0000000);
        Gui.func_73734_a(0, top, width, top + 1, 0xFF404040);
        // The text is cut to fit with a 28-pixel margin, then centred.
        String shown = Widget.fit(font, status, width - 28);
        font.func_78261_a(shown, width / 2 - font.func_78256_a(shown) / 2, top + 5 + 1, statusColor());
        // One line only, so a longer reply gets shown cut off, exactly like a cut-off row
        // on the pages above it. Hovering it therefore has to show the message whole.
        if (!shown.equals(status) && mouseY >= top && mouseY < bottomEdge) {
            setTooltip(wrap(font, status));
        }
    }
}
