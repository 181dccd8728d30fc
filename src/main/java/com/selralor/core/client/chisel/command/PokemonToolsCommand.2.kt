@file:Environment(EnvType.CLIENT)

package com.selralor.core.client.chisel.command

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
