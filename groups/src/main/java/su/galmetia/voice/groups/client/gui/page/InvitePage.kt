/*
 * Builds the invite screen for one group: a search field above a list of player cards, each with
 * an invite, cancel or disabled button. Typing either starts a debounced server search or filters
 * local players, and both paths end in updateResults. Server replies carry a search id, so only
 * the latest search can set remoteResults or clear the searching flag. updateResults has no effect
 * until init has created the results column.
 */
package su.galmetia.voice.groups.client.gui.page

import su.galmetia.lib.mod.client.gui.components.CompositeColumnWidget
import su.galmetia.lib.mod.client.gui.widget.GuiAbstractWidget
import su.galmetia.slib.api.chat.component.McTextComponent
import su.galmetia.slib.api.chat.style.McTextStyle
import su.galmetia.voice.groups.client.gui.tr
import su.galmetia.voice.groups.client.gui.text
import su.galmetia.voice.groups.protocol.ActionError
import su.galmetia.voice.groups.protocol.GroupAction
import su.galmetia.voice.groups.protocol.GroupDetails
import su.galmetia.voice.groups.protocol.GroupPlayer
import su.galmetia.voice.groups.protocol.GroupsState
import su.galmetia.voice.groups.protocol.InviteCandidates
import su.galmetia.voice.groups.protocol.MIN_INVITE_QUERY_LENGTH
import su.galmetia.voice.groups.protocol.RateLimited
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay
import java.util.UUID

// Invite players to a group. With remote search the server supplies the candidates;
// otherwise they are taken from the locally known voice players and filtered client-side
internal class InvitePage(private val groupId: UUID) : GroupsPage() {

    /**
     * The page stays valid only while the current group is this group and still offers INVITE.
     * With no current group it is invalid.
     */
    override fun isValid(state: GroupsState) =
        state.current?.let { it.summary.id == groupId && GroupAction.INVITE in it.actions } ?: false

    private val remoteSearch: Boolean get() = state.capabilities.canRemoteInviteSearch

    private var query = ""
    private var remoteResults: InviteCandidates? = null
    private var searching = false
    private var results: CompositeColumnWidget? = null

    // bumped per search; responses of older searches are dropped
    @Volatile private var searchId = 0

    override fun onOpen() {
        if (remoteSearch) search()
    }

    override fun onStateChanged() {
        updateResults()
    }

    override fun init() {
        // The header spinner shows only while a search runs and earlier remote results exist.
        // Before the first reply, the list itself shows the loading hint instead.
        val page = addCategory(
            tr("invite.title"),
            loadingLabel { searching && remoteResults != null },
            leading = listOf(backButton())
        )

        // Calls that repeat the current text are ignored, so a redraw does not start a new search.
        page.add(row(
            textField(tr("invite.search"), query, onChange = {
                if (it == query) return@textField
                query = it
                if (remoteSearch) search(debounce = SEARCH_DEBOUNCE) else updateResults()
            })
        ))

        val results = page.add(CompositeColumnWidget(ELEMENT_GAP))
        results.widgets = resultWidgets()
        this.results = results
    }

    // (re)runs the server query, debounced so a keystroke does not hit the server mid-word
    private fun search(debounce: Duration = Duration.ZERO) {
        // A newer search bumps the id while this one waits in delay, so this one then returns null
        // without calling the server.
        val id = ++searchId
        // The query is captured now, so later typing does not change what this search sends.
        val search = query
        searching = true

        // onResult drops a null reply from a superseded search and any reply to an older id.
        // onFailure clears the flag only for the current search.
        tab.launch(
            call = {
                delay(debounce)
                if (id != searchId) null else inviteCandidates(search)
            },
            onFailure = { if (id == searchId) searching = false },
            onResult = { response ->
                if (response == null || id != searchId) return@launch
                when (response) {
                    is InviteCandidates -> {
                        remoteResults = response
                        searching = false
                        updateResults()
                    }

                    // rate limited by the server; redo the search after the given delay
                    is RateLimited -> search(debounce = response.retryAfterMs.toDuration(DurationUnit.MILLISECONDS))
                    is ActionError -> {
                        // The earlier remoteResults stay listed, and the error is shown as a
                        // toast.
                        searching = false
                        tab.toast(response)
                    }
                }
            }
        )
    }

    private fun updateResults() {
        val results = this.results ?: return
        // A hidden page skips the rebuild and picks up changes on the next state change or search
        // reply.
        if (tab.isShown(this)) results.widgets = resultWidgets()
    }

    private fun resultWidgets(): List<GuiAbstractWidget> {
        val group = checkNotNull(state.current)
        // A null candidate list happens only in remote mode, before the first reply arrives.
        val candidates = candidates(group) ?: return listOf(hint(tr("loading")))

        val invited = group.sentInvites.orEmpty().mapTo(hashSetOf()) { it.id }
        val banned = group.banned.orEmpty().mapTo(hashSetOf()) { it.id }
        val limited = remoteFooter()

        return buildList {
            // The empty hint is left out whenever a footer is shown. For example, a short query
            // with no matches shows only the "search for more" footer.
            if (candidates.isEmpty() && limited == null) {
                add(hint(if (query.isBlank()) tr("invite.nobody") else tr("invite.no_matches")))
            }
            candidates.forEach { add(candidateCard(it, it.id in invited, it.id in banned)) }
            // hint that more players can be found than are listed
            if (limited != null) add(hint(limited))
        }
    }

    private fun remoteFooter(): McTextComponent? {
        val results = remoteResults
        if (results == null || !remoteSearch) return null

        return when {
            // With hasMore and 20 players returned, the footer reads "invite.has_more" with 20.
            // Otherwise, a trimmed query shorter than MIN_INVITE_QUERY_LENGTH asks the user to
            // type more.
            results.hasMore -> tr("invite.has_more", results.players.size)
            query.trim().length < MIN_INVITE_QUERY_LENGTH -> tr("invite.search_for_more", MIN_INVITE_QUERY_LENGTH)
            else -> null
        }
    }

    private fun candidates(group: GroupDetails): List<GroupPlayer>? {
        val memberIds = group.members.mapTo(hashSetOf()) { it.id }

        // distinctBy keeps the first entry per id, which is the sent invite. A blank needle
        // matches every name.
        val pool = if (remoteSearch) {
            remoteResults?.players ?: return null
        } else {
            // already invited players are listed together with the known voice players
            val needle = query.trim()
            (group.sentInvites.orEmpty() + service.voicePlayers)
                .distinctBy { it.id }
                .filter { it.name.contains(needle, ignoreCase = true) }
                .sortedBy { it.name.lowercase() }
        }

        // Current members are removed from either pool, so they never get a card.
        return pool.filter { it.id !in memberIds }
    }

    private fun candidateCard(player: GroupPlayer, invited: Boolean, banned: Boolean): GuiAbstractWidget {
        // Both labels share one width, so the buttons line up across cards.
        val width = fitWidth(tr("invite"), tr("cancel"))
        // Banned is checked first, so a player who is both banned and invited gets the disabled
        // button.
        val action = when {
            banned -> disabledButton(tr("invite"), tr("invite.banned"), width)

            invited -> button(tr("cancel"), width) {
                perform(it) { cancelInvite(groupId, player.id) }
            }

            else -> button(tr("invite"), width) {
                perform(it) { invite(groupId, player.id) }
            }
        }

        val status = when {
            banned -> tr("status.banned").withStyle(McTextStyle.RED)
            invited -> tr("status.invited").withStyle(McTextStyle.YELLOW)
            else -> null
        }

        return card(player = player, title = text(player.name), subtitle = status, trailing = listOf(action))
    }

    private companion object {
        private val SEARCH_DEBOUNCE = 250.toDuration(DurationUnit.MILLISECONDS)
    }
}
