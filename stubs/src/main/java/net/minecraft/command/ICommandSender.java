/* Stand-in for Minecraft 1.7.10's command sender (the game is not served here): the members the program calls. */
package net.minecraft.command;

import net.minecraft.util.IChatComponent;

public interface ICommandSender {
    /** getCommandSenderName */
    String func_70005_c_();

    /** addChatMessage */
    void func_145747_a(IChatComponent message);

    /** canCommandSenderUseCommand */
    boolean func_70003_b(int permissionLevel, String command);
}
