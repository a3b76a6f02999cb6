/*
 * Client particle for ichor souls with three behaviours, picked by the mode each provider passes
 * in. Surface souls (mode 0) scan the run of open ichor source blocks along x, then slide east at
 * a fixed depth below the fluid height and fade near the banks. Rising souls (mode 1) drift upward
 * with a wander and are capped 16 blocks above their spawn height. Body souls (mode 2) that are
 * absorbed start on a ring around an entity, steer into its box and fade as they close; without an
 * absorbed target they drift freely like rising souls but with no height cap.
 */
package evvomex.thesift.client.particle;

import evvomex.thesift.fluid.IchorFluid;
import evvomex.thesift.fluid.IchorSoulMotion;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

import org.joml.Quaternionf;

public final class IchorSoulParticle extends SingleQuadParticle
{
    // 0 = drifting along the fluid surface, 1 = rising, 2 = around a body
    private final int mode;
    private final Entity target;
    /**
     * phase seeds the ring angle and the x-side wobble, phaseZ the z-side wobble; each ring offset
     * uses its own random radius from 1.6 to 2.6.
     */
    private final double phase, phaseZ, offsetX, offsetY, offsetZ;
    /**
     * west and east bound the surface x travel, and depth is how far below the fluid height the
     * soul rides.
     */
    private double west, east, depth;
    private int fluidY;
    private final float size;
    private final double launchX, launchZ, startY, aimX, aimY, aimZ;
    /**
     * Only ever lowered with Math.min, so an absorbed soul never brightens again after coming
     * close to the body.
     */
    private float absorptionFade = 1;

    private IchorSoulParticle(ClientLevel level, double x, double y, double z,
            SpriteSet sprites, int mode, Entity target, boolean absorbed)
    {
        super(level, x, y, z, sprites.get(level.getRandom()));
        this.mode = mode;
        startY = y;
        // A body soul that is not absorbed has no target and takes the free-drift branch in tick.
        this.target = absorbed ? target : null;
        aimX = (random.nextDouble() - 0.5) * 0.5;
        aimY = 0.3 + random.nextDouble() * 0.45;
        aimZ = (random.nextDouble() - 0.5) * 0.5;
        phase = random.nextDouble() * Math.PI * 2;
        phaseZ = random.nextDouble() * Math.PI * 2;
        offsetX = Math.cos(phase) * (1.6 + random.nextDouble());
        offsetZ = Math.sin(phase) * (1.6 + random.nextDouble());
        offsetY = (random.nextDouble() - 0.5) * 1.6;
        launchX = (random.nextDouble() - 0.5) * (mode == 2 ? 0.16 : 0.06);
        launchZ = (random.nextDouble() - 0.5) * (mode == 2 ? 0.16 : 0.06);
        size = mode == 2 ? 0.15F + random.nextFloat() * 0.09F : 0.24F + random.nextFloat() * 0.1F;
        quadSize = size;
        // Surface souls and absorbed souls skip collision, so an absorbed soul can pass into the
        // body box.
        hasPhysics = mode != 0 && !absorbed;
        gravity = 0;
        friction = 1;
        // Starts invisible; tick sets the real alpha.
        alpha = 0;
        lifetime = 60;
        xd = 0.065 + random.nextDouble() * 0.025;
        // Rising souls climb 0.2 to about 0.267 per tick, the other modes 0.12 to 0.165.
        yd = mode == 1
                ? (12 + random.nextDouble() * 4) / 60
                : 0.12 + random.nextDouble() * 0.045;

        if(mode == 0)
        {
            fluidY = (int) Math.floor(y);
            BlockPos pos = BlockPos.containing(x, fluidY, z);
            // Example: fluid height 0.875 in block y 64 and spawn y 64.7 gives depth 0.175.
            depth = pos.getY() + level.getFluidState(pos).getHeight(level, pos) - y;
            int westBlock = pos.getX(), eastBlock = pos.getX(), westSteps = 0, eastSteps = 0;
            // Walks at most 64 blocks each way while the neighbour is an open ichor source.
            while(westSteps < 64 && source(westBlock - 1, z)) { westBlock--; westSteps++; }
            while(eastSteps < 64 && source(eastBlock + 1, z)) { eastBlock++; eastSteps++; }
            // Insets by the quad size plus 0.02, so with source blocks 10 to 13 and size 0.3, west
            // is 10.32 and east is 13.68.
            west = westBlock + size + 0.02;
            east = eastBlock + 1d - size - 0.02;
            setPos(west, y, z);
            // Lifetime is the ticks needed to cross the run, clamped to 12..900; for 3.36 blocks
            // at xd 0.08 that is ceil(42) = 42.
            lifetime = Math.min(900, Math.max(12, (int) Math.ceil((east - west) / xd)));
        }
        else if(this.target != null)
        {
            zd = 0;
            yd = 0;
            xd = 0;
            // The ring radius grows by 30 percent of the entity width.
            setPos(target.getX() + offsetX * (1 + target.getBbWidth() * 0.3),
                    target.getY() + target.getBbHeight() * aimY + offsetY,
                    target.getZ() + offsetZ * (1 + target.getBbWidth() * 0.3));
        }
        // Previous position matches the moved start, so the first frame is not interpolated from
        // the spawn point.
        xo = this.x;
        yo = this.y;
        zo = this.z;
    }

    /**
     * True only for a loaded chunk whose block at row fluidY is an ichor source with air above it.
     */
    private boolean source(int x, double z)
    {
        BlockPos pos = BlockPos.containing(x, fluidY, z);
        if(!level.hasChunkAt(pos) || !level.getBlockState(pos.above()).isAir()) return false;
        FluidState fluid = level.getFluidState(pos);
        return fluid.getType() instanceof IchorFluid && fluid.isSource();
    }

    @Override
    public void tick()
    {
        xo = x;
        yo = y;
        zo = z;
        if(++age >= lifetime)
        {
            remove();
            return;
        }
        if(mode == 0)
        {
            double nextX = Math.min(east, x + xd);
            // Looks about 14 ticks of travel ahead of the quad's leading edge; if that block is
            // not open source, lifetime is capped so the 14-tick end fade can finish first.
            if(!source((int) Math.floor(nextX + size + xd * 14), z)) lifetime = Math.min(lifetime, age + 14);
            // The soul vanishes at once if its own block stops being an open source.
            if(!source((int) Math.floor(nextX), z))
            {
                remove();
                return;
            }
            BlockPos pos = BlockPos.containing(nextX, fluidY, z);
            // Rides at the stored depth below the current fluid height, so it follows changes in
            // surface height.
            setPos(nextX, fluidY + level.getFluidState(pos).getHeight(level, pos) - depth, z);
            // Fades in over 0.65 blocks from west and out over 0.9 blocks before east.
            float bankFade = IchorSoulMotion.smooth((x - west) / 0.65)
                    * IchorSoulMotion.smooth((east - x) / 0.9);
            alpha = 0.85F * bankFade * IchorSoulMotion.smooth((lifetime - age) / 14d);
        }
        else if(target != null)
        {
            // If the target is gone, the soul keeps its last velocity and ends within 10 ticks.
            if(target.isRemoved()) lifetime = Math.min(lifetime, age + 10);
            else
            {
                double dx = target.getX() + aimX * target.getBbWidth() - x,
                        dy = target.getY() + target.getBbHeight() * aimY - y,
                        dz = target.getZ() + aimZ * target.getBbWidth() - z,
                        distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
                // Speed is 12 percent of the distance, capped at 0.14, so at distance 0.5 it is
                // 0.06; factor scales the offset to that speed, and curl weakens as age nears 40.
                double speed = Math.min(0.14, distance * 0.12), factor = speed / Math.max(0.001, distance),
                        curl = (1 - IchorSoulMotion.smooth(age / 40d)) * 0.018;
                // Each velocity component moves a quarter of the way toward its target value per
                // tick, which smooths the turn.
                xd += (dx * factor + Math.sin(phase + age * 0.12) * curl - xd) * 0.25;
                yd += (dy * factor - yd) * 0.25;
                zd += (dz * factor + Math.cos(phaseZ + age * 0.1) * curl - zd) * 0.25;
                AABB body = target.getBoundingBox();
                // Per-axis distance from the point to the box, zero on any axis where the point
                // lies within it.
                double edgeX = Math.max(0, Math.max(body.minX - x, x - body.maxX)),
                        edgeY = Math.max(0, Math.max(body.minY - y, y - body.maxY)),
                        edgeZ = Math.max(0, Math.max(body.minZ - z, z - body.maxZ));
                double clearance = Math.sqrt(edgeX * edgeX + edgeY * edgeY + edgeZ * edgeZ);
                absorptionFade = Math.min(absorptionFade,
                        IchorSoulMotion.smooth((clearance - 0.12) / 0.9));
                // Removed once the fade leaves it nearly invisible.
                if(absorptionFade <= 0.002F)
                {
                    remove();
                    return;
                }
            }
            move(xd, yd, zd);
            alpha = IchorSoulMotion.airAlpha(age, lifetime) * absorptionFade;
        }
        else
        {
            // Caps each step so y never passes startY + 16; at startY + 15.9 with yd 0.2 the step
            // is 0.1.
            double riseStep = mode == 1 ? Math.min(yd, Math.max(0, startY + 16 - y)) : yd;
            move(launchX + IchorSoulMotion.wander(age, phase), riseStep,
                    launchZ + IchorSoulMotion.wander(age, phaseZ));
            // An unchanged y or ground contact means the soul is blocked, so it ends within 12
            // ticks.
            if(y == yo || onGround) lifetime = Math.min(lifetime, age + 12);
            alpha = IchorSoulMotion.airAlpha(age, lifetime);
            // Rising souls also fade over the last 2.5 blocks below the cap.
            if(mode == 1) alpha *= IchorSoulMotion.smooth((16 - (y - startY)) / 2.5);
        }
        // Size pulses by up to 6 percent around its base.
        quadSize = size * (1 + 0.06F * (float) Math.sin(phase + age * 0.13));
    }

    @Override
    public void extract(QuadParticleRenderState state, Camera camera, float partialTick)
    {
        // Surface souls draw as a rotated quad; the other modes use the default camera-facing
        // quad.
        if(mode == 0)
            extractRotatedQuad(state, camera, new Quaternionf().rotationY(-Mth.HALF_PI)
                    .rotateX(-Mth.HALF_PI), partialTick);
        else super.extract(state, camera, partialTick);
    }

    @Override
    public int getLightCoords(float partialTick)
    {
        // Fixed full-bright packed light, so souls glow whatever the world light.
        return 0xF000F0;
    }

    @Override
    protected Layer getLayer()
    {
        return Layer.TRANSLUCENT;
    }

    public static final class SurfaceProvider
            implements ParticleProvider<SimpleParticleType>
    {
        private final SpriteSet sprites;

        public SurfaceProvider(SpriteSet sprites)
        {
            this.sprites = sprites;
        }

        @Override
        public IchorSoulParticle createParticle(SimpleParticleType type,
                ClientLevel level, double x, double y, double z,
                double xd, double yd, double zd, RandomSource random)
        {
            return new IchorSoulParticle(level, x, y, z, sprites, 0, null, false);
        }
    }

    public static final class RisingProvider
            implements ParticleProvider<SimpleParticleType>
    {
        private final SpriteSet sprites;

        public RisingProvider(SpriteSet sprites)
        {
            this.sprites = sprites;
        }

        @Override
        public IchorSoulParticle createParticle(SimpleParticleType type,
                ClientLevel level, double x, double y, double z,
                double xd, double yd, double zd, RandomSource random)
        {
            return new IchorSoulParticle(level, x, y, z, sprites, 1, null, false);
        }
    }

    public static final class BodyProvider
            implements ParticleProvider<SimpleParticleType>
    {
        private final SpriteSet sprites;

        public BodyProvider(SpriteSet sprites)
        {
            this.sprites = sprites;
        }

        // xd carries the target entity id, a positive yd marks the soul as absorbed
        @Override
        public IchorSoulParticle createParticle(SimpleParticleType type,
                ClientLevel level, double x, double y, double z,
                double xd, double yd, double zd, RandomSource random)
        {
            // The id in xd is truncated to an int; if no entity matches it, the target is null and
            // the soul drifts freely.
            return new IchorSoulParticle(level, x, y, z, sprites, 2,
                    level.getEntity((int) xd), yd > 0);
        }
    }
}
