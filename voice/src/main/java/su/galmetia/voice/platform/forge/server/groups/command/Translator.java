package su.galmetia.voice.platform.forge.server.groups.command;

/** Translates server-side command text. */
public interface Translator {
    String translate(String key, Object... args);
}
