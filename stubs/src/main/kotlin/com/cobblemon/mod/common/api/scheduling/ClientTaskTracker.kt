// Stand-in for Cobblemon's client task tracker (used as a posable state's scheduling tracker): only that it exists.
package com.cobblemon.mod.common.api.scheduling

object ClientTaskTracker
