/*
 * Stand-in for Minecraft 1.7.10's client (minimal; the groups network channel calls these members):
 * the game instance, its main-thread task queue and its current play connection.
 */
package net.minecraft.client;

import net.minecraft.client.network.NetHandlerPlayClient;

public class Minecraft {
    private static Minecraft theMinecraft;

    /** The current play connection, set by NetHandlerPlayClient. */
    public NetHandlerPlayClient connection;

    public Minecraft() {
        theMinecraft = this;
    }

    /** getMinecraft: null while no client runs in this JVM */
    public static Minecraft func_71410_x() {
        return theMinecraft;
    }

    /** addScheduledTask: this stand-in runs on the calling thread, which counts as the main thread */
    public void func_152344_a(Runnable task) {
        task.run();
    }

    /** getNetHandler */
    public NetHandlerPlayClient func_147114_u() {
        return connection;
    }
}
