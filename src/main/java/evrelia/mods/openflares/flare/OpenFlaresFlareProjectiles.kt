/*
 * Simulates flare projectiles on the server as plain records in an in-memory list rather than as
 * world entities. fire checks the per-player and global caps, adds a flare and puffs smoke at its
 * start. handleServerTick then advances every flare once per tick through tickFlare. tickFlare
 * moves the flare one velocity step, cut short by the first block or entity hit, then applies drag
 * and gravity, sends smoke trails through the networking layer and damages a living entity that is
 * struck. The singleton list is the only shared state, and clearRuntimeState drops every flight at
 * once.
 */
package evrelia.mods.openflares.flare

import java.util.UUID
import net.minecraft.resources.ResourceKey
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.projectile.ProjectileUtil
import net.minecraft.world.level.ClipContext
import net.minecraft.world.level.Level
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.EntityHitResult
import net.minecraft.world.phys.HitResult
import net.minecraft.world.phys.Vec3
import net.minecraft.world.phys.shapes.CollisionContext
import evrelia.mods.openflares.config.OpenFlaresConfig
import evrelia.mods.openflares.domain.flare.FlareColor
import evrelia.mods.openflares.network.OpenFlaresNetworking

object OpenFlaresFlareProjectiles {
    /**
     * Extra size added to entity boxes, used only by the ownerless hit test; owned flares rely on
     * ProjectileUtil instead.
     */
    private const val OWNERLESS_ENTITY_HIT_MARGIN_BLOCKS = 0.3

    enum class FireResult {
        FIRED,
        PLAYER_LIMIT_REACHED,
        GLOBAL_LIMIT_REACHED,
    }

    /**
     * Mutable per-flight state updated in place each tick; lastSmokePosition is where the previous
     * trail ended, so the next trail continues from there without gaps.
     */
    private data class ActiveFlare(
        val levelKey: ResourceKey<Level>,
        val ownerId: UUID,
        val color: FlareColor,
        var velocity: Vec3,
        var position: Vec3,
        var lastSmokePosition: Vec3,
        var ageTicks: Int = 0,
        var travelledBlocks: Double = 0.0,
    )

    /**
     * Holds flares from every dimension; entries leave only through removal in handleServerTick or
     * through clearRuntimeState.
     */
    private val activeFlares = mutableListOf<ActiveFlare>()

    fun clearRuntimeState() {
        activeFlares.clear()
    }

    fun fire(
        player: ServerPlayer,
        color: FlareColor,
    ): FireResult {
        // A zero view vector reports as the global limit.
        val level = player.level()
        val config = OpenFlaresConfig.values().flares
        // Both caps are raised to at least 1, so a zero or negative setting still allows one
        // flare.
        val maxPerPlayer = config.maxActiveFlaresPerPlayer.coerceAtLeast(1)
        val maxGlobal = config.maxActiveFlaresGlobal.coerceAtLeast(1)
        val playerFlareCount = activeFlares.count { it.ownerId == player.uuid }

        // The per-player cap is checked first, so a player at their own cap gets
        // PLAYER_LIMIT_REACHED even when the global cap is also full.
        if (playerFlareCount >= maxPerPlayer) {
            return FireResult.PLAYER_LIMIT_REACHED
        }

        if (activeFlares.size >= maxGlobal) {
            return FireResult.GLOBAL_LIMIT_REACHED
        }

        val direction = player.getViewVector(1.0F).normalizeOrNull() ?: return FireResult.GLOBAL_LIMIT_REACHED
        // A negative offset or speed is clamped to 0; a flare with zero speed is removed on its
        // first tick without moving.
        val start = player.eyePosition.add(direction.scale(config.projectileStartOffsetBlocks.coerceAtLeast(0.0)))
        activeFlares +=
            ActiveFlare(
                levelKey = level.dimension(),
                ownerId = player.uuid,
                color = color,
                velocity = direction.scale(config.projectileSpeedBlocksPerTick.coerceAtLeast(0.0)),
                position = start,
                lastSmokePosition = start,
            )
        // The launch puff sits at the same point as lastSmokePosition, so the first trail starts
        // where this cloud is.
        spawnSmokeCloud(level, start, color)
        return FireResult.FIRED
    }

    fun handleServerTick(server: MinecraftServer) {
        if (activeFlares.isEmpty()) {
            return
        }

        val iterator = activeFlares.iterator()
        while (iterator.hasNext()) {
            val flare = iterator.next()
            // A flare whose dimension is no longer available from the server is dropped without
            // smoke.
            val level = server.getLevel(flare.levelKey)
            if (level == null) {
                iterator.remove()
                continue
            }

            // The owner is null when the player is offline or in another dimension, which switches
            // to the ownerless hit test and generic damage.
            val owner = level.getPlayerByUUID(flare.ownerId) as? ServerPlayer
            // Removing through the iterator lets the list shrink during the loop without
            // invalidating it.
            if (tickFlare(level, owner, flare)) {
                iterator.remove()
            }
        }
    }

    private fun tickFlare(
        level: ServerLevel,
        owner: ServerPlayer?,
        flare: ActiveFlare,
    ): Boolean {
        val config = OpenFlaresConfig.values().flares
        val remainingDistance = config.projectileMaxDistanceBlocks - flare.travelledBlocks
        val speed = flare.velocity.length()
        // These checks run before any movement, so flights ending here produce no final trail.
        if (
            config.projectileSpeedBlocksPerTick <= 0.0 ||
            speed <= 1.0E-6 ||
            remainingDistance <= 0.0 ||
            flare.ageTicks >= config.projectileLifetimeTicks
        ) {
            return true
        }

        // The last step is shortened to land exactly on the distance cap: with speed 2.0 and 0.5
        // blocks remaining, end = start + velocity × 0.25.
        val stepDistance = minOf(speed, remainingDistance)
        val start = flare.position
        val end = start.add(flare.velocity.scale(stepDistance / speed))
        val hit = firstHit(level, owner, start, end)
        // On a hit the flare stops at the hit point, so travelledBlocks counts only the distance
        // actually covered.
        val segmentEnd = hit?.location ?: end

        flare.position = segmentEnd
        flare.travelledBlocks += start.distanceTo(segmentEnd)
        flare.ageTicks += 1
        // The new velocity takes effect on the next tick's step.
        flare.velocity = nextVelocity(flare.velocity, config)

        // Trails are sent every interval ticks and always on the tick the flight ends, so the
        // smoke reaches the end point. The interval is forced to at least 1 to avoid modulo by
        // zero; with interval 3, trails go out at ages 3, 6 and 9.
        val shouldSpawnSmoke =
            flare.ageTicks % config.smokeCloudIntervalTicks.coerceAtLeast(1) == 0 ||
                hit != null ||
                flare.travelledBlocks >= config.projectileMaxDistanceBlocks ||
                flare.ageTicks >= config.projectileLifetimeTicks
        if (shouldSpawnSmoke) {
            spawnSmokeTrail(level, flare.lastSmokePosition, segmentEnd, flare.color)
            flare.lastSmokePosition = segmentEnd
        }

        if (hit is EntityHitResult) {
            val entity = hit.entity
            if (entity is LivingEntity && config.entityHitDamageHearts > 0.0) {
                // Without an online owner the hit counts as generic damage.
                val source = owner?.damageSources()?.playerAttack(owner) ?: level.damageSources().generic()
                // Hearts become health points at two per heart, so 1.5 hearts deals 3.0.
                entity.hurt(source, (config.entityHitDamageHearts * 2.0).toFloat())
            }
            // Any entity hit ends the flight, even a non-living one or one that took no damage.
            return true
        }

        return hit != null ||
            flare.travelledBlocks >= config.projectileMaxDistanceBlocks ||
            flare.ageTicks >= config.projectileLifetimeTicks
    }

    private fun nextVelocity(
        velocity: Vec3,
        config: OpenFlaresConfig.FlareSettings,
    ): Vec3 {
        // Drag is clamped to [0, 1] and applied before gravity; a terminal value of 0 means no
        // cap. Example: y -0.9, drag 0.99, gravity 0.05 gives -0.941, which a terminal of 0.8
        // clamps to -0.8 with x and z unchanged.
        val drag = config.projectileDragMultiplierPerTick.coerceIn(0.0, 1.0)
        val gravity = config.projectileGravityBlocksPerTickSquared.coerceAtLeast(0.0)
        val terminalVelocity = config.projectileMaxDownwardVelocityBlocksPerTick.coerceAtLeast(0.0)
        val nextVelocity = velocity.scale(drag).add(0.0, -gravity, 0.0)
        return if (terminalVelocity <= 0.0 || nextVelocity.y >= -terminalVelocity) {
            nextVelocity
        } else {
            Vec3(nextVelocity.x, -terminalVelocity, nextVelocity.z)
        }
    }

    private fun firstHit(
        level: ServerLevel,
        owner: ServerPlayer?,
        start: Vec3,
        end: Vec3,
    ): HitResult? {
        // Fluids are ignored, and the owner's collision context is used when the owner is online.
        val blockHit =
            level.clip(
                ClipContext(
                    start,
                    end,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    owner?.let(CollisionContext::of) ?: CollisionContext.empty(),
                ),
            ).takeIf { it.type == HitResult.Type.BLOCK }
        // Entity searches are limited to the block hit distance, so an entity behind a wall is not
        // struck; ProjectileUtil expects this value squared.
        val maxDistance = blockHit?.location?.distanceTo(start) ?: start.distanceTo(end)
        val ownerEntityHit =
            owner?.let { entityOwner ->
                ProjectileUtil.getEntityHitResult(
                    entityOwner,
                    start,
                    end,
                    searchBox(start, end),
                    { candidate -> canHitEntity(entityOwner, candidate) },
                    maxDistance * maxDistance,
                )
            }
        val ownerlessEntityHit =
            if (owner == null) {
                firstOwnerlessEntityHit(level, start, end, maxDistance)
            } else {
                null
            }
        // Entities take precedence over the block because they were already limited to be no
        // farther than it.
        val entityHit = ownerEntityHit ?: ownerlessEntityHit

        return entityHit ?: blockHit
    }

    private fun firstOwnerlessEntityHit(
        level: ServerLevel,
        start: Vec3,
        end: Vec3,
        maxDistance: Double,
    ): EntityHitResult? {
        var nearestHit: EntityHitResult? = null
        // Starting at the squared cap means only entities strictly closer than the block hit can
        // win.
        var nearestDistanceSquared = maxDistance * maxDistance

        for (entity in level.getEntities(null, searchBox(start, end)) { candidate -> canHitEntity(null, candidate) }) {
            val location =
                if (entity.boundingBox.contains(start)) {
                    start
                } else {
                    // The clip returns an empty Optional when the segment misses the inflated box,
                    // and the entity is then skipped.
                    entity.boundingBox
                        .inflate(OWNERLESS_ENTITY_HIT_MARGIN_BLOCKS)
                        .clip(start, end)
                        .orElse(null)
                } ?: continue
            val distanceSquared = start.distanceToSqr(location)
            if (distanceSquared < nearestDistanceSquared) {
                nearestDistanceSquared = distanceSquared
                nearestHit = EntityHitResult(entity, location)
            }
        }

        return nearestHit
    }

    /**
     * With no owner, only the alive, spectator and pickable checks apply.
     */
    private fun canHitEntity(
        owner: ServerPlayer?,
        entity: Entity,
    ): Boolean =
        (owner == null || entity != owner && entity != owner.vehicle) &&
            entity.isAlive &&
            !entity.isSpectator &&
            entity.isPickable

    /**
     * The segment's bounding box is grown by one block on every side so entities touching the
     * segment are found.
     */
    private fun searchBox(
        start: Vec3,
        end: Vec3,
    ): AABB =
        AABB(
            minOf(start.x, end.x),
            minOf(start.y, end.y),
            minOf(start.z, end.z),
            maxOf(start.x, end.x),
            maxOf(start.y, end.y),
            maxOf(start.z, end.z),
        ).inflate(1.0)

    private fun spawnSmokeCloud(
        level: ServerLevel,
        position: Vec3,
        color: FlareColor,
    ) {
        val config = OpenFlaresConfig.values().flares
        // Size and decay are reread from config on every cloud.
        OpenFlaresNetworking.publishFlareSmokeCloud(
            level,
            position.x,
            position.y,
            position.z,
            color,
            config.smokeCloudSize,
            config.smokeCloudDecayTicks,
        )
    }

    private fun spawnSmokeTrail(
        level: ServerLevel,
        from: Vec3,
        to: Vec3,
        color: FlareColor,
    ) {
        val segmentVector = to.subtract(from)
        val segmentLength = from.distanceTo(to)
        // A near-zero segment, such as a hit right at the start, gives a single cloud at the end
        // point.
        if (segmentLength <= 1.0E-6) {
            spawnSmokeCloud(level, to, color)
            return
        }

        val stepDirection = segmentVector.scale(1.0 / segmentLength)
        // The cloud size also sets the spacing between clouds along the trail; a non-positive size
        // sends only the end cloud.
        val configuredSpacingBlocks = OpenFlaresConfig.values().flares.smokeCloudSize
        if (configuredSpacingBlocks <= 0.0) {
            spawnSmokeCloud(level, to, color)
            return
        }
        // The 0.05 floor limits cloud count. A 1.0 segment with spacing 0.3 gets clouds at 0.3,
        // 0.6 and 0.9, then one at 1.0; the 1.0E-6 tolerance stops an inner cloud from landing on
        // the end point.
        val cloudSpacingBlocks = configuredSpacingBlocks.coerceAtLeast(MIN_SMOKE_SPACING_BLOCKS)
        var distanceAlongSegment = cloudSpacingBlocks
        while (distanceAlongSegment < segmentLength - 1.0E-6) {
            spawnSmokeCloud(level, from.add(stepDirection.scale(distanceAlongSegment)), color)
            distanceAlongSegment += cloudSpacingBlocks
        }

        spawnSmokeCloud(level, to, color)
    }

    /**
     * The squared threshold 1.0E-12 matches a length of 1.0E-6, so near-zero vectors give null
     * instead of being divided by.
     */
    private fun Vec3.normalizeOrNull(): Vec3? =
        if (lengthSqr() <= 1.0E-12) {
            null
        } else {
            scale(1.0 / length())
        }

    private const val MIN_SMOKE_SPACING_BLOCKS = 0.05
}
