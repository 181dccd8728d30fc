// Stand-in for the game's string-visitable text base (intermediary class_5348): only what this mod calls.
package net.minecraft;

import java.util.Optional;

public interface class_5348 {
    /** visit: calls the visitor for each styled run of plain text (styles merged onto {@code style}) until one returns a value. */
    <T> Optional<T> method_27658(StyledVisitor<T> visitor, class_2583 style);

    /** The plain concatenated text. */
    default String getString() {
        StringBuilder sb = new StringBuilder();
        method_27658((style, text) -> {
            sb.append(text);
            return Optional.empty();
        }, class_2583.field_24360);
        return sb.toString();
    }

    /** Receives one styled run of text. */
    @FunctionalInterface
    interface StyledVisitor<T> {
        Optional<T> accept(class_2583 style, String text);
    }
}
