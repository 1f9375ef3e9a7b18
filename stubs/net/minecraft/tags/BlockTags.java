// Stand-in for Minecraft's BlockTags: the block tags the smoke ray caster treats as see-through.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockTags {
    public static final TagKey<BlockState> IMPERMEABLE = TagKey.create(Identifier.withDefaultNamespace("impermeable"));
    public static final TagKey<BlockState> ICE = TagKey.create(Identifier.withDefaultNamespace("ice"));
    public static final TagKey<BlockState> LEAVES = TagKey.create(Identifier.withDefaultNamespace("leaves"));

    private BlockTags() {}
}
