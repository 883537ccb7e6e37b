/*
 * Stand-in for the voice host's event API (the host is not served here): marks a listener method
 * taking one event parameter.
 */
package su.galmetia.voice.api.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventSubscribe {
    EventPriority priority() default EventPriority.NORMAL;
}
