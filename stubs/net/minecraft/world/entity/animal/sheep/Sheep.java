// Stand-in for Minecraft's Sheep: its wool colour (saved, white when missing) and whether it is sheared.
package net.minecraft.world.entity.animal.sheep;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.EatBlockGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class Sheep extends Animal {
    private DyeColor color = DyeColor.WHITE;
    private boolean sheared;
    private int eatAnimationTick;

    public Sheep(EntityType<? extends Sheep> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createAnimalAttributes().add(Attributes.MAX_HEALTH, 8.0).add(Attributes.MOVEMENT_SPEED, 0.23);
    }

    @Override
    protected void registerGoals() {
        // The predicate accepts nothing, so unlike the game's sheep this one is never tempted.
        goalSelector.addGoal(3, new TemptGoal(this, 1.1, stack -> false, false));
        goalSelector.addGoal(5, new EatBlockGoal(this));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.store("Color", DyeColor.LEGACY_ID_CODEC, color);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        color = input.read("Color", DyeColor.LEGACY_ID_CODEC).orElse(DyeColor.WHITE);
    }

    public DyeColor getColor() { return color; }
    public void setColor(DyeColor color) { this.color = color; }
    public boolean isSheared() { return sheared; }
    public void setSheared(boolean sheared) { this.sheared = sheared; }
    @Override public void ate() { sheared = false; }

    // Event 10 starts a 40-tick graze; while it lasts the head is fully lowered.
    public void handleEntityEvent(byte id) { if (id == 10) eatAnimationTick = 40; }
    /**
     * The game eases the head down and up over the graze; this stub gives only 0 or 1.
     */
    public float getHeadEatPositionScale(float partialTick) { return eatAnimationTick > 0 ? 1.0F : 0.0F; }
    public float getHeadEatAngleScale(float partialTick) { return eatAnimationTick > 0 ? 1.0F : 0.0F; }

    @Override
    public void aiStep() {
        if (eatAnimationTick > 0) eatAnimationTick--;
        super.aiStep();
    }

    /**
     * Nothing is food here; the game's sheep eat wheat, so these sheep can't be bred by feeding.
     */
    @Override public boolean isFood(ItemStack stack) { return false; }

    /** The lamb takes the colour of one parent. */
    @Override
    public Sheep getBreedOffspring(ServerLevel level, AgeableMob partner) {
        Sheep lamb = new Sheep(EntityTypes.SHEEP_TYPE, level);
        lamb.setColor(partner instanceof Sheep other && getRandom().nextBoolean() ? other.getColor() : color);
        return lamb;
    }

    private static final class EntityTypes {
        static final EntityType<Sheep> SHEEP_TYPE = EntityType.Builder.<Sheep>of(Sheep::new, net.minecraft.world.entity.MobCategory.CREATURE).build(null);
    }
}
