/*
 * Checks that the mod's entity renderers and its sifter cap armor renderer produce the expected
 * render types, textures, tints, light, bone poses and shadow radii. Most tests turn an entity
 * into a render state with the renderer registered in EntityRenderers.PROVIDERS, then call draw,
 * which records each submitted render pass as a Pass through a collector lambda. pose takes a
 * different route: it extracts a living render state by hand and runs GeckoLib's bone adjustment,
 * returning the resulting bone snapshots. setUp restarts the host and empties the shared level's
 * blocks and entities before every test, so entities from one test cannot reach the next.
 */
package evvomex.thesift.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import com.geckolib.constant.DataTickets;
import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.BoneSnapshot;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.RenderPassInfo;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import evvomex.thesift.client.armor.SifterCapRenderer;
import evvomex.thesift.client.entity.DarkSnifferRenderer;
import evvomex.thesift.client.entity.RiftRenderer;
import evvomex.thesift.client.render.SiftGeoEmissivePipelines;
import evvomex.thesift.entity.ModEntities;
import evvomex.thesift.entity.NuzzleEntity;
import evvomex.thesift.entity.SlabberEntity;
import evvomex.thesift.item.ModItems;

import host.SiftHost;

import net.fabricmc.fabric.api.client.rendering.v1.ArmorRenderer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.BoatRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.SnifferRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.entity.state.SheepRenderState;
import net.minecraft.client.renderer.entity.state.SnifferRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.TagValueStorage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EntityRenderersTest {
    /**
     * Shared client level taken from Minecraft after SiftHost.start; every entity the tests create
     * lives in it.
     */
    private Level level;

    /**
     * One captured submission: the render type, plus the colour and packed light read from the
     * state's GeckoLib data at the moment of submission, defaulting to -1 and 0 when the state
     * holds none.
     */
    private record Pass(RenderType type, int color, int light) {
        String name() { return type.name(); }
        /**
         * Reads the Sampler0 texture path, so it is only usable for render types that bind a
         * Sampler0 texture.
         */
        String texture() { return type.setup().textures().get("Sampler0").getPath(); }
    }

    @BeforeEach
    void setUp() throws Exception {
        SiftHost.start();
        level = Minecraft.getInstance().level;
        // Clearing both collections gives each test an empty level no matter what earlier tests
        // placed.
        level.blocks.clear();
        level.entities.clear();
    }

    @SuppressWarnings("unchecked")
    private static EntityRenderer<Entity, EntityRenderState> renderer(EntityType<?> type) {
        // Builds a fresh renderer on every call with a new Context. The unchecked cast to
        // Entity/EntityRenderState lets any entity be passed in. A type without a provider makes
        // get return null and the call fail.
        return (EntityRenderer<Entity, EntityRenderState>) EntityRenderers.PROVIDERS.get(type).create(new EntityRendererProvider.Context());
    }

    /**
     * Runs the setup before the entity is rendered, so flags such as glowing or invisible are
     * already present when the state is extracted.
     */
    private <T extends Entity> T create(EntityType<T> type, Consumer<T> setup) {
        T entity = type.create(level);
        setup.accept(entity);
        return entity;
    }

    private static List<Pass> draw(EntityRenderer<Entity, EntityRenderState> renderer, EntityRenderState state) {
        List<Pass> passes = new ArrayList<>();
        // Colour and light are read from the state inside the collector, once per submit call. A
        // value the renderer changes for a single pass and restores afterwards is therefore seen
        // on that pass only, which the nuzzle and echo golem tests depend on.
        renderer.submit(state, new PoseStack(), (poses, type, geometry) -> passes.add(new Pass(type,
                state.getOrDefaultGeckolibData(DataTickets.RENDER_COLOR, -1), state.getOrDefaultGeckolibData(DataTickets.PACKED_LIGHT, 0))), new CameraRenderState());
        return passes;
    }

    private static List<Pass> draw(Entity entity) {
        EntityRenderer<Entity, EntityRenderState> renderer = renderer(entity.getType());
        // Partial tick 0 for every state, so interpolated values equal the entity's previous-tick
        // fields.
        return draw(renderer, renderer.createRenderState(entity, 0.0F));
    }

    /**
     * Keeps the passes whose render type name matches, in submission order, so get(0) is the first
     * such pass.
     */
    private static List<Pass> named(List<Pass> passes, String name) {
        return passes.stream().filter(pass -> pass.name().equals(name)).toList();
    }

    /** Looks 90° right of the body and 60° down, walks at half speed, then poses the named bones. */
    private static BoneSnapshots pose(Entity entity, String... bones) {
        // Only living entities have head and body yaw. Both the current and the previous (O)
        // fields are set, so interpolation at partial tick 0 yields exactly 90 and 0.
        if (entity instanceof LivingEntity living) {
            living.yHeadRot = living.yHeadRotO = 90.0F;
            living.yBodyRot = living.yBodyRotO = 0.0F;
        }
        entity.setXRot(60.0F);
        EntityRenderer<Entity, EntityRenderState> renderer = renderer(entity.getType());
        // The state is built by hand rather than by createRenderState, so walkAnimationSpeed can
        // be set before extraction fills in the rest.
        LivingEntityRenderState state = new LivingEntityRenderState();
        state.walkAnimationSpeed = 0.5F;
        renderer.extractRenderState(entity, state, 0.0F);
        BoneSnapshots snapshots = new BoneSnapshots(bones);
        ((GeoEntityRenderer<?, EntityRenderState>) renderer).adjustModelBonesForRender(new RenderPassInfo<>(state, new PoseStack(), true), snapshots);
        return snapshots;
    }

    private static float[] head(BoneSnapshot bone) { return degrees(bone.getRotX(), bone.getRotY()); }

    /**
     * Converts radians to degrees by dividing by DEG_TO_RAD, so π/2 becomes 90. Results are
     * returned as {pitch, yaw}.
     */
    private static float[] degrees(float xRot, float yRot) { return new float[] {xRot / Mth.DEG_TO_RAD, yRot / Mth.DEG_TO_RAD}; }

    @SuppressWarnings("unchecked")
    private static <T> void sync(Entity entity, String accessor, T value) throws ReflectiveOperationException {
        var field = entity.getClass().getDeclaredField(accessor);
        field.setAccessible(true);
        entity.getEntityData().set((EntityDataAccessor<T>) field.get(null), value);
    }

    @Test
    void everyEntityTypeOfTheModHasARendererThatDrawsItWithItsOwnTexture() {
        // Collects every registered entity type in the the_sift namespace, so types added later
        // are covered automatically.
        List<Identifier> ids = BuiltInRegistries.ENTITY_TYPE.keySet().stream().filter(id -> id.getNamespace().equals("the_sift")).toList();
        for (Identifier id : ids) {
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(id);
            assertTrue(EntityRenderers.PROVIDERS.containsKey(type), id.toString());
            EntityRenderer<Entity, EntityRenderState> renderer = renderer(type);
            EntityRenderState state = renderer.createRenderState(type.create(level), 0.0F);
            // For GeckoLib renderers the first pass must use the type's own texture:
            // the_sift:echo_golem, for instance, must end in /echo_golem.png.
            if (renderer instanceof GeoEntityRenderer) {
                String texture = draw(renderer, state).get(0).texture();
                assertTrue(texture.endsWith("/" + id.getPath() + ".png"), id + " drawn with " + texture);
            } else if ((Object) renderer instanceof BoatRenderer boat) {
                // The regex strips a trailing _boat or _chest_boat, so "<wood>_chest_boat" must
                // use model chest_boat/<wood> and "<wood>_boat" must use boat/<wood>.
                String wood = id.getPath().replaceAll("_(chest_)?boat$", "");
                assertEquals(Identifier.fromNamespaceAndPath("the_sift", (id.getPath().contains("chest") ? "chest_boat/" : "boat/") + wood), boat.layer().model());
            } else {
                // Every remaining id must be one of these three with exactly that renderer class.
                // Any other id gets null from the map, and the assertion fails.
                assertInstanceOf(Map.of("rift", RiftRenderer.class, "dark_sniffer", DarkSnifferRenderer.class, "ichor_snowball", ThrownItemRenderer.class)
                        .get(id.getPath()), renderer, id.toString());
            }
        }
    }

    @Test
    void echoMonarchAndProjectilesAreTranslucentWhileVisibleAndInvisibleOnesKeepTheParentType() {
        // Maps each type to the name of its first pass while visible. An invisible entity of any
        // of these types must fall back to entity_cutout_no_cull; MONARCH already uses that type
        // in both cases.
        Map<EntityType<?>, String> visible = Map.of(ModEntities.MONARCH, "entity_cutout_no_cull", ModEntities.MONARCH_ECHO, "entity_translucent",
                ModEntities.MONARCH_SUMMON_PROJECTILE, "entity_translucent_emissive", ModEntities.MONARCH_EXPLOSION_PROJECTILE, "entity_translucent_emissive",
                ModEntities.POLLINATOR_PROJECTILE, "entity_translucent", ModEntities.SCAVENGER_PROJECTILE, "entity_translucent");
        visible.forEach((type, name) -> {
            assertEquals(name, draw(type.create(level)).get(0).name(), type.toString());
            assertEquals("entity_cutout_no_cull", draw(create(type, entity -> entity.setInvisible(true))).get(0).name(), type.toString());
        });
    }

    @Test
    void glowingMobsGetOneOpaqueOutlinePassAndOthersNone() {
        // Walks every provider, vanilla ones included, but checks only GeckoLib renderers.
        for (EntityType<?> type : EntityRenderers.PROVIDERS.keySet()) {
            if (!(renderer(type) instanceof GeoEntityRenderer)) continue;
            List<Pass> glowing = draw(create(type, entity -> entity.setGlowingTag(true)));
            List<Pass> outlines = named(glowing, "outline");
            assertEquals(1, outlines.size(), type.toString());
            // The outline pass is opaque white and reuses the first pass's texture. Without the
            // glowing tag there is no outline, and invisibility suppresses it even while glowing.
            assertEquals(0xFFFFFFFF, outlines.get(0).color());
            assertEquals(glowing.get(0).texture(), outlines.get(0).texture());
            assertTrue(named(draw(type.create(level)), "outline").isEmpty());
            assertTrue(named(draw(create(type, entity -> { entity.setGlowingTag(true); entity.setInvisible(true); })), "outline").isEmpty());
        }
    }

    @Test
    void aNuzzlesWoolIsTintedAsASheepOfItsColourAndNameWouldBe() {
        NuzzleEntity nuzzle = create(ModEntities.NUZZLE, entity -> entity.setColor(DyeColor.BLUE));
        SheepRenderState sheep = new SheepRenderState();
        // A vanilla SheepRenderState supplies the reference wool tint for the same dye.
        sheep.woolColor = DyeColor.BLUE;
        List<Pass> wool = named(draw(nuzzle), "entity_cutout_z_offset");
        assertEquals(1, wool.size());
        assertEquals("textures/entity/nuzzle/nuzzle_wool.png", wool.get(0).texture());
        int blue = sheep.getWoolColor();
        assertEquals(blue, wool.get(0).color());

        nuzzle.setCustomName(() -> "jeb_");
        // tickCount 60 on the nuzzle matches ageInTicks 60 on the sheep, so both are at the same
        // point of the jeb_ colour cycle.
        nuzzle.tickCount = 60;
        nuzzle.setGlowingTag(true);
        sheep.isJebSheep = true;
        sheep.ageInTicks = 60.0F;
        // Checks that the jeb_ tint differs from plain blue, so the next comparison cannot pass by
        // accident.
        assertNotEquals(blue, sheep.getWoolColor());
        EntityRenderer<Entity, EntityRenderState> renderer = renderer(ModEntities.NUZZLE);
        EntityRenderState state = renderer.createRenderState(nuzzle, 0.0F);
        // A caller-set tint: the body pass must keep it, the outline stays white, and the state
        // must hold 0xFF123456 again after submission.
        state.addGeckolibData(DataTickets.RENDER_COLOR, 0xFF123456);
        List<Pass> passes = draw(renderer, state);
        assertEquals(sheep.getWoolColor(), named(passes, "entity_cutout_z_offset").get(0).color());
        assertEquals(List.of(0xFF123456, 0xFFFFFFFF), List.of(passes.get(0).color(), named(passes, "outline").get(0).color()));
        assertEquals(0xFF123456, state.getGeckolibData(DataTickets.RENDER_COLOR));
    }

    @Test
    void theEchoGolemsSoulBlockGlowsFullBrightOnlyWhileHeldAndVisibleAndTheLightComesBack() {
        CompoundTag soul = new CompoundTag();
        soul.putBoolean("SoulBlock", true);
        // Loads a SoulBlock=true tag into the golem, which is how these tests put it in the
        // holding state.
        Consumer<Entity> holding = golem -> golem.load(new TagValueStorage(soul));
        EntityRenderer<Entity, EntityRenderState> renderer = renderer(ModEntities.ECHO_GOLEM);
        EntityRenderState state = renderer.createRenderState(create(ModEntities.ECHO_GOLEM, holding::accept), 0.0F);
        // A dim packed light. The soul block pass must instead use 15728880 (0xF000F0, full block
        // and sky light), and the state must hold 0x500050 again afterwards.
        state.addGeckolibData(DataTickets.PACKED_LIGHT, 0x500050);
        List<Pass> glow = named(draw(renderer, state), "entity_cutout");
        assertEquals(1, glow.size());
        assertEquals(15728880, glow.get(0).light());
        assertEquals("textures/entity/echo_golem/echo_golem.png", glow.get(0).texture());
        assertEquals(0x500050, state.getGeckolibData(DataTickets.PACKED_LIGHT));
        // No soul block pass for a golem that is not holding, or for one that is holding but
        // invisible.
        assertTrue(named(draw(ModEntities.ECHO_GOLEM.create(level)), "entity_cutout").isEmpty());
        assertTrue(named(draw(create(ModEntities.ECHO_GOLEM, golem -> { holding.accept(golem); golem.setInvisible(true); })), "entity_cutout").isEmpty());
    }

    @Test
    void aDarkSniffersStateShakesWhileAPlainSnifferKeepsItsOwnAnswer() {
        // The cast through Object is needed for the same generics reason as the boat check.
        LivingEntityRenderer<?, LivingEntityRenderState> dark = (LivingEntityRenderer<?, LivingEntityRenderState>) (Object) renderer(ModEntities.DARK_SNIFFER);
        LivingEntityRenderState infected = (LivingEntityRenderState) renderer(ModEntities.DARK_SNIFFER).createRenderState(ModEntities.DARK_SNIFFER.create(level), 0.0F);
        // A freshly created dark sniffer's state already shakes. The vanilla sniffer only shakes
        // once isFullyFrozen is set.
        assertTrue(dark.isShaking(infected));
        SnifferRenderer plain = new SnifferRenderer(new EntityRendererProvider.Context());
        SnifferRenderState healthy = plain.createRenderState();
        assertFalse(plain.isShaking(healthy));
        healthy.isFullyFrozen = true;
        assertTrue(plain.isShaking(healthy));
    }

    @Test
    void theSifterCapIsDrawnPosedAndHiddenAsTheHelmetModel() {
        ModelPart root = new ModelPart(List.of(), Map.of("head", new ModelPart(List.of(), Map.of())));
        HumanoidModel<HumanoidRenderState> helmet = new HumanoidModel<>(root);
        // The root offset and both hidden flags are set on the helmet model; the cap must copy all
        // three.
        root.x = 2.0F;
        root.visible = false;
        helmet.getHead().visible = false;
        HumanoidRenderState state = new HumanoidRenderState();
        state.yRot = 30.0F;
        state.xRot = -20.0F;
        List<Model<?>> models = new ArrayList<>();
        // Records every submitted model and checks that each is drawn with the sifter cap
        // equipment texture.
        SubmitNodeCollector collector = new SubmitNodeCollector() {
            @Override public void submitCustomGeometry(PoseStack poses, RenderType type, CustomGeometryRenderer renderer) {}
            @Override public <S> void submitModel(Model<? super S> model, S s, PoseStack poses, RenderType type, int light, int overlay, int outline,
                                                  ModelFeatureRenderer.CrumblingOverlay crumbling) {
                models.add(model);
                assertEquals("textures/entity/equipment/humanoid/sifter_cap.png", type.setup().textures().get("Sampler0").getPath());
            }
        };
        // The renderer comes from the Fabric ArmorRenderer factory registered for the sifter cap
        // item.
        ArmorRenderer.FACTORIES.get(ModItems.SIFTER_CAP).createArmorRenderer(new EntityRendererProvider.Context())
                .render(new PoseStack(), collector, new ItemStack(ModItems.SIFTER_CAP), state, EquipmentSlot.HEAD, 0xF000F0, helmet);
        // The first submitted model must be the SifterCapRenderer. Its head must carry the state's
        // pitch -20 and yaw 30, compared within 1e-4 degrees.
        ModelPart cap = assertInstanceOf(SifterCapRenderer.class, models.get(0)).root();
        assertEquals(2.0F, cap.x);
        assertArrayEquals(new float[] {-20.0F, 30.0F}, degrees(cap.getChild("head").xRot, cap.getChild("head").yRot), 1.0E-4F);
        assertFalse(cap.visible || cap.getChild("head").visible);
    }

    @Test
    void theEchoMonarchsEmissiveLayerUsesTheSiftEmissiveOitPipelinesWhichKeepEachPassButLightFullBright() {
        List<Pass> emissive = named(draw(ModEntities.MONARCH_ECHO.create(level)), "geckolib_emissive");
        assertEquals(1, emissive.size());
        assertEquals("textures/entity/monarch/monarch_echo_emissive.png", emissive.get(0).texture());
        // The echo monarch's emissive pass uses SiftGeoEmissivePipelines.EMISSIVE as its OIT
        // pipelines; the plain monarch has no emissive pass at all.
        assertSame(SiftGeoEmissivePipelines.EMISSIVE, emissive.get(0).type().setup().oitPipelines());
        assertTrue(named(draw(ModEntities.MONARCH.create(level)), "geckolib_emissive").isEmpty());
        // Pairs the Sift pipelines with vanilla translucent OIT for the accumulate and reveal
        // stages. Each pair must match on blend, depth and cull, and the Sift side carries exactly
        // the three shader defines listed.
        for (RenderPipeline[] pair : new RenderPipeline[][] {{SiftGeoEmissivePipelines.EMISSIVE.accumulate(), RenderPipelines.ENTITY_TRANSLUCENT_OIT.accumulate()},
                {SiftGeoEmissivePipelines.EMISSIVE.reveal(), RenderPipelines.ENTITY_TRANSLUCENT_OIT.reveal()}}) {
            assertEquals(pair[1].colorTargetState(), pair[0].colorTargetState());
            assertEquals(pair[1].depthStencilState(), pair[0].depthStencilState());
            assertEquals(pair[1].cull(), pair[0].cull());
            assertEquals(Set.of("EMISSIVE", "NO_OVERLAY", "NO_CARDINAL_LIGHTING"), pair[0].shaderDefines());
        }
    }

    @Test
    void monarchAndStalkerHeadsFollowTheLookWithinTheirClampsAndAPollinatorTiltsWithinTen() {
        // With the 90° right and 60° down look from pose, the monarch's head clamps to pitch -35
        // and yaw 50, and the stalker's to -25 and 40. Bone pitch comes out negative for a
        // downward look.
        assertArrayEquals(new float[] {-35.0F, 50.0F}, head(pose(ModEntities.MONARCH.create(level), "Head").get("Head")), 1.0E-4F);
        assertArrayEquals(new float[] {-25.0F, 40.0F}, head(pose(ModEntities.STALKER.create(level), "Head").get("Head")), 1.0E-4F);
        // At half walk speed the pollinator's body pitch must equal -10 degrees.
        assertEquals(-10.0F, pose(ModEntities.POLLINATOR.create(level), "Body").get("Body").getRotX() / Mth.DEG_TO_RAD, 1.0E-4F);
    }

    @Test
    void aNesterHeadFollowsTheLookInFullButMidActionLosesItsPitchAndTurnsAtMostFifteen() throws ReflectiveOperationException {
        Entity nester = ModEntities.NESTER.create(level);
        // An idle nester follows the whole look with its LowerHead: pitch -60, yaw -90.
        assertArrayEquals(new float[] {-60.0F, -90.0F}, head(pose(nester, "LowerHead").get("LowerHead")), 1.0E-4F);
        // Action value 2 must zero the pitch and cap the yaw at -15.
        sync(nester, "DATA_ACTION", 2);
        assertArrayEquals(new float[] {0.0F, -15.0F}, head(pose(nester, "LowerHead").get("LowerHead")), 1.0E-4F);
    }

    @Test
    void slabbersAndNuzzlesSwingDiagonalLegsTogetherExceptALickingSlabberAndBabiesAreHalfSize() throws ReflectiveOperationException {
        String[] bones = {"FrontRight", "BackLeft", "FrontLeft", "BackRight", "bb_main"};
        for (EntityType<?> type : List.of(ModEntities.SLABBER, ModEntities.NUZZLE)) {
            BoneSnapshots walking = pose(type.create(level), bones);
            // FrontRight with BackLeft and FrontLeft with BackRight form diagonal pairs: each pair
            // has the same rotX, 0.7 and -0.7 radians respectively.
            assertEquals(List.of(0.7F, 0.7F, -0.7F, -0.7F), List.of(walking.get("FrontRight").getRotX(), walking.get("BackLeft").getRotX(),
                    walking.get("FrontLeft").getRotX(), walking.get("BackRight").getRotX()), type.toString());
            assertEquals(1.0F, walking.get("bb_main").getScaleY());
            // A baby scales bb_main to 0.5 on all three axes, against 1.0 on the adult.
            BoneSnapshots baby = pose(create(type, entity -> ((AgeableMob) entity).setBaby(true)), bones);
            assertEquals(List.of(0.5F, 0.5F, 0.5F), List.of(baby.get("bb_main").getScaleX(), baby.get("bb_main").getScaleY(), baby.get("bb_main").getScaleZ()));
        }
        SlabberEntity slabber = ModEntities.SLABBER.create(level);
        sync(slabber, "DATA_LICKING", true);
        // A licking slabber's front right leg does not swing at all.
        assertEquals(0.0F, pose(slabber, bones).get("FrontRight").getRotX());
    }

    @Test
    void aGrazingNuzzleLowersItsLevelHeadAndAShornOneHidesItsWool() {
        NuzzleEntity nuzzle = ModEntities.NUZZLE.create(level);
        BoneSnapshots woolly = pose(nuzzle, "Head", "Body", "Wool");
        // Math.abs turns -0.0 into 0.0. List.equals compares Floats with equals, which tells the
        // two zeros apart.
        assertEquals(List.of(0.0F, 0.0F, 0.0F), List.of(Math.abs(woolly.get("Head").getRotX()), Math.abs(woolly.get("Head").getTranslateY()), Math.abs(woolly.get("Head").getTranslateZ())));
        assertFalse(woolly.get("Wool").isSkippingRender());
        // Event 10 puts the nuzzle into the grazing pose checked below; setSheared independently
        // hides the wool.
        nuzzle.handleEntityEvent((byte) 10);
        nuzzle.setSheared(true);
        BoneSnapshots grazing = pose(nuzzle, "Head", "Body", "Wool");
        assertEquals(-0.45F, grazing.get("Head").getRotX(), 1.0E-6F);
        assertEquals(-5.0F, grazing.get("Head").getTranslateY());
        // Expected Z follows the head's pitch: 1.1 - 2cos(0.45) + 4sin(0.45) ≈ 1.1 - 1.801 + 1.740
        // = 1.039, so about -1.039.
        assertEquals(-(1.1F - 2.0F * Mth.cos(-0.45F) + 4.0F * Mth.sin(0.45F)), grazing.get("Head").getTranslateZ(), 1.0E-6F);
        assertEquals(0.0F, grazing.get("Body").getRotX());
        assertTrue(grazing.get("Wool").isSkippingRender());
    }

    @Test
    void slabberAndNuzzleShadowsScaleWithTheirWidthRatherThanAFixedRadius() {
        // Ad hoc types with widths 0.75 and 1.8. The renderer comes from the registered type, but
        // the entity comes from the resized type, so a radius that matches can only have been
        // computed from the entity's own width.
        EntityType<SlabberEntity> narrowSlabber = EntityType.Builder.<SlabberEntity>of(SlabberEntity::new, MobCategory.CREATURE).sized(0.75F, 1.0F).build(null);
        EntityType<NuzzleEntity> wideNuzzle = EntityType.Builder.<NuzzleEntity>of(NuzzleEntity::new, MobCategory.CREATURE).sized(1.8F, 1.0F).build(null);
        assertEquals(0.475F, renderer(ModEntities.SLABBER).createRenderState(narrowSlabber.create(level), 0.0F).shadowRadius, 1.0E-6F);
        assertEquals(1.3F, renderer(ModEntities.NUZZLE).createRenderState(wideNuzzle.create(level), 0.0F).shadowRadius, 1.0E-6F);
    }
}
