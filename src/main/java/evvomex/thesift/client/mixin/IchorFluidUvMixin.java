/*
 * Replaces texture coordinates on ichor fluid faces drawn by the vanilla fluid renderer. At the
 * head of tesselate, a per-thread context is created for ichor fluids only. Every sprite UV lookup
 * inside tesselate records the sprite in use. Each vertex for an ichor sprite is held back instead
 * of written, and once four are collected the quad is emitted with UVs from IchorQuadUv, seeded by
 * the block position. The context is cleared at the head for other fluids and on return, so
 * buffered state does not carry into the next block on that thread.
 */
package evvomex.thesift.client.mixin;

import com.mojang.blaze3d.vertex.VertexConsumer;

import evvomex.thesift.client.render.IchorQuadUv;
import evvomex.thesift.fluid.ModFluids;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.FluidRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FluidRenderer.class)
public abstract class IchorFluidUvMixin {
    @Unique
    private static final ThreadLocal<QuadContext> THE_SIFT$QUAD = new ThreadLocal<>();

    @Inject(method = "tesselate", at = @At("HEAD"))
    private void theSift$begin(BlockAndTintGetter level, BlockPos pos, FluidRenderer.Output output,
                               BlockState block, FluidState state, CallbackInfo callback) {
        // Non-ichor fluids clear any stale context, which makes the vertex hook pass through to
        // vanilla.
        if (state.getType() != ModFluids.ICHOR && state.getType() != ModFluids.FLOWING_ICHOR) {
            THE_SIFT$QUAD.remove();
        } else {
            THE_SIFT$QUAD.set(new QuadContext(pos));
        }
    }

    @Inject(method = "tesselate", at = @At("RETURN"))
    private void theSift$end(BlockAndTintGetter level, BlockPos pos, FluidRenderer.Output output,
                             BlockState block, FluidState state, CallbackInfo callback) {
        THE_SIFT$QUAD.remove();
    }

    @Unique
    private static void theSift$capture(TextureAtlasSprite sprite) {
        QuadContext context = THE_SIFT$QUAD.get();
        if (context != null) {
            context.capture(sprite);
        }
    }

    /**
     * Each UV getter redirect records the sprite and then returns the original value, so vanilla's
     * own calculations are unchanged; these recordings are how the vertex hook learns which
     * texture a face uses.
     */
    @Redirect(method = "tesselate", at = @At(value = "INVOKE", target =
            "Lnet/minecraft/client/renderer/texture/TextureAtlasSprite;getU0()F"))
    private float theSift$getU0(TextureAtlasSprite sprite) {
        theSift$capture(sprite);
        return sprite.getU0();
    }

    @Redirect(method = "tesselate", at = @At(value = "INVOKE", target =
            "Lnet/minecraft/client/renderer/texture/TextureAtlasSprite;getU1()F"))
    private float theSift$getU1(TextureAtlasSprite sprite) {
        theSift$capture(sprite);
        return sprite.getU1();
    }

    @Redirect(method = "tesselate", at = @At(value = "INVOKE", target =
            "Lnet/minecraft/client/renderer/texture/TextureAtlasSprite;getV0()F"))
    private float theSift$getV0(TextureAtlasSprite sprite) {
        theSift$capture(sprite);
        return sprite.getV0();
    }

    @Redirect(method = "tesselate", at = @At(value = "INVOKE", target =
            "Lnet/minecraft/client/renderer/texture/TextureAtlasSprite;getV1()F"))
    private float theSift$getV1(TextureAtlasSprite sprite) {
        theSift$capture(sprite);
        return sprite.getV1();
    }

    @Redirect(method = "tesselate", at = @At(value = "INVOKE", target =
            "Lnet/minecraft/client/renderer/texture/TextureAtlasSprite;getU(F)F"))
    private float theSift$getU(TextureAtlasSprite sprite, float value) {
        theSift$capture(sprite);
        return sprite.getU(value);
    }

    @Redirect(method = "tesselate", at = @At(value = "INVOKE", target =
            "Lnet/minecraft/client/renderer/texture/TextureAtlasSprite;getV(F)F"))
    private float theSift$getV(TextureAtlasSprite sprite, float value) {
        theSift$capture(sprite);
        return sprite.getV(value);
    }

    @Inject(method = "vertex", at = @At("HEAD"), cancellable = true)
    private void theSift$vertex(VertexConsumer output, float x, float y, float z, int color,
                                float unusedU, float unusedV, int light, CallbackInfo callback) {
        QuadContext context = THE_SIFT$QUAD.get();
        // Without a context or a recorded sprite, the vanilla vertex call proceeds.
        if (context == null || context.sprite() == null) {
            return;
        }

        Identifier name = context.sprite().contents().name();
        // Only the mod's still and flowing ichor textures are rewritten; vertices for any other
        // sprite pass through.
        if (!name.getNamespace().equals("the_sift")
                || (!name.getPath().equals("block/ichor_still")
                && !name.getPath().equals("block/ichor_flow"))) {
            return;
        }

        // Cancelling keeps vanilla from writing the vertex with its own UVs; the buffered copy is
        // written later by emit.
        context.add(output, x, y, z, color, light);
        callback.cancel();
    }

    @Unique
    private static final class QuadContext {
        private final IchorQuadUv uv;
        private final float[] x = new float[4];
        private final float[] y = new float[4];
        private final float[] z = new float[4];
        private final int[] lights = new int[4];
        private final int[] colors = new int[4];
        private TextureAtlasSprite sprite;
        /**
         * Index of the next free slot, 0 to 3 between calls.
         */
        private int count;

        private QuadContext(BlockPos pos) {
            this.uv = new IchorQuadUv(pos.getX(), pos.getY(), pos.getZ());
        }

        // The handlers reach this class through methods only: Mixin copies a mixin's nested class
        // under a new name and rewrites calls to it, but not field accesses.
        private void capture(TextureAtlasSprite sprite) { this.sprite = sprite; }

        private TextureAtlasSprite sprite() { return sprite; }

        private void add(VertexConsumer output, float x, float y, float z, int color, int light) {
            int i = count++;
            this.x[i] = x;
            this.y[i] = y;
            this.z[i] = z;
            lights[i] = light;
            // IchorQuadUv receives each vertex's slot and position as it arrives; its u and v for
            // that slot are read back in emit.
            uv.sectionVertex(i, x, y, z);
            colors[i] = color;
            // The fourth vertex completes a quad: all four are written and count resets. This
            // relies on tesselate calling vertex in groups of four per face.
            if (count == 4) {
                emit(output);
                count = 0;
            }
        }

        private void emit(VertexConsumer output) {
            for (int j = 0; j < 4; j++) {
                // UVs from IchorQuadUv are mapped into the captured sprite's region of the atlas.
                float u = sprite.getU(uv.u(j));
                float v = sprite.getV(uv.v(j));
                // The normal is fixed pointing up, with no overlay.
                output.addVertex(x[j], y[j], z[j], colors[j], u, v,
                        OverlayTexture.NO_OVERLAY, lights[j], 0.0F, 1.0F, 0.0F);
            }
        }
    }
}
