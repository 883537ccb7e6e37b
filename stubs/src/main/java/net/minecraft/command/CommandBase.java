/* Stand-in for Minecraft 1.7.10's command base class: the members a command overrides. */
package net.minecraft.command;

import java.util.List;

public abstract class CommandBase {
    /** getCommandName */
    public abstract String func_71517_b();

    /** getCommandUsage */
    public abstract String func_71518_a(ICommandSender sender);

    /** getRequiredPermissionLevel */
    public int func_82362_a() {
        return 4;
    }

    /** canCommandSenderUseCommand */
    public boolean func_71519_b(ICommandSender sender) {
        return sender.func_70003_b(func_82362_a(), func_71517_b());
    }

    /** processCommand */
    public abstract void func_71515_b(ICommandSender sender, String[] args);

    /** addTabCompletionOptions */
    public List func_71516_a(ICommandSender sender, String[] args) {
        return null;
    }
}
