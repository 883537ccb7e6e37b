package su.galmetia.voice.groups.client.config

/**
 * The client-side settings of the groups addon, kept in the addon's TOML config file.
 */
class GroupsClientConfig {
    /** Set once the player confirmed the groups activation setup on the main page. */
    var activationSetupDone: Boolean = false
}
