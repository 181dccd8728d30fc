// Stand-in for Cobblemon's NPC entity: only that it exists as a game living entity (the mod reads entity members only).
package com.cobblemon.mod.common.entity.npc

import net.minecraft.class_1309

open class NPCEntity : class_1309()
