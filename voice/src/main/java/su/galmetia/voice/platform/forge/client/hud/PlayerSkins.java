package su.galmetia.voice.platform.forge.client.hud;

import cpw.mods.fml.relauncher.ReflectionHelper;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.renderer.ThreadDownloadImageData;
import net.minecraft.client.renderer.texture.ITextureObject;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ResourceLocation;

import xyz.wagyourtail.jvmdg.j11.NestHost;
import xyz.wagyourtail.jvmdg.j11.NestMembers;

/**
 * Resolves player skins for the HUD. A loaded player's own skin is used when available; otherwise
 * the nickname's skin is downloaded through the texture manager and tracked by a {@link SkinCache}.
 */
@SideOnly(Side.CLIENT)
@NestMembers(PlayerSkins.VanillaLookup.class)
public final class PlayerSkins {

    private static final SkinCache<ResourceLocation> CACHE =
            new SkinCache<>(new VanillaLookup(), System::currentTimeMillis);

    private PlayerSkins() {
    }

    public static ResourceLocation skin(Minecraft mc, UUID playerId, String nickname) {
        if (SkinCache.isPlaceholder(playerId, nickname)) nickname = null;

        AbstractClientPlayer player = loaded(mc, playerId, nickname);
        if (nickname == null) {
            return player != null ? player.func_110306_p() : AbstractClientPlayer.field_110314_b;
        }

        ResourceLocation live = player != null && player.func_152123_o() ? player.func_110306_p() : null;
        return CACHE.resolve(nickname, live, AbstractClientPlayer.field_110314_b);
    }

    /**
     * Drops all cached skins.
     */
    public static void clear() {
        CACHE.clear();
    }

    private static AbstractClientPlayer loaded(Minecraft mc, UUID playerId, String nickname) {
        if (mc.field_71441_e == null) return null;

        EntityPlayer player = playerId == null ? null : mc.field_71441_e.func_152378_a(playerId);
        if (player == null && nickname != null) player = mc.field_71441_e.func_72924_a(nickname);

        return player instanceof AbstractClientPlayer ? (AbstractClientPlayer) player : null;
    }

    /**
     * Starts skin downloads through the texture manager and reads the private download state of
     * {@link ThreadDownloadImageData} by reflection.
     */
    @NestHost(PlayerSkins.class)
    static final class VanillaLookup implements SkinCache.Lookup<ResourceLocation> {

        VanillaLookup() {
        }

        private static final Field UPLOADED = field("textureUploaded", "field_110559_g");
        private static final Field IMAGE = field("bufferedImage", "field_110560_d");
        private static final Field THREAD = field("imageThread", "field_110561_e");

        @Override
        public ResourceLocation start(String nickname) {
            ResourceLocation location = AbstractClientPlayer.func_110311_f(nickname);
            TextureManager textures = Minecraft.func_71410_x().func_110434_K();

            // A failed download stays registered under its location; drop it so the download
            // below starts again.
            if (textures.func_110581_b(location) != null && status(location) == SkinCache.Status.FAILED) {
                discard(location);
            }

            AbstractClientPlayer.func_110304_a(location, nickname);

            return location;
        }

        @Override
        public SkinCache.Status status(ResourceLocation skin) {
            ITextureObject texture = Minecraft.func_71410_x().func_110434_K().func_110581_b(skin);
            if (texture == null) return SkinCache.Status.FAILED;

            // Without a download texture and its fields the state can't be read.
            if (!(texture instanceof ThreadDownloadImageData) || UPLOADED == null || IMAGE == null || THREAD == null) {
                return SkinCache.Status.UNKNOWN;
            }

            try {
                if (UPLOADED.getBoolean(texture) || IMAGE.get(texture) instanceof BufferedImage) {
                    return SkinCache.Status.LOADED;
                }

                // A download thread that has ended without producing an image has failed.
                Thread thread = (Thread) THREAD.get(texture);

                return thread == null || thread.isAlive() ? SkinCache.Status.LOADING : SkinCache.Status.FAILED;
            } catch (IllegalAccessException | RuntimeException e) {
                return SkinCache.Status.UNKNOWN;
            }
        }

        @Override
        public void discard(ResourceLocation skin) {
            Minecraft.func_71410_x().func_110434_K().func_147645_c(skin);
        }

        private static Field field(String... names) {
            try {
                return ReflectionHelper.findField(ThreadDownloadImageData.class, names);
            } catch (RuntimeException e) {
                return null;
            }
        }
    }
}
