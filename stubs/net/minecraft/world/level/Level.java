// Stand-in for Minecraft's Level: blocks (air or opaque full cubes) by position, entities, game time,
// block ray casts, loaded chunks and a record of the sounds played.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 320;

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Set<ChunkPos> forcedChunks = new HashSet<>();
    private final DamageSources damageSources = new DamageSources();
    private long gameTime;
    /** Sounds played in this level, one line each, in order. */
    public final List<String> playedSounds = new ArrayList<>();

    public Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return clientSide; }
    public long getGameTime() { return gameTime; }
    public DamageSources damageSources() { return damageSources; }

    /** Advances game time and every entity's tick count by one tick. */
    public void tick() {
        gameTime++;
        for (Entity entity : entities) entity.tickCount++;
    }

    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, BlockState.AIR); }

    /**
     * Always returns true and does no neighbour or client updates, whereas Minecraft returns false
     * when the position is outside the build height or the state did not change.
     */
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        if (state.isAir()) blocks.remove(pos.immutable());
        else blocks.put(pos.immutable(), state);
        return true;
    }

    /**
     * Only the fixed height range is checked, whereas Minecraft also rejects positions beyond its
     * horizontal world limit and takes the height range from the dimension.
     */
    public boolean isInWorldBounds(BlockPos pos) { return pos.getY() >= MIN_Y && pos.getY() < MAX_Y; }

    /** Chunks within this many chunks of a player stay loaded. */
    protected int chunkLoadRadius() { return 10; }

    public boolean hasChunkAt(BlockPos pos) {
        ChunkPos chunk = new ChunkPos(pos);
        if (forcedChunks.contains(chunk)) return true;
        for (Player player : players()) {
            ChunkPos at = player.chunkPosition();
            if (Math.abs(at.x() - chunk.x()) <= chunkLoadRadius() && Math.abs(at.z() - chunk.z()) <= chunkLoadRadius()) return true;
        }
        return false;
    }

    /** Loads the chunk holding pos (stands in for returning the chunk itself). */
    public ChunkPos getChunk(BlockPos pos) {
        ChunkPos chunk = new ChunkPos(pos);
        forcedChunks.add(chunk);
        return chunk;
    }

    /**
     * The same entity or UUID can be added twice here, whereas Minecraft's server level refuses an
     * entity whose UUID is already present.
     */
    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        return entities.add(entity);
    }

    public void removeEntity(Entity entity) { entities.remove(entity); }

    public List<Entity> getAllEntities() { return List.copyOf(entities); }

    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) if (entity instanceof Player player) players.add(player);
        return players;
    }

    public Player getPlayerByUUID(UUID id) {
        for (Player player : players()) if (player.getUUID().equals(id)) return player;
        return null;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity != except && entity.getBoundingBox().intersects(box) && filter.test(entity)) found.add(entity);
        }
        return found;
    }

    /** Walks the blocks the segment passes through, in order, and returns the first collision shape hit. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int endX = (int) Math.floor(to.x), endY = (int) Math.floor(to.y), endZ = (int) Math.floor(to.z);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tx = boundary(from.x, x, dx, sx), ty = boundary(from.y, y, dy, sy), tz = boundary(from.z, z, dz, sz);
        double ddx = sx == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(dx);
        double ddy = sy == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(dy);
        double ddz = sz == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(dz);
        int steps = Math.abs(endX - x) + Math.abs(endY - y) + Math.abs(endZ - z);
        for (int i = 0; i <= steps; i++) {
            BlockPos pos = new BlockPos(x, y, z);
            VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos, context.collisionContext());
            BlockHitResult hit = shape.clip(from, to, pos);
            if (hit != null) return hit;
            if (tx <= ty && tx <= tz) { x += sx; tx += ddx; }
            else if (ty <= tz) { y += sy; ty += ddy; }
            else { z += sz; tz += ddz; }
        }
        return BlockHitResult.miss(to);
    }

    private static double boundary(double start, int block, double delta, int step) {
        if (step > 0) return (block + 1 - start) / delta;
        if (step < 0) return (start - block) / -delta;
        return Double.POSITIVE_INFINITY;
    }

    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playedSounds.add(String.format(java.util.Locale.ROOT, "%s %s at (%.2f, %.2f, %.2f) volume %.3f pitch %.3f%s", sound, source,
            x, y, z, volume, pitch, except == null ? "" : " (not to " + except.getName().getString() + ")"));
    }
}
