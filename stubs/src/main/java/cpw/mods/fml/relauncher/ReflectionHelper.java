/* Stand-in for FML 1.7.10's reflection helper: the first declared field found under any of the names. */
package cpw.mods.fml.relauncher;

import java.lang.reflect.Field;

public class ReflectionHelper {
    public static class UnableToFindFieldException extends RuntimeException {
        public UnableToFindFieldException(String[] names, Exception cause) {
            super(String.join(", ", names), cause);
        }
    }

    public static Field findField(Class<?> clazz, String... names) {
        Exception last = null;
        for (String name : names) {
            try {
                Field field = clazz.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (Exception e) {
                last = e;
            }
        }
        throw new UnableToFindFieldException(names, last);
    }
}
