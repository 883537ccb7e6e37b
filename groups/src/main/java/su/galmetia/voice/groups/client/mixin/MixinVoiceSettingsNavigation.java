/*
 * Adds a groups icon button, and a groups tab when groups are available, to the voice settings
 * navigation, and keeps both in step with the groups service status. Init and any tick that sees a
 * new status call addGroups. That method records the status, builds a new button near the right
 * edge and appends the groups tab at most once, remembering its index. When the status changes,
 * the tick handler first removes the old button and leaves the groups tab if groups are no longer
 * available. Width checks for minimizing reserve extra room while the button exists.
 */
package su.galmetia.voice.groups.client.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import su.galmetia.lib.mod.client.gui.components.Button;
import su.galmetia.lib.mod.client.gui.components.IconButton;
import su.galmetia.lib.mod.client.render.gui.GuiRenderContext;
import su.galmetia.slib.api.chat.component.McTextComponent;
import su.galmetia.voice.api.client.PlasmoVoiceClient;
import su.galmetia.voice.client.config.VoiceClientConfig;
import su.galmetia.voice.client.gui.settings.VoiceSettingsNavigation;
import su.galmetia.voice.client.gui.settings.VoiceSettingsScreen;
import su.galmetia.voice.client.gui.settings.tab.TabWidget;
import su.galmetia.voice.groups.client.gui.GroupsNavigationState;
import su.galmetia.voice.groups.client.gui.GroupsTabWidget;
import su.galmetia.voice.groups.client.gui.RenderKt;
import su.galmetia.voice.groups.client.gui.TextKt;
import su.galmetia.voice.groups.client.service.GroupsClient;
import su.galmetia.voice.groups.client.service.GroupsStatus;

@Mixin(value = VoiceSettingsNavigation.class, remap = false)
public abstract class MixinVoiceSettingsNavigation {

    @Unique
    private static final ResourceLocation GROUPS_ICON = RenderKt.addonIcon("groups");
    @Unique
    private static final int GROUPS_BUTTON_OFFSET = 80;

    @Shadow
    @Final
    private PlasmoVoiceClient voiceClient;
    @Shadow
    @Final
    private VoiceSettingsScreen parent;
    @Shadow
    @Final
    private VoiceClientConfig config;
    @Shadow
    @Final
    private List<TabWidget> tabWidgets;
    @Shadow
    private int active;

    @Unique
    private final GroupsNavigationState groupsNavigation = new GroupsNavigationState();
    @Unique
    private IconButton groupsButton;
    /**
     * A value of -1 means no groups tab has been appended. Tick never resets it, so the tab is
     * added at most once between init calls.
     */
    @Unique
    private int groupsTabIndex = -1;
    @Unique
    private GroupsStatus groupsStatus;

    @Shadow
    public abstract void openTab(int index);

    @Inject(method = "tick", at = @At("HEAD"))
    private void updateGroupsOnStatusChange(CallbackInfo ci) {
        GroupsStatus status = GroupsClient.getService().getStatus();
        // An unchanged status skips the rebuild, so the button is not recreated on every tick.
        if (status == this.groupsStatus) return;

        // The old button must be unregistered before addGroups replaces the field, or both would
        // stay in the parent's widgets.
        if (this.groupsButton != null) this.parent.removeWidget(this.groupsButton);
        boolean groupsTabActive = this.groupsTabIndex >= 0 && this.active == this.groupsTabIndex;
        // The tab stays in the list, but the user is moved off it once groups stop being
        // available.
        if (status != GroupsStatus.AVAILABLE && groupsTabActive) this.openTab(0);

        this.addGroups(status);
        this.parent.repositionElements();
    }

    @Inject(method = "init", at = @At("HEAD"))
    private void addGroupsTab(CallbackInfo ci) {
        // Active is set to 0 before init's own body runs, because the groups index is cleared and
        // re-derived below. It is restored only if the tab was appended again.
        boolean groupsTabWasActive = this.groupsTabIndex >= 0 && this.active == this.groupsTabIndex;
        if (groupsTabWasActive) this.active = 0;

        this.groupsTabIndex = -1;
        this.addGroups(GroupsClient.getService().getStatus());

        if (groupsTabWasActive && this.groupsTabIndex >= 0) this.active = this.groupsTabIndex;
    }

    @Inject(method = "repositionElements", at = @At("TAIL"))
    private void repositionGroupsButton(CallbackInfo ci) {
        if (this.groupsButton == null) return;

        this.groupsButton.setX(this.parent.getWidth() - GROUPS_BUTTON_OFFSET);
    }

    @Inject(method = "renderButtons", at = @At("TAIL"))
    private void renderGroupsButton(GuiRenderContext context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (this.groupsButton == null) return;

        // The button is disabled while groups are not available or while its tab is already open.
        this.groupsButton.setActive(this.groupsStatus == GroupsStatus.AVAILABLE && this.active != this.groupsTabIndex);
        this.groupsButton.render(context, mouseX, mouseY, delta);
    }

    @ModifyExpressionValue(
            method = "isMinimized",
            at = @At(value = "CONSTANT", args = "intValue=62")
    )
    private int reserveGroupsButtonWidth(int disableButtonsWidth) {
        if (this.groupsButton == null) return disableButtonsWidth;

        // With the button present the threshold grows by 80 - 52, for example 62 becomes 90.
        return disableButtonsWidth + GROUPS_BUTTON_OFFSET - 52;
    }

    @Unique
    private void addGroups(GroupsStatus status) {
        this.groupsStatus = status;
        this.groupsButton = null;
        if (status == GroupsStatus.UNAVAILABLE) return;

        boolean available = status == GroupsStatus.AVAILABLE;
        // Appending only when no index exists keeps repeated status changes from adding duplicate
        // tabs.
        if (available && this.groupsTabIndex < 0) {
            this.groupsTabIndex = this.tabWidgets.size();
            this.tabWidgets.add(new GroupsTabWidget(this.parent, this.voiceClient, this.config, this.groupsNavigation));
        }

        // A local copy is needed because the lambda captures the index as it is when the button is
        // built.
        int tabIndex = this.groupsTabIndex;
        McTextComponent tooltip = TextKt.addonStatusTooltip(status);
        this.groupsButton = new IconButton(
                this.parent.getWidth() - GROUPS_BUTTON_OFFSET,
                8,
                20,
                20,
                available ? (button) -> this.openTab(tabIndex) : Button.NO_ACTION,
                (button, mouseX, mouseY) -> this.parent.setTooltip(tooltip, mouseX, mouseY),
                GROUPS_ICON,
                true
        );
        this.parent.addWidget(this.groupsButton);
    }
}
