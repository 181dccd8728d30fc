// Stand-in for Brigadier's Suggestions: the suggested texts.
package com.mojang.brigadier.suggestion;

import java.util.List;

public final class Suggestions {
    private final List<String> texts;

    Suggestions(List<String> texts) {
        this.texts = List.copyOf(texts);
    }

    public List<String> standinTexts() {
        return texts;
    }
}
