/*
 * Stand-in for Brigadier (not served here): a small working command tree, parser and suggester.
 */
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;

public record Suggestion(int start, String getText, Message getTooltip) {
    @Override
    public String toString() {
        return getTooltip == null ? getText : getText + " (" + getTooltip.getString() + ")";
    }
}
