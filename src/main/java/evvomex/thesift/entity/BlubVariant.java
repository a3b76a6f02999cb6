package evvomex.thesift.entity;

import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;

/**
 * Blub appearance variants, each with a numeric id and a serialized name. The serialized name
 * also forms the resource suffix of non-default variants.
 */
public enum BlubVariant {
    /**
     * fromId and fromName map back to these values, and unknown input falls back to DEFAULT.
     */
    DEFAULT(0, "default"),
    CARAPACE(1, "carapace"),
    MEADOWS(2, "meadows");

    private final int id;
    private final String serializedName;

    BlubVariant(int id, String serializedName) {
        this.id = id;
        this.serializedName = serializedName;
    }

    public int id() { return id; }

    public String serializedName() { return serializedName; }

    /**
     * DEFAULT has no suffix, while the others give e.g. "_carapace".
     */
    public String resourceSuffix() { return this == DEFAULT ? "" : "_" + serializedName; }

    /**
     * Any other id, negatives included, reads as DEFAULT.
     */
    public static BlubVariant fromId(int id) {
        return switch (id) {
            case 1 -> CARAPACE;
            case 2 -> MEADOWS;
            default -> DEFAULT;
        };
    }

    /**
     * Exact, case-sensitive match. Null or unknown names give DEFAULT.
     */
    public static BlubVariant fromName(String name) {
        for (BlubVariant variant : values()) if (variant.serializedName.equals(name)) return variant;
        return DEFAULT;
    }

    public static BlubVariant forBiome(Holder<Biome> biome, RandomSource random) {
        // The fixed-variant biomes are checked first, so they never roll.
        if (biome.is(TheSiftDimension.ORGANIC_DESERT)) return CARAPACE;
        if (biome.is(TheSiftDimension.SOULSHALE_CAVES)) return MEADOWS;
        // These biomes mostly give Meadows, with a one-in-four chance of Default.
        if (TheSiftDimension.isOvergrownBiome(biome) || biome.is(TheSiftDimension.SIFT_WASTES)
                || biome.is(TheSiftDimension.ICHOR_SNOWY_PEAKS))
            return random.nextInt(4) == 0 ? DEFAULT : MEADOWS;
        return DEFAULT;
    }
}
