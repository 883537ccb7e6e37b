/*
 * Stand-in for the game client's system toast (Minecraft is not served here): a title and a
 * message under an id; a toast with the same id is updated instead of added again.
 */
package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;

public class SystemToast {
    public final SystemToastId id;
    public Component title;
    public Component message;

    private SystemToast(SystemToastId id, Component title, Component message) {
        this.id = id;
        this.title = title;
        this.message = message;
    }

    public static void addOrUpdate(ToastManager manager, SystemToastId id, Component title, Component message) {
        for (SystemToast toast : manager.getToasts()) {
            if (toast.id == id) {
                toast.title = title;
                toast.message = message;
                return;
            }
        }
        manager.getToasts().add(new SystemToast(id, title, message));
    }

    @Override
    public String toString() {
        return title + ": " + message;
    }

    public static class SystemToastId {
    }
}
