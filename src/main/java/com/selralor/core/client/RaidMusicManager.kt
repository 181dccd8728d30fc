package com.selralor.core.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1102
import net.minecraft.class_1113
import net.minecraft.class_2378
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_3414
import net.minecraft.class_3419
import net.minecraft.class_5819
import net.minecraft.class_7923

/**
 * Client-side manager for raid battle music.
 *
 * This singleton manages the playback of looping battle music during raid battles.
 * The music loops throughout the battle until it is stopped.
 *
 * ## Sound Event Details
 * - **Loop:** True (repeats indefinitely)
 * - **Category:** MUSIC
 * - **Relative:** True (2D sound)
 */
@Environment(EnvType.CLIENT)
object RaidMusicManager {
    
    private val RAID_BATTLE_MUSIC_ID = class_2960.method_60655("eclipse_core_client", "raid_battle_music")
    
    /**
     * The sound event for raid battle music.
     * This is registered in Minecraft's sound registry.
     */
    val RAID_BATTLE_MUSIC: class_3414 = class_3414.method_47908(RAID_BATTLE_MUSIC_ID)
    
    @Volatile
    private var currentMusicInstance: class_1113? = null
    
    /**
     * This flag stays true from scheduling through playback, so it means "started or pending", not
     * "audible".
     */
    @Volatile
    private var isMusicPlaying: Boolean = false
    
    @Volatile
    private var pendingMusicStart: Boolean = false
    
    /**
     * User toggle for music on/off (default: on).
     */
    @Volatile
    var musicEnabled: Boolean = true
    
    /**
     * Register the sound event with the game.
     */
    fun register() {
        class_2378.method_10230(class_7923.field_41172, RAID_BATTLE_MUSIC_ID, RAID_BATTLE_MUSIC)
        EclipseCoreClient.LOGGER.info("[RaidMusicManager] Registered raid battle music sound event")
    }
    
    /**
     * Start playing the raid battle music.
     * The music will loop automatically until stopRaidMusic() is called.
     * 
     * The actual start is scheduled after a short delay.
     */
    fun startRaidMusic() {
        // A disabled toggle returns before any flag is set, so turning music back on can still
        // start it.
        if (!musicEnabled) {
            EclipseCoreClient.LOGGER.debug("[RaidMusicManager] Music disabled by user, skipping")
            return
        }
        
        if (isMusicPlaying) {
            EclipseCoreClient.LOGGER.debug("[RaidMusicManager] Music already playing, skipping")
            return
        }
        
        // Both flags are set before the delayed start, so a second call within the delay schedules
        // nothing more.
        isMusicPlaying = true
        pendingMusicStart = true
        
        // Start after a short delay, unless stopped in the meantime
        ClientScheduler.schedule(EclipseCoreClient.TASK_TAG_RAID_MUSIC, 10) {  // 10 ticks = 0.5 seconds
            // stopRaidMusic clears pendingMusicStart, so a stop during the 10-tick delay cancels
            // the start.
            if (pendingMusicStart) {
                startMusicInternal()
            }
        }
    }
    
    /**
     * Internal method to actually start the music.
     * Called after the delay via ClientScheduler.
     */
    private fun startMusicInternal() {
        try {
            val client = class_310.method_1551()
            val soundManager = client.method_1483()
            
            // Stop any other music playing in the MUSIC category
            soundManager.method_4875(null, class_3419.field_15253)
            
            // Create a looping sound instance
            val musicInstance = LoopingMusicInstance(RAID_BATTLE_MUSIC)
            // The instance is kept so that stopRaidMusic stops only this sound, not the whole
            // category.
            currentMusicInstance = musicInstance
            soundManager.method_4873(musicInstance)
            
            EclipseCoreClient.LOGGER.info("[RaidMusicManager] Started raid battle music (looping)")
        } catch (e: Exception) {
            EclipseCoreClient.LOGGER.error("[RaidMusicManager] Failed to start music: ${e.message}")
            // Clearing the flag on failure lets a later call try again.
            isMusicPlaying = false
        }
    }
    
    /**
     * Stop the raid battle music.
     */
    fun stopRaidMusic() {
        // This flag is cleared first, so any scheduled start is cancelled whatever the playing
        // state.
        pendingMusicStart = false
        
        if (!isMusicPlaying) {
            return
        }
        
        val client = class_310.method_1551()
        val soundManager = client.method_1483()
        
        // Stop our specific music instance
        currentMusicInstance?.let { soundManager.method_4870(it) }
        currentMusicInstance = null
        isMusicPlaying = false
        
        EclipseCoreClient.LOGGER.info("[RaidMusicManager] Stopped raid battle music")
    }
    
    /**
     * Toggle music on/off.
     * Returns the new state.
     */
    fun toggleMusic(): Boolean {
        musicEnabled = !musicEnabled
        
        // If disabling during battle, stop immediately
        if (!musicEnabled && isMusicPlaying) {
            stopRaidMusic()
        }
        // If enabling during battle, start immediately
        else if (musicEnabled && EclipseCoreClient.isInRaidBattle && !isMusicPlaying) {
            startRaidMusic()
        }
        
        EclipseCoreClient.LOGGER.info("[RaidMusicManager] Music ${if (musicEnabled) "enabled" else "disabled"}")
        return musicEnabled
    }
    
    /**
     * Check if music is currently playing.
     */
    fun isPlaying(): Boolean = isMusicPlaying
    
    /**
     * Stop any playing raid music.
     */
    fun cleanup() {
        stopRaidMusic()
    }
    
    /**
     * Custom SoundInstance that loops forever.
     */
    @Environment(EnvType.CLIENT)
    private class LoopingMusicInstance(soundEvent: class_3414) : class_1102(
        soundEvent,
        class_3419.field_15253,
        class_5819.method_43047()
    ) {
        init {
            this.field_5446 = true
            this.field_5451 = 0  // No delay between loops
            this.field_5442 = 1.0f
            this.field_5441 = 1.0f
            this.field_18936 = true  // 2D sound
        }
    }
}
