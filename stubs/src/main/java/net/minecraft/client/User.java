/*
 * Stand-in for the game client's logged-in user (Minecraft is not served here).
 */
package net.minecraft.client;

import java.util.UUID;

public class User {
    private final UUID profileId;
    private final String name;

    public User(UUID profileId, String name) {
        this.profileId = profileId;
        this.name = name;
    }

    public UUID getProfileId() {
        return profileId;
    }

    public String getName() {
        return name;
    }
}
