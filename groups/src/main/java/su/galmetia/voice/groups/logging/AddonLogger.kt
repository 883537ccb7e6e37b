package su.galmetia.voice.groups.logging

import su.galmetia.slib.api.logging.McLazyLogger
import su.galmetia.slib.api.logging.McLoggerFactory

/**
 * The addon's root logger; file loggers are created under it.
 */
val ADDON_LOGGER: McLazyLogger = McLoggerFactory.createLogger("pv-addon-groups")
