// Stand-in for the game's entity type (intermediary class_1299): only a type in Fabric's feature renderer registration event.
package net.minecraft;

public class class_1299<T> {
}
