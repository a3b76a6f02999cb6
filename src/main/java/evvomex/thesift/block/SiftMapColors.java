/*
 * Builds the map colours for the mod's terrain blocks. Two constants try to claim a numbered slot
 * in the vanilla colour table through register. The rest are made by custom and recorded in an
 * identity set, so isExtended can tell them apart from ordinary colours.
 */
package evvomex.thesift.block;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import evvomex.thesift.map.SiftMapColorConstruction;
import evvomex.thesift.mixin.MapColorInvoker;

import net.minecraft.world.level.material.MapColor;

/** How each terrain block appears on filled cartographic maps. */
public final class SiftMapColors
{
    /**
     * Declared before the constants because static fields initialise in source order, and custom
     * would otherwise add to a null set. Identity membership means only the exact instances custom
     * returned count as extended.
     */
    private static final Set<MapColor> EXTENDED =
        Collections.newSetFromMap(new IdentityHashMap<>());

    public static final MapColor CORAL =
        register(62, 0xF698A2, MapColor.COLOR_PINK);

    public static final MapColor SOULSHALE =
        register(63, 0x2D6246, MapColor.WARPED_WART_BLOCK);

    public static final MapColor SIFTSLATE =
        custom(0xAA3737, MapColor.COLOR_RED);

    public static final MapColor SOULSHALE_GROWTH =
        custom(0xC72D2D, MapColor.CRIMSON_NYLIUM);

    public static final MapColor HEALTHY_SCULK =
        custom(0xD44B4B, MapColor.CRIMSON_NYLIUM);

    public static final MapColor CORAL_SOIL =
        custom(0xB04956, MapColor.TERRACOTTA_PINK);

    public static final MapColor CORAL_GROWTH =
        custom(0xED6C78, MapColor.COLOR_PINK);

    public static final MapColor CARTILAGE =
        custom(0xE5DABA, MapColor.QUARTZ);

    public static final MapColor PORES =
        custom(0xCFCD48, MapColor.COLOR_YELLOW);

    public static final MapColor DRY_SCULK =
        custom(0xF8A579, MapColor.RAW_IRON);

    public static final MapColor OVERGROWN =
        custom(0x74C8A5, MapColor.GLOW_LICHEN);
    public static final MapColor OVERGROWN_PLANTS =
        custom(0x6BC3A4, MapColor.GLOW_LICHEN);
    public static final MapColor WILLOW_PLANKS =
        custom(0x87CF95, MapColor.GLOW_LICHEN);
    public static final MapColor WILLOW_LOG_END =
        custom(0x619A73, MapColor.GLOW_LICHEN);
    public static final MapColor WILLOW_BARK =
        custom(0x0E121F, MapColor.COLOR_BLACK);
    public static final MapColor WILLOW_VINES =
        custom(0x7AC2B1, MapColor.GLOW_LICHEN);
    public static final MapColor WILLOW_FOLIAGE =
        custom(0x8AECED, MapColor.DIAMOND);
    public static final MapColor ASH_FOLIAGE =
        custom(0xADC5CB, MapColor.CLAY);
    public static final MapColor ASH_VINES =
        custom(0x97A8AD, MapColor.CLAY);
    public static final MapColor ICHOR_SNOW =
        custom(0xE1BDDD, MapColor.WOOL);

    public static final MapColor SOUL =
        custom(0xADF2DF, MapColor.DIAMOND);

    public static final MapColor GREEN_BLOOM =
        custom(0x83DB9A, MapColor.GLOW_LICHEN);
    public static final MapColor WHISPERBLOOM =
        custom(0xFAE6BD, MapColor.SAND);
    public static final MapColor DARK_SCULK =
        custom(0x12252A, MapColor.COLOR_BLACK);

    private SiftMapColors() {}

    /**
     * Colours from register, including their fallbacks, are never added here, so this is false for
     * them.
     */
    public static boolean isExtended(MapColor color)
    { return EXTENDED.contains(color); }

    private static MapColor custom(int rgb, MapColor fallback)
    {
        // Whatever SiftMapColorConstruction.create builds from the colour and fallback is recorded
        // before being returned.
        MapColor color =
            SiftMapColorConstruction.create(rgb, fallback);
        EXTENDED.add(color);
        return color;
    }

    // Reuses an existing id only if it already carries the same colour; otherwise falls back.
    private static MapColor register
        (int id, int rgb, MapColor fallback)
    {
        // MapColor.byId gives NONE for an empty slot, and then a new colour is created at that id
        // through the invoker; if slot 62 already holds a different colour, CORAL becomes
        // MapColor.COLOR_PINK.
        MapColor existing = MapColor.byId(id);
        if (existing != MapColor.NONE)
        {
            return existing.col == rgb
                ? existing : fallback;
        }
        return MapColorInvoker.theSift$create(id, rgb);
    }
}
