// Stand-in for Minecraft's ItemStack (not the real library): an item, a count and data components; copy copies the components.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A plain map holds only the components set on this stack, and the packet codecs below write the
 * item as an identifier and each component by name, where Minecraft writes registry ids.
 */
public final class class_1799 implements class_9322 {
    /** EMPTY */
    public static final class_1799 field_8037 = new class_1799((class_1792) null, 0, new LinkedHashMap<>());

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components;

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this(item == null ? null : item.method_8389(), count, new LinkedHashMap<>());
    }

    private class_1799(class_1792 item, int count, Map<class_9331<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    /** isEmpty */
    public boolean method_7960() {
        return this == field_8037 || item == null || item == class_1802.field_8162 || count <= 0;
    }

    /** getItem (AIR when empty) */
    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    /** getCount */
    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    /** setCount */
    public void method_7939(int count) {
        this.count = count;
    }

    /** increment */
    public void method_7933(int amount) {
        method_7939(count + amount);
    }

    /** decrement */
    public void method_7934(int amount) {
        method_7939(count - amount);
    }

    /** getMaxCount: the item's limit (kept while the count is 0, as the real max_stack_size component is) */
    public int method_7914() {
        return (item != null ? item : class_1802.field_8162).method_7882();
    }

    /** isStackable */
    public boolean method_7946() {
        return method_7914() > 1;
    }

    /** copy (components included) */
    public class_1799 method_7972() {
        if (method_7960()) {
            return field_8037;
        }
        return new class_1799(item, count, new LinkedHashMap<>(components));
    }

    /** copyWithCount */
    public class_1799 method_46651(int count) {
        if (method_7960()) {
            return field_8037;
        }
        class_1799 copy = method_7972();
        copy.method_7939(count);
        return copy;
    }

    /** isOf */
    public boolean method_31574(class_1792 item) {
        return method_7909() == item;
    }

    /** isIn: the item's id is listed in the item tag's data */
    public boolean method_31573(class_6862<class_1792> tag) {
        class_2960 id = class_7923.field_41178.method_10221(method_7909());
        return id != null && tag.containsId(id);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) {
        // Only values set on this stack come back; Minecraft falls back to the item's default
        // components.
        return (T) components.get(type);
    }

    /** set: returns the previous value; null removes the component */
    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) {
        if (this == field_8037) {
            return null;
        }
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    /** getName: the item's translated name */
    public class_2561 method_7964() {
        // Ignores any custom name component, unlike Minecraft, which returns it before the item's
        // name.
        return method_7909().method_7864(this);
    }

    /** toHoverableText: the name in square brackets */
    public class_2561 method_7954() {
        // Minecraft also colours the text by rarity and adds an item hover; this stub does
        // neither.
        return class_2561.method_43469("chat.square_brackets", method_7964());
    }

    /** Stand-in API: the components set on this stack, in the order they were set. */
    public Map<class_9331<?>, Object> components() {
        return Collections.unmodifiableMap(components);
    }

    /** areItemsAndComponentsEqual */
    public static boolean method_31577(class_1799 a, class_1799 b) {
        return a.method_7909() == b.method_7909() && (a.method_7960() && b.method_7960() || a.components.equals(b.components));
    }

    @Override
    public String toString() {
        return method_7947() + " " + method_7909();
    }

    // ---- packet codecs ---------------------------------------------------------------

    private static void encode(class_9129 buf, class_1799 stack) {
        if (stack.method_7960()) {
            buf.method_10804(0);
            return;
        }
        buf.method_10804(stack.count);
        buf.method_10812(class_7923.field_41178.method_10221(stack.item));
        List<Map.Entry<class_9331<?>, Object>> sent = new ArrayList<>();
        for (Map.Entry<class_9331<?>, Object> e : stack.components.entrySet()) {
            if (e.getKey().packetCodec() != null) sent.add(e);
        }
        buf.method_10804(sent.size());
        for (Map.Entry<class_9331<?>, Object> e : sent) {
            buf.method_10814(e.getKey().name());
            encodeComponent(buf, e.getKey(), e.getValue());
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void encodeComponent(class_9129 buf, class_9331<T> type, Object value) {
        type.packetCodec().encode(buf, (T) value);
    }

    private static class_1799 decode(class_9129 buf) {
        int count = buf.method_10816();
        if (count <= 0) {
            return field_8037;
        }
        class_1792 item = class_7923.field_41178.method_10223(buf.method_10810());
        class_1799 stack = new class_1799(item, count, new LinkedHashMap<>());
        int n = buf.method_10816();
        for (int i = 0; i < n; i++) {
            String name = buf.method_19772();
            class_9331<?> type = class_9331.byName(name);
            if (type == null) {
                throw new IllegalStateException("Unknown networked component type " + name);
            }
            stack.components.put(type, type.packetCodec().decode(buf));
        }
        return stack;
    }

    /** OPTIONAL_PACKET_CODEC: count (0 for empty), item id, then the networked components */
    public static final class_9139<class_9129, class_1799> field_49268 = class_9139.method_56437(class_1799::encode, class_1799::decode);

    /** OPTIONAL_LIST_PACKET_CODEC: the size, then each stack */
    public static final class_9139<class_9129, List<class_1799>> field_49269 = class_9139.method_56437(
            (buf, list) -> {
                buf.method_10804(list.size());
                for (class_1799 s : list) encode(buf, s);
            },
            buf -> {
                int size = buf.method_10816();
                List<class_1799> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) list.add(decode(buf));
                return list;
            });
}
