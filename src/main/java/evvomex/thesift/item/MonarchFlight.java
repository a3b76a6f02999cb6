/*
 * Holds the per-player state for a boosted climb while gliding with the Monarch elytra.
 * updateInput and setHeld record the key state and latch a fresh press. tick, called each game
 * tick, starts an active climb on a fresh press while gliding and drives vertical speed toward a
 * ceiling 18 blocks above the start height. It then hands off to coasting, which slows to a stop.
 * movement lets a caller replace the vertical part of vanilla motion with the lift speed. Leaving
 * an active climb starts a 200-tick item cooldown, and cooldownToSave and loadCooldown carry the
 * remainder across saves.
 */
package evvomex.thesift.item;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class MonarchFlight {
    public static final int COOLDOWN_TICKS = 200;
    public static final double MAX_RISE = 18.0D;
    public static final double LIFT_PER_TICK = 0.65D;
    public static final double DECELERATION = 0.065D;

    private boolean held;
    /**
     * Latched on a released-to-held edge and cleared by tick, so each press can start at most one
     * climb.
     */
    private boolean pressed;
    /**
     * The previous tick's fall-flying state, so a climb cannot start on the same tick that gliding
     * begins.
     */
    private boolean wasGliding;
    private boolean active;
    private boolean coasting;
    private double startY;
    private double liftSpeed;
    /**
     * Compared by identity with the player's level; moving to another level cancels the climb.
     */
    private Object startLevel;
    /**
     * Length of the last cooldown started, used to turn the cooldown percentage back into ticks.
     */
    private int cooldownDuration;
    /**
     * Ticks loaded from a save and waiting to be applied on the next server tick.
     */
    private int pendingCooldown;

    public void setHeld(boolean value) {
        // Only a false-to-true change sets pressed, so holding the key does not trigger again.
        if (value && !this.held) {
            this.pressed = true;
        }
        if (!value) {
            this.pressed = false;
        }
        this.held = value;
    }

    public void updateInput(Player player, boolean value) {
        setHeld(value);
        // Releasing mid-climb on the same level while still eligible switches to coasting at once
        // instead of waiting for tick.
        if (!value && this.active && eligible(player) && player.level() == this.startLevel) {
            beginCoast(player);
        }
    }

    public boolean active() {
        return this.active;
    }

    public boolean coasting() {
        return this.coasting;
    }

    public double ceiling() {
        return this.startY + MAX_RISE;
    }

    private boolean eligible(Player player) {
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        // The last condition requires at least two durability left: with max damage 100, damage up
        // to 98 passes.
        return player.isAlive()
                && !player.isSpectator()
                && !player.getAbilities().flying
                && player.isFallFlying()
                && chest.is(ModItems.MONARCH_ELYTRA)
                && chest.getDamageValue() < chest.getMaxDamage() - 1;
    }

    public void tick(Player player) {
        // Only the server applies a loaded cooldown, and it is then cleared so it is applied once.
        if (this.pendingCooldown > 0 && player instanceof ServerPlayer) {
            startCooldown(player, this.pendingCooldown);
            this.pendingCooldown = 0;
        }
        boolean eligible = eligible(player);
        boolean newPress = this.pressed;
        // The press is used up every tick even when it cannot start a climb, so it does not carry
        // over.
        this.pressed = false;
        if ((this.active || this.coasting) && (!eligible || player.level() != this.startLevel)) {
            // Only an active climb starts a cooldown here, because beginCoast already started one
            // before coasting.
            if (this.active) {
                startCooldown(player);
            }
            this.coasting = false;
            this.active = false;
            this.liftSpeed = 0.0D;
        }
        if (this.active && !this.held) {
            beginCoast(player);
        }
        // A new climb needs a fresh press, the key still held, gliding on this tick and the last
        // one, no climb or coast in progress, and no cooldown running.
        if (newPress && this.held && eligible && this.wasGliding && !this.active && !this.coasting
                && !player.getCooldowns().isOnCooldown(new ItemStack(ModItems.MONARCH_ELYTRA))) {
            this.active = true;
            this.startY = player.getY();
            this.startLevel = player.level();
            this.liftSpeed = LIFT_PER_TICK;
        }
        // On the server, switch to coasting once within an eighth of a block of the ceiling.
        if (this.active && player instanceof ServerPlayer
                && ceiling() - player.getY() <= 0.125D) {
            beginCoast(player);
        }
        if (this.active) {
            double remaining = Math.max(0.0D, ceiling() - player.getY());
            // Within 0.001 of the ceiling the climb stops outright without coasting, and any
            // overshoot on the server is pulled back.
            if (remaining <= 1.0E-3D) {
                this.active = false;
                this.liftSpeed = 0.0D;
                startCooldown(player);
                applySpeed(player, 0.0D);
                clampServerHeight(player);
            } else {
                this.liftSpeed = speedForDistance(remaining);
                // Speed is capped by the remaining distance so one tick's move cannot pass the
                // ceiling.
                applySpeed(player, Math.min(this.liftSpeed, remaining));
            }
        } else if (this.coasting) {
            double remaining = Math.max(0.0D, ceiling() - player.getY());
            // Coasting loses DECELERATION each tick but never exceeds the speed that can still
            // stop in time; 0.65 falls to 0.585 unless the ceiling is near.
            this.liftSpeed = Math.min(Math.max(0.0D, this.liftSpeed - DECELERATION),
                    speedForDistance(remaining));
            applySpeed(player, Math.min(this.liftSpeed, remaining));
            if (this.liftSpeed <= 1.0E-3D || remaining <= 1.0E-3D) {
                this.coasting = false;
                clampServerHeight(player);
            }
        }
        this.wasGliding = player.isFallFlying();
    }

    /**
     * Solving v(v + 0.065) = 0.13r gives the formula: 1 block remaining allows about 0.33 per
     * tick, and full speed 0.65 needs about 3.58 blocks.
     */
    private static double speedForDistance(double remaining) {
        // Highest speed that can still slow to a stop at the ceiling when losing DECELERATION per tick.
        return Math.min(LIFT_PER_TICK, Math.sqrt(0.13D * remaining + 0.0325D * 0.0325D) - 0.0325D);
    }

    public Vec3 movement(Player player, Vec3 vanilla) {
        // && binds tighter than ||, so vanilla motion is returned when there is neither a climb
        // nor a coast, when the player is not eligible, or on another level.
        if (!this.active && !this.coasting || !eligible(player) || player.level() != this.startLevel) {
            return vanilla;
        }
        return new Vec3(vanilla.x, Math.min(this.liftSpeed, Math.max(0.0D, ceiling() - player.getY())), vanilla.z);
    }

    private void beginCoast(Player player) {
        this.active = false;
        // The player coasts only if some speed is left to lose, but the cooldown starts either
        // way.
        this.coasting = this.liftSpeed > 1.0E-3D;
        startCooldown(player);
    }

    public int cooldownToSave(Player player) {
        if (this.active) {
            // No cooldown has started during an active climb, so the full length is saved.
            return COOLDOWN_TICKS;
        }
        // The fraction left times the length started, so 0.25 of 200 gives 50 ticks. Taking the
        // max with pendingCooldown keeps a loaded value that has not been applied yet.
        int remaining = Math.round(player.getCooldowns()
                .getCooldownPercent(new ItemStack(ModItems.MONARCH_ELYTRA), 0.0F) * this.cooldownDuration);
        return Math.max(this.pendingCooldown, remaining);
    }

    public void loadCooldown(int ticks) {
        this.pendingCooldown = Mth.clamp(ticks, 0, COOLDOWN_TICKS);
    }

    private void startCooldown(Player player) {
        startCooldown(player, COOLDOWN_TICKS);
    }

    private void startCooldown(Player player, int ticks) {
        this.cooldownDuration = ticks;
        player.getCooldowns().addCooldown(new ItemStack(ModItems.MONARCH_ELYTRA), ticks);
    }

    private static void applySpeed(Player player, double speed) {
        Vec3 velocity = player.getDeltaMovement();
        player.setDeltaMovement(velocity.x, speed, velocity.z);
        if (player instanceof ServerPlayer) {
            player.syncVelocity = true;
        }
    }

    private void clampServerHeight(Player player) {
        if (player instanceof ServerPlayer serverPlayer
                && player.level() == this.startLevel && player.getY() > ceiling() + 1.0E-3D) {
            // On the server, a player above the ceiling by more than 0.001 in the starting level
            // is teleported back to it.
            serverPlayer.teleportTo(player.getX(), ceiling(), player.getZ());
        }
    }
}
