// Stand-in for Fabric API's SimpleSynchronousResourceReloadListener: the two methods this mod implements.
package net.fabricmc.fabric.api.resource;

import net.minecraft.class_2960;
import net.minecraft.class_3300;

public interface SimpleSynchronousResourceReloadListener {
    class_2960 getFabricId();

    /** Called on each resource reload with the reloaded resource manager. */
    void method_14491(class_3300 manager);
}
