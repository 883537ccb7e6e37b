/*
 * Stand-in for the game client (Minecraft is not served here; modern names): the local user, the
 * render-thread task queue ({@link #execute}; the host loop drains it with {@link #runTasks}), the
 * toasts, the loaded level and the clipboard. The host starts it with {@link #start}.
 */
package net.minecraft.client;

import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.components.toasts.ToastManager;

public class Minecraft {
    private static Minecraft instance;

    private User user;
    private final ToastManager toastManager = new ToastManager();
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    /** The loaded world; null in the menus. */
    public Object level;
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();

    public Minecraft(User user) {
        this.user = user;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Host side: starts the client as the given user. */
    public static Minecraft start(User user) {
        instance = new Minecraft(user);
        return instance;
    }

    public User getUser() {
        return user;
    }

    public ToastManager getToastManager() {
        return toastManager;
    }

    /** Queues a task for the render thread. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Host side: runs the queued render-thread tasks; returns how many ran. */
    public int runTasks() {
        int count = 0;
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
            count++;
        }
        return count;
    }
}
