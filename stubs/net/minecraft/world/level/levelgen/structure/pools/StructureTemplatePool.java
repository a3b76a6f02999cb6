// Stand-in for Minecraft's StructureTemplatePool: only its projections are used.
package net.minecraft.world.level.levelgen.structure.pools;

public class StructureTemplatePool {
    public enum Projection { RIGID }
}
