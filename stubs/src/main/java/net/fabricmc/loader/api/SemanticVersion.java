// Stand-in for the Fabric loader's SemanticVersion: only what this mod calls.
package net.fabricmc.loader.api;

public interface SemanticVersion extends Version {
    int getVersionComponentCount();

    int getVersionComponent(int pos);
}
