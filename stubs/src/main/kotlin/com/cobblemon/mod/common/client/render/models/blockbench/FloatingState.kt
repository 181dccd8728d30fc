// Stand-in for Cobblemon's entity-less posable state (GUI portraits).
package com.cobblemon.mod.common.client.render.models.blockbench

import com.cobblemon.mod.common.api.scheduling.ClientTaskTracker
import net.minecraft.class_1297

class FloatingState : PosableState() {
    override val schedulingTracker: ClientTaskTracker = ClientTaskTracker

    override fun getEntity(): class_1297? = null
}
