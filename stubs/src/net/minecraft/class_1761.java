// Stand-in for Minecraft's ItemGroup (not the real library): a creative tab's name, icon and entries; nothing shows it here.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

/**
 * Stores the builder's name, icon and entry collector without reading them back, so the collector
 * never runs.
 */
public class class_1761 {
    private final class_2561 displayName;
    private final Supplier<class_1799> icon;
    private final class_7914 entryCollector;

    private class_1761(class_2561 displayName, Supplier<class_1799> icon, class_7914 entryCollector) {
        this.displayName = displayName;
        this.icon = icon;
        this.entryCollector = entryCollector;
    }

    /** create */
    public static class_7913 method_47307(class_7915 row, int column) {
        // Row and column are dropped; Minecraft's builder keeps them to place the tab.
        return new class_7913();
    }

    /** ItemGroup.Row */
    public enum class_7915 {
    }

    /** ItemGroup.DisplayContext */
    public static final class class_8128 {
        class_8128() {}
    }

    /** ItemGroup.Entries */
    @FunctionalInterface
    public interface class_7704 {
        /** add */
        void method_45421(class_1935 item);
    }

    /** ItemGroup.EntryCollector */
    @FunctionalInterface
    public interface class_7914 {
        void accept(class_8128 displayContext, class_7704 entries);
    }

    /** ItemGroup.Builder */
    public static final class class_7913 {
        private class_2561 displayName = class_2561.method_43473();
        private Supplier<class_1799> icon;
        private class_7914 entryCollector;

        class_7913() {}

        /** displayName */
        public class_7913 method_47321(class_2561 name) {
            this.displayName = name;
            return this;
        }

        /** icon */
        public class_7913 method_47320(Supplier<class_1799> icon) {
            this.icon = icon;
            return this;
        }

        /** entries */
        public class_7913 method_47317(class_7914 collector) {
            this.entryCollector = collector;
            return this;
        }

        /** build */
        public class_1761 method_47324() {
            return new class_1761(displayName, icon, entryCollector);
        }
    }
}
