// Stand-in for Minecraft's Text (not the real library): literal and translatable text; keys resolve through assets/<ns>/lang/en_us.json on the class path.
package net.minecraft;

public interface class_2561 extends class_5348 {
    /** Text.literal */
    static class_5250 method_43470(String text) {
        return class_5250.literal(text);
    }

    /** Text.translatable */
    static class_5250 method_43471(String key) {
        return class_5250.translatable(key, new Object[0]);
    }

    /** Text.translatable with %s / %d arguments */
    static class_5250 method_43469(String key, Object... args) {
        return class_5250.translatable(key, args);
    }

    /** Text.empty */
    static class_5250 method_43473() {
        return class_5250.literal("");
    }

    /** copy: a mutable copy with the same content, style and appended parts. */
    class_5250 method_27661();

    /** asOrderedText */
    default class_5481 method_30937() {
        return class_5481.of(getString());
    }
}
