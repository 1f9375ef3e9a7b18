// Stand-in for Minecraft's CollisionContext: who is asking for a collision shape (unused by the full-cube shapes here).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() {};

    static CollisionContext empty() { return EMPTY; }

    static CollisionContext of(Entity entity) { return new CollisionContext() {}; }
}
