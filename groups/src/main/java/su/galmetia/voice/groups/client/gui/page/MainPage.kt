/*
 * Builds the groups main page from the shared `state`. It shows, in this order, an activation
 * setup section until the player confirms it, the player's current group with a row per member,
 * pending invites, and then one of three things: a searchable browse list, a lone create button,
 * or a hint. The browse list is fetched asynchronously by `reload` when the page opens and on
 * every state change. The sorted result is cached in `groups`, and `tab.refresh()` is requested so
 * the list can be shown. Member rows combine per-player volume and mute controls with a context
 * menu that offers only the management actions the group grants.
 */
package su.galmetia.voice.groups.client.gui.page

import su.galmetia.config.entry.EnumConfigEntry
import su.galmetia.lib.mod.client.gui.components.CompositeColumnWidget
import su.galmetia.lib.mod.client.gui.components.CompositeRowWidget
import su.galmetia.lib.mod.client.gui.widget.GuiAbstractWidget
import su.galmetia.lib.mod.client.language.LanguageUtil
import su.galmetia.slib.api.chat.component.McTextComponent
import su.galmetia.slib.api.chat.style.McTextStyle
import su.galmetia.voice.api.client.audio.capture.ClientActivation
import su.galmetia.voice.api.client.config.hotkey.Hotkey
import su.galmetia.voice.client.audio.capture.VoiceClientActivation
import su.galmetia.voice.client.gui.settings.widget.DropDownWidget
import su.galmetia.voice.client.gui.settings.widget.HotKeyWidget
import su.galmetia.voice.client.gui.settings.widget.OptionWidget
import su.galmetia.voice.client.gui.settings.widget.VolumeSliderWidget
import su.galmetia.voice.groups.client.gui.addonIcon
import su.galmetia.voice.groups.client.gui.gray
import su.galmetia.voice.groups.client.gui.groupStatus
import su.galmetia.voice.groups.client.gui.joinComponents
import su.galmetia.voice.groups.client.gui.onlineStatus
import su.galmetia.voice.groups.client.gui.pvIcon
import su.galmetia.voice.groups.client.gui.pvTr
import su.galmetia.voice.groups.client.gui.text
import su.galmetia.voice.groups.client.gui.tr
import su.galmetia.voice.groups.client.gui.widget.CardWidget
import su.galmetia.voice.groups.client.gui.widget.ContextMenuButton
import su.galmetia.voice.groups.client.gui.widget.ResetButton
import su.galmetia.voice.groups.client.gui.widget.SearchFilter
import su.galmetia.voice.groups.client.service.GroupsClient
import su.galmetia.voice.groups.protocol.GroupAction
import su.galmetia.voice.groups.protocol.GroupDetails
import su.galmetia.voice.groups.protocol.GroupInvite
import su.galmetia.voice.groups.protocol.GroupPlayer
import su.galmetia.voice.groups.protocol.GroupSummary
import su.galmetia.voice.groups.protocol.JoinState

class MainPage : GroupsPage() {

  /**
   * Kept as a field so the search text survives refreshes; each browse card is registered with it
   * through `track`.
   */
  private val search = SearchFilter()
  /**
   * Null means no browse result has arrived yet, and `addBrowse` then shows a loading hint. An
   * empty list instead gives the "no groups" hint.
   */
  private var groups: List<GroupSummary>? = null
  /**
   * Set before the fetch starts and cleared by whichever of the two completion callbacks runs.
   */
  private var loading = false

  override fun onOpen() = reload()

  /**
   * The cached list is kept while the new fetch runs, so the refresh right away shows the new
   * current group and invites over the old list.
   */
  override fun onStateChanged() {
    reload()
    tab.refresh()
  }

  override fun init() {
    addActivationSetup()
    val current = state.current
    current?.let(::addCurrentGroup)

    if (state.invites.isNotEmpty()) {
      val invites = addCategory(tr("main.invites"))
      for (invite in state.invites) invites.add(inviteCard(invite))
    }

    // The branches are exclusive. Browsing wins, a bare create button is offered only when
    // browsing is not allowed, and the hint appears only when no current group or invite is on
    // screen.
    if (state.capabilities.canBrowse) {
      addBrowse(current)
    } else if (state.capabilities.canCreate) {
      addSection().add(row(createButton(0)))
    } else if (current == null && state.invites.isEmpty()) {
      addSection().add(hint(tr("main.not_in_group")))
    }
  }

  private fun reload() {
    // Without browse permission nothing is fetched and `groups` keeps whatever value it had.
    if (!state.capabilities.canBrowse) return
    loading = true
    // The middle callback clears only `loading`, so it leaves any previously cached list in place.
    tab.launch(
      { browse() },
      { loading = false },
    ) {
      loading = false
      // Sorted by online count descending, then by case-insensitive name. For example, (Bee 3),
      // (ant 5), (Cat 3) sorts to ant, Bee, Cat.
      groups = it.sortedWith(compareByDescending<GroupSummary> { g -> g.onlineCount }.thenBy { g -> g.name.lowercase() })
      tab.refresh()
    }
  }

  // Shown until the player confirms the groups activation setup.
  private fun addActivationSetup() {
    // The flag is persisted by the done button below, so once set the section never returns.
    if (GroupsClient.config.activationSetupDone) return
    // The section is added only if a `VoiceClientActivation` named "groups", its config and its
    // config type all exist; if any is missing, nothing is added.
    val voice = tab.activations.getActivationByName("groups").orElse(null) as? VoiceClientActivation ?: return
    val config = tab.activationConfigs.getActivation(voice.name).orElse(null) ?: return
    val type = config.configType ?: return

    // Persisting the flag and then refreshing makes the whole section disappear.
    val done = button(tr("activation.done"), tooltip = tr("activation.done.tooltip", pvTr("activation"))) {
      GroupsClient.config.activationSetupDone = true
      GroupsClient.saveConfig()
      tab.refresh()
    }
    val section = addCategory(tr("activation.title"), done)
    // The change callback refreshes the page so that the type-dependent options below are rebuilt
    // for the new type.
    section.add(
      OptionWidget(
        tab.screen,
        pvTr("activation.type"),
        activationTypeDropdown(type),
        type,
        null,
      ) { _, _ -> tab.refresh() },
    )

    // Options that depend on the current activation type.
    when (voice.type) {
      // Push-to-talk needs its key binding, edited through a hotkey widget on the activation's PTT
      // entry.
      ClientActivation.Type.PUSH_TO_TALK -> section.add(
        OptionWidget(
          tab.screen,
          pvTr("activation.ptt_button"),
          HotKeyWidget(tab, voice.pttConfigEntry, 0, 0, tab.optionWidth, 20),
          voice.pttConfigEntry,
        ),
      )
      ClientActivation.Type.VOICE -> section.add(tab.thresholdOption())
      // The threshold applies when the inherited parent activation is voice.
      ClientActivation.Type.INHERIT -> {
        if (tab.activations.parentActivation.orElse(null)?.type == ClientActivation.Type.VOICE) {
          section.add(tab.thresholdOption())
        }
      }
    }
  }

  /**
   * Items follow enum order, so a dropdown index maps straight to `Type.entries[index]`, and the
   * initial selection is the current value's ordinal.
   */
  private fun activationTypeDropdown(type: EnumConfigEntry<ClientActivation.Type>) =
    DropDownWidget(
      tab.screen,
      0,
      0,
      tab.optionWidth,
      20,
      type.value().activationTypeName(),
      ClientActivation.Type.entries.map { it.activationTypeName() },
      type.value().ordinal,
      false,
      { index -> ClientActivation.Type.entries[index].activationTypeTooltip() },
      { index ->
        type.set(ClientActivation.Type.entries[index])
        // Refreshing after the set rebuilds the options that depend on the type.
        tab.refresh()
      },
    )

  private fun ClientActivation.Type.activationTypeName(): McTextComponent = when (this) {
    ClientActivation.Type.PUSH_TO_TALK -> pvTr("activation.type_ptt")
    ClientActivation.Type.VOICE -> pvTr("activation.type_voice")
    ClientActivation.Type.INHERIT -> pvTr("activation.type_inherit")
  }

  // Names the parent activation and the mode it is currently in.
  private fun ClientActivation.Type.activationTypeTooltip(): McTextComponent? {
    // Only INHERIT has a tooltip, and only when a parent activation exists; every other case
    // returns null.
    if (this != ClientActivation.Type.INHERIT) return null
    val proximity = tab.activations.parentActivation.orElse(null) ?: return null
    return pvTr(
      "activation.type_inherit.tooltip",
      McTextComponent.translatable(proximity.translation),
      gray(pvTr("toggle.currently", proximity.activationModeName())),
    )
  }

  // PTT is named by its key, everything else by its type name.
  private fun ClientActivation.activationModeName(): McTextComponent =
    if (type == ClientActivation.Type.PUSH_TO_TALK) {
      pvTr("activation.type_ptt_key", hotkeyName(pttKey))
    } else {
      type.activationTypeName()
    }

  /**
   * Key display names are joined with " + ". For example, two keys give "Left Control + V", and an
   * empty hotkey gives the "gui.none" text.
   */
  private fun hotkeyName(hotkey: Hotkey): McTextComponent =
    if (hotkey.keys.isEmpty()) McTextComponent.translatable("gui.none")
    else hotkey.keys.map { LanguageUtil.getKeyDisplayName(it) }.joinComponents(text(" + "))

  private fun addCurrentGroup(group: GroupDetails) {
    val self = service.self
    val inviteButton = iconButton(addonIcon("invite"), tr("invite.title")) {
      tab.open(InvitePage(group.summary.id))
    }
    val settingsButton = iconButton(addonIcon("edit"), tr("settings.title")) {
      tab.open(SettingsPage(group.summary.id))
    }
    val leaveButton = iconButton(addonIcon("leave"), tr("leave.title")) {
      leave(group)
    }

    // Each button is kept only when the group or the client capabilities allow it; the list keeps
    // the order invite, settings, leave.
    val buttons = listOfNotNull(
      inviteButton.takeIf { GroupAction.INVITE in group.actions },
      settingsButton.takeIf { group.actions.any { it in SettingsPage.ACTIONS } },
      leaveButton.takeIf { state.capabilities.canLeave },
    )

    // The current-group card uses a larger head than the browse cards, and the member rows sit
    // below it in a column spaced by `MEMBER_GAP`.
    val content = addCategory(tr("main.your_group")).add(CompositeColumnWidget(MEMBER_GAP))
    content.add(
      card(
        group.summary.owner,
        text(group.summary.name),
        group.summary.groupStatus(),
        buttons,
        CURRENT_GROUP_HEAD_SIZE,
      ),
    )

    // `it.id != self.id` is false for the viewer, and false sorts first, so the viewer leads and
    // the rest follow by lowercase name. For example, Zed (self), bob, Amy gives Zed, Amy, bob.
    for (player in group.members.sortedWith(compareBy<GroupPlayer> { it.id != self.id }.thenBy { it.name.lowercase() })) {
      content.add(memberRow(group, player))
    }
  }

  private fun addBrowse(current: GroupDetails?) {
    // The header label shows only while a reload runs over an already cached list; the first load
    // uses the hint below instead.
    val browse = addCategory(tr("main.browse"), loadingLabel({ loading && groups != null }))

    val create = createButton().takeIf { state.capabilities.canCreate }
    browse.add(row(search.field(tr("main.search")), create))

    val all = groups
    // Until the first result arrives, only the search row and a loading hint are shown.
    if (all == null) {
      browse.add(hint(tr("loading")))
      return
    }

    // The current group is already shown above, so it is left out here. With no current group,
    // every fetched group is listed.
    val visible = all.filter { it.id != current?.summary?.id }
    // This checks only the unfiltered list; search text that matches nothing does not produce this
    // hint.
    if (visible.isEmpty()) browse.add(hint(tr("main.no_groups")))
    for (group in visible) browse.add(groupCard(group))
  }

  /**
   * By default the button is sized to fit its own label.
   */
  private fun createButton(width: Int = fitWidth(tr("main.create"))) =
    button(tr("main.create"), width) { button ->
      tab.leaveCurrentThen(button, tr("main.create.title")) { create() }
    }

  private fun leave(group: GroupDetails) {
    // The confirmation lists one consequence line, worked out from the group and the viewer's id.
    confirm(
      tr("leave.title"),
      listOf(group.leaveConsequence(service.self.id)),
      tr("leave.confirm"),
    ) { leave() }
  }

  private fun memberRow(group: GroupDetails, player: GroupPlayer): CompositeRowWidget {
    val self = service.self
    val owner = group.summary.owner
    val isSelf = player.id == self.id
    val isOwner = player.id == owner?.id
    val name = if (isSelf) tr("you", player.name) else text(player.name)

    // The viewer's own row gets only the management menu (if any); other members also get volume,
    // mute and reset controls.
    return playerRow(
      player,
      name.takeIf { isOwner }?.withStyle(McTextStyle.GOLD) ?: name,
      player.onlineStatus(),
      if (isSelf) listOfNotNull(memberMenu(group, player)) else memberControls(group, player),
      tr("owner").takeIf { isOwner },
    )
  }

  private fun memberControls(group: GroupDetails, player: GroupPlayer): List<GuiAbstractWidget> {
    // Volume and mute are looked up by player id, so they are not tied to this group.
    val volumeEntry = tab.volumes.getPlayerVolume(player.id)
    val muteEntry = tab.volumes.getPlayerMute(player.id)
    val slider = VolumeSliderWidget(tab.hotkeys, volumeEntry, "%", 0, 0, 80, 20)
    // The icon is given as a lambda, so it is chosen from the mute value current when it is
    // evaluated.
    val mute = iconButton({ pvIcon(if (muteEntry.value()) "speaker_menu_disabled" else "speaker_menu") }, null) {
      muteEntry.set(!muteEntry.value())
    }
    // "Default" means the default volume and not muted. Reset restores both and calls
    // `updateValue` so the slider reflects the new volume.
    val reset = ResetButton({ volumeEntry.isDefault && !muteEntry.value() }, {
      volumeEntry.reset()
      muteEntry.set(false)
      slider.updateValue()
    })

    return listOfNotNull(slider, mute, reset, memberMenu(group, player))
  }

  private fun memberMenu(group: GroupDetails, player: GroupPlayer): GuiAbstractWidget? {
    val id = group.summary.id
    val groupName = group.summary.name
    val self = service.self
    val playerName = player.name
    val isSelf = player.id == self.id
    val isOwner = player.id == group.summary.owner?.id
    // Transfer is never offered on the owner's row, kick never on your own row, and ban on
    // neither. For example, an owner viewing their own row gets no entries.
    val actions = buildList {
      if (GroupAction.TRANSFER in group.actions && !isOwner) add(
        tr("manage.transfer") to {
          confirm(tr("manage.transfer"), listOf(tr("manage.transfer.message", playerName, groupName)), tr("manage.transfer.confirm")) {
            transfer(id, player.id)
          }
        },
      )
      if (GroupAction.KICK in group.actions && !isSelf) add(
        tr("manage.kick") to {
          confirm(tr("manage.kick.title"), listOf(tr("manage.kick.message", playerName, groupName), tr("manage.kick.details")), tr("manage.kick")) {
            kick(id, player.id)
          }
        },
      )
      if (GroupAction.BAN in group.actions && !isSelf && !isOwner) add(
        tr("manage.ban") to {
          confirm(tr("manage.ban.title"), listOf(tr("manage.ban.message", playerName, groupName)), tr("manage.ban")) { ban(id, player.id) }
        },
      )
    }

    if (actions.isNotEmpty()) return ContextMenuButton(tab, player.id, actions)
    // Returns null for the viewer's own row, or when the group grants none of `MENU_ACTIONS`.
    if (isSelf || group.actions.none { it in MENU_ACTIONS }) return null

    // The player can manage members, but none of those actions apply to this one.
    return iconButton(addonIcon("more"), tr("error.owner")).apply { isActive = false }
  }

  private fun inviteCard(invite: GroupInvite): CardWidget {
    // Accepting goes through `leaveCurrentThen` and then joins the invited group by id.
    val accept = iconButton(addonIcon("accept"), tr("main.invite.accept")) { button ->
      tab.leaveCurrentThen(button, tr("main.join.title", invite.group.name)) { join(invite.group.id) }
    }
    // Declining runs through the button's `perform` with the invite's own id.
    val decline = iconButton(addonIcon("decline"), tr("main.invite.decline")) { button ->
      button.perform { declineInvite(invite.id) }
    }

    return card(
      invite.from,
      text(invite.group.name),
      gray(tr("main.invite.from", invite.from.name, invite.group.onlineCount)),
      listOf(accept, decline),
    )
  }

  private fun groupCard(group: GroupSummary): CardWidget {
    // The `when` covers all four join states; only JOINABLE joins straight away.
    val join = when (group.joinState) {
      JoinState.JOINABLE -> button(tr("join")) { button ->
        tab.leaveCurrentThen(button, tr("main.join.title", group.name)) { join(group.id) }
      }
      // Password groups open a page for the password instead of joining here.
      JoinState.PASSWORD -> button(tr("join")) { tab.open(PasswordPage(group)) }
      JoinState.NO_PERMISSION -> disabledButton(tr("join"), tr("main.join.no_permission"))
      JoinState.BANNED -> disabledButton(tr("join"), tr("main.join.banned"))
    }

    // The search key is the group name, plus the owner's name when there is one; for example,
    // "Cats Alex", or just "Cats". The result of `track` is cast back to `CardWidget`.
    return search.track(
      listOfNotNull(group.name, group.owner?.name).joinToString(" "),
      card(group.owner, text(group.name), group.groupStatus(), listOf(join)),
    ) as CardWidget
  }

  private companion object {
    /**
     * Vertical spacing between the current-group card and the member rows.
     */
    const val MEMBER_GAP = 6

    /**
     * Head size passed to the current group's card only; browse and invite cards use the default.
     */
    const val CURRENT_GROUP_HEAD_SIZE = 32

    // Management actions that make the disabled member menu appear.
    val MENU_ACTIONS = setOf(GroupAction.TRANSFER, GroupAction.KICK, GroupAction.BAN)
  }
}
