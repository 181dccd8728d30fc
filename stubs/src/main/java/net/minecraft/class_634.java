// Stand-in for the game's client play network handler (intermediary class_634): only a type in Fabric's connection events.
package net.minecraft;

public class class_634 {
}
