/*
 * Stand-in for the voice host's shared library (slib, not served here): the server console, which
 * holds every permission and prints what it is sent.
 */
package su.galmetia.slib.api.command;

import su.galmetia.slib.api.chat.component.McTextComponent;

public final class McConsoleSource implements McCommandSource {
    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public void sendMessage(McTextComponent message) {
        System.out.println("  -> console: " + message.toPlainText());
    }
}
