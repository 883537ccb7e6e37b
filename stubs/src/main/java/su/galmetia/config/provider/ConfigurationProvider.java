/*
 * Stand-in for the voice host's config library (not served here): loads a config class from a
 * file and saves it back, in the format of the chosen provider.
 */
package su.galmetia.config.provider;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ConfigurationProvider {
    private static final Map<Class<?>, ConfigurationProvider> PROVIDERS = new ConcurrentHashMap<>();

    public static <P extends ConfigurationProvider> P getProvider(Class<P> type) {
        return type.cast(PROVIDERS.computeIfAbsent(type, key -> {
            try {
                return (ConfigurationProvider) key.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create provider " + key.getName(), e);
            }
        }));
    }

    /**
     * Reads {@code file} into a new {@code type}; a missing file gives the defaults, which are
     * written to the file when {@code saveDefault} is set.
     */
    public abstract <T> T load(Class<T> type, File file, boolean saveDefault) throws IOException;

    public abstract void save(Object config, File file) throws IOException;

    protected static <T> T defaults(Class<T> type) throws IOException {
        try {
            var constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IOException("Cannot create default " + type.getName(), e);
        }
    }
}
