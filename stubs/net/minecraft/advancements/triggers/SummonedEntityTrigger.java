// Stand-in for Minecraft's SummonedEntityTrigger: records each summon it is told of.
package net.minecraft.advancements.triggers;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class SummonedEntityTrigger {
    public final List<Entity> summoned = new ArrayList<>();

    public void trigger(ServerPlayer player, Entity entity) { summoned.add(entity); }
}
