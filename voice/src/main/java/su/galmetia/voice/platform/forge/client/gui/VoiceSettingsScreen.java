/*
 * Creates one tab from each factory in the static TABS list at construction, so a tab must be
 * registered before the screen opens. func_73866_w_ rebuilds the tab buttons, disabling the
 * selected one, adds the HUD button, then inits the selected tab; func_146284_a switches tabs by
 * button id or opens the HUD editor. Clicks, keys, ticks and drawing go to the selected tab first,
 * and the screen handles only what the tab leaves unused.
 */
package su.galmetia.voice.platform.forge.client.gui;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;

import org.lwjgl.input.Keyboard;

import su.galmetia.voice.platform.forge.client.ClientState;
import su.galmetia.voice.platform.forge.client.lang.VoiceLang;

/**
 * The voice settings screen: a button per registered tab along the top, the open tab below, and a
 * button that opens the group HUD editor.
 */
@SideOnly(Side.CLIENT)
public final class VoiceSettingsScreen extends GuiScreen {
    private static final int TAB_TOP = 32;
    /**
     * Button id far past any tab index, so func_146284_a can tell it from tab buttons, whose ids
     * are their indices.
     */
    private static final int HUD_BUTTON = 1000;

    /**
     * TITLES and TABS run in parallel: index i holds the language key and the factory of tab i.
     */
    private static final List<String> TITLES = new ArrayList<>();
    private static final List<BiFunction<VoiceSettingsScreen, ClientState, SettingsTab>> TABS = new ArrayList<>();

    private final GuiScreen parent;
    private final ClientState state;
    private final List<SettingsTab> tabs = new ArrayList<>();
    private int selected;

    public VoiceSettingsScreen(GuiScreen parent, ClientState state) {
        this.parent = parent;
        this.state = state;
        for (BiFunction<VoiceSettingsScreen, ClientState, SettingsTab> tab : TABS) tabs.add(tab.apply(this, state));
    }

    /** Adds the groups tab to every settings screen opened from now on. */
    public static void registerGroupsTab() {
        // Checking the title makes repeated calls register the tab only once.
        if (TITLES.contains("gui.plasmovoice.groups")) return;
        TITLES.add("gui.plasmovoice.groups");
        TABS.add(GroupsTab::new);
    }

    /** The text's lines, split at its line breaks. */
    static List<String> lines(String text) {
        // Limit -1 keeps trailing empty strings, so "a\n" gives two lines, "a" and "".
        return Arrays.asList(text.split("\n", -1));
    }

    private SettingsTab tab() {
        // Null when no tab is registered; every caller checks for it.
        return selected < tabs.size() ? tabs.get(selected) : null;
    }

    @Override
    public void func_73866_w_() {
        field_146292_n.clear();
        int width = 100;
        // The row of buttons, each 100 wide with a gap of 4, starts half its span left of half of
        // field_146294_l: with 2 tabs it spans 208, so it starts 104 left of that point.
        int left = field_146294_l / 2 - tabs.size() * (width + 4) / 2;
        for (int i = 0; i < tabs.size(); i++) {
            GuiButton button = new GuiButton(i, left + i * (width + 4), 6, width, 20, VoiceLang.format(TITLES.get(i)));
            // The selected tab's button is disabled.
            button.field_146124_l = i != selected;
            field_146292_n.add(button);
        }
        field_146292_n.add(new GuiButton(HUD_BUTTON, field_146294_l - 104, 6, 100, 20,
                VoiceLang.format("gui.plasmovoice.overlay.group_edit")));
        SettingsTab tab = tab();
        if (tab != null) tab.init(TAB_TOP, field_146295_m);
    }

    @Override
    protected void func_146284_a(GuiButton button) {
        if (button.field_146127_k == HUD_BUTTON) {
            field_146297_k.func_147108_a(new GroupHudEditScreen(this, state));
            return;
        }
        SettingsTab tab = tab();
        // The old tab hears removed before the selection moves to the clicked button's id, its tab
        // index; the call below then inits the new tab.
        if (tab != null) tab.removed();
        selected = button.field_146127_k;
        func_73866_w_();
    }

    @Override
    public void func_73876_c() {
        SettingsTab tab = tab();
        if (tab != null) tab.tick();
    }

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int button) {
        SettingsTab tab = tab();
        // A click the tab used stops here; otherwise the screen's own buttons get it.
        if (tab != null && tab.mouseClicked(mouseX, mouseY, button)) return;
        super.func_73864_a(mouseX, mouseY, button);
    }

    @Override
    protected void func_73869_a(char typedChar, int keyCode) {
        SettingsTab tab = tab();
        if (tab != null && tab.keyTyped(typedChar, keyCode)) return;
        // Escape returns to the parent screen unless a tab widget used the key first.
        if (keyCode == Keyboard.KEY_ESCAPE) field_146297_k.func_147108_a(parent);
    }

    @Override
    public void func_146281_b() {
        // Tells the open tab the screen is going away, as a tab switch does.
        SettingsTab tab = tab();
        if (tab != null) tab.removed();
    }

    @Override
    public boolean func_73868_f() {
        return false;
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        func_146276_q_();
        SettingsTab tab = tab();
        if (tab != null) tab.render(field_146297_k, mouseX, mouseY);
        // The tab is drawn before the screen's buttons, and the tooltip after both so it lies on
        // top.
        super.func_73863_a(mouseX, mouseY, partialTicks);
        if (tab != null && tab.tooltip() != null) func_146283_a(tab.tooltip(), mouseX, mouseY);
    }
}
