// Stand-in for blaze3d's PoseStack: a real stack of JOML pose matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() { poses.addLast(new Pose(new Matrix4f())); }

    public void pushPose() { poses.addLast(last().copy()); }

    public void popPose() { poses.removeLast(); }

    public Pose last() { return poses.getLast(); }

    public void translate(float x, float y, float z) { last().pose.translate(x, y, z); }

    public void mulPose(Quaternionf rotation) { last().pose.rotate(rotation); }

    /**
     * Only the position matrix here; Mojang's PoseStack.Pose also carries a normal matrix.
     */
    public static final class Pose {
        private final Matrix4f pose;

        Pose(Matrix4f pose) { this.pose = pose; }

        public Matrix4f pose() { return pose; }

        public Pose copy() { return new Pose(new Matrix4f(pose)); }
    }
}
