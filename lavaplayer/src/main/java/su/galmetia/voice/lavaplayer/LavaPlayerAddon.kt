/*
 * Declares an addon class with no body; only its annotation supplies the id, loader scope, authors
 * and version.
 */
package su.galmetia.voice.lavaplayer

import su.galmetia.voice.api.addon.AddonLoaderScope
import su.galmetia.voice.api.addon.annotation.Addon

@Addon(
    id = "pv-addon-lavaplayer-lib",
    scope = AddonLoaderScope.ANY_SERVER,
    authors = ["ExampleAuthor"],
    version = "1.2.3"
)
class LavaPlayerAddon
