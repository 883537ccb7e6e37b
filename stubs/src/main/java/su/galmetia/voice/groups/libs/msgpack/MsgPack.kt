/*
 * Stand-in for the MessagePack format library (not served here): the same binary-format surface,
 * handing the encoding on to kotlinx-serialization's CBOR format.
 */
package su.galmetia.voice.groups.libs.msgpack

import kotlinx.serialization.BinaryFormat
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.cbor.Cbor
import kotlinx.serialization.modules.SerializersModule

data class MsgPackConfiguration(
    val ignoreUnknownKeys: Boolean = false,
)

open class MsgPack(
    val configuration: MsgPackConfiguration = MsgPackConfiguration(),
) : BinaryFormat {
    private val cbor = Cbor { ignoreUnknownKeys = configuration.ignoreUnknownKeys }

    override val serializersModule: SerializersModule
        get() = cbor.serializersModule

    override fun <T> encodeToByteArray(serializer: SerializationStrategy<T>, value: T): ByteArray =
        cbor.encodeToByteArray(serializer, value)

    override fun <T> decodeFromByteArray(deserializer: DeserializationStrategy<T>, bytes: ByteArray): T =
        cbor.decodeFromByteArray(deserializer, bytes)
}
