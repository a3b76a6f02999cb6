// Stand-in for Minecraft's ItemStack: an item, a count, damage and its own components.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;

public class ItemStack implements ItemInstance {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    private final Item item;
    private final DataComponentMap.Builder components = DataComponentMap.builder();
    private int count;
    private int damage;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item.asItem();
        this.count = count;
    }

    @Override public Item getItem() { return item; }
    public ItemStack copyWithCount(int amount) {
        ItemStack copy = new ItemStack(item, amount);
        copy.components.addAll(components.build());
        return copy;
    }
    public void consume(int amount, LivingEntity user) {
        if (!(user instanceof Player player && player.isCreative())) shrink(amount);
    }
    public boolean is(Item other) { return item == other; }
    public boolean is(net.minecraft.tags.TagKey<Item> tag) { return net.minecraft.core.registries.BuiltInRegistries.ITEM.isIn(tag, item); }
    public boolean isEmpty() { return count <= 0 || item == Items.AIR; }
    public int getCount() { return count; }
    public void shrink(int amount) { count -= amount; }
    public int getDamageValue() { return damage; }
    /**
     * No clamping here, unlike Minecraft, which keeps damage between zero and the maximum.
     */
    public void setDamageValue(int damage) { this.damage = damage; }
    public int getMaxDamage() { Integer max = get(net.minecraft.core.component.DataComponents.MAX_DAMAGE); return max == null ? 0 : max; }
    /**
     * Only adds to damage here; Minecraft's also breaks the stack at its maximum and skips
     * creative players.
     */
    public void hurtAndBreak(int amount, LivingEntity owner, EquipmentSlot slot) { damage += amount; }
    public <T> void set(DataComponentType<T> type, T value) { components.set(type, value); }

    public <T> T get(DataComponentType<T> type) {
        T own = components.build().get(type);
        return own != null ? own : item.components().get(type);
    }
}
