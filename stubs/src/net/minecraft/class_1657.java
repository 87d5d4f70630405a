// Stand-in for Minecraft's PlayerEntity (not the real library): a player's inventory, screen handlers, chat and sounds received.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public abstract class class_1657 extends class_1309 {
    private final class_1937 world;
    private final class_1661 inventory = new class_1661(this);
    /** playerScreenHandler */
    public final class_1723 field_7498;
    /** currentScreenHandler (the open container; the player's own when none) */
    public class_1703 field_7512;
    private boolean creative;
    private final List<String> chat = Collections.synchronizedList(new ArrayList<>());
    private final List<class_2960> sounds = Collections.synchronizedList(new ArrayList<>());

    protected class_1657(class_1937 world, UUID uuid, String name) {
        super(uuid, name);
        this.world = world;
        this.field_7498 = new class_1723(inventory, world == null || !world.field_9236, this);
        this.field_7512 = field_7498;
    }

    /** getInventory */
    public class_1661 method_31548() {
        return inventory;
    }

    @Override
    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? inventory.method_7391() : inventory.field_7544.get(0);
    }

    @Override
    public void method_6122(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) {
            inventory.field_7547.set(inventory.field_7545, stack);
        } else {
            inventory.field_7544.set(0, stack);
        }
    }

    /** isCreative */
    public boolean method_7337() {
        return creative;
    }

    /** Stand-in API: switches between creative and survival. */
    public void setCreative(boolean creative) {
        this.creative = creative;
    }

    /** dropItem: the stack lands in the world at the player (null for an empty stack) */
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        if (stack.method_7960()) {
            return null;
        }
        class_1542 entity = new class_1542(world, new class_2338(0, 64, 0), stack);
        if (world != null && !world.field_9236) {
            world.method_8649(entity);
        }
        return entity;
    }

    /** closeHandledScreen: closes the open container and goes back to the player's own */
    public void method_7346() {
        class_1703 open = field_7512;
        field_7512 = field_7498;
        if (open != field_7498) {
            open.method_7595(this);
        }
    }

    /** sendMessage: the text arrives in this player's chat (or action bar when overlay) */
    public void method_7353(class_2561 message, boolean overlay) {
        chat.add(message.getString());
    }

    /** playSoundToPlayer */
    public void method_17356(class_3414 sound, class_3419 category, float volume, float pitch) {
        sounds.add(sound.method_14833());
    }

    /** Stand-in API: each message sent to this player (getString), in order. */
    public List<String> chat() {
        return chat;
    }

    /** Stand-in API: each sound played to this player, by id, in order. */
    public List<class_2960> sounds() {
        return sounds;
    }
}
