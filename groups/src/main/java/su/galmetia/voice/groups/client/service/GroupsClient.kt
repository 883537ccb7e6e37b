/*
 * Holds the client's groups service and its TOML-backed config as process-wide state. loadConfig
 * reads the file into config and remembers the file, and saveConfig later writes config back to
 * that same file on a background coroutine. loadConfig must therefore run before saveConfig, or
 * the lateinit fields throw.
 */
package su.galmetia.voice.groups.client.service

import java.io.File
import java.io.IOException
import su.galmetia.config.provider.ConfigurationProvider
import su.galmetia.config.provider.toml.TomlConfiguration
import su.galmetia.voice.groups.client.config.GroupsClientConfig
import su.galmetia.voice.groups.logging.ADDON_LOGGER
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object GroupsClient {
    val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    @JvmStatic
    lateinit var service: GroupsService
    lateinit var config: GroupsClientConfig
        private set
    internal lateinit var configFile: File
    private val toml = ConfigurationProvider.getProvider(TomlConfiguration::class.java)
    private val saving = Mutex()

    fun loadConfig(file: File) {
        // Set before loading, so a failed read still keeps the path and a later save writes the
        // default config there.
        configFile = file
        config = try {
            toml.load(GroupsClientConfig::class.java, file, true)!!
        } catch (e: IOException) {
            ADDON_LOGGER.warn("Failed to load client config", e)
            GroupsClientConfig()
        }
    }

    fun saveConfig() {
        // Saves off the calling thread, one at a time, so two saves never write the file at once.
        // The SupervisorJob keeps a failed save from cancelling the shared scope.
        scope.launch {
            try {
                saving.withLock { toml.save(config, configFile) }
            } catch (e: IOException) {
                ADDON_LOGGER.warn("Failed to save client config", e)
            }
        }
    }
}
