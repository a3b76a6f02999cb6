/*
 * Renders the slabber with a glowing outline layer and a shadow that follows its width.
 * addRenderData stores baby, stride and licking tickets each frame. adjustModelBonesForRender
 * reads them back, with defaults, to swing the legs unless the slabber is licking and to halve
 * babies through the root bone. Glowing entities get a team-coloured outline with full alpha.
 */
package evvomex.thesift.client.entity;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.RenderPassInfo;

import evvomex.thesift.entity.SlabberEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;

public final class SlabberRenderer extends GeoEntityRenderer<SlabberEntity, EntityRenderState> {
	private static final DataTicket<Float> STRIDE = DataTicket.create("the_sift_slabber_stride", Float.class);
	private static final DataTicket<Boolean> LICKING = DataTicket.create("the_sift_slabber_licking", Boolean.class);
	private static final DataTicket<Boolean> BABY = DataTicket.create("the_sift_slabber_baby", Boolean.class);

	public SlabberRenderer(EntityRendererProvider.Context context) {
		super(context, new SlabberModel());
		withScale(1.0F);
		withRenderLayer(new SiftGlowingOutlineLayer<>(this));
		shadowRadius = 0.95F;
	}

	@Override
	protected float getShadowRadius(EntityRenderState state) {
		// The radius scales linearly so that width 1.5 gives 0.95, while width 0.75 gives 0.475.
		return 0.95F * state.boundingBoxWidth / 1.5F;
	}

	@Override
	public void extractRenderState(SlabberEntity entity, EntityRenderState renderState, float partialTick) {
		super.extractRenderState(entity, renderState, partialTick);

		if (entity.isCurrentlyGlowing()) {
			renderState.outlineColor = ARGB.opaque(entity.getTeamColor());
		}
	}

	@Override
	public void addRenderData(SlabberEntity entity, Void related, EntityRenderState state, float partialTick) {
		super.addRenderData(entity, related, state, partialTick);
		state.addGeckolibData(BABY, entity.isBaby());

		LivingEntityRenderState living = (LivingEntityRenderState)state;
		// This is the same swing formula as the nuzzle: speed is capped at 1, so the stride peaks
		// at ±1.4 radians however fast it walks.
		float stride = Mth.cos(living.walkAnimationPos * 0.6662F) * 1.4F * Math.min(living.walkAnimationSpeed, 1F);
		state.addGeckolibData(STRIDE, stride);
		state.addGeckolibData(LICKING, entity.isLicking());
	}

	@Override
	public void adjustModelBonesForRender(RenderPassInfo<EntityRenderState> renderPassInfo, BoneSnapshots snapshots) {
		// While licking, the leg bones are left to the animation; otherwise diagonal pairs swing
		// in opposite directions by the stride.
		if (!renderPassInfo.getOrDefaultGeckolibData(LICKING, false)) {
			float stride = renderPassInfo.getOrDefaultGeckolibData(STRIDE, 0F);
			snapshots.ifPresent("FrontRight", bone -> bone.setRotX(stride));
			snapshots.ifPresent("BackLeft", bone -> bone.setRotX(stride));
			snapshots.ifPresent("FrontLeft", bone -> bone.setRotX(-stride));
			snapshots.ifPresent("BackRight", bone -> bone.setRotX(-stride));
		}

		// Babies are drawn at half size on every axis of the root bone, and adults at full size.
		float childScale = renderPassInfo.getOrDefaultGeckolibData(BABY, false) ? 0.5F : 1F;
		snapshots.ifPresent("bb_main", root -> {
			root.setScaleX(childScale);
			root.setScaleY(childScale);
			root.setScaleZ(childScale);
		});
	}
}
