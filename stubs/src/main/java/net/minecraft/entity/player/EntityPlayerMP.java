/* Stand-in for Minecraft 1.7.10's server-side player: id, name, operator flag and the chat it was sent. */
package net.minecraft.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.command.ICommandSender;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.util.IChatComponent;

public class EntityPlayerMP extends EntityPlayer implements ICommandSender {
    private final boolean op;
    /** Chat lines sent to this player, oldest first (the host reads them). */
    public final List<IChatComponent> received = new ArrayList<>();

    /** playerNetServerHandler */
    public NetHandlerPlayServer field_71135_a;

    public EntityPlayerMP(UUID id, String name, boolean op) {
        super(id, name);
        this.op = op;
    }

    @Override
    public void func_145747_a(IChatComponent message) {
        received.add(message);
    }

    /** Operators may use every command level. */
    @Override
    public boolean func_70003_b(int permissionLevel, String command) {
        return op || permissionLevel == 0;
    }
}
