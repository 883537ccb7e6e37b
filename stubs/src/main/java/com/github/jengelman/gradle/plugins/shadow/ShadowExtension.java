// Stand-in for the Shadow plugin's shadow extension (ShadowExtension), not served: plain, no members are called.
package com.github.jengelman.gradle.plugins.shadow;

public class ShadowExtension {
}
