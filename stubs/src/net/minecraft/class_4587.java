// Stand-in for Minecraft's MatrixStack (net.minecraft.client.util.math.MatrixStack, not the real library): a stack of 2D translate+scale poses; rotation is inert.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Quaternionf;

public class class_4587 {
    /** One pose: screen = (x * scaleX + translateX, y * scaleY + translateY). The depth axis is not kept. */
    private static final class Pose {
        float translateX;
        float translateY;
        float scaleX = 1f;
        float scaleY = 1f;

        Pose copy() {
            Pose copy = new Pose();
            copy.translateX = translateX;
            copy.translateY = translateY;
            copy.scaleX = scaleX;
            copy.scaleY = scaleY;
            return copy;
        }
    }

    private final Deque<Pose> stack = new ArrayDeque<>();

    public class_4587() {
        stack.addLast(new Pose());
    }

    /** push */
    public void method_22903() {
        stack.addLast(stack.getLast().copy());
    }

    /** pop; popping the base pose means pushes and pops don't pair up. */
    public void method_22909() {
        if (stack.size() <= 1) {
            throw new IllegalStateException("MatrixStack pop without a matching push");
        }
        stack.removeLast();
    }

    /** translate */
    public void method_46416(float x, float y, float z) {
        Pose pose = stack.getLast();
        pose.translateX += pose.scaleX * x;
        pose.translateY += pose.scaleY * y;
    }

    /** scale */
    public void method_22905(float x, float y, float z) {
        Pose pose = stack.getLast();
        pose.scaleX *= x;
        pose.scaleY *= y;
    }

    /** multiply(Quaternionf): rotation is not applied (inert). */
    public void method_22907(Quaternionf rotation) {
    }

    /** Screen x of a point drawn at (x, y) under the current pose. */
    int screenX(float x) {
        Pose pose = stack.getLast();
        return Math.round(pose.translateX + pose.scaleX * x);
    }

    /** Screen y of a point drawn at (x, y) under the current pose. */
    int screenY(float y) {
        Pose pose = stack.getLast();
        return Math.round(pose.translateY + pose.scaleY * y);
    }
}
