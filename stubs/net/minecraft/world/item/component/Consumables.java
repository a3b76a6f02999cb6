// Stand-in for Minecraft's Consumables: the default ways to eat and drink.
package net.minecraft.world.item.component;

public final class Consumables {
    public static final Consumable DEFAULT_FOOD = new Consumable(1.6F);
    public static final Consumable DEFAULT_DRINK = new Consumable(1.6F);

    private Consumables() {}
}
