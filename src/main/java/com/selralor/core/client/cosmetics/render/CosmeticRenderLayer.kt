package com.selralor.core.client.cosmetics.render

import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockAnimation
import com.selralor.core.client.cosmetics.cache.CosmeticClientCache
import com.selralor.core.client.cosmetics.data.Cosmetic
import com.selralor.core.client.cosmetics.data.CosmeticSlot

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1921
import net.minecraft.class_3883
import net.minecraft.class_3887
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_4608
import net.minecraft.class_591
import net.minecraft.class_630
import net.minecraft.class_742

import org.slf4j.LoggerFactory

/**
 * Feature renderer layer for cosmetics
 */
@Environment(EnvType.CLIENT)
class CosmeticRenderLayer(
    context: class_3883<class_742, class_591<class_742>>
) : class_3887<class_742, class_591<class_742>>(context) {

    /**
     * Each set grows by one entry per distinct cosmetic id and is never cleared, so each message
     * is logged once per id for the life of this layer instance.
     */
    private val logger = LoggerFactory.getLogger("eclipse-core-client")
    private val loggedCosmetics = mutableSetOf<String>()
    private val loggedModelInfos = mutableSetOf<String>()
    private val loggedModelFailures = mutableSetOf<String>()
    private val loggedAnimationFailures = mutableSetOf<String>()

        override fun method_4199(
            matrices: class_4587,
        vertexConsumers: class_4597,
        light: Int,
        player: class_742,
        limbAngle: Float,
        limbDistance: Float,
        tickDelta: Float,
            animationProgress: Float,
        headYaw: Float,
            headPitch: Float
    ) {
        // Skips every cosmetic for this player, particle ones included, before the cache is read.
        if (player.method_5767()) {
            return
        }

        val equippedCosmetics = CosmeticClientCache.getEquipped(player.method_5667())

        // An empty map ends the frame before any per-cosmetic lookups.
        if (equippedCosmetics.isEmpty())return

        // Render each equipped cosmetic
        equippedCosmetics.forEach { (slot, cosmeticId) ->
            val cosmetic = CosmeticClientCache.getCosmetic(cosmeticId) ?: return@forEach

            // add returns false for an id already seen, so this debug line is not repeated every
            // frame.
            if (loggedCosmetics.add(cosmeticId)) {
                logger.debug(
                    "[COSMETIC-RENDER] Processing cosmetic '{}': slot={}, hasModel={}, modelGeometry={}, modelAnimation={}, topLevelAnimation={}",
                    cosmeticId,
                    slot,
                    cosmetic.model != null,
                    cosmetic.model?.geometry,
                    cosmetic.model?.animation,
                    cosmetic.animation
                )
            }

            // Handle particle effects (Trail/Aura)
            if (slot == CosmeticSlot.TRAIL || slot == CosmeticSlot.AURA || cosmetic.model == null) {
                // Any cosmetic without a model takes this path whatever its slot; with no
                // animation path it draws nothing.
                renderParticleCosmetic(player, cosmetic, slot)
                return@forEach
            }

            // Load model
            val modelData = CosmeticModelManager.getModel(cosmetic)

            if (modelData != null) {
                if (loggedModelInfos.add(cosmeticId)) {
                    logger.debug(
                        "[COSMETIC-RENDER] Model loaded for '{}': hasAnimation={}, animEffects={}, animLoop={}, animLength={}",
                        cosmeticId,
                        modelData.animation != null,
                        modelData.animation?.effects?.size ?: 0,
                        modelData.animation?.shouldLoop,
                        modelData.animation?.animationLength
                    )
                }

                // Get or create state instance for this player+cosmetic
                val state = CosmeticState.getOrCreate(player.method_5667(), cosmeticId)
                state.setEntity(player) // Track entity for particle updates
                // State setup and the progress sync run before rendering, so they still happen
                // when the render call below throws.
                state.ensureAnimationActive(modelData.animation)

                // Sync progress using animationProgress
                state.updateAnimationProgress(animationProgress, matrices, tickDelta)

                try {
                    // A failure is logged and the loop moves on to the next cosmetic. The error is
                    // not deduplicated, so a cosmetic that keeps failing logs on every frame.
                    renderCosmetic(matrices, vertexConsumers, light, player, modelData, slot, tickDelta, animationProgress, headYaw, headPitch)
                } catch (e: Exception) {
                    logger.error("Failed to render cosmetic ${cosmetic.id} on ${player.method_5477().string}", e)
                }
            } else {
                // Only the first failure per id is reported, but loading is still attempted on
                // every frame.
                if (loggedModelFailures.add(cosmeticId)) {
                    logger.warn("[COSMETIC-RENDER] Model data is NULL for '{}' - model loading failed", cosmeticId)
                }
            }
        }
    }

    /**
     * Render particle-based cosmetic (Aura/Trail)
     */
    private fun renderParticleCosmetic(
        player: class_742,
        cosmetic: Cosmetic,
        slot: CosmeticSlot
    ) {
        // Use animation as particle source if available
        val animPath = cosmetic.animationPath ?: return
        // Failure is reported once per id. Later frames retry quietly and return here.
        val animation = CosmeticModelManager.getAnimation(animPath, cosmetic.id)
        
        if (animation == null) {
            if (loggedAnimationFailures.add(cosmetic.id)) {
                logger.warn("[COSMETIC-RENDER] Animation failed to load for particle cosmetic '{}'", cosmetic.id)
            }
            return
        }

        // For Trail, only spawn if player is moving
        if (slot == CosmeticSlot.TRAIL) {
            val dx = player.method_23317() - player.field_6014
            val dz = player.method_23321() - player.field_5969
            // Squared horizontal offset above 0.0001 means the player moved more than 0.01 blocks
            // in X/Z. Vertical motion alone stops the trail.
            if (dx * dx + dz * dz > 0.0001) {
                CosmeticParticleManager.ensureEffect(player, cosmetic.id, animation)
            } else {
                CosmeticParticleManager.stopEffect(player.method_5667(), cosmetic.id)
            }
        } else {
             // Aura is always on
             CosmeticParticleManager.ensureEffect(player, cosmetic.id, animation)
        }
    }

    /**
     * Render a cosmetic on the player
     */
    private fun renderCosmetic(
        matrices: class_4587,
        vertexConsumers: class_4597,
        light: Int,
        player: class_742,
        modelData: CosmeticModelManager.CosmeticModelData,
        slot: CosmeticSlot,
        tickDelta: Float,
        animationProgress: Float,
        headYaw: Float,
        headPitch: Float
    ) {
        val texture = modelData.texture

        // Get the root part, preferring its "root" child if present
        val rootPart = modelData.model.rootPart
        
        // Models without a child named "root" render from the top-level part.
        val renderPart = rootPart.children["root"] ?: rootPart
        
        // Cast to ModelPart explicitly for Minecraft
        val contentRoot = renderPart as? class_630 ?: return
        
        // Rotations are read from this renderer's player model, so they match the pose drawn for
        // this player.
        val playerModel = method_17165()
        
        // Copy the player model's limb rotations onto the cosmetic bones
        applyLimbRotations(contentRoot, playerModel, player, tickDelta, headYaw, headPitch, player.method_18276(), slot, modelData.legPivots)
        
        // Apply wing animation if this is a WINGS cosmetic
        if (slot == CosmeticSlot.WINGS) {
            // Runs after the limb copy and sets only the wing bones' Y rotation.
            applyWingAnimation(contentRoot, modelData.animation, animationProgress)
        }

        // Paired with the call in finally, so the translations below are undone even when
        // rendering throws.
        matrices.method_22903()
        try {
            // Offset to origin at player's feet
            matrices.method_22904(0.0, 1.5, 0.0)
            
            // Crouching (sneaking) adjustments per cosmetic type
            val isHeadCosmetic = slot == CosmeticSlot.HAT || slot == CosmeticSlot.ARMOR_HELMET
            // Slots in none of these groups, such as body and wings, take the last branch below.
            val isArmCosmetic = slot == CosmeticSlot.ARMS || slot == CosmeticSlot.ARMOR_CHESTPLATE
            val isLegCosmetic = slot == CosmeticSlot.ARMOR_BOOTS || slot == CosmeticSlot.LEGS || slot == CosmeticSlot.ARMOR_LEGGINGS
            
            if (player.method_18276()) {
                 if (isHeadCosmetic) {
                     // Head: drop the whole object by 4 pixels
                     matrices.method_22904(0.0, 0.25, 0.0)
                 } else if (isArmCosmetic) {
                     // Arms: drop down with a small Z correction
                     matrices.method_22904(0.0, 0.19921875, -0.009375)
                 } else if (isLegCosmetic) {
                     // Legs: Drop down (Pants/Boots) by 1/8 block
                     matrices.method_22904(0.0, 0.125, 0.0)
                 } else {
                     // Body/Wings: Drop Y, and shift along +Z
                     matrices.method_22904(0.0, 0.125, 0.303125)
                 }
             }
            
            // 2. Get vertex consumer
            val vertexConsumer = vertexConsumers.getBuffer(
                class_1921.method_23578(texture)
            )
            
            // 3. Render the part we extracted/modified
            contentRoot.method_22699(
                matrices,
                vertexConsumer,
                light,
                class_4608.field_21444,  // default overlay
                -1         // color (white)
            )
        } finally {
            // Runs on every exit path, keeping the stack balanced for later layers.
            matrices.method_22909()
        }
    }

    /**
     * Apply player model limb rotations to the matching cosmetic bones.
     */
    private fun applyLimbRotations(
        contentRoot: class_630,
        playerModel: class_591<class_742>,
        player: class_742,
        tickDelta: Float,
        headYaw: Float,
        headPitch: Float,
        isSneaking: Boolean,
        slot: CosmeticSlot,
        legPivots: Map<String, CosmeticModelManager.BonePivot>
    ) {
        // Resolve player_root from the model, falling back to the content root
        val playerRoot = contentRoot.field_3661["player_root"] ?: contentRoot
        val playerTorso = playerRoot.field_3661["player_torso"]

        val isHeadCosmetic = slot == CosmeticSlot.HAT || slot == CosmeticSlot.ARMOR_HELMET
        
        // Zero out player_root rotation
        playerRoot.field_3654 = 0.0f
        // Cleared on every call so nothing set on an earlier draw carries over to this bone.
        playerRoot.field_3675 = 0.0f
        playerRoot.field_3674 = 0.0f

        if (playerTorso != null) {
            if (isHeadCosmetic) {
                 // Head cosmetics keep the torso still. Their head bone then takes the full head
                 // rotation.
                 playerTorso.field_3654 = 0.0f
                 playerTorso.field_3675 = 0.0f
                 playerTorso.field_3674 = 0.0f
            } else {
                 // The torso copies the player body rotation directly.
                 playerTorso.field_3654 = playerModel.field_3391.field_3654
                 playerTorso.field_3675 = playerModel.field_3391.field_3675
                 playerTorso.field_3674 = playerModel.field_3391.field_3674
            }
        }

        // Apply head rotation (player_torso > player_head)
        // Resolve player_head through the player_torso hierarchy
        val playerHead = playerTorso?.field_3661?.get("player_head")
        if (playerHead != null) {
            if (isHeadCosmetic) {
                // For head cosmetics, use the player's head rotation directly (torso is zeroed).
                playerHead.field_3654 = playerModel.field_3398.field_3654
                playerHead.field_3675 = playerModel.field_3398.field_3675
                playerHead.field_3674 = playerModel.field_3398.field_3674
            } else {
                // For non-head cosmetics, use relative rotation (subtract torso) so they rotate with torso
                playerHead.field_3654 = playerModel.field_3398.field_3654 - playerModel.field_3391.field_3654
                playerHead.field_3675 = playerModel.field_3398.field_3675 - playerModel.field_3391.field_3675
                playerHead.field_3674 = playerModel.field_3398.field_3674 - playerModel.field_3391.field_3674
            }
        }

        // Apply arms: bones are looked up under player_torso first, then player_root
        applyArmRotation(playerRoot, playerTorso, playerModel.field_27433, "player_arm_left", playerModel)
        // A missing arm bone is skipped with no error.
        applyArmRotation(playerRoot, playerTorso, playerModel.field_3401, "player_arm_right", playerModel)

        // Apply legs to player_root (absolute)
        applyLegRotation(playerRoot, playerModel.field_3397, "player_leg_left", isSneaking, legPivots)
        // Legs are looked up only directly under player_root. A leg bone nested under the torso is
        // never posed.
        applyLegRotation(playerRoot, playerModel.field_3392, "player_leg_right", isSneaking, legPivots)
    }

    private fun applyArmRotation(
        playerRoot: class_630,
        playerTorso: class_630?,
        armModel: class_630,
        boneName: String,
        playerModel: class_591<class_742>
    ) {
        // The torso is searched first. When the torso bone is missing, only player_root is
        // searched.
        val arm = playerTorso?.field_3661?.get(boneName)
            ?: playerRoot.field_3661[boneName] ?: return
        
        val isChildOfRoot = playerRoot.field_3661.containsKey(boneName)
        // A bone directly under player_root takes the arm rotation unchanged. One found only under
        // the torso gets the body rotation subtracted, as with the head.
        if (isChildOfRoot) {
            // arm is in player_root (Absolute)
            arm.field_3654 = armModel.field_3654
            arm.field_3675 = armModel.field_3675
            arm.field_3674 = armModel.field_3674
        } else {
            // arm is in player_torso (Relative, subtract torso rotation)
            arm.field_3654 = armModel.field_3654 - playerModel.field_3391.field_3654
            arm.field_3675 = armModel.field_3675 - playerModel.field_3391.field_3675
            arm.field_3674 = armModel.field_3674 - playerModel.field_3391.field_3674
        }
    }

    private fun applyLegRotation(
        playerRoot: class_630,
        legModel: class_630,
        boneName: String,
        isSneaking: Boolean,
        legPivots: Map<String, CosmeticModelManager.BonePivot>
    ) {
        val leg = playerRoot.field_3661[boneName] ?: return
        
        // Rotation is copied even when no pivot is known for this bone.
        leg.field_3654 = legModel.field_3654
        leg.field_3675 = legModel.field_3675
        leg.field_3674 = legModel.field_3674

        // Position Sync: Always apply pivot if available to prevent drifting
        val pivot = legPivots[boneName] ?: return
        // The position is reset from the stored pivot on every call. This is what keeps the
        // sneaking offsets below from adding up frame after frame.
        leg.field_3657 = pivot.x
        leg.field_3656 = pivot.y
        leg.field_3655 = pivot.z
        
        if (isSneaking) {
            leg.field_3656 -= 2.0f
            // Without a pivot entry the function returns above, so sneaking moves the leg only
            // when a pivot exists.
            leg.field_3655 -= 0.75f
        }
    }

    /**
     * Apply trigonometric oscillation to wing bones for flapping animation.
     * Uses a sine wave on the Y axis rotation.
     */
    private fun applyWingAnimation(
        contentRoot: class_630,
        animation: BedrockAnimation?,
        animationProgress: Float
    ) {
        // Calculate animation time
        val timeSeconds = animationProgress / 20.0f
        // Falls back to a 2-second cycle when no animation is given. A zero or negative length
        // uses a 1-second cycle instead.
        val animLength = animation?.animationLength?.toFloat() ?: 2.0f
        
        // Normalize time to 0-1 range for the animation cycle
        val normalizedTime = if (animLength > 0) {
            (timeSeconds % animLength) / animLength
        } else {
            (timeSeconds % 1.0f)
        }
        
        // Sine oscillation over one cycle
        val flapAngle = kotlin.math.sin(normalizedTime * 2.0f * kotlin.math.PI.toFloat()) * 0.35f
        
        // Resolve bones through player_torso
        val playerRoot = contentRoot.field_3661["player_root"] ?: contentRoot
        val playerTorso = playerRoot.field_3661["player_torso"]
        
        // Find wing bones using recursion fallback
        val wingLeft = playerTorso?.field_3661?.get("cosmetic_wing_left") ?: findBoneRecursive(contentRoot, "cosmetic_wing_left")
        // The direct torso child is preferred. Otherwise the first match anywhere under the
        // content root is used.
        val wingRight = playerTorso?.field_3661?.get("cosmetic_wing_right") ?: findBoneRecursive(contentRoot, "cosmetic_wing_right")
        
        // Apply Y-axis rotation, mirrored between the wings
        if (wingLeft != null) {
            // Both wings are set only when found, and a missing wing is left as it was.
            wingLeft.field_3675 = -flapAngle // Negate for mirrored left wing (Y-axis rotation)
        }
        if (wingRight != null) {
            wingRight.field_3675 = flapAngle
        }
    }

    private fun findBoneRecursive(part: class_630, name: String): class_630? {
        // Checks direct children before descending, depth first. Returns null when no bone has the
        // name.
        return part.field_3661[name]
            ?: part.field_3661.values.filterIsInstance<class_630>().firstNotNullOfOrNull { findBoneRecursive(it, name) }
    }

}
