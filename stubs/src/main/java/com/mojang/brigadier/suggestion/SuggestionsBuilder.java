// Stand-in for Brigadier's SuggestionsBuilder: collects suggested texts (only what this mod calls).
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public final class SuggestionsBuilder {
    private final String remaining;
    private final List<String> texts = new ArrayList<>();

    /** @param remaining the text typed so far for this argument; only suggestions starting with it are kept. */
    public SuggestionsBuilder(String remaining) {
        this.remaining = remaining;
    }

    public SuggestionsBuilder suggest(String text) {
        // Brigadier does not filter by prefix; here only new case-insensitive prefix matches stay.
        if (text.toLowerCase().startsWith(remaining.toLowerCase()) && !texts.contains(text)) texts.add(text);
        return this;
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(new Suggestions(texts));
    }
}
