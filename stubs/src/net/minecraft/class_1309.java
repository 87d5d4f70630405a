// Stand-in for Minecraft's LivingEntity (not the real library): an entity with a UUID, a name and hands; it faces north.
package net.minecraft;

import java.util.UUID;

public abstract class class_1309 implements class_5568, class_1275 {
    private final UUID uuid;
    private final String name;

    protected class_1309(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    @Override
    public UUID method_5667() {
        return uuid;
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    /** getStackInHand */
    public abstract class_1799 method_5998(class_1268 hand);

    /** setStackInHand */
    public abstract void method_6122(class_1268 hand, class_1799 stack);

    /** getHorizontalFacing */
    public class_2350 method_5735() {
        return class_2350.field_11043;
    }
}
