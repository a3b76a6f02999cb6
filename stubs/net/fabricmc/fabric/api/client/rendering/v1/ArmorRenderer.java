// Stand-in for Fabric API's ArmorRenderer: a custom renderer for worn items, made per item from the renderer context.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

@FunctionalInterface
public interface ArmorRenderer {
    Map<Item, Factory> FACTORIES = new HashMap<>();

    static void register(Factory factory, ItemLike... items) {
        // A second registration for the same item replaces the first here, while Fabric API throws
        // instead.
        for (ItemLike item : items) FACTORIES.put(item.asItem(), factory);
    }

    void render(PoseStack poses, SubmitNodeCollector collector, ItemStack stack, HumanoidRenderState state, EquipmentSlot slot, int light, HumanoidModel<HumanoidRenderState> contextModel);

    @FunctionalInterface
    interface Factory {
        ArmorRenderer createArmorRenderer(EntityRendererProvider.Context context);
    }
}
