// Stand-in for the game's player entity (1.7.10, SRG names): name and UUID only.
package net.minecraft.entity.player;

import java.util.UUID;

public class EntityPlayer {
    private final UUID id;
    private final String name;

    public EntityPlayer(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    /** getCommandSenderName */
    public String func_70005_c_() {
        return name;
    }

    /** getUniqueID */
    public UUID func_110124_au() {
        return id;
    }
}
