/*
 * Checks that the lavaplayer addon loads into a proxy-scope loader and is then found under its id.
 * A client-scope loader refuses it with IllegalStateException, and loading a plain object fails
 * with IllegalArgumentException.
 */
package su.galmetia.voice.lavaplayer

import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import su.galmetia.voice.api.addon.AddonLoaderScope
import su.galmetia.voice.api.addon.AddonsLoader

class LavaPlayerAddonTest {

    @Test
    fun `loads on any server and is refused on the client`() {
        val addon = LavaPlayerAddon()
        val server = AddonsLoader(AddonLoaderScope.PROXY)
        server.load(addon)
        assertSame(addon, server.getAddon("pv-addon-lavaplayer-lib").get())

        assertThrows<IllegalStateException> { AddonsLoader(AddonLoaderScope.CLIENT).load(addon) }
        assertThrows<IllegalArgumentException> { server.load(Any()) }
    }
}
