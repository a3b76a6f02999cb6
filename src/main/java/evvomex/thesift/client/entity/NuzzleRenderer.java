/*
 * Draws the nuzzle with its geckolib model, a wool layer and a glowing outline layer. Each frame
 * addRenderData copies entity values into data tickets: sheared and baby flags, leg stride,
 * grazing head values and the wool colour. adjustModelBonesForRender reads those tickets back,
 * with defaults, to swing the legs, hide the wool bone, halve babies and pose the head through
 * NuzzlePose. NuzzleWoolLayer reads the wool colour ticket on its own pass.
 */
package evvomex.thesift.client.entity;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;

import evvomex.thesift.entity.NuzzleEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.util.Mth;

public final class NuzzleRenderer extends GeoEntityRenderer<NuzzleEntity, EntityRenderState> {
	/**
	 * Package-private so NuzzleWoolLayer can read the packed wool colour that addRenderData stores
	 * each frame.
	 */
	static final DataTicket<Integer> WOOL_COLOR = DataTicket.create("the_sift_nuzzle_wool_color", Integer.class);
	private static final DataTicket<Boolean> SHEARED = DataTicket.create("the_sift_nuzzle_sheared", Boolean.class);
	private static final DataTicket<Boolean> BABY = DataTicket.create("the_sift_nuzzle_baby", Boolean.class);
	private static final DataTicket<Float> STRIDE = DataTicket.create("the_sift_nuzzle_stride", Float.class);
	private static final DataTicket<Float> GRAZE = DataTicket.create("the_sift_nuzzle_graze", Float.class);
	private static final DataTicket<Float> HEAD = DataTicket.create("the_sift_nuzzle_head", Float.class);

	public NuzzleRenderer(EntityRendererProvider.Context context) {
		super(context, new NuzzleModel());
		withRenderLayer(new NuzzleWoolLayer(this));
		withRenderLayer(new SiftGlowingOutlineLayer<>(this));
		// This is only the starting value, because getShadowRadius below derives the radius from
		// the state's bounding-box width.
		shadowRadius = 0.65F;
	}

	@Override
	protected float getShadowRadius(EntityRenderState state) {
		return NuzzlePose.shadowRadius(state.boundingBoxWidth);
	}

	@Override
	public void addRenderData(NuzzleEntity entity, Void related, EntityRenderState state, float partialTick) {
		super.addRenderData(entity, related, state, partialTick);
		GeoRenderState geo = state;
		// The cast assumes the state is a LivingEntityRenderState; any other state type throws
		// ClassCastException here.
		LivingEntityRenderState living = (LivingEntityRenderState)state;
		geo.addGeckolibData(SHEARED, entity.isSheared());
		geo.addGeckolibData(BABY, entity.isBaby());
		// Leg swing in radians is cos(pos * 0.6662) * 1.4 * min(speed, 1), so pos 0 at speed 0.5
		// gives 0.7, and no speed can push it past ±1.4.
		geo.addGeckolibData(STRIDE, Mth.cos(living.walkAnimationPos * 0.6662F) * 1.4F * Math.min(living.walkAnimationSpeed, 1F));
		geo.addGeckolibData(GRAZE, entity.getHeadEatPositionScale(partialTick));
		geo.addGeckolibData(HEAD, entity.getHeadEatAngleScale(partialTick));
		geo.addGeckolibData(WOOL_COLOR, NuzzleWoolColor.get(entity, partialTick));
	}

	@Override
	public void adjustModelBonesForRender(RenderPassInfo<EntityRenderState> pass, BoneSnapshots bones) {
		// Diagonal leg pairs get opposite signs, so front-right and back-left swing against the
		// other two; with no ticket every leg is set to 0.
		float stride = pass.getOrDefaultGeckolibData(STRIDE, 0F);
		bones.ifPresent("FrontRight", b -> b.setRotX(stride));
		bones.ifPresent("BackLeft", b -> b.setRotX(stride));
		bones.ifPresent("FrontLeft", b -> b.setRotX(-stride));
		bones.ifPresent("BackRight", b -> b.setRotX(-stride));
		bones.ifPresent("Wool", b -> b.skipRender(pass.getOrDefaultGeckolibData(SHEARED, false)));

		float scale = pass.getOrDefaultGeckolibData(BABY, false) ? 0.5F : 1F;
		bones.ifPresent("bb_main", b -> b.setScale(scale, scale, scale));

		float graze = pass.getOrDefaultGeckolibData(GRAZE, 0F);
		// Body pitch is reset to zero on every pass, which discards any animated tilt of that
		// bone.
		bones.ifPresent("Body", b -> b.setRotX(0F));
		float head = NuzzlePose.headPitch(pass.getOrDefaultGeckolibData(HEAD, 0F));
		bones.ifPresent("Head", b -> {
			b.setRotX(head);
			b.setTranslateY(NuzzlePose.headY(graze));
			b.setTranslateZ(NuzzlePose.headZ(head));
		});
	}
}
