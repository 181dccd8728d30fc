/*
 * Registers the ClientScheduler, RaidBossTracker and RaidMusicManager objects as Koin singletons,
 * for the client environment only.
 */
@file:Environment(EnvType.CLIENT)

package com.selralor.core.client.di

import com.selralor.core.client.ClientScheduler
import com.selralor.core.client.RaidBossTracker
import com.selralor.core.client.RaidMusicManager
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import org.koin.core.module.Module
import org.koin.dsl.module

val clientModule: Module = module {
    // Each lambda returns an existing Kotlin object, so Koin stores that same instance rather than
    // constructing a new one.
    single { ClientScheduler }
    single { RaidBossTracker }
    single { RaidMusicManager }
}
