/*
 * Types /groups commands through ServerHarness on a started server and compares the chat lines
 * each sender gets back. The flows cover client readiness and create, browse, join, invite, info
 * and leave with a password; kick, ban, unban, transfer and delete; and setting and unsetting
 * group flags. idOf takes a group id from the GroupsState packets a player's client received. The
 * harness's join flags are passed as given. eve, the only player joined with both flags false, is
 * the one later reported as lacking an up-to-date voice client.
 */
package su.galmetia.voice.platform.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** {@code /groups} subcommands typed on the started server, with their permission rules and messages. */
class GroupsCommandTest {
    @TempDir
    File dir;

    @Test
    void createBrowseJoinInviteInfoLeave() {
        try (ServerHarness h = new ServerHarness(dir)) {
            EntityPlayerMP alice = h.join("alice", false, true);
            EntityPlayerMP bob = h.join("bob", false, true);
            EntityPlayerMP eve = h.join("eve", false, false);
            // The same command gives one answer while the client is still connecting and another
            // once 100 ticks have passed.
            assertEquals(List.of("Your voice client is still connecting, try again in a moment"), h.run(eve, "/groups"));
            h.tick(100);
            assertEquals(List.of("Groups need an up-to-date voice client"), h.run(eve, "/groups"));

            // The persistent flag needs its own permission. The refused create leaves no group,
            // since the next create with the same name succeeds.
            assertEquals(List.of("You need the permission pv.addon.groups.flag.persistent"),
                    h.run(alice, "/groups create name Alpha persistent true"));
            assertEquals(List.of("Group Alpha created"), h.run(alice, "/groups create name Alpha password secret"));
            List<String> browse = h.run(h.server, "/groups browse");
            assertTrue(browse.get(1).startsWith("Alpha (owner alice, 1 online / 1 members) [Join with password]"));
            String id = idOf(alice, h);

            // Join failures in order: missing password, wrong password and an id that is no group
            // id, then the right password.
            assertEquals(List.of("This group needs a password"), h.run(bob, "/groups join " + id));
            assertEquals(List.of("Wrong password"), h.run(bob, "/groups join " + id + " nope"));
            assertEquals(List.of("Not a group id: x"), h.run(bob, "/groups join x"));
            assertEquals(List.of("You joined Alpha"), h.run(bob, "/groups join " + id + " secret"));
            // The owner is told of the new member in the group's chat prefix.
            assertEquals(List.of("[Alpha] bob joined the group"), h.chat(alice));

            assertEquals(List.of("You cannot invite yourself"), h.run(alice, "/groups invite alice"));
            // Inviting a player whose client is outdated is refused, and that player is still told
            // who tried.
            assertEquals(List.of("eve has no up-to-date voice client"), h.run(alice, "/groups invite eve"));
            assertEquals(List.of("alice invited you to a voice group, but your voice client is outdated"), h.chat(eve));
            // The fourth line of the info output is the member line.
            assertEquals(List.of("Members (2 online of 2): alice, bob"), h.run(bob, "/groups info").subList(3, 4));
            assertEquals(List.of("This command can only be used by players"), h.run(h.server, "/groups leave"));
            assertEquals(List.of("You left Alpha"), h.run(bob, "/groups leave"));
            // After leaving, the group commands treat bob as outside any group.
            assertEquals(List.of("You are not in a group"), h.run(bob, "/groups info"));
        }
    }

    @Test
    void kickBanUnbanTransferDelete() {
        try (ServerHarness h = new ServerHarness(dir)) {
            EntityPlayerMP alice = h.join("alice", false, true);
            EntityPlayerMP bob = h.join("bob", false, true);
            EntityPlayerMP carol = h.join("carol", true, true);
            h.run(alice, "/groups create name Alpha");
            String id = idOf(alice, h);
            h.run(bob, "/groups join " + id);
            h.run(carol, "/groups join " + id);

            // A plain member kicking the owner is asked for the kick.all permission.
            assertEquals(List.of("You need the permission pv.addon.groups.kick.all"), h.run(bob, "/groups kick alice"));
            assertEquals(List.of("[Alpha] carol was kicked"), h.run(alice, "/groups kick carol"));
            assertEquals(List.of("You were kicked from the group"), h.chat(carol));
            // Completions for the transfer target list only bob, since carol was kicked and alice
            // is the caller.
            assertEquals(List.of("bob"), h.server.func_71187_D().func_71558_b(alice, "/groups transfer "));
            assertEquals(List.of("[Alpha] bob was banned"), h.run(alice, "/groups ban bob"));
            // A ban blocks rejoining, while carol, who was only kicked, may come back.
            assertEquals(List.of("You are banned from this group"), h.run(bob, "/groups join " + id));
            assertEquals(List.of("You joined Alpha"), h.run(carol, "/groups join " + id));
            // Unbanning someone who was never banned is refused.
            assertEquals(List.of("This player is not banned"), h.run(alice, "/groups unban carol"));
            h.run(alice, "/groups unban bob");
            assertEquals(List.of("You joined Alpha"), h.run(bob, "/groups join " + id));

            assertEquals(List.of("You already own the group"), h.run(alice, "/groups transfer alice"));
            assertEquals(List.of("[Alpha] bob is the new owner"), h.run(alice, "/groups transfer bob"));
            // After the transfer alice is no longer owner, so deleting needs delete.all, and bob
            // as the new owner may delete.
            assertEquals(List.of("You need the permission pv.addon.groups.delete.all"), h.run(alice, "/groups delete"));
            assertEquals(List.of("[Alpha] The group was deleted"), h.run(bob, "/groups delete"));
            // With Alpha deleted, the browse list is empty.
            assertEquals(List.of("There are no groups you can see"), h.run(bob, "/groups browse"));
        }
    }

    @Test
    void setAndUnsetFlags() {
        try (ServerHarness h = new ServerHarness(dir)) {
            EntityPlayerMP alice = h.join("alice", false, true);
            EntityPlayerMP carol = h.join("carol", true, true);
            h.run(carol, "/groups create name Crew");
            // The id comes from alice's own client state, which lists carol's group.
            h.run(alice, "/groups join " + idOf(alice, h));

            // alice is a member but not the owner, so setting needs set.all.
            assertEquals(List.of("You need the permission pv.addon.groups.set.all"), h.run(alice, "/groups set name X"));
            // "Cr" has 2 characters, under the 3-character minimum.
            assertEquals(List.of("The name must be 3 to 32 characters long"), h.run(carol, "/groups set name Cr"));
            assertEquals(List.of("The value is already set"), h.run(carol, "/groups set name Crew"));
            assertEquals(List.of("Unknown flag color, use one of: name, password, permissions, persistent"),
                    h.run(carol, "/groups set color red"));
            // The value runs to the end of the line, so a name of two words is kept whole.
            assertEquals(List.of("[Night Crew] The group was renamed from Crew to Night Crew"), h.run(carol, "/groups set name Night Crew"));
            assertEquals(List.of("The group has no password"), h.run(carol, "/groups unset password"));
            h.run(carol, "/groups set permissions pv.addon.groups.vip");
            List<String> told = h.chat(alice);
            // Requiring a permission node that alice lacks removes her, so her last two chat lines
            // are the change notice and the kick.
            assertEquals(List.of("[Night Crew] The permissions were changed", "You were kicked from the group"),
                    told.subList(told.size() - 2, told.size()));
            assertEquals(List.of("[Night Crew] The group is now persistent"), h.run(carol, "/groups set persistent true"));
            // "maybe" is neither true nor false in any case.
            assertEquals(List.of("Invalid value: maybe"), h.run(carol, "/groups set persistent maybe"));
            assertEquals(List.of("[Night Crew] The permissions were removed"), h.run(carol, "/groups unset permissions"));
        }
    }

    /** The id of the first group the player's client was shown. */
    static String idOf(EntityPlayerMP player, ServerHarness h) {
        // The last GroupsState received wins, and its first browse entry gives the id.
        su.galmetia.voice.platform.forge.network.groups.GroupsState state = null;
        for (Object message : h.received(player)) {
            if (message instanceof su.galmetia.voice.platform.forge.network.groups.GroupsState) {
                state = (su.galmetia.voice.platform.forge.network.groups.GroupsState) message;
            }
        }
        return state.browse.get(0).id.toString();
    }
}
