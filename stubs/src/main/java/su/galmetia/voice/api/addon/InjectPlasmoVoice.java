/*
 * Stand-in for the voice host's addon API (the host is not served here): a field the addon loader
 * fills with the running host before initializing the addon.
 */
package su.galmetia.voice.api.addon;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectPlasmoVoice {
}
