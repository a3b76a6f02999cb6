/*
 * Loot function that replaces a generated item with an explorer map for one destination kind,
 * built by SiftExplorationMaps.create from the loot origin. Its codec reads the destination as a
 * structure id string in the "destination" field.
 */
package evvomex.thesift.map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

public final class SiftExplorationMapFunction implements LootItemFunction {
    /**
     * Unknown ids make byId throw, and catching that turns a bad data-pack value into a codec
     * error rather than an exception; encoding writes structureId back.
     */
    public static final MapCodec<SiftExplorationMapFunction> CODEC = Codec.STRING.comapFlatMap(value -> {
        try {
            return DataResult.success(SiftExplorationMaps.byId(value));
        } catch (IllegalArgumentException error) {
            return DataResult.error(error::getMessage);
        }
    }, kind -> kind.structureId).fieldOf("destination").xmap(SiftExplorationMapFunction::new, function -> function.destination);

    public final SiftExplorationMaps.Kind destination;

    public SiftExplorationMapFunction(SiftExplorationMaps.Kind destination) {
        this.destination = destination;
    }

    @Override
    public MapCodec<SiftExplorationMapFunction> codec() {
        return CODEC;
    }

    @Override
    public Set<ContextKey<?>> getReferencedContextParams() {
        return Set.of(LootContextParams.ORIGIN);
    }

    @Override
    public ItemStack apply(ItemStack stack, LootContext context) {
        // An empty input stays empty. Otherwise the input item is discarded, and a missing origin
        // yields an empty stack.
        if (stack.isEmpty()) {
            return stack;
        }
        Vec3 origin = context.getOptional(LootContextParams.ORIGIN);
        return origin == null ? ItemStack.EMPTY : SiftExplorationMaps.create(context.getLevel(), destination, BlockPos.containing(origin));
    }
}
