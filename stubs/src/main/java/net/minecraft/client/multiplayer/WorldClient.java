// Stand-in for the game's client world (1.7.10, SRG names): the loaded players.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.entity.player.EntityPlayer;

/**
 * Holds only a player list, and both lookups scan it and give null when nothing matches.
 */
public class WorldClient {
    public final List<EntityPlayer> players = new ArrayList<>();

    /** getPlayerEntityByUUID */
    public EntityPlayer func_152378_a(UUID id) {
        for (EntityPlayer player : players) if (player.func_110124_au().equals(id)) return player;
        return null;
    }

    /** getPlayerEntityByName */
    public EntityPlayer func_72924_a(String name) {
        for (EntityPlayer player : players) if (player.func_70005_c_().equals(name)) return player;
        return null;
    }
}
