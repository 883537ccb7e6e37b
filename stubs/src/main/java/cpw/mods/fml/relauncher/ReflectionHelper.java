// Stand-in for FML's reflection helper (1.7.10): the first declared field under any of the names.
package cpw.mods.fml.relauncher;

import java.lang.reflect.Field;

public class ReflectionHelper {
    public static Field findField(Class<?> clazz, String... names) {
        for (String name : names) {
            try {
                Field field = clazz.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // try the next name
            }
        }
        throw new RuntimeException("No field " + String.join("/", names) + " in " + clazz.getName());
    }
}
