/*
 * Small extensions over groups: a builder-block form of group creation and the bracketed group
 * name for chat.
 */
package su.galmetia.voice.groups.util.extend

import su.galmetia.slib.api.chat.component.McTextComponent
import su.galmetia.voice.groups.api.Group
import su.galmetia.voice.groups.api.result.CreateResult
import su.galmetia.voice.groups.group.GroupBuilder
import su.galmetia.voice.groups.group.GroupsManager

/**
 * Applies the block to a fresh GroupBuilder, as in createGroup { owner(player) }, and returns
 * createGroup's result unchanged.
 */
fun GroupsManager.createGroup(builder: GroupBuilder.() -> Unit): CreateResult =
    createGroup(GroupBuilder().apply(builder))

/** The group's name in brackets, to prefix a chat line. */
fun Group.inlineChatComponent(): McTextComponent = McTextComponent.literal("[$name]")
