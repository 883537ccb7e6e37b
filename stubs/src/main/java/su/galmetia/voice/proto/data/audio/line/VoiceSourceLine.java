// Stand-in for the voice host's source line ids.
package su.galmetia.voice.proto.data.audio.line;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class VoiceSourceLine {
    public static UUID generateId(String name) {
        return UUID.nameUUIDFromBytes(("source_line_" + name).getBytes(StandardCharsets.UTF_8));
    }
}
