/*
 * Tests the client translations: VoiceLang fills a lang folder and formats keys for the game's
 * language, VoiceTranslations copies built-in files without overwriting user edits and merges them
 * on load, and LangFile parses raw lines, reporting bad and repeated ones.
 */
package su.galmetia.voice.platform.forge.client.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VoiceTranslationsTest {

    /** The folder is provisioned from the built-in files, and the game's language is read with English and key fallback. */
    @Test
    void provisionsAndFollowsTheGameLanguage(@TempDir Path dir) throws Exception {
        // Setting this instance's field_71474_y.field_74363_ab below switches the language that
        // VoiceLang.format uses.
        Minecraft mc = new Minecraft(854, 480);
        File folder = dir.resolve("lang").toFile();
        VoiceLang.register(folder);

        File english = new File(folder, "en_us.lang");
        assertTrue(english.isFile());
        assertEquals("Groups", VoiceLang.format("gui.plasmovoice.groups"));

        Files.write(new File(folder, "de_de.lang").toPath(),
                "gui.plasmovoice.groups=Gruppen\n".getBytes(StandardCharsets.UTF_8));
        // Mixed-case de_DE still reaches de_de.lang.
        mc.field_71474_y.field_74363_ab = "de_DE";
        assertEquals("Gruppen", VoiceLang.format("gui.plasmovoice.groups"));
        // The German file lacks this key, so the English text is used with 3 formatted in.
        assertEquals("+3 more", VoiceLang.format("gui.plasmovoice.overlay.group_more", 3));
        assertEquals("no.such.key", VoiceLang.format("no.such.key"));
    }

    /** A user's edited file is never overwritten, and its lines override the built-in ones. */
    @Test
    void userFilesWinAndStay(@TempDir Path dir) throws Exception {
        File folder = dir.toFile();
        Path english = dir.resolve("en_us.lang");
        Files.write(english, "gui.plasmovoice.groups=Squads\n".getBytes(StandardCharsets.UTF_8));
        VoiceTranslations.provision(folder, VoiceTranslations.CLASSPATH, LogManager.getLogger());

        assertEquals("gui.plasmovoice.groups=Squads\n", new String(Files.readAllBytes(english), StandardCharsets.UTF_8));
        // An empty language code resolves to en_us.
        VoiceTranslations en = VoiceTranslations.load(folder, "", VoiceTranslations.CLASSPATH, LogManager.getLogger());
        assertEquals("en_us", en.language());
        assertEquals("Squads", en.get("gui.plasmovoice.groups"));
        // This key is missing from the user's file and is filled from the classpath copy.
        assertEquals("Leave group", en.get("gui.plasmovoice.groups.leave"));
    }

    /** Lines without a key are skipped, a repeated key keeps its last value, broken placeholders show unformatted. */
    @Test
    void parsesLangLines() {
        LangFile.Result result = LangFile.parse(
                "\uFEFF# comment\na=1\nno separator\n=empty key\na=2\nb=x=y %d\n".getBytes(StandardCharsets.UTF_8));
        assertEquals("2", result.entries.get("a"));
        assertEquals("x=y %d", result.entries.get("b"));
        assertEquals(java.util.Arrays.asList(3, 4), result.malformedLines);
        assertEquals(java.util.Collections.singletonList(5), result.duplicateLines);
    }
}
