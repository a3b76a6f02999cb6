// Stand-in for Minecraft's MapColor: a palette of 64 slots; each colour takes its id's slot.
package net.minecraft.world.level.material;

/**
 * Ids and colours here follow their own order, not Minecraft's, where for one PLANT has id 7. So
 * byId and getPackedId from this stub do not match the game's values.
 */
public class MapColor {
    private static final MapColor[] MATERIAL_COLORS = new MapColor[64];
    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor GRASS = new MapColor(1, 0x80B040);
    public static final MapColor SAND = new MapColor(2, 0xF0E0A0);
    public static final MapColor WOOL = new MapColor(3, 0xC0C0C0);
    public static final MapColor PLANT = new MapColor(4, 0x008000);
    public static final MapColor SNOW = new MapColor(5, 0xFFFFFF);
    public static final MapColor CLAY = new MapColor(6, 0xA0A8B0);
    public static final MapColor DIRT = new MapColor(7, 0x906040);
    public static final MapColor STONE = new MapColor(8, 0x707070);
    public static final MapColor WOOD = new MapColor(9, 0x8F7040);
    public static final MapColor QUARTZ = new MapColor(10, 0xFFFCF0);
    public static final MapColor COLOR_YELLOW = new MapColor(11, 0xE0E030);
    public static final MapColor COLOR_PINK = new MapColor(12, 0xF080A0);
    public static final MapColor COLOR_RED = new MapColor(13, 0xA03030);
    public static final MapColor COLOR_BLACK = new MapColor(14, 0x191919);
    public static final MapColor DIAMOND = new MapColor(15, 0x5CDBD5);
    public static final MapColor TERRACOTTA_PINK = new MapColor(16, 0xA04D4E);
    public static final MapColor CRIMSON_NYLIUM = new MapColor(17, 0xBD3031);
    public static final MapColor WARPED_WART_BLOCK = new MapColor(18, 0x14B485);
    public static final MapColor RAW_IRON = new MapColor(19, 0xD8AF93);
    public static final MapColor GLOW_LICHEN = new MapColor(20, 0x7FA796);

    public final int id;
    public final int col;

    private MapColor(int id, int col) {
        if (id < 0 || id > 63) throw new IndexOutOfBoundsException("Map colour id " + id);
        this.id = id;
        this.col = col;
        MATERIAL_COLORS[id] = this;
    }

    public byte getPackedId(Brightness brightness) { return (byte) (id << 2 | brightness.id); }

    public static MapColor byId(int id) {
        MapColor color = MATERIAL_COLORS[id];
        return color == null ? NONE : color;
    }

    public enum Brightness {
        LOW(0, 180), NORMAL(1, 220), HIGH(2, 255), LOWEST(3, 135);

        public final int id;
        public final int modifier;

        Brightness(int id, int modifier) {
            this.id = id;
            this.modifier = modifier;
        }
    }
}
