// Stand-in for the Fabric loader's EnvType: only what this mod uses.
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}
