/*
 * Stand-in for the game client's toast manager (Minecraft is not served here): records the shown
 * toasts instead of drawing them.
 */
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

public class ToastManager {
    private final List<SystemToast> toasts = new ArrayList<>();

    public List<SystemToast> getToasts() {
        return toasts;
    }
}
