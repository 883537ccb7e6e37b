/*
 * Defines the logger used by the groups state listener to report failed pushes.
 */
package su.galmetia.voice.groups.listener

import su.galmetia.slib.api.logging.McLazyLogger
import su.galmetia.slib.api.logging.McLoggerFactory
import su.galmetia.voice.groups.logging.ADDON_LOGGER

internal val logger: McLazyLogger = McLoggerFactory.createLogger(ADDON_LOGGER, "GroupsStateListener")
