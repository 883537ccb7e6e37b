/*
 * Draws the voice-group overlay once per frame after the full game overlay, reading every setting
 * and the connection from the shared ClientState. onOverlay returns early unless the overlay is
 * enabled, the connection is up with config and UDP present, the server's activations offer
 * groups, a current group exists, the edit screen is closed and the visibility mode allows it. It
 * then runs liveEntries, layout, GroupHudPosition.origin and draw in that order. Each step feeds
 * the next: entries become rows with box-relative coordinates, and those rows are offset by the
 * screen-space origin.
 */
package su.galmetia.voice.platform.forge.client.hud;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraftforge.client.event.RenderGameOverlayEvent;

import org.lwjgl.opengl.GL11;

import su.galmetia.voice.platform.forge.client.ClientState;
import su.galmetia.voice.platform.forge.client.audio.ClientVoiceSources;
import su.galmetia.voice.platform.forge.client.connection.ClientConnectionState;
import su.galmetia.voice.platform.forge.client.groups.ClientGroups;
import su.galmetia.voice.platform.forge.client.gui.GroupHudEditScreen;
import su.galmetia.voice.platform.forge.client.lang.VoiceLang;
import su.galmetia.voice.platform.forge.network.groups.GroupsState;

@SideOnly(Side.CLIENT)
public final class GroupHud {

    /**
     * Settings are read from here on every overlay event, so changes take effect on the next
     * frame.
     */
    private final ClientState state;

    public GroupHud(ClientState state) {
        this.state = state;
    }

    @SubscribeEvent
    public void onOverlay(RenderGameOverlayEvent.Post event) {
        HudOptions.GroupOverlayVisibility visibility = this.state.getGroupHudVisibility();
        // Only the ALL element type is handled, so the box is drawn once per frame rather than
        // once per overlay element.
        if (event.type != RenderGameOverlayEvent.ElementType.ALL || visibility == HudOptions.GroupOverlayVisibility.OFF) return;

        Minecraft mc = Minecraft.func_71410_x();
        ClientConnectionState connection = this.state.getConnection();
        // The connection checks also guard the chained getConfig().getPacket() call below, which
        // needs a non-null config.
        if (mc.field_71439_g == null || mc.field_71474_y.field_74319_N || connection == null || !connection.isConnected()
                || connection.getConfig() == null || connection.getUdp() == null) return;
        if (!ClientGroups.available(connection.getConfig().getPacket().getActivations())) return;

        GroupsState.CurrentGroup group = ClientGroups.get().current();
        if (group == null) return;
        // Skip while the edit screen is open.
        if (mc.field_71462_r instanceof GroupHudEditScreen) return;
        // In WHEN_OTHERS_ONLINE mode this needs a member who is online and whose id differs from
        // selfId, so a group where only you are online stays hidden.
        if (!GroupHudModel.visible(visibility, group.members, selfId(mc, this.state))) return;

        List<GroupHudModel.Entry> entries = liveEntries(mc, this.state, group);
        GroupHudPosition.Anchor anchor = this.state.getGroupHudAnchor();
        GroupHudModel.Layout layout = layout(mc.field_71466_p, entries, anchor, this.state.getGroupHudStyle());
        // Rows are empty when no member is online, because entries drops offline members and
        // layout returns an empty list for no entries.
        if (layout.rows.isEmpty()) return;

        int width = event.resolution.func_78326_a();
        int height = event.resolution.func_78328_b();
        // Example: with TOP_RIGHT, offset -4, a 100-wide box and a 427-wide screen, x = 427 - 4 -
        // 100 = 323.
        GroupHudPosition.Point origin = GroupHudPosition.origin(
                anchor,
                this.state.getGroupHudOffsetX(), this.state.getGroupHudOffsetY(),
                layout.width, layout.height, width, height
        );

        // Blending lets the alpha of the background color show as translucency.
        GL11.glPushMatrix();
        GL11.glEnable(GL11.GL_BLEND);
        OpenGlHelper.func_148821_a(770, 771, 1, 0);
        // Start from a white color.
        GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        // Row coordinates are relative to the box, so draw adds the origin to each of them.
        draw(mc, layout, origin.x, origin.y, this.state.getGroupHudBackgroundOpacity());
        // Reset the color after drawing.
        GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        GL11.glPopMatrix();
    }

    /** Builds the entries of the current group, marking who is speaking on the group line. */
    public static List<GroupHudModel.Entry> liveEntries(Minecraft mc, ClientState state, GroupsState.CurrentGroup group) {
        ClientConnectionState connection = state.getConnection();
        // Stays empty without a connection or sources, so then no other member is marked as
        // speaking.
        Set<UUID> speaking = Collections.emptySet();
        if (connection != null) {
            ClientVoiceSources sources = connection.getSources();
            if (sources != null) speaking = sources.speakingOn(ClientGroups.LINE_ID);
        }
        // Your own row's speaking flag comes from your own group activation being active, not from
        // incoming audio.
        boolean transmitting = state.getActiveActivations().contains(ClientGroups.ACTIVATION_ID);
        return GroupHudModel.entries(group.members, speaking, selfId(mc, state), transmitting);
    }

    /** The local player's id as known to the connection, falling back to the game UUID. */
    static UUID selfId(Minecraft mc, ClientState state) {
        UUID selfId = mc.field_71439_g.func_110124_au();
        ClientConnectionState connection = state.getConnection();
        // localPlayerId receives both the name and the game UUID, so the connection can map you to
        // its own id or return the fallback.
        return connection == null ? selfId : connection.localPlayerId(mc.field_71439_g.func_70005_c_(), selfId);
    }

    /**
     * A right anchor right-aligns rows and a bottom anchor reverses their order. The font width
     * drives truncation and sizing. For 13 entries, 10 rows are shown and the label is formatted
     * with 3.
     */
    public static GroupHudModel.Layout layout(FontRenderer font, List<GroupHudModel.Entry> entries, GroupHudPosition.Anchor anchor, HudOptions.OverlayStyle style) {
        return GroupHudModel.layout(
                entries, anchor.isRight(), anchor.isBottom(), style,
                font::func_78256_a,
                count -> VoiceLang.format("gui.plasmovoice.overlay.group_more", count)
        );
    }

    public static void draw(Minecraft mc, GroupHudModel.Layout layout, int x, int y, int opacityPercent) {
        if (layout.rows.isEmpty()) return;
        FontRenderer font = mc.field_71466_p;
        // An opacity of 0 or below draws no background. At 25%, the alpha is round(63.75) = 64
        // over black.
        if (GroupHudModel.clampOpacity(opacityPercent) > 0) {
            Gui.func_73734_a(x, y, x + layout.width, y + layout.height, GroupHudModel.backgroundColor(opacityPercent));
        }

        // The flags come from layout.style, so drawing matches what the layout measured.
        boolean heads = layout.style.hasSkin();
        boolean names = layout.style.hasName();
        for (GroupHudModel.Row row : layout.rows) {
            // The elided-tail row has only text, with no head or underline.
            if (row.kind == GroupHudModel.Kind.MORE) {
                font.func_78276_b(row.text, x + row.textX, y + row.textY, 0xFFFFFF);
                continue;
            }
            // The member's skin head, outlined while speaking.
            if (heads) PlayerHeads.draw(mc, row.memberId, row.skinName, x + row.headX, y + row.headY,
                    GroupHudModel.HEAD_SIZE, PlayerHeads.Style.of(true, row.speaking));
            if (names) font.func_78276_b(row.text, x + row.textX, y + row.textY, 0xFFFFFF);
            // underlineY is set only in name-only layouts for a speaking member. The line is one
            // pixel tall and as wide as the text.
            if (row.underlineY >= 0) {
                int left = x + row.textX;
                Gui.func_73734_a(left, y + row.underlineY, left + font.func_78256_a(row.text), y + row.underlineY + 1, 0xFFFFFFFF);
            }
        }
        // Leaves the GL color white for whatever draws next.
        GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
    }
}
