package com.selralor.core.client

import java.util.concurrent.ConcurrentLinkedQueue

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.minecraft.class_310

/**
 * Client-side task scheduler that delays actions by ticks.
 * Used to add delay before the move selection menu.
 */
@Environment(EnvType.CLIENT)
object ClientScheduler {

    private data class ScheduledTask(
        val executeAtTick: Long,
        val tag: String,
        val task: Runnable
    )

    private val pendingTasks = ConcurrentLinkedQueue<ScheduledTask>()

    @Volatile
    private var currentTick: Long = 0

    /**
     * Delay in ticks before move selection.
     */
    @JvmField
    var moveSelectionDelayTicks: Int = 60

    /**
     * Prevents registering the tick listener twice, which would advance currentTick twice per
     * client tick and halve every delay.
     */
    private var initialized = false

    /**
     * Initialize the scheduler and register the tick event. Safe to call multiple times.
     */
    @JvmStatic
    fun initialize() {
        if (initialized) {
            return
        }
        initialized = true

        ClientTickEvents.END_CLIENT_TICK.register(ClientTickEvents.EndTick { _ -> onClientTick() })
        EclipseCoreClient.LOGGER.info("[ClientScheduler] Initialized with $moveSelectionDelayTicks tick delay for move selection")
    }

    /**
     * Schedule a task to execute after the given number of ticks.
     *
     * @param delayTicks Number of ticks to wait before executing
     * @param task Task to execute on the game thread
     */
    @JvmStatic
    fun schedule(delayTicks: Int, task: Runnable) {
        schedule(DEFAULT_TAG, delayTicks, task)
    }

    /**
     * Schedule a task with a tag for selective cancellation.
     */
    @JvmStatic
    fun schedule(tag: String, delayTicks: Int, task: Runnable) {
        // Counts from the last completed tick. Scheduled at tick 10 with delay 60, the task runs
        // when currentTick reaches 70. Zero or negative delays run on the next tick.
        val executeAt = currentTick + delayTicks
        pendingTasks.add(ScheduledTask(executeAt, tag, task))
        EclipseCoreClient.LOGGER.debug("[ClientScheduler] Scheduled task '$tag' for tick $executeAt (current: $currentTick, delay: $delayTicks)")
    }

    /**
     * Schedule a task with the configured move selection delay.
     */
    @JvmStatic
    fun scheduleWithMoveDelay(task: Runnable) {
        schedule(MOVE_DELAY_TAG, moveSelectionDelayTicks, task)
    }

    /**
     * Cancel all pending tasks with a specific tag.
     */
    @JvmStatic
    fun cancel(tag: String) {
        var count = 0
        val iterator = pendingTasks.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().tag == tag) {
                iterator.remove()
                count++
            }
        }
        if (count > 0) {
            EclipseCoreClient.LOGGER.info("[ClientScheduler] Cancelled $count pending tasks tagged '$tag'")
        }
    }

    /**
     * Cancel all pending tasks.
     */
    @JvmStatic
    fun cancelAll() {
        val count = pendingTasks.size
        pendingTasks.clear()
        if (count > 0) {
            EclipseCoreClient.LOGGER.info("[ClientScheduler] Cancelled $count pending tasks")
        }
    }

    /**
     * Called every client tick. Executes any tasks that are ready.
     */
    private fun onClientTick() {
        // Incremented before checking, so no task runs in the same tick it was scheduled.
        currentTick++

        // Process pending tasks
        val iterator = pendingTasks.iterator()
        while (iterator.hasNext()) {
            val scheduledTask = iterator.next()
            if (currentTick >= scheduledTask.executeAtTick) {
                // Removed before dispatch, so a task is handed off at most once even if dispatch
                // fails.
                iterator.remove()
                try {
                    // A failure here is logged and the loop continues with the remaining ready
                    // tasks.
                    class_310.method_1551().execute(scheduledTask.task)
                } catch (e: Exception) {
                    EclipseCoreClient.LOGGER.error("[ClientScheduler] Task execution failed: ${e.message}", e)
                }
            }
        }
    }

    /**
     * The tag the untagged schedule overload uses, so cancel(DEFAULT_TAG) removes those tasks.
     */
    const val DEFAULT_TAG = "default"
    const val MOVE_DELAY_TAG = "raid_move_delay"
}
