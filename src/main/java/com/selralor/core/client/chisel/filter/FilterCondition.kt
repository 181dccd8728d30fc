/*
 * Holds a parsed boolean filter as a tree of And, Or, Not and Tag nodes, and compiles that tree
 * into one Predicate over PokemonEntity. Leaves become predicates through FilterTags.parse, and
 * inner nodes combine their children's compiled predicates.
 */
package com.selralor.core.client.chisel.filter

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import java.util.function.Predicate

@Environment(EnvType.CLIENT)
sealed class FilterCondition {
    /**
     * Joins the children's predicates with and, left to right. With no children it matches
     * everything.
     */
    @Environment(EnvType.CLIENT)
    data class And(val children: List<FilterCondition>) : FilterCondition()

    /**
     * Joins the children's predicates with or. With no children it matches nothing.
     */
    @Environment(EnvType.CLIENT)
    data class Or(val children: List<FilterCondition>) : FilterCondition()

    /**
     * Compiles to the negation of its single child's predicate.
     */
    @Environment(EnvType.CLIENT)
    data class Not(val child: FilterCondition) : FilterCondition()

    @Environment(EnvType.CLIENT)
    data class Tag(val tag: String) : FilterCondition()

    /** Compile this AST node to a [Predicate] of [PokemonEntity]. */
    fun toPredicate(): Predicate<PokemonEntity> = when (this) {
        is Tag -> FilterTags.parse(tag)
        is Not -> child.toPredicate().negate()
        is And -> children
            .map { it.toPredicate() }
            .reduceOrNull { acc, p -> acc.and(p) }
            ?: Predicate { true }
        is Or -> children
            .map { it.toPredicate() }
            .reduceOrNull { acc, p -> acc.or(p) }
            ?: Predicate { false }
    }
}
