// Stand-in for Forge's HUD overlay event (1.7.10).
package net.minecraftforge.client.event;

import cpw.mods.fml.common.eventhandler.Event;
import net.minecraft.client.gui.ScaledResolution;

/**
 * Only Post here; Forge also has Pre and Text.
 */
public class RenderGameOverlayEvent extends Event {
    /**
     * Forge also lists HEALTHMOUNT and JUMPBAR.
     */
    public enum ElementType { ALL, HELMET, PORTAL, CROSSHAIRS, BOSSHEALTH, HEALTH, ARMOR, FOOD, AIR, HOTBAR, EXPERIENCE, TEXT, CHAT, PLAYER_LIST, DEBUG }

    public final float partialTicks;
    public final ScaledResolution resolution;
    public final int mouseX;
    public final int mouseY;
    public final ElementType type;

    public RenderGameOverlayEvent(float partialTicks, ScaledResolution resolution, int mouseX, int mouseY) {
        this(partialTicks, resolution, mouseX, mouseY, null);
    }

    private RenderGameOverlayEvent(float partialTicks, ScaledResolution resolution, int mouseX, int mouseY, ElementType type) {
        this.partialTicks = partialTicks;
        this.resolution = resolution;
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        this.type = type;
    }

    public static class Post extends RenderGameOverlayEvent {
        public Post(RenderGameOverlayEvent parent, ElementType type) {
            super(parent.partialTicks, parent.resolution, parent.mouseX, parent.mouseY, type);
        }
    }
}
