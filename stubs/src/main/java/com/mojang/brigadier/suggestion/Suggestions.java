/*
 * Stand-in for Brigadier (not served here): a small working command tree, parser and suggester.
 */
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<Suggestion> getList) {
    public boolean isEmpty() {
        return getList.isEmpty();
    }
}
