package com.selralor.battlehud.client.hud

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** una fila (sub-linea envuelta) visible del log de combate, ya coloreada por segmentos */
@Environment(EnvType.CLIENT)
data class LogRow(
    val segments: List<BattleLogColorizer.Segment>,
    val kind: BattleLogManager.Kind,
    val actionSide: BattleLogManager.ActionSide,
    /** true si es la primera sub-linea de su entrada */
    val isFirstOfEntry: Boolean,
    /** true si esta fila es el separador de lado (cambio del lado que actúa) */
    val isSideHeader: Boolean = false
)
