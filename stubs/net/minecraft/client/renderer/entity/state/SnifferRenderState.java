// Stand-in for Minecraft's SnifferRenderState.
package net.minecraft.client.renderer.entity.state;

public class SnifferRenderState extends LivingEntityRenderState {}
