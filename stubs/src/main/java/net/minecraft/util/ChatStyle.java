/* Stand-in for Minecraft 1.7.10's chat style: only the click event is kept. */
package net.minecraft.util;

import net.minecraft.event.ClickEvent;

public class ChatStyle {
    private ClickEvent click;

    /** setChatClickEvent */
    public ChatStyle func_150241_a(ClickEvent click) {
        this.click = click;
        return this;
    }

    /** getChatClickEvent */
    public ClickEvent func_150235_h() {
        return click;
    }
}
