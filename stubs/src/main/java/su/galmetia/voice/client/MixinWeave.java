/*
 * Stand-in for the mixin runtime the voice client runs under (no mixin runtime here). It does not
 * rewrite classes: a host class calls its hook points ({@link #inject}, {@link #modifyConstant})
 * and this runs the handlers a registered mixin declares there, read with ASM from the mixin's
 * own annotations (@Inject method/@At, @ModifyExpressionValue method/@At CONSTANT args). Fields
 * marked @Shadow are copied from the target into the mixin instance before each handler and back
 * after it. The host registers a factory that makes the mixin instance for a target (a subclass
 * giving the @Shadow abstract methods to the target).
 */
package su.galmetia.voice.client;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class MixinWeave {
    private static final Map<Class<?>, List<Registration>> REGISTERED = new ConcurrentHashMap<>();

    private final List<Applied> applied = new ArrayList<>();

    private MixinWeave() {
    }

    /** Registers a mixin for a target class; {@code factory} makes the mixin instance for a target. */
    public static <T> void register(Class<T> target, Class<?> mixin, Function<T, Object> factory) {
        List<Registration> mixins = REGISTERED.computeIfAbsent(target, key -> new CopyOnWriteArrayList<>());
        // A mixin is applied once, however often it is registered.
        mixins.removeIf(registration -> registration.mixin == mixin);
        mixins.add(new Registration(mixin, target1 -> factory.apply(target.cast(target1))));
    }

    /** Weaves the registered mixins into one target instance. */
    public static MixinWeave apply(Object target) {
        MixinWeave weave = new MixinWeave();
        // Only mixins registered for the instance's exact class apply, so an instance of a
        // subclass gets none; real Mixin changes the target class itself, which its subclasses
        // inherit.
        for (Registration registration : REGISTERED.getOrDefault(target.getClass(), List.of())) {
            weave.applied.add(new Applied(target, registration.mixin, registration.factory.apply(target)));
        }
        return weave;
    }

    /** Runs the @Inject handlers at {@code at} (HEAD, TAIL) of {@code method}. */
    public void inject(String method, String at, Object... args) {
        for (Applied mixin : applied) {
            for (Handler handler : mixin.handlers) {
                if (handler.inject && handler.method.equals(method) && handler.at.equals(at)) {
                    Object[] full = new Object[args.length + 1];
                    System.arraycopy(args, 0, full, 0, args.length);
                    // This CallbackInfo is never cancellable, whatever @Inject's cancellable says,
                    // and the host runs on regardless; real Mixin follows that attribute and
                    // returns early from a cancelled target method.
                    full[args.length] = new CallbackInfo(method, false);
                    mixin.call(handler.handler, full);
                }
            }
        }
    }

    /** Passes an int constant of {@code method} through the @ModifyExpressionValue handlers. */
    public int modifyConstant(String method, int value) {
        int result = value;
        for (Applied mixin : applied) {
            for (Handler handler : mixin.handlers) {
                if (!handler.inject && handler.method.equals(method) && handler.args.contains("intValue=" + value)) {
                    result = (Integer) mixin.call(handler.handler, result);
                }
            }
        }
        return result;
    }

    private record Registration(Class<?> mixin, Function<Object, Object> factory) {
    }

    private record Handler(boolean inject, String method, String at, List<String> args, Method handler) {
    }

    private static final class Applied {
        final Object target;
        final Object instance;
        final List<Handler> handlers = new ArrayList<>();
        final List<Field[]> shadows = new ArrayList<>();

        Applied(Object target, Class<?> mixin, Object instance) {
            this.target = target;
            this.instance = instance;
            ClassNode node = read(mixin);
            try {
                for (FieldNode field : node.fields) {
                    if (has(field.visibleAnnotations, "Lorg/spongepowered/asm/mixin/Shadow;")
                            || has(field.invisibleAnnotations, "Lorg/spongepowered/asm/mixin/Shadow;")) {
                        Field own = mixin.getDeclaredField(field.name);
                        Field theirs = target.getClass().getDeclaredField(field.name);
                        own.setAccessible(true);
                        theirs.setAccessible(true);
                        shadows.add(new Field[]{own, theirs});
                    }
                }
                for (MethodNode method : node.methods) {
                    for (AnnotationNode annotation : all(method)) {
                        boolean inject = annotation.desc.equals("Lorg/spongepowered/asm/mixin/injection/Inject;");
                        if (!inject && !annotation.desc.equals("Lcom/llamalad7/mixinextras/injector/ModifyExpressionValue;")) continue;
                        Method handler = find(mixin, method.name);
                        // Only the first @At is used; real Mixin injects at each point in
                        // @Inject's at array.
                        AnnotationNode at = firstAt(value(annotation, "at"));
                        List<?> args = (List<?>) value(at, "args");
                        for (Object target1 : (List<?>) value(annotation, "method")) {
                            handlers.add(new Handler(inject, (String) target1, (String) value(at, "value"),
                                    args == null ? List.of() : args.stream().map(String::valueOf).toList(), handler));
                        }
                    }
                }
            } catch (NoSuchFieldException e) {
                throw new IllegalStateException("Mixin " + mixin.getName() + " shadows a missing field", e);
            }
        }

        Object call(Method handler, Object... args) {
            try {
                // Shadow fields are copied in before the call and back after it, skipping those
                // that are final on the target, so a handler's writes to those are lost; real
                // Mixin has the handler use the target's field directly.
                for (Field[] pair : shadows) pair[0].set(instance, pair[1].get(target));
                Object result = handler.invoke(instance, args);
                for (Field[] pair : shadows) {
                    if (!Modifier.isFinal(pair[1].getModifiers())) pair[1].set(target, pair[0].get(instance));
                }
                return result;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Mixin handler " + handler.getName() + " failed", e);
            }
        }

        private static ClassNode read(Class<?> mixin) {
            try (InputStream in = mixin.getResourceAsStream("/" + mixin.getName().replace('.', '/') + ".class")) {
                ClassNode node = new ClassNode();
                new ClassReader(in.readAllBytes()).accept(node, ClassReader.SKIP_CODE);
                return node;
            } catch (IOException | NullPointerException e) {
                throw new IllegalStateException("Cannot read mixin " + mixin.getName(), e);
            }
        }

        private static List<AnnotationNode> all(MethodNode method) {
            List<AnnotationNode> out = new ArrayList<>();
            if (method.visibleAnnotations != null) out.addAll(method.visibleAnnotations);
            if (method.invisibleAnnotations != null) out.addAll(method.invisibleAnnotations);
            return out;
        }

        private static boolean has(List<AnnotationNode> annotations, String desc) {
            return annotations != null && annotations.stream().anyMatch(a -> a.desc.equals(desc));
        }

        private static Object value(AnnotationNode annotation, String name) {
            if (annotation.values == null) return null;
            for (int i = 0; i < annotation.values.size(); i += 2) {
                if (annotation.values.get(i).equals(name)) return annotation.values.get(i + 1);
            }
            return null;
        }

        private static AnnotationNode firstAt(Object at) {
            return at instanceof List<?> list ? (AnnotationNode) list.get(0) : (AnnotationNode) at;
        }

        private static Method find(Class<?> mixin, String name) {
            for (Method method : mixin.getDeclaredMethods()) {
                if (method.getName().equals(name)) {
                    method.setAccessible(true);
                    return method;
                }
            }
            throw new IllegalStateException("No handler " + name + " in " + mixin.getName());
        }
    }
}
