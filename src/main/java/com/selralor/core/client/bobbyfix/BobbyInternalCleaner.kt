/*
 * Resolves FakeChunkManager fields once in init, then deepClean walks a given instance through job
 * cancellation and container clearing. Job classes are not looked up up front: their fields come
 * from the runtime class of the first non-null job seen. Every step catches its own exception and
 * reports it through warnOnce, so later steps still run and each failure site logs only one
 * warning.
 */
package com.selralor.core.client.bobbyfix

import de.johni0702.minecraft.bobby.FakeChunkManager
import java.lang.reflect.Field
import java.util.Optional
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import org.slf4j.LoggerFactory

/**
 * Deep reflection-based cleanup of Bobby's FakeChunkManager internals.
 *
 * This class uses Java reflection to:
 * 1. Cancel all chunk loading jobs (sets their cancelled flag and empties their result)
 * 2. Cancel all fingerprint jobs
 * 3. Clear fakeChunks and toBeUnloaded
 * 4. Clear unloadQueue and storages
 * 5. Null the world field
 *
 * All field accesses are reflective because Bobby doesn't expose a cleanup API.
 * If a field name changes in a Bobby update, that individual field is skipped
 * (warning logged once) instead of crashing.
 */
@Environment(EnvType.CLIENT)
object BobbyInternalCleaner {

    private val logger = LoggerFactory.getLogger("eclipse-core-client")

    // Site names that have already emitted a warning; each warns at most once per session
    private val warnedSites = mutableSetOf<String>()

    // FakeChunkManager fields
    private var loadingJobsField: Field? = null
    private var fingerprintJobsField: Field? = null
    private var fakeChunksField: Field? = null
    private var toBeUnloadedField: Field? = null
    private var unloadQueueField: Field? = null
    private var storagesField: Field? = null
    private var worldField: Field? = null

    // LoadingJob fields (discovered lazily on first real instance)
    private var loadingJobCancelledField: Field? = null
    private var loadingJobResultField: Field? = null
    /**
     * Set before the lookup is tried, so a failed lookup is never retried; the job fields then
     * stay null and cancelLoadingJob quietly does nothing for every job.
     */
    private var loadingJobClassDiscovered = false

    // FingerprintJob fields (same lazy discovery)
    private var fingerprintJobCancelledField: Field? = null
    private var fingerprintJobClassDiscovered = false

    private var initialized = false
    /**
     * Gates deepClean and is true only when loadingJobs resolved, even if other fields are
     * missing.
     */
    private var reflectionAvailable = false

    fun init() {
        // A second call returns at once, so field lookup happens at most once per process, even
        // when the first attempt failed.
        if (initialized) return
        initialized = true

        try {
            val fcmClass = FakeChunkManager::class.java

            loadingJobsField = findField(fcmClass, "loadingJobs")
            fingerprintJobsField = findField(fcmClass, "fingerprintJobs")
            fakeChunksField = findField(fcmClass, "fakeChunks")
            toBeUnloadedField = findField(fcmClass, "toBeUnloaded")
            unloadQueueField = findField(fcmClass, "unloadQueue")
            storagesField = findField(fcmClass, "storages")
            worldField = findField(fcmClass, "world")

            // Keeps the names whose lookup returned null; if only storages and world are gone, the
            // warning lists [storages, world] and cleanup still runs.
            val missing = listOf(
                "loadingJobs" to loadingJobsField,
                "fingerprintJobs" to fingerprintJobsField,
                "fakeChunks" to fakeChunksField,
                "toBeUnloaded" to toBeUnloadedField,
                "unloadQueue" to unloadQueueField,
                "storages" to storagesField,
                "world" to worldField
            ).filter { it.second == null }.map { it.first }

            if (missing.isNotEmpty()) {
                logger.warn("Bobby deep cleanup degraded: FakeChunkManager fields not found: $missing (Bobby internals may have changed)")
            }

            // loadingJobs is critical — if it's missing we skip all cleanup
            reflectionAvailable = loadingJobsField != null

        } catch (e: Exception) {
            logger.warn("Bobby deep cleanup disabled: reflection setup failed", e)
            reflectionAvailable = false
        }
    }

    /**
     * getDeclaredField sees only fields declared on that exact class, not inherited ones; a
     * missing name gives null, while other reflection exceptions propagate to the catch in init.
     */
    private fun findField(clazz: Class<*>, name: String): Field? {
        return try {
            clazz.getDeclaredField(name).also { it.isAccessible = true }
        } catch (e: NoSuchFieldException) {
            return null
        }
    }

    /**
     * Performs deep cleanup of a FakeChunkManager instance.
     * All steps are independently null-safe.
     */
    fun deepClean(oldFCM: FakeChunkManager) {
        // Returns without doing anything unless init ran and found loadingJobs; each later step
        // swallows its own failure, so one broken field does not stop the rest.
        if (!reflectionAvailable) return

        cleanLoadingJobs(oldFCM)
        cleanFingerprintJobs(oldFCM)
        clearMap(oldFCM, fakeChunksField, "fakeChunks")
        clearMap(oldFCM, toBeUnloadedField, "toBeUnloaded")
        clearCollection(oldFCM, unloadQueueField, "unloadQueue")
        clearCollection(oldFCM, storagesField, "storages")
        nullField(oldFCM, worldField, "world")
    }

    private fun cleanLoadingJobs(fcm: FakeChunkManager) {
        try {
            @Suppress("UNCHECKED_CAST")
            val jobs = loadingJobsField?.get(fcm) as? MutableMap<Any, Any?> ?: return

            // Copies the values to a list first, so changes to the map during the loop cannot
            // disturb the iteration.
            for (job in jobs.values.toList()) {
                if (job == null) continue
                // The first non-null job decides the fields used for all jobs; a later job of
                // another class makes setBoolean throw, which cancelLoadingJob catches.
                if (!loadingJobClassDiscovered) {
                    discoverLoadingJobFields(job)
                }
                cancelLoadingJob(job)
            }

            // Reached after every job has been flagged, so no job leaves the map without being
            // cancelled; if reading the field throws, nothing is cleared.
            jobs.clear()
        } catch (e: Exception) {
            warnOnce("loadingJobs", e)
        }
    }

    private fun cancelLoadingJob(job: Any) {
        try {
            // setBoolean needs a primitive boolean field; if it throws, the result replacement is
            // skipped for that job too, and the failure warns once under one site.
            loadingJobCancelledField?.setBoolean(job, true)
            // Replace the pending result with an empty one
            loadingJobResultField?.set(job, Optional.empty<Any>())
        } catch (e: Exception) {
            warnOnce("LoadingJob.cancel", e)
        }
    }

    private fun cleanFingerprintJobs(fcm: FakeChunkManager) {
        try {
            @Suppress("UNCHECKED_CAST")
            val jobs = fingerprintJobsField?.get(fcm) as? MutableMap<Any, Any?> ?: return

            for (job in jobs.values.toList()) {
                if (job == null) continue
                if (!fingerprintJobClassDiscovered) {
                    discoverFingerprintJobFields(job)
                }
                try {
                    // Caught per job, so one failure does not stop the remaining jobs or the clear
                    // below.
                    fingerprintJobCancelledField?.setBoolean(job, true)
                } catch (e: Exception) {
                    warnOnce("FingerprintJob.cancel", e)
                }
            }

            jobs.clear()
        } catch (e: Exception) {
            warnOnce("fingerprintJobs", e)
        }
    }

    private fun clearMap(fcm: FakeChunkManager, field: Field?, name: String) {
        try {
            @Suppress("UNCHECKED_CAST")
            val map = field?.get(fcm) as? MutableMap<*, *> ?: return
            if (map.isNotEmpty()) map.clear()
        } catch (e: Exception) {
            warnOnce(name, e)
        }
    }

    private fun clearCollection(fcm: FakeChunkManager, field: Field?, name: String) {
        try {
            @Suppress("UNCHECKED_CAST")
            val collection = field?.get(fcm) as? MutableCollection<*> ?: return
            if (collection.isNotEmpty()) collection.clear()
        } catch (e: Exception) {
            warnOnce(name, e)
        }
    }

    private fun nullField(fcm: FakeChunkManager, field: Field?, name: String) {
        try {
            if (field == null) return
            // Writes only when the current value is non-null; any failure is reported under the
            // field's name.
            if (field.get(fcm) != null) field.set(fcm, null)
        } catch (e: Exception) {
            warnOnce(name, e)
        }
    }

    private fun discoverLoadingJobFields(job: Any) {
        // Marked before lookup, so a missing field warns once and its class is never searched
        // again.
        loadingJobClassDiscovered = true
        val clazz = job.javaClass
        loadingJobCancelledField = discoverField(clazz, "cancelled", "LoadingJob.cancelled")
        loadingJobResultField = discoverField(clazz, "result", "LoadingJob.result")
    }

    private fun discoverFingerprintJobFields(job: Any) {
        fingerprintJobClassDiscovered = true
        fingerprintJobCancelledField =
            discoverField(job.javaClass, "cancelled", "FingerprintJob.cancelled")
    }

    /**
     * Unlike findField, this catches every exception, so a lookup failure during a cleanup pass
     * never reaches the caller.
     */
    private fun discoverField(clazz: Class<*>, name: String, site: String): Field? {
        return try {
            clazz.getDeclaredField(name).also { it.isAccessible = true }
        } catch (e: Exception) {
            warnOnce(site, e)
            null
        }
    }

    private fun warnOnce(site: String, e: Exception) {
        // add returns false for a site already recorded, so only the first failure at each site is
        // logged; the set is never cleared.
        if (warnedSites.add(site)) {
            logger.warn("Bobby deep cleanup failed at $site (Bobby internals may have changed)", e)
        }
    }
}
