/*
 * Takes over shears used on an unclipped overgrown willow vines block. On the server it fires the
 * item-used-on-block trigger, sets CLIPPED to true, emits a block-change game event and costs the
 * shears one durability. On both sides it plays the crop sound and returns SUCCESS, cancelling
 * vanilla useOn. Any other block, or vines already clipped, falls through to normal shears logic.
 */
package evvomex.thesift.mixin;

import evvomex.thesift.block.OvergrownWillowVinesBlock;

import net.minecraft.advancements.triggers.CriteriaTriggers;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ShearsItem.class)
public abstract class WillowVinesShearsMixin {
    @Inject(method = "useOn", at = @At("HEAD"), cancellable = true)
    private void theSift$clipWillow(UseOnContext context, CallbackInfoReturnable<InteractionResult> cir) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);
        // Returning without setting a value lets vanilla useOn continue.
        if (!(state.getBlock() instanceof OvergrownWillowVinesBlock) || state.getValue(OvergrownWillowVinesBlock.CLIPPED)) return;
        Player player = context.getPlayer();
        ItemStack tool = context.getItemInHand();
        // Block changes, the trigger and durability loss happen only on the server; the client
        // only plays the sound and reports success.
        if (!level.isClientSide()) {
            if (player instanceof ServerPlayer serverPlayer) CriteriaTriggers.ITEM_USED_ON_BLOCK.trigger(serverPlayer, pos, tool);
            BlockState clipped = state.setValue(OvergrownWillowVinesBlock.CLIPPED, true);
            level.setBlockAndUpdate(pos, clipped);
            level.gameEvent(GameEvent.BLOCK_CHANGE, pos, GameEvent.Context.of(player, clipped));
            // With no player there is no entity to charge durability to, so the shears stay
            // undamaged.
            if (player != null) tool.hurtAndBreak(1, player, context.getHand().asEquipmentSlot());
        }
        // On the server the player argument excludes that player, whose client plays the sound
        // itself from this same call.
        level.playSound(player, pos, SoundEvents.GROWING_PLANT_CROP, SoundSource.BLOCKS, 1.0F, 1.0F);
        cir.setReturnValue(InteractionResult.SUCCESS);
    }
}
