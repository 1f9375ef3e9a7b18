// Stand-in for Fabric API's PlayerLookup: the players tracking an entity.
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PlayerLookup {
    /** Stand-in tracking rule: another player in the same level within this fixed range (blocks) tracks the entity. */
    public static final double TRACKING_RANGE = 64.0;

    private PlayerLookup() {}

    public static Collection<ServerPlayer> tracking(Entity entity) {
        List<ServerPlayer> result = new ArrayList<>();
        if (!(entity.level() instanceof ServerLevel level)) return result;
        for (ServerPlayer player : level.players()) {
            if (player != entity && player.distanceToSqr(entity.getX(), entity.getY(), entity.getZ()) <= TRACKING_RANGE * TRACKING_RANGE) {
                result.add(player);
            }
        }
        return result;
    }
}
