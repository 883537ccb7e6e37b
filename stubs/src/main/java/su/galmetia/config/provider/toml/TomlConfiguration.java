/*
 * Stand-in for the voice host's config library (not served here): the TOML provider, reading and
 * writing through the served toml4j.
 */
package su.galmetia.config.provider.toml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import com.moandjiezana.toml.Toml;
import com.moandjiezana.toml.TomlWriter;

import su.galmetia.config.provider.ConfigurationProvider;

public class TomlConfiguration extends ConfigurationProvider {

    @Override
    public <T> T load(Class<T> type, File file, boolean saveDefault) throws IOException {
        if (!file.exists()) {
            T config = defaults(type);
            if (saveDefault) save(config, file);
            return config;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            // toml4j maps through a fresh instance, so keys missing from the file keep its defaults.
            return new Toml().read(reader).to(type);
        }
    }

    @Override
    public void save(Object config, File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        new TomlWriter().write(config, file);
    }
}
