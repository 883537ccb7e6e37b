/*
 * Maps java.util.UUID to and from its text form for the protocol's kotlinx.serialization messages.
 */
package su.galmetia.voice.groups.protocol

import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Writes a [UUID] as its string form.
 */
object UuidSerializer : KSerializer<UUID> {
  /**
   * A primitive string descriptor, so every format encodes the UUID as a single string value.
   */
  override val descriptor = PrimitiveSerialDescriptor("su.galmetia.voice.groups.UUID", PrimitiveKind.STRING)

  override fun serialize(encoder: Encoder, value: UUID) = encoder.encodeString(value.toString())

  /**
   * UUID.fromString throws IllegalArgumentException on malformed text, which fails the decode.
   */
  override fun deserialize(decoder: Decoder): UUID = UUID.fromString(decoder.decodeString())
}
