/*
 * Stand-in for the voice host's shared library (slib, not served here): a player's game profile,
 * serializable so that the groups protocol can carry it.
 */
package su.galmetia.slib.api.entity.player

import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable
data class McGameProfile(
    @Serializable(with = ProfileUuidSerializer::class) val id: UUID,
    val name: String,
    val properties: List<Property> = listOf(),
) {
    @Serializable
    data class Property(val name: String, val value: String, val signature: String? = null)
}

private object ProfileUuidSerializer : KSerializer<UUID> {
    override val descriptor = PrimitiveSerialDescriptor("su.galmetia.slib.UUID", PrimitiveKind.STRING)
    override fun serialize(encoder: Encoder, value: UUID) = encoder.encodeString(value.toString())
    override fun deserialize(decoder: Decoder): UUID = UUID.fromString(decoder.decodeString())
}
