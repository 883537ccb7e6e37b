package su.galmetia.voice.groups.client.service

import su.galmetia.slib.api.logging.McLazyLogger
import su.galmetia.slib.api.logging.McLoggerFactory
import su.galmetia.voice.groups.logging.ADDON_LOGGER

/**
 * This logger is private to the file and named under ADDON_LOGGER.
 */
private val logger: McLazyLogger = McLoggerFactory.createLogger(ADDON_LOGGER, "NetworkGroupsService")
