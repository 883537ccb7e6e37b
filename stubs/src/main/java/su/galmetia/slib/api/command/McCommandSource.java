/*
 * Stand-in for the voice host's shared library (slib, not served here): anything that can run a
 * command, hold permissions and receive chat messages.
 */
package su.galmetia.slib.api.command;

import su.galmetia.slib.api.chat.component.McTextComponent;

public interface McCommandSource {

    boolean hasPermission(String permission);

    void sendMessage(McTextComponent message);
}
