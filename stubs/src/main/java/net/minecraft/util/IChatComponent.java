/* Stand-in for Minecraft 1.7.10's chat component: text, style and appended siblings. */
package net.minecraft.util;

import java.util.List;

public interface IChatComponent {
    /** getChatStyle */
    ChatStyle func_150256_b();

    /** setChatStyle */
    IChatComponent func_150255_a(ChatStyle style);

    /** appendSibling */
    IChatComponent func_150257_a(IChatComponent sibling);

    /** getSiblings */
    List<IChatComponent> func_150253_a();

    /** getUnformattedTextForChat: this component's own text */
    String func_150261_e();

    /** getUnformattedText: own text followed by the siblings' */
    default String func_150260_c() {
        StringBuilder text = new StringBuilder(func_150261_e());
        for (IChatComponent sibling : func_150253_a()) text.append(sibling.func_150260_c());
        return text.toString();
    }
}
