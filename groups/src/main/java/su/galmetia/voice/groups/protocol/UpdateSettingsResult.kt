/*
 * Sealed result type for settings updates, with the serial name update_settings_result, extending
 * ActionResult.
 */
package su.galmetia.voice.groups.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("update_settings_result")
public sealed interface UpdateSettingsResult : ActionResult
