/*
 * Adds spawn caps in the Sift on top of the game's own placement rules.
 */
package evvomex.thesift.mixin;

import evvomex.thesift.entity.ModEntities;
import evvomex.thesift.world.TheSiftDimension;
import evvomex.thesift.worldgen.SiftSpawnBudget;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.ServerLevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SpawnPlacements.class)
public abstract class SiftSpawnBudgetMixin {
    /** A natural spawn in the Sift fails once its category, the Sifters or the allays have no room left around it. */
    @Inject(method = "checkSpawnRules", at = @At("HEAD"), cancellable = true)
    private static void theSift$spawnBudget(
            EntityType<?> entityType,
            ServerLevelAccessor level,
            EntitySpawnReason spawnReason,
            BlockPos position,
            RandomSource random,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // The real server level behind the accessor, which the budget queries need.
        ServerLevel server = level.getLevel();
        // Spawners, eggs, commands and every other non-natural reason, and all other dimensions,
        // go straight to the normal rules.
        if (spawnReason != EntitySpawnReason.NATURAL || !server.dimension().equals(TheSiftDimension.LEVEL_KEY)) return;
        // Seedlings, nesters and pollinators share one Sifter budget.
        boolean sifter = entityType == ModEntities.SEEDLING || entityType == ModEntities.NESTER || entityType == ModEntities.POLLINATOR;
        // Each check asks how much room is left near the position. The category budget applies to
        // every type, and the Sifter and allay budgets are extra checks for those types alone. Any
        // zero rejects the spawn. Otherwise the game's normal rules still run.
        if (SiftSpawnBudget.available(server, position, entityType.getCategory()) == 0
                || sifter && SiftSpawnBudget.availableSifters(server, position) == 0
                || entityType == EntityType.ALLAY && SiftSpawnBudget.availableAllays(server, position) == 0) {
            cir.setReturnValue(false);
        }
    }
}
