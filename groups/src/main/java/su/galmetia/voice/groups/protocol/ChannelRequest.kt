package su.galmetia.voice.groups.protocol

/**
 * Marker for channel messages that are answered with a response.
 */
interface ChannelRequest
