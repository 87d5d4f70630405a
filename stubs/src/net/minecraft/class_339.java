// Stand-in for Minecraft's ClickableWidget (net.minecraft.client.gui.widget.ClickableWidget, not the real library): position, size, message, hover and a left click inside it.
package net.minecraft;

public abstract class class_339 implements class_4068, class_364, class_8021 {
    private final int x;
    private final int y;
    /** width */
    protected int field_22758;
    /** height */
    protected int field_22759;
    /** hovered: set by each render */
    protected boolean field_22762;
    /** active */
    public boolean field_22763 = true;
    private final class_2561 message;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    /** getX */
    @Override
    public int method_46426() {
        return x;
    }

    /** getY */
    @Override
    public int method_46427() {
        return y;
    }

    /** getMessage */
    public class_2561 method_25369() {
        return message;
    }

    /** render: works out hovering, then renderWidget. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        field_22762 = isInside(mouseX, mouseY);
        method_48579(context, mouseX, mouseY, delta);
    }

    /** renderWidget */
    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    /** mouseClicked: a left click inside an active widget is handled by onClick. */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!field_22763 || button != 0 || !isInside(mouseX, mouseY)) {
            return false;
        }
        onClick();
        return true;
    }

    /** What a click does; nothing by default. */
    void onClick() {
    }

    private boolean isInside(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
    }
}
