/*
 * Stand-in for the voice host's shared library (slib, not served here): the Brigadier source that
 * wraps a command source.
 */
package su.galmetia.slib.api.command.brigadier;

import su.galmetia.slib.api.chat.component.McTextComponent;
import su.galmetia.slib.api.command.McCommandSource;

public final class McBrigadierSource {
    private final McCommandSource source;

    public McBrigadierSource(McCommandSource source) {
        this.source = source;
    }

    public McCommandSource getSource() {
        return source;
    }

    public void sendFeedback(McTextComponent message) {
        source.sendMessage(message);
    }
}
