// Stand-in for the Fabric loader's Version: only what this mod uses (a type that may be a SemanticVersion).
package net.fabricmc.loader.api;

public interface Version {
}
