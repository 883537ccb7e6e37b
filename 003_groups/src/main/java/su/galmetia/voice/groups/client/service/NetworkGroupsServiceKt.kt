package su.galmetia.voice.groups.client.service

import su.galmetia.slib.api.logging.McLoggerFactory
import su.galmetia.voice.groups.logging.ADDON_LOGGER

/**
 * This file-private logger is nested under the addon logger.
 */
private val logger = McLoggerFactory.createLogger(ADDON_LOGGER, "NetworkGroupsService")
