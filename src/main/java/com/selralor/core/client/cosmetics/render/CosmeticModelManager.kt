/*
 * Loads Bedrock-style cosmetic models and animations from the client resource manager and caches
 * them per cosmetic. getModel and getAnimation check a cache first, then a failure table that
 * applies exponential backoff, and only then read and parse the files. A successful load fills the
 * cache and clears the failure record, and a failed load bumps the attempt count. All four maps
 * are concurrent because preloadModelsAsync can fill them off the calling thread while other
 * callers read them. invalidateModel drops one cosmetic's entries, and clearCache resets
 * everything so that loads are attempted again.
 */
package com.selralor.core.client.cosmetics.render

import com.cobblemon.mod.common.client.particle.BedrockParticleOptionsRepository
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel
import com.cobblemon.mod.common.client.render.models.blockbench.TexturedModel
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockAnimation
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockAnimationAdapter
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockAnimationGroup
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone
import com.selralor.core.client.cosmetics.data.Cosmetic
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_630
import org.slf4j.LoggerFactory

/**
 * Loads and caches cosmetic models from geometry files.
 * Creates CosmeticPosableModel instances which extend Cobblemon's PosableModel.
 */
@Environment(EnvType.CLIENT)
object CosmeticModelManager {

    private val logger = LoggerFactory.getLogger("eclipse-core-client")
    private const val MAX_LOAD_ATTEMPTS = 5
    /**
     * With five attempts and a 10 s base, the waits before retries 2 to 5 are 10, 20, 40 and 80
     * seconds.
     */
    private const val INITIAL_RETRY_DELAY_MS = 10_000L
    /**
     * Any value of this system property, even an empty one, turns on the particle pre-check in
     * loadAnimation.
     */
    private val isParticleDebugEnabled: Boolean =
        System.getProperty("eclipse.cosmetics.debugParticles") != null

    /**
     * The naming policy maps Kotlin fields such as animationLength to JSON keys such as
     * animation_length.
     */
    private val animationGson = GsonBuilder()
        .disableHtmlEscaping()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .registerTypeAdapter(BedrockAnimation::class.java, BedrockAnimationAdapter)
        .create()

    /**
     * Result of one model load. legPivots holds only the leg bones that captureLegPivots found, so
     * it can be empty.
     */
    data class CosmeticModelData(
        val model: PosableModel,
        val texture: class_2960,
        val animation: BedrockAnimation?,
        val legPivots: Map<String, BonePivot> = emptyMap(),
    )

    data class BonePivot(val x: Float, val y: Float, val z: Float)

    /**
     * attempts counts consecutive failures for one key, and lastAttemptMs is the time of the
     * latest failure, which drives the backoff in shouldRetry.
     */
    private class FailureRecord(val lastAttemptMs: Long, val attempts: Int)

    /**
     * Model entries are keyed by cosmetic id alone. Animation entries are keyed by
     * "cosmeticId:path", so that invalidateModel can drop them by prefix.
     */
    private val modelCache = ConcurrentHashMap<String, CosmeticModelData>()
    private val failedModels = ConcurrentHashMap<String, FailureRecord>()
    private val animationCache = ConcurrentHashMap<String, BedrockAnimation>()
    private val failedAnimations = ConcurrentHashMap<String, FailureRecord>()

    /**
     * Returns null without recording a failure when the cosmetic has no model definition, so such
     * cosmetics are never retried or counted against the limit.
     */
    fun getModel(cosmetic: Cosmetic): CosmeticModelData? {
        val modelDef = cosmetic.model
        if (modelDef == null) {
            logger.warn("[MODEL] Cosmetic ${cosmetic.id} has no model definition (model field is null)")
            return null
        }

        modelCache[cosmetic.id]?.let { return it }
        // A key that is still inside its backoff window, or has used up its attempts, returns null
        // at once without touching the resource manager.
        if (!shouldRetry(failedModels, cosmetic.id)) return null

        logger.debug("[MODEL] Loading model for ${cosmetic.id}: geometry=${modelDef.geometry}, texture=${modelDef.texture}, animation=${modelDef.animation}")

        // Exceptions from loadModel, such as a root part that is not a Bone, are treated like a
        // null result and count as one failed attempt.
        return try {
            val modelData = loadModel(cosmetic)
            if (modelData != null) {
                modelCache[cosmetic.id] = modelData
                failedModels.remove(cosmetic.id)
                modelData
            } else {
                logger.warn("[MODEL] loadModel returned null for ${cosmetic.id}")
                recordFailure(failedModels, cosmetic.id)
                null
            }
        } catch (e: Exception) {
            logger.error("[MODEL] Exception loading model for ${cosmetic.id}: ${e.message}", e)
            recordFailure(failedModels, cosmetic.id)
            null
        }
    }

    /**
     * A key with no failure record is always allowed. A key with five or more attempts is refused
     * until its record is removed.
     */
    private fun shouldRetry(failures: ConcurrentHashMap<String, FailureRecord>, key: String): Boolean {
        val record = failures[key] ?: return true
        if (record.attempts >= MAX_LOAD_ATTEMPTS) return false
        // Retry delay doubles with each failed attempt
        val backoffMs = INITIAL_RETRY_DELAY_MS shl (record.attempts - 1)
        // Example: after 3 failures the backoff is 10000 shl 2 = 40000 ms, so a retry is allowed
        // only 40 s after the last failure.
        return System.currentTimeMillis() - record.lastAttemptMs >= backoffMs
    }

    private fun recordFailure(failures: ConcurrentHashMap<String, FailureRecord>, key: String) {
        // The count goes up from the existing record, and the fresh timestamp restarts the backoff
        // window.
        val attempts = (failures[key]?.attempts ?: 0) + 1
        failures[key] = FailureRecord(System.currentTimeMillis(), attempts)
        if (attempts >= MAX_LOAD_ATTEMPTS) {
            logger.warn("[MODEL] Giving up on '$key' after $attempts failed load attempts (until cache clear or registry update)")
        }
    }

    /**
     * Reads the geometry, optionally loads the animation, and then builds the posable model. A
     * missing or unparsable geometry file gives null, and getModel counts that as a failure.
     */
    private fun loadModel(cosmetic: Cosmetic): CosmeticModelData? {
        val modelDef = cosmetic.model ?: return null

        // A path with no namespace falls back to eclipse-cosmetics, so "hat.json" resolves to
        // eclipse-cosmetics:hat.json.
        val geometryId = parseResourceLocation(modelDef.geometry, "eclipse-cosmetics")
        // A bare file name gets the folder prefix after its namespace, e.g. "hat.png" becomes
        // "eclipse-cosmetics:textures/hat.png" and "ns:hat.png" becomes "ns:textures/hat.png".
        val textureId = parseResourceLocation(modelDef.texture, "eclipse-cosmetics").let {
            if (it.method_12832().startsWith("textures/")) it
            else class_2960.method_60655(it.method_12836(), "textures/${it.method_12832()}")
        }
        val animationId = modelDef.animation?.let { parseResourceLocation(it, "eclipse-cosmetics") }

        logger.debug("[MODEL] Resolved paths - geometry: $geometryId, texture: $textureId, animation: $animationId")

        // Every lookup goes through the client's current resource manager, so the result depends
        // on the resource packs loaded at call time.
        val resourceManager = class_310.method_1551().method_1478()

        val geoResource = try {
            resourceManager.getResourceOrThrow(geometryId)
        } catch (e: Exception) {
            logger.warn("[MODEL] Geometry file not found: $geometryId for cosmetic ${cosmetic.id} - ${e.message}")
            return null
        }
        val geoJson = geoResource.method_14482().bufferedReader().use { it.readText() }
        val texturedModel = TexturedModel.from(geoJson)

        if (texturedModel == null) {
            logger.warn("Failed to parse geometry JSON for cosmetic ${cosmetic.id}")
            return null
        }

        // A missing or broken animation yields null here but does not fail the model, which is
        // then built without an animation.
        val loadedAnimation = animationId?.let { loadAnimation(it, cosmetic.id) }

        val texturedModelData = texturedModel.create()
        val rootPart: class_630 = texturedModelData.method_32109()
        // The cast throws if the root part is not a Bone, and getModel catches that as a load
        // failure.
        val posableModel = CosmeticPosableModel(rootPart as Bone, loadedAnimation)
        posableModel.initializeLocatorAccess()
        posableModel.registerPoses()

        logger.info("[COSMETICS] Loaded cosmetic model: ${cosmetic.id} (animation: ${loadedAnimation != null})")

        return CosmeticModelData(posableModel, textureId, loadedAnimation, captureLegPivots(rootPart))
    }

    /**
     * Only the two player leg bones are searched for, and a bone that is absent is simply left out
     * of the map.
     */
    private fun captureLegPivots(rootPart: class_630): Map<String, BonePivot> {
        val pivots = mutableMapOf<String, BonePivot>()
        for (name in listOf("player_leg_left", "player_leg_right")) {
            val part = findPart(rootPart, name) ?: continue
            // The three fields are stored in BonePivot's x, y, z order.
            pivots[name] = BonePivot(part.field_3657, part.field_3656, part.field_3655)
        }
        return pivots
    }

    /**
     * Depth-first search by name: the direct children in field_3661 are checked first, then each
     * child's subtree in turn, and the first match wins.
     */
    private fun findPart(part: class_630, name: String): class_630? {
        part.field_3661[name]?.let { return it }
        for (child in part.field_3661.values) {
            val childPart = child as? class_630 ?: continue
            findPart(childPart, name)?.let { return it }
        }
        return null
    }

    /**
     * Returns null when the file is missing, contains no animations or fails to parse. All
     * exceptions are caught here, so callers only ever see null.
     */
    private fun loadAnimation(animationId: class_2960, cosmeticId: String): BedrockAnimation? {
        val resourceManager = class_310.method_1551().method_1478()

        val animResource = try {
            resourceManager.getResourceOrThrow(animationId)
        } catch (e: Exception) {
            logger.warn("Animation file not found: $animationId for cosmetic $cosmeticId")
            return null
        }

        return try {
            val animJson = animResource.method_14482().bufferedReader().use { it.readText() }

            // The check runs on the raw JSON before parsing, so its log output appears even when
            // the parse below fails.
            if (isParticleDebugEnabled) {
                checkParticleAvailability(animJson, cosmeticId)
            }

            val animationGroup = animationGson.fromJson(animJson, BedrockAnimationGroup::class.java)

            if (animationGroup.animations.isEmpty()) {
                logger.warn("Animation file $animationId contains no animations")
                return null
            }

            // Only the first entry of the group is used and any others are ignored. The map key
            // becomes the animation's name.
            val (animName, animation) = animationGroup.animations.entries.first()
            animation.name = animName

            // A validation failure is only logged, and the animation is still returned and cached.
            try {
                animation.checkForErrors()
            } catch (e: Exception) {
                logger.warn("Animation validation failed for $animationId: ${e.message}")
            }

            logger.debug("[COSMETIC] Loaded animation: $animName (loop=${animation.shouldLoop}, length=${animation.animationLength})")
            animation
        } catch (e: Exception) {
            logger.error("[COSMETIC] Failed to parse animation $animationId for $cosmeticId: ${e.message}", e)
            null
        }
    }

    /**
     * Debug-only diagnostic that logs, for each particle effect key in each animation, whether the
     * particle repository knows the effect. Its own errors are caught and logged, so it never
     * stops the animation from loading.
     */
    private fun checkParticleAvailability(animJson: String, cosmeticId: String) {
        try {
            val root = JsonParser.parseString(animJson).asJsonObject
            val animations = root.getAsJsonObject("animations") ?: return
            animations.entrySet().forEach { (_, animElem) ->
                val animObj = animElem.asJsonObject ?: return@forEach
                val particleEffects = animObj.getAsJsonObject("particle_effects") ?: return@forEach
                particleEffects.entrySet().forEach { (time, effectElem) ->
                    val effectObj = effectElem.asJsonObject ?: return@forEach
                    val effectId = effectObj.get("effect")?.asString ?: return@forEach
                    // The locator is only logged, and "root" is shown when the effect names none.
                    val locator = effectObj.get("locator")?.asString ?: "root"
                    val parts = effectId.split(":", limit = 2)
                    // An effect id without a colon is looked up under the cobblemon namespace, so
                    // "spark" becomes cobblemon:spark.
                    val namespace = if (parts.size == 2) parts[0] else "cobblemon"
                    val path = if (parts.size == 2) parts[1] else effectId
                    val identifier = class_2960.method_60655(namespace, path)
                    val effect = BedrockParticleOptionsRepository.getEffect(identifier)
                    if (effect != null) {
                        logger.info("[COSMETIC-DEBUG] Particle OK: $effectId at t=$time locator=$locator (effect.id=${effect.id}, texture=${effect.particle.texture})")
                    } else {
                        logger.error("[COSMETIC-DEBUG] Particle MISSING: $effectId at t=$time locator=$locator - BedrockParticleOptionsRepository does NOT contain $identifier")
                    }
                }
            }
        } catch (e: Exception) {
            logger.warn("[COSMETIC-DEBUG] Failed to pre-check particles for $cosmeticId: ${e.message}")
        }
    }

    /**
     * Splits at the first colon only, so "a:b:c" gives namespace "a" and path "b:c".
     */
    private fun parseResourceLocation(path: String, defaultNamespace: String): class_2960 {
        return if (path.contains(":")) {
            val parts = path.split(":", limit = 2)
            class_2960.method_60655(parts[0], parts[1])
        } else {
            class_2960.method_60655(defaultNamespace, path)
        }
    }

    /**
     * Used for cosmetics that need only an animation. Results are cached per cosmetic and path, so
     * two cosmetics sharing a file each load their own copy.
     */
    fun getAnimation(animationPath: String, cosmeticId: String): BedrockAnimation? {
        // This prefix format is what invalidateModel relies on when it removes a cosmetic's
        // animations.
        val cacheKey = "$cosmeticId:$animationPath"
        animationCache[cacheKey]?.let { return it }
        if (!shouldRetry(failedAnimations, cacheKey)) return null

        // An invalid path counts as a failed load, so the backoff applies to it as well.
        val animationId = try {
            parseResourceLocation(animationPath, "eclipse-cosmetics")
        } catch (e: Exception) {
            recordFailure(failedAnimations, cacheKey)
            return null
        }
        logger.debug("[ANIMATION] Loading animation for particle-only cosmetic $cosmeticId: $animationId")

        val animation = loadAnimation(animationId, cosmeticId)
        if (animation != null) {
            animationCache[cacheKey] = animation
            failedAnimations.remove(cacheKey)
        } else {
            recordFailure(failedAnimations, cacheKey)
            logger.warn("[ANIMATION] Failed to load animation '$animationPath' for $cosmeticId")
        }
        return animation
    }

    /**
     * Removes the cached entries and failure records for one cosmetic, so that the next getModel
     * or getAnimation call loads again with a fresh attempt count.
     */
    fun invalidateModel(cosmeticId: String) {
        modelCache.remove(cosmeticId)
        failedModels.remove(cosmeticId)
        val prefix = "$cosmeticId:"
        animationCache.keys.removeIf { it.startsWith(prefix) }
        failedAnimations.keys.removeIf { it.startsWith(prefix) }
    }

    /**
     * Besides the four maps, this also calls CosmeticState.clearAll, so animation state is reset
     * together with the caches.
     */
    fun clearCache() {
        modelCache.clear()
        failedModels.clear()
        animationCache.clear()
        failedAnimations.clear()
        CosmeticState.clearAll()
        logger.info("Cleared cosmetic model cache and animation state")
    }

    fun preloadModelsAsync(cosmetics: Collection<Cosmetic>) {
        // The collection is copied first, so changes the caller makes after this call do not
        // affect the background preload.
        val snapshot = cosmetics.toList()
        if (snapshot.isEmpty()) return
        // runAsync without an executor runs on the common fork-join pool. Errors are logged and
        // never reach the caller.
        CompletableFuture.runAsync { preloadModels(snapshot) }
            .exceptionally { e ->
                logger.error("Cosmetic model preload failed: ${e.message}", e)
                null
            }
    }

    /**
     * Synchronous variant. Cosmetics without a model are skipped and counted in neither total, and
     * a cosmetic still in backoff counts as failed.
     */
    fun preloadModels(cosmetics: Collection<Cosmetic>) {
        var loaded = 0
        var failed = 0
        for (cosmetic in cosmetics) {
            if (cosmetic.model != null) {
                if (getModel(cosmetic) != null) {
                    loaded++
                } else {
                    failed++
                }
            }
        }
        logger.info("Preloaded $loaded cosmetic models ($failed failed)")
    }
}
