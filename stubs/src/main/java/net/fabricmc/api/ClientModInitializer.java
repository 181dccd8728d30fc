// Stand-in for the Fabric loader's client entrypoint interface: only what this mod uses.
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
