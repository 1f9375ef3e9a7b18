// Stand-in for Minecraft's BlockState: either air or an opaque full cube (stone), with the queries ray casts make.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    public static final BlockState AIR = new BlockState(false);
    public static final BlockState STONE = new BlockState(true);

    private final boolean opaqueFullCube;

    private BlockState(boolean opaqueFullCube) { this.opaqueFullCube = opaqueFullCube; }

    public boolean isAir() { return !opaqueFullCube; }
    public FluidState getFluidState() { return FluidState.EMPTY; }
    /** Neither stand-in block (air, stone) belongs to any tag. */
    public boolean is(TagKey<BlockState> tag) { return false; }
    public boolean canOcclude() { return opaqueFullCube; }
    public int getLightDampening() { return opaqueFullCube ? 15 : 0; }
    public boolean isCollisionShapeFullBlock(Level level, BlockPos pos) { return opaqueFullCube; }

    public VoxelShape getCollisionShape(Level level, BlockPos pos, CollisionContext context) {
        return opaqueFullCube ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }
}
