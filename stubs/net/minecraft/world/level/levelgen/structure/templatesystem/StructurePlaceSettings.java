// Stand-in for Minecraft's StructurePlaceSettings: the rotation, mirror and processors a template is placed with.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;

/**
 * setIgnoreEntities, setKnownShape and setRandom store nothing here, unlike Minecraft's, which
 * keeps each value for placement.
 */
public class StructurePlaceSettings {
    private Rotation rotation = Rotation.NONE;
    private Mirror mirror = Mirror.NONE;
    private final List<StructureProcessor> processors = new ArrayList<>();

    public StructurePlaceSettings setRotation(Rotation rotation) { this.rotation = rotation; return this; }
    public StructurePlaceSettings setMirror(Mirror mirror) { this.mirror = mirror; return this; }
    public StructurePlaceSettings setIgnoreEntities(boolean ignore) { return this; }
    public StructurePlaceSettings setKnownShape(boolean knownShape) { return this; }
    public StructurePlaceSettings setRandom(RandomSource random) { return this; }
    public StructurePlaceSettings addProcessor(StructureProcessor processor) { processors.add(processor); return this; }
    public List<StructureProcessor> getProcessors() { return processors; }
    public Rotation getRotation() { return rotation; }
    public Mirror getMirror() { return mirror; }
}
