/*
 * Parses filter text with recursive descent: a regex splits it into tokens, and Reader walks them
 * with one method per precedence level. or calls and, and calls not, and not calls primary.
 * primary recurses back into or for parentheses. validate runs the full parse and also builds the
 * predicate, so it catches unknown tags as well as syntax errors.
 */
package com.selralor.core.client.chisel.filter

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Parses a filter condition such as `(shiny OR radiant) AND NOT type=fire` into a
 * [FilterCondition] tree.
 *
 * Grammar, tightest first: a tag or a parenthesised group, then `NOT`, then `AND`, then `OR`.
 * The keywords ignore case; tags are checked by [FilterTags] when the predicate is built.
 */
@Environment(EnvType.CLIENT)
object FilterConditionParser {

    /** Splits around parentheses and whitespace, so `(shiny)` needs no spaces. */
    private val TOKEN = Regex("[()]|[^\\s()]+")
    /** Spaces around '=' are dropped first, so `type = fire` reads as the tag `type=fire`. */
    private val SPACED_EQUALS = Regex("\\s*=\\s*")

    /** Throws [FilterParseException] on a syntax error; tags themselves are not checked here. */
    fun parse(s: String): FilterCondition {
        // "type = fire" first becomes "type=fire". "(shiny OR radiant)" splits into "(", "shiny",
        // "OR", "radiant", ")".
        val tokens = TOKEN.findAll(s.replace(SPACED_EQUALS, "=")).map { it.value }.toList()
        // Blank or whitespace-only input produces no tokens and is rejected.
        if (tokens.isEmpty()) throw FilterParseException("Empty condition")
        val reader = Reader(tokens)
        val result = reader.or()
        // Leftover tokens are an error. For example "shiny radiant" stops after the tag shiny and
        // reports 'radiant'.
        if (!reader.atEnd()) throw FilterParseException("Unexpected '${reader.peek()}'")
        return result
    }

    /**
     * Null when [s] parses and every tag in it is known; otherwise the error message. The
     * predicate is built too, so an unknown tag or a bad value fails here.
     */
    fun validate(s: String): String? = try {
        // Any RuntimeException from parsing or from building the predicate becomes its message.
        parse(s).toPredicate()
        null
    } catch (e: RuntimeException) {
        e.message ?: "Invalid condition"
    }

    private class Reader(private val tokens: List<String>) {
        private var pos = 0

        fun atEnd() = pos >= tokens.size
        fun peek(): String? = tokens.getOrNull(pos)

        /**
         * Keywords match in any case, so "or" and "Or" both count.
         */
        private fun accept(keyword: String): Boolean {
            if (peek()?.equals(keyword, ignoreCase = true) != true) return false
            pos++
            return true
        }

        fun or(): FilterCondition {
            val children = mutableListOf(and())
            while (accept("OR")) children += and()
            // A single child is returned unwrapped, so plain "shiny" gives a Tag rather than an Or
            // of one.
            return children.singleOrNull() ?: FilterCondition.Or(children)
        }

        private fun and(): FilterCondition {
            val children = mutableListOf(not())
            while (accept("AND")) children += not()
            return children.singleOrNull() ?: FilterCondition.And(children)
        }

        /**
         * NOT recurses into itself, so "NOT NOT shiny" nests twice.
         */
        private fun not(): FilterCondition =
            if (accept("NOT")) FilterCondition.Not(not()) else primary()

        private fun primary(): FilterCondition {
            // Running out of tokens here, as in "shiny AND", is an error.
            val token = peek() ?: throw FilterParseException("Condition ends too early")
            if (accept("(")) {
                // Parentheses restart at the lowest precedence. An empty "()" fails next as
                // "Expected a tag, found ')'".
                val inner = or()
                if (!accept(")")) throw FilterParseException("Missing ')'")
                return inner
            }
            if (!isWord(token)) {
                throw FilterParseException("Expected a tag, found '$token'")
            }
            pos++
            // A value may hold spaces ("species=mr. mime"): plain words after a key=value tag,
            // up to the next keyword, parenthesis or tag with '=', belong to its value.
            var tag = token
            if ('=' in tag) {
                // "species=mr. mime AND shiny" gives the tag "species=mr. mime". A following
                // "type=fire" is not absorbed, and a tag without '=' never takes extra words.
                while (peek()?.let { isWord(it) && '=' !in it } == true) tag += " " + tokens[pos++]
            }
            return FilterCondition.Tag(tag)
        }

        /**
         * A keyword in any case is never a word, so "and" can't be used as a tag.
         */
        private fun isWord(token: String) = token != "(" && token != ")" && KEYWORDS.none { it.equals(token, ignoreCase = true) }
    }

    private val KEYWORDS = listOf("AND", "OR", "NOT")
}
