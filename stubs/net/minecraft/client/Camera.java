// Stand-in for Minecraft's Camera: position and yaw/pitch with the direction vectors; calculateFov is CameraFlareGunAimMixin's target.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public class Camera {
    private Vec3 position = new Vec3(0.0, 0.0, 0.0);
    private final Vector3f forwards = new Vector3f(0.0f, 0.0f, -1.0f);
    private final Vector3f up = new Vector3f(0.0f, 1.0f, 0.0f);
    private final Vector3f left = new Vector3f(-1.0f, 0.0f, 0.0f);

    public void setPosition(Vec3 position) { this.position = position; }

    /** Yaw and pitch in degrees, as Minecraft's entity rotation. */
    public void setRotation(float yRot, float xRot) {
        Quaternionf rotation = new Quaternionf().rotationYXZ(
                (float) Math.PI - (float) Math.toRadians(yRot), -(float) Math.toRadians(xRot), 0.0f);
        rotation.transform(0.0f, 0.0f, -1.0f, forwards);
        rotation.transform(0.0f, 1.0f, 0.0f, up);
        rotation.transform(-1.0f, 0.0f, 0.0f, left);
    }

    public Vec3 position() { return position; }

    public Vector3fc forwardVector() { return forwards; }

    public Vector3fc leftVector() { return left; }

    public Vector3fc upVector() { return up; }

    /**
     * Gives the options FOV unchanged and ignores partialTick, unlike Minecraft, which also
     * applies in-game FOV effects to it.
     */
    public float calculateFov(float partialTick) { return Minecraft.getInstance().options.fov().get(); }
}
