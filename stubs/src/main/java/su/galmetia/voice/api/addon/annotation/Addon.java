/*
 * Stand-in for the voice host's addon API (the host is not served here): an addon's metadata.
 */
package su.galmetia.voice.api.addon.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import su.galmetia.voice.api.addon.AddonLoaderScope;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Addon {

    String id();

    AddonLoaderScope scope() default AddonLoaderScope.ANY;

    String version();

    String[] authors() default {};
}
