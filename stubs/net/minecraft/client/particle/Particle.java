// Stand-in for Minecraft's Particle: a point that moves by its motion each tick and is removed when its age passes its lifetime.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;

public abstract class Particle {
    protected final ClientLevel level;
    protected final RandomSource random;
    protected double xo, yo, zo, x, y, z, xd, yd, zd;
    protected boolean onGround;
    protected boolean hasPhysics = true;
    protected int age;
    /**
     * Fixed here; Minecraft picks a random lifetime per particle.
     */
    protected int lifetime = 20;
    protected float gravity;
    protected float friction = 0.98F;
    private boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.random = level.getRandom();
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
    }

    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        // Used as given; Minecraft adds random spread to the motion.
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        // Minecraft also slows horizontal motion on ground; this stub does not.
        xd *= friction;
        yd *= friction;
        zd *= friction;
    }

    /** With physics, each axis whose step would enter a block's collision box is dropped; a blocked fall sets onGround. */
    public void move(double dx, double dy, double dz) {
        // A blocked step is dropped whole; Minecraft shortens it to meet the block.
        if (hasPhysics) {
            double moveX = dx, moveY = dy, moveZ = dz;
            if (moveY != 0 && blocked(0, moveY, 0)) moveY = 0;
            if (moveX != 0 && blocked(moveX, moveY, 0)) moveX = 0;
            if (moveZ != 0 && blocked(moveX, moveY, moveZ)) moveZ = 0;
            onGround = dy < 0 && moveY == 0;
            if (moveX != dx) xd = 0;
            if (moveZ != dz) zd = 0;
            dx = moveX;
            dy = moveY;
            dz = moveZ;
        }
        setPos(x + dx, y + dy, z + dz);
    }

    private boolean blocked(double dx, double dy, double dz) {
        return !level.getBlockCollisions(null, getBoundingBox().move(dx, dy, dz)).isEmpty();
    }

    public AABB getBoundingBox() { return new AABB(x - 0.1, y, z - 0.1, x + 0.1, y + 0.2, z + 0.1); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getLightCoords(float partialTick) { return 0; }
    public void remove() { removed = true; }
    public boolean isAlive() { return !removed; }
    public int getAge() { return age; }
    public int getLifetime() { return lifetime; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
}
