/*
 * Stand-in for Brigadier (not served here): a small working command tree, parser and suggester.
 */
package com.mojang.brigadier;

public interface Message {
    String getString();
}
