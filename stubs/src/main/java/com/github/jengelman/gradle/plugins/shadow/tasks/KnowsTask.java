// Stand-in for a Shadow plugin task (KnowsTask), not served: plain, no members are called.
package com.github.jengelman.gradle.plugins.shadow.tasks;

public class KnowsTask extends org.gradle.api.DefaultTask {
}
