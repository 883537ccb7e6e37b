/* Stand-in for Minecraft 1.7.10's plain text chat component. */
package net.minecraft.util;

import java.util.ArrayList;
import java.util.List;

public class ChatComponentText implements IChatComponent {
    private final String text;
    private final List<IChatComponent> siblings = new ArrayList<>();
    private ChatStyle style = new ChatStyle();

    public ChatComponentText(String text) {
        this.text = text;
    }

    @Override
    public ChatStyle func_150256_b() {
        return style;
    }

    @Override
    public IChatComponent func_150255_a(ChatStyle style) {
        this.style = style;
        return this;
    }

    @Override
    public IChatComponent func_150257_a(IChatComponent sibling) {
        // The game also makes this style the sibling's parent style.
        siblings.add(sibling);
        return this;
    }

    @Override
    public List<IChatComponent> func_150253_a() {
        return siblings;
    }

    @Override
    public String func_150261_e() {
        return text;
    }

    @Override
    public String toString() {
        // The game prints a debug form instead.
        return func_150260_c();
    }
}
