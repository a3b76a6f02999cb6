// Stand-in for Minecraft's LivingEntityRenderState: body and head angles, walk cycle, age and freezing.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    public float yRot;
    public float xRot;
    public float walkAnimationPos;
    public float walkAnimationSpeed;
    public boolean isBaby;
    public boolean isFullyFrozen;
}
