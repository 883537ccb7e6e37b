package su.galmetia.voice.platform.forge.client.gui;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;

import org.lwjgl.input.Keyboard;

import su.galmetia.voice.platform.forge.client.ClientState;
import su.galmetia.voice.platform.forge.client.hud.GroupHud;
import su.galmetia.voice.platform.forge.client.hud.GroupHudModel;
import su.galmetia.voice.platform.forge.client.hud.GroupHudPosition;
import su.galmetia.voice.platform.forge.client.lang.VoiceLang;

/**
 * Drag-to-place editor for the group HUD. {@link #RESET} returns to the default
 * placement; {@link #DONE} saves the placement and returns to the parent screen.
 */
@SideOnly(Side.CLIENT)
public final class GroupHudEditScreen extends GuiScreen {
    private static final int RESET = 0;
    private static final int DONE = 1;

    private static final int BUTTON_WIDTH = 100;
    private static final int BUTTON_GAP = 4;
    private static final int BUTTON_BOTTOM = 28;

    /** Stand-in roster so the plate keeps the size it shows in play. */
    private static final List<GroupHudModel.Entry> FAKE_MEMBERS = fakeMembers();

    private final GuiScreen parent;
    private final ClientState state;
    private final GroupHudPosition.Placement original;

    /** Current (unsaved) placement; seeded from the saved one and dragged live. */
    private GroupHudPosition.Placement placement;
    private boolean dragging;
    private int grabX;
    private int grabY;
    /** Layout anchor frozen for the whole drag so the plate doesn't resize mid-drag. */
    private GroupHudPosition.Anchor dragLayoutAnchor;

    public GroupHudEditScreen(GuiScreen parent, ClientState state) {
        this.parent = parent;
        this.state = state;
        this.original = state.getGroupHudPlacement();
        this.placement = original;
    }

    @Override
    public void func_73866_w_() {
        this.dragging = false;
        this.field_146292_n.clear();
        int y = this.field_146295_m - BUTTON_BOTTOM;
        int left = this.field_146294_l / 2 - BUTTON_WIDTH - BUTTON_GAP / 2;
        this.field_146292_n.add(new GuiButton(RESET, left, y, BUTTON_WIDTH, 20,
                VoiceLang.format("gui.plasmovoice.overlay.group_reset")));
        this.field_146292_n.add(new GuiButton(DONE, left + BUTTON_WIDTH + BUTTON_GAP, y, BUTTON_WIDTH, 20,
                VoiceLang.format("gui.plasmovoice.overlay.group_done")));
    }

    @Override
    protected void func_146284_a(GuiButton button) {
        if (button.field_146127_k == RESET) {
            this.placement = GroupHudPosition.DEFAULT;
            this.dragging = false;
        } else if (button.field_146127_k == DONE) {
            // Normalize the placement against the current screen size before persisting.
            GroupHudModel.Layout layout = layout(placement.anchor);
            state.setGroupHudPlacement(GroupHudPosition.normalize(placement, layout.width, layout.height,
                    this.field_146294_l, this.field_146295_m));
            state.save();
            field_146297_k.func_147108_a(parent);
        }
    }

    @Override
    protected void func_73869_a(char typedChar, int keyCode) {
        if (keyCode == Keyboard.KEY_ESCAPE) field_146297_k.func_147108_a(parent); // ESC returns to the parent
    }

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int button) {
        // Let the buttons take the click before treating it as a drag grab.
        for (Object object : this.field_146292_n) {
            if (button == 0 && ((GuiButton) object).func_146116_c(field_146297_k, mouseX, mouseY)) {
                super.func_73864_a(mouseX, mouseY, button);
                return;
            }
        }
        if (button != 0) return;
        GroupHudModel.Layout layout = layout(placement.anchor);
        GroupHudPosition.Point origin = origin(layout);
        if (mouseX >= origin.x && mouseX < origin.x + layout.width
                && mouseY >= origin.y && mouseY < origin.y + layout.height) {
            dragging = true;
            grabX = mouseX - origin.x; // keep the grab point wherever you picked the plate up
            grabY = mouseY - origin.y;
            dragLayoutAnchor = placement.anchor;
        }
    }

    @Override
    protected void func_146273_a(int mouseX, int mouseY, int lastButton, long timeSinceLastClick) {
        if (dragging) drag(mouseX, mouseY);
    }

    @Override
    protected void func_146286_b(int mouseX, int mouseY, int which) {
        if (dragging && which == 0) {
            drag(mouseX, mouseY);
            dragging = false;
        }
        super.func_146286_b(mouseX, mouseY, which);
    }

    /** Recompute the placement from the plate's dragged top-left corner. */
    private void drag(int mouseX, int mouseY) {
        GroupHudModel.Layout layout = layout(dragLayoutAnchor);
        placement = GroupHudPosition.fromDrag(mouseX - grabX, mouseY - grabY, layout.width, layout.height,
                this.field_146294_l, this.field_146295_m);
    }

    @Override
    public boolean func_73868_f() {
        return false; // don't pause the single-player game while positioning
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        this.func_146276_q_(); // dark full-screen dim so the plate pops

        this.func_73732_a(this.field_146289_q, VoiceLang.format("gui.plasmovoice.overlay.group_edit.title"),
                this.field_146294_l / 2, 12, 0xFFFFFF);
        this.func_73732_a(this.field_146289_q, VoiceLang.format("gui.plasmovoice.overlay.group_edit.hint"),
                this.field_146294_l / 2, this.field_146295_m - BUTTON_BOTTOM - 14, 0xA0A0A0);

        // While dragging, lay out from the anchor frozen at grab time.
        GroupHudModel.Layout layout = layout(dragging ? dragLayoutAnchor : placement.anchor);
        GroupHudPosition.Point origin = origin(layout);

        GroupHud.draw(field_146297_k, layout, origin.x, origin.y, state.getGroupHudBackgroundOpacity());

        // Outline the plate: solid white while dragging, translucent white on hover.
        boolean hovered = mouseX >= origin.x && mouseX < origin.x + layout.width
                && mouseY >= origin.y && mouseY < origin.y + layout.height;
        if (dragging || hovered) {
            drawOutline(origin.x, origin.y, layout.width, layout.height, dragging ? 0xFFFFFFFF : 0x80FFFFFF);
        }

        super.func_73863_a(mouseX, mouseY, partialTicks);
    }

    private GroupHudPosition.Point origin(GroupHudModel.Layout layout) {
        return GroupHudPosition.origin(placement, layout.width, layout.height,
                this.field_146294_l, this.field_146295_m);
    }

    private GroupHudModel.Layout layout(GroupHudPosition.Anchor anchor) {
        return GroupHud.layout(this.field_146289_q, FAKE_MEMBERS, anchor, state.getGroupHudStyle());
    }

    private void drawOutline(int x, int y, int w, int h, int color) {
        func_73734_a(x - 1, y - 1, x + w + 1, y, color);
        func_73734_a(x - 1, y + h, x + w + 1, y + h + 1, color);
        func_73734_a(x - 1, y, x, y + h, color);
        func_73734_a(x + w, y, x + w + 1, y + h, color);
    }

    private static List<GroupHudModel.Entry> fakeMembers() {
        List<GroupHudModel.Entry> members = new ArrayList<>();
        members.add(fake("PlayerOne", false));
        members.add(fake("PlayerTwo", true));
        members.add(fake("PlayerThree", false));
        return members;
    }

    private static GroupHudModel.Entry fake(String name, boolean speaking) {
        // Deterministic stub uuid derived from the name.
        UUID id = UUID.nameUUIDFromBytes(("preview:" + name).getBytes(StandardCharsets.UTF_8));
        return new GroupHudModel.Entry(id, name, speaking, null);
    }
}
