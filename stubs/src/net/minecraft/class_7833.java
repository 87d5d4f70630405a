// Stand-in for Minecraft's RotationAxis (net.minecraft.util.math.RotationAxis, not the real library): builds the rotation quaternion; drawing applies no rotation.
package net.minecraft;

import org.joml.Quaternionf;

@FunctionalInterface
public interface class_7833 {
    /** POSITIVE_Z */
    class_7833 field_40718 = degrees -> new Quaternionf().rotationZ((float) Math.toRadians(degrees));

    Quaternionf rotationDegrees(float degrees);
}
