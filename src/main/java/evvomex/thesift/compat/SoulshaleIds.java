package evvomex.thesift.compat;

import net.minecraft.resources.Identifier;

/** Maps the_sift identifiers that use the old "grimstone" name onto "soulshale". */
public final class SoulshaleIds {
    private SoulshaleIds() {}

    public static Identifier upgrade(Identifier id) {
        // Null, other namespaces and paths without the old name come back unchanged. Every
        // occurrence is replaced, e.g. grimstone_bricks becomes soulshale_bricks.
        if (id == null || !id.getNamespace().equals("the_sift") || !id.getPath().contains("grimstone"))
            return id;
        return Identifier.fromNamespaceAndPath("the_sift", id.getPath().replace("grimstone", "soulshale"));
    }
}
