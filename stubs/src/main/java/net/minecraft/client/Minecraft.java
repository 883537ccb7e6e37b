// Stand-in for the game's client (Minecraft is not served here), one class for both name sets.
// 1.7.10, SRG names: holds the player, world, options, font, textures and resources and its current
// play connection; shows screens; ticks the open screen; a frame posts the HUD overlay event and
// draws the open screen. Its clock can be moved on by the host.
// Modern names: the local user, the render-thread task queue ({@link #execute}; the host loop
// drains it with {@link #runTasks}), the toasts, the loaded level and the clipboard. The host
// starts it with {@link #start}.
package net.minecraft.client;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.IResourceManager;
import net.minecraft.client.resources.SimpleReloadableResourceManager;
import net.minecraft.client.settings.GameSettings;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

public class Minecraft {
    private static Minecraft instance;
    private static long clockShift;

    /** fontRenderer */
    public FontRenderer field_71466_p = new FontRenderer();
    /** thePlayer */
    public AbstractClientPlayer field_71439_g;
    /** gameSettings */
    public GameSettings field_71474_y = new GameSettings();
    /** currentScreen */
    public GuiScreen field_71462_r;
    /** theWorld */
    public WorldClient field_71441_e;
    /** mcDataDir */
    public File field_71412_D = new File(".");
    /** displayWidth, displayHeight */
    public int field_71443_c;
    public int field_71440_d;
    /** The pointer position, set by the screens' input methods. */
    public int mouseX;
    public int mouseY;
    /** The current play connection, set by NetHandlerPlayClient. */
    public NetHandlerPlayClient connection;

    private final TextureManager textures = new TextureManager();
    private final SimpleReloadableResourceManager resources = new SimpleReloadableResourceManager();
    public Minecraft() {
        this(854, 480);
    }

    public Minecraft(int displayWidth, int displayHeight) {
        this.field_71443_c = displayWidth;
        this.field_71440_d = displayHeight;
        instance = this;
    }

    /** getMinecraft */
    public static Minecraft func_71410_x() {
        return instance;
    }

    /** getSystemTime, in milliseconds */
    public static long func_71386_F() {
        return System.nanoTime() / 1_000_000L + clockShift;
    }

    /** Moves the clock on, as if that much time had passed. */
    public static void advanceClock(long millis) {
        clockShift += millis;
    }

    /** getTextureManager */
    public TextureManager func_110434_K() {
        return textures;
    }

    /** getResourceManager */
    public IResourceManager func_110442_L() {
        return resources;
    }

    /** refreshResources */
    public void func_110436_a() {
        resources.reload();
    }

    /** getNetHandler */
    public NetHandlerPlayClient func_147114_u() {
        return connection;
    }

    /** addScheduledTask: this stand-in runs on the calling thread, which counts as the main thread */
    public void func_152344_a(Runnable task) {
        task.run();
    }

    /** displayGuiScreen */
    public void func_147108_a(GuiScreen screen) {
        if (field_71462_r != null) field_71462_r.func_146281_b();
        field_71462_r = screen;
        if (screen != null) {
            ScaledResolution resolution = new ScaledResolution(this, field_71443_c, field_71440_d);
            screen.func_146280_a(this, resolution.func_78326_a(), resolution.func_78328_b());
        }
    }

    /** runTick: the open screen's tick. */
    public void func_71407_l() {
        if (field_71462_r != null) field_71462_r.func_73876_c();
    }

    /** One frame: the in-game HUD, then the open screen. */
    public void frame() {
        drawHud();
        drawScreen();
    }

    /** The in-game HUD, with Forge's overlay event. */
    public void drawHud() {
        ScaledResolution resolution = new ScaledResolution(this, field_71443_c, field_71440_d);
        if (field_71439_g != null) {
            RenderGameOverlayEvent parent = new RenderGameOverlayEvent(0f, resolution, mouseX, mouseY);
            MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Post(parent, RenderGameOverlayEvent.ElementType.ALL));
        }
    }

    /** The open screen. */
    public void drawScreen() {
        if (field_71462_r != null) field_71462_r.func_73863_a(mouseX, mouseY, 0f);
    }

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
