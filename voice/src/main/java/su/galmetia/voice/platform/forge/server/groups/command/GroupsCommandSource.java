/*
 * Gives /groups handlers one view of a sender: a profile that callers treat as absent (null) for
 * non-players, permission and translation calls shared with GroupActor and Translator, and a way
 * to send chat components back.
 */
package su.galmetia.voice.platform.forge.server.groups.command;

import net.minecraft.util.IChatComponent;

import su.galmetia.voice.platform.forge.server.groups.GroupActor;
import su.galmetia.voice.platform.forge.server.groups.GroupProfile;

/** Platform-neutral view of a {@code /groups} sender. */
public interface GroupsCommandSource extends Translator, GroupActor {

    @Override
    GroupProfile profile();

    @Override
    boolean hasPermission(String node);

    @Override
    String translate(String key, Object... args);

    void send(IChatComponent text);
}
