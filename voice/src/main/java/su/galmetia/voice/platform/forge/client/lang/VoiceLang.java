package su.galmetia.voice.platform.forge.client.lang;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.io.File;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.IReloadableResourceManager;
import net.minecraft.client.resources.IResourceManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Client access to the translations in the language folder, following the language picked in the
 * game's options.
 */
@SideOnly(Side.CLIENT)
public final class VoiceLang {

    private static final Logger LOGGER = LogManager.getLogger("Plasmo Voice");

    private static volatile File folder;
    private static volatile VoiceTranslations snapshot;

    private VoiceLang() {
    }

    /**
     * Seeds the folder with the built-in languages and drops the cached translations on every
     * resource reload.
     */
    public static void register(File langFolder) {
        folder = langFolder;
        VoiceTranslations.provision(langFolder, VoiceTranslations.CLASSPATH, LOGGER);

        Minecraft mc = Minecraft.func_71410_x();
        if (mc != null && mc.func_110442_L() instanceof IReloadableResourceManager) {
            ((IReloadableResourceManager) mc.func_110442_L()).func_110542_a((IResourceManager manager) -> snapshot = null);
        }
    }

    /** Translates {@code key} into the language picked in the game's options. */
    public static String format(String key, Object... args) {
        return current().format(key, args);
    }

    private static VoiceTranslations current() {
        // Both the options and the map may be displaced by another thread mid-call,
        // so each is read exactly once.
        String language = VoiceTranslations.normalize(selectedLanguage());
        VoiceTranslations current = snapshot;
        if (current == null || !current.language().equals(language)) {
            current = VoiceTranslations.load(folder, language, VoiceTranslations.CLASSPATH, LOGGER);
            snapshot = current;
        }
        return current;
    }

    private static String selectedLanguage() {
        Minecraft mc = Minecraft.func_71410_x();
        return mc != null && mc.field_71474_y != null ? mc.field_71474_y.field_74363_ab : null;
    }
}
