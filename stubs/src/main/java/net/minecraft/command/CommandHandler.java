/* Stand-in for Minecraft 1.7.10's command handler: registers commands and runs typed command lines. */
package net.minecraft.command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.ChatComponentText;

public class CommandHandler {
    private final Map<String, CommandBase> commands = new HashMap<>();

    /** registerCommand */
    public CommandBase func_71560_a(CommandBase command) {
        commands.put(command.func_71517_b(), command);
        return command;
    }

    /** executeCommand: splits the line on spaces, checks the sender may use it, runs it; 1 when run. */
    public int func_71556_a(ICommandSender sender, String line) {
        String[] words = (line.startsWith("/") ? line.substring(1) : line).trim().split(" +");
        CommandBase command = commands.get(words[0]);
        if (command == null) {
            sender.func_145747_a(new ChatComponentText("Unknown command. Try /help for a list of commands"));
            return 0;
        }
        if (!command.func_71519_b(sender)) {
            sender.func_145747_a(new ChatComponentText("You do not have permission to use this command."));
            return 0;
        }
        command.func_71515_b(sender, Arrays.copyOfRange(words, 1, words.length));
        return 1;
    }

    /** getPossibleCommands (tab completion of the arguments); the last word may be empty */
    public List func_71558_b(ICommandSender sender, String line) {
        String[] words = (line.startsWith("/") ? line.substring(1) : line).split(" ", -1);
        CommandBase command = commands.get(words[0]);
        return command == null || words.length < 2 ? null
                : command.func_71516_a(sender, Arrays.copyOfRange(words, 1, words.length));
    }
}
