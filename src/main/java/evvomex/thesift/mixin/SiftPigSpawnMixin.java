/*
 * Makes the spawn-rule check fail for pigs in the Sift dimension when the reason is natural
 * spawning or chunk generation. Other reasons and other dimensions go through the vanilla rules.
 */
package evvomex.thesift.mixin;

import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.ServerLevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SpawnPlacements.class)
public abstract class SiftPigSpawnMixin {
    @Inject(method = "checkSpawnRules", at = @At("HEAD"), cancellable = true)
    private static void theSift$excludeWildPigs(
            EntityType<?> entityType,
            ServerLevelAccessor level,
            EntitySpawnReason spawnReason,
            BlockPos position,
            RandomSource random,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // The type and reason comparisons short-circuit before the dimension lookup. For a
        // matching case, returning false at HEAD means the vanilla rules never run.
        if (entityType == EntityTypes.PIG
                && (spawnReason == EntitySpawnReason.NATURAL
                || spawnReason == EntitySpawnReason.CHUNK_GENERATION)
                && level.getLevel().dimension().equals(TheSiftDimension.LEVEL_KEY)) {
            cir.setReturnValue(false);
        }
    }
}
