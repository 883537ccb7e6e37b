/*
 * Stand-in for the voice host's addon loader (the host is not served here). It reads an addon's
 * {@code @Addon} metadata, refuses a class without it or made for another platform, and calls the
 * addon's {@link AddonInitializer} hooks on load and unload, after filling its {@link InjectPlasmoVoice}
 * fields with the host.
 */
package su.galmetia.voice.api.addon;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import su.galmetia.voice.api.addon.annotation.Addon;

public final class AddonsLoader {
    private final AddonLoaderScope platform;
    private final Map<String, Object> addons = new LinkedHashMap<>();

    private final Object host;

    public AddonsLoader(AddonLoaderScope platform) {
        this(platform, null);
    }

    /** A loader that fills the addon's {@code @InjectPlasmoVoice} fields with [host]. */
    public AddonsLoader(AddonLoaderScope platform, Object host) {
        this.platform = platform;
        this.host = host;
    }

    public void load(Object addon) {
        Addon meta = meta(addon);
        if (!meta.scope().allows(platform)) {
            throw new IllegalStateException("Addon " + meta.id() + " (" + meta.scope() + ") cannot load on " + platform);
        }
        if (addons.putIfAbsent(meta.id(), addon) != null) {
            throw new IllegalStateException("Addon " + meta.id() + " is already loaded");
        }
        inject(addon);
        if (addon instanceof AddonInitializer initializer) initializer.onAddonInitialize();
    }

    private void inject(Object addon) {
        for (Class<?> type = addon.getClass(); type != null; type = type.getSuperclass()) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (!field.isAnnotationPresent(InjectPlasmoVoice.class) || host == null || !field.getType().isInstance(host)) continue;
                try {
                    field.setAccessible(true);
                    field.set(addon, host);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    public void unload(Object addon) {
        if (addons.remove(meta(addon).id(), addon) && addon instanceof AddonInitializer initializer) {
            initializer.onAddonShutdown();
        }
    }

    public Optional<Object> getAddon(String id) {
        return Optional.ofNullable(addons.get(id));
    }

    public Collection<Object> getAddons() {
        return Collections.unmodifiableCollection(addons.values());
    }

    public static Addon meta(Object addon) {
        Addon meta = addon.getClass().getAnnotation(Addon.class);
        if (meta == null) {
            throw new IllegalArgumentException(addon.getClass().getName() + " is not annotated with @Addon");
        }
        return meta;
    }
}
