/* Stand-in for FML 1.7.10's common handler: the FML event bus and the side (client when a game client runs in this JVM). */
package cpw.mods.fml.common;

import cpw.mods.fml.common.eventhandler.EventBus;
import cpw.mods.fml.relauncher.Side;

import net.minecraft.client.Minecraft;

public class FMLCommonHandler {
    private static final FMLCommonHandler INSTANCE = new FMLCommonHandler();
    private final EventBus bus = new EventBus();

    public static FMLCommonHandler instance() {
        return INSTANCE;
    }

    public EventBus bus() {
        return bus;
    }

    public Side getSide() {
        return Minecraft.func_71410_x() != null ? Side.CLIENT : Side.SERVER;
    }
}
