/*
 * Unchecked exception that carries only a message and adds nothing to RuntimeException.
 */
package com.selralor.core.client.chisel.filter

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class FilterParseException(message: String) : RuntimeException(message)
