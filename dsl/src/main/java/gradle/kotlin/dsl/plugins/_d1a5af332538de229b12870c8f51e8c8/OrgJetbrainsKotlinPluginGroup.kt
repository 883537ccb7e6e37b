package gradle.kotlin.dsl.plugins._d1a5af332538de229b12870c8f51e8c8

import org.gradle.api.Generated
import org.gradle.plugin.use.PluginDependenciesSpec

@Generated
public class OrgJetbrainsKotlinPluginGroup(internal val plugins: PluginDependenciesSpec)
