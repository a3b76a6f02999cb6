// Stand-in for Minecraft's Camera: where the view is and which way it faces.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class Camera {
    public Vec3 position = Vec3.ZERO;
    public final Quaternionf rotation = new Quaternionf();

    public net.minecraft.world.level.material.FogType fluidInCamera = net.minecraft.world.level.material.FogType.NONE;

    public Vec3 position() { return position; }
    public net.minecraft.world.level.material.FogType getFluidInCamera() { return fluidInCamera; }
    public Quaternionf rotation() { return rotation; }
}
