// Stand-in for Mojang's PoseStack: a stack of transforms, the top one in use.
package com.mojang.blaze3d.vertex;

import com.mojang.math.Axis;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>(java.util.List.of(new Pose(new Matrix4f())));

    public Pose last() { return poses.peekLast(); }

    public void pushPose() { poses.addLast(new Pose(new Matrix4f(last().pose()))); }

    public void popPose() { poses.removeLast(); }

    public void rotateDegrees(Axis axis, float degrees) { last().pose().rotate(axis.rotationDegrees(degrees)); }

    public record Pose(Matrix4f pose) {}
}
