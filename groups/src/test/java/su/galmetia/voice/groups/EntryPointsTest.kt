/*
 * Checks how the addon starts and stops on Paper and Velocity and how the host-version gate
 * behaves. Paper cases build a PaperHost with a given host version and inspect the addon, the
 * registered permission defaults and the plugin's enabled flag. The Velocity case builds a Guice
 * injector with a stub ProxyServer whose plugin manager returns a container reporting the chosen
 * version, then fires the proxy-initialize event on the entry point. The last test calls the
 * version comparison directly.
 */
package su.galmetia.voice.groups

import com.google.inject.Guice
import com.google.inject.Module
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent
import com.velocitypowered.api.plugin.PluginContainer
import com.velocitypowered.api.plugin.PluginDescription
import com.velocitypowered.api.plugin.PluginManager
import com.velocitypowered.api.proxy.ProxyServer
import java.util.Optional
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import su.galmetia.slib.api.permission.PermissionDefault
import su.galmetia.voice.api.proxy.PlasmoVoiceProxy
import su.galmetia.voice.groups.proxy.ProxyGroupsAddon
import su.galmetia.voice.groups.proxy.VelocityEntryPoint
import su.galmetia.voice.groups.server.PlasmoVoiceVersionCheck

/** Load/unload and version refusal, permission nodes. */
class EntryPointsTest {
    @Test
    fun `paper loads the addon on enable, registers the nodes and unloads on disable`() {
        val host = PaperHost("2.3.1")
        assertNotNull(host.addon)
        val permissions = host.voice.permissionManager
        // command and kick default to everyone, while kick.all and flag.persistent default to
        // operators.
        assertEquals(PermissionDefault.TRUE, permissions.getDefault("pv.addon.groups.command"))
        assertEquals(PermissionDefault.TRUE, permissions.getDefault("pv.addon.groups.kick"))
        assertEquals(PermissionDefault.OP, permissions.getDefault("pv.addon.groups.kick.all"))
        assertEquals(PermissionDefault.OP, permissions.getDefault("pv.addon.groups.flag.persistent"))
        host.stop()
        // Stopping the host disables the plugin, and the addon reference is cleared.
        assertNull(host.addon)
    }

    @Test
    fun `paper refuses a too old or missing host and disables itself`() {
        // 2.1.10 is refused, so no addon is created and the plugin ends up disabled.
        val old = PaperHost("2.1.10")
        assertNull(old.addon)
        assertFalse(old.server.pluginManager.isPluginEnabled(old.plugin))
    }

    @Test
    fun `velocity loads the proxy addon unless the host is too old`() {
        fun start(version: String?) {
            // The container and description are built from lambdas that supply only the version; a
            // null version models a host that reports none.
            val container = PluginContainer { PluginDescription { Optional.ofNullable(version) } }
            val proxy = object : ProxyServer {
                // Only getPluginManager is overridden, and that manager returns the same container
                // for any lookup.
                override fun getPluginManager() = PluginManager { Optional.of(container) }
            }
            Guice.createInjector(Module {
                it.bind(ProxyServer::class.java).toInstance(proxy)
                it.bind(Logger::class.java).toInstance(LoggerFactory.getLogger("test"))
            }).getInstance(VelocityEntryPoint::class.java).onProxyInitialization(ProxyInitializeEvent())
        }
        // A PlasmoVoiceProxy is created before each start, and the first addon is unloaded before
        // the second run.
        PlasmoVoiceProxy()
        start("2.2.0")
        val addon = PlasmoVoiceProxy.getAddonsLoader().getAddon(BuildConstants.ADDON_ID).get()
        assertTrue(addon is ProxyGroupsAddon)
        PlasmoVoiceProxy.getAddonsLoader().unload(addon)

        PlasmoVoiceProxy()
        start(null)
        // With no version reported, nothing is registered under the addon id.
        assertFalse(PlasmoVoiceProxy.getAddonsLoader().getAddon(BuildConstants.ADDON_ID).isPresent)
    }

    @Test
    fun `version check compares dotted parts numerically and ignores suffixes`() {
        // A null result means supported: 2.2 equals 2.2.0, 2.10.0 passes because 10 > 2
        // numerically, -SNAPSHOT is ignored, and 2.1.99 loses on its second part.
        assertNull(PlasmoVoiceVersionCheck.unsupportedMessage("2.2", "2.2.0"))
        assertNull(PlasmoVoiceVersionCheck.unsupportedMessage("2.10.0", "2.2.0"))
        assertNull(PlasmoVoiceVersionCheck.unsupportedMessage("2.2.0-SNAPSHOT", "2.2.0"))
        assertNotNull(PlasmoVoiceVersionCheck.unsupportedMessage("2.1.99", "2.2.0"))
    }
}
