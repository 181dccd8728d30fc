// Stand-in for the game's command registry access (intermediary class_7157): only a type in Fabric's client command registration event.
package net.minecraft;

public class class_7157 {
}
