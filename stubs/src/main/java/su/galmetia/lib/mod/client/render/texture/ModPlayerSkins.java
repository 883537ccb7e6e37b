/*
 * Stand-in for the voice host's client GUI library (lib.mod, not served here): player skins. A
 * skin "loads" by recording the player's skin location; nothing is downloaded.
 */
package su.galmetia.lib.mod.client.render.texture;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import net.minecraft.resources.ResourceLocation;
import su.galmetia.slib.api.entity.player.McGameProfile;

public final class ModPlayerSkins {
    private static final Map<UUID, ResourceLocation> SKINS = new ConcurrentHashMap<>();

    private ModPlayerSkins() {
    }

    public static void loadSkin(UUID id, String name, Executor executor) {
        executor.execute(() -> SKINS.put(id, ResourceLocation.parse("skins/" + id)));
    }

    public static void loadSkin(McGameProfile profile) {
        SKINS.put(profile.getId(), ResourceLocation.parse("skins/" + profile.getId()));
    }

    public static ResourceLocation getSkin(UUID id, String name) {
        return SKINS.get(id);
    }
}
