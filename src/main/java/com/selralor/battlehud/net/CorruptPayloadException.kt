package com.selralor.battlehud.net

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Signals that a received payload is structurally malformed. */
@Environment(EnvType.CLIENT)
class CorruptPayloadException(message: String) : RuntimeException(message)
