// Stand-in for Minecraft's EntityRenderState: where the entity is and how old.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public double x;
    public double y;
    public double z;
    public float ageInTicks;
}
