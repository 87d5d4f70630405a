// Stand-in for Minecraft's AbstractBlock (not the real library): a block's overridable behaviour with vanilla defaults; drops come from the block's loot table JSON.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.MapCodec;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public abstract class class_4970 {
    protected final class_2251 field_23155;

    public class_4970(class_2251 settings) {
        this.field_23155 = settings;
    }

    /** getCodec */
    public abstract MapCodec<? extends class_2248> method_53969();

    /** createCodec: a codec building the block from its settings */
    public static <B extends class_2248> MapCodec<B> method_54094(Function<class_2251, B> factory) {
        return new MapCodec<>(factory);
    }

    /** getOutlineShape: a full cube */
    public class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return class_265.FULL_CUBE;
    }

    /** getRenderType */
    public class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    /** canPlaceAt */
    public boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) {
        return true;
    }

    /** getStateForNeighborUpdate: unchanged */
    public class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighborState, class_1936 world, class_2338 pos, class_2338 neighborPos) {
        return state;
    }

    /** onStateReplaced: drops the block entity when the block changes */
    public void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        if (state.method_31709() && !state.method_27852(newState.method_26204())) {
            world.method_8544(pos);
        }
    }

    /** onUseWithItem: passes to the empty-hand use */
    public class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        return class_9062.field_47731;
    }

    /** onUse */
    public class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        return class_1269.field_5811;
    }

    /** getFluidState */
    public class_3610 method_9545(class_2680 state) {
        // Here the settings can carry a fluid state that the block then reports. Vanilla's default
        // ignores the settings and gives the empty fluid; only blocks that override it report a
        // fluid.
        return field_23155.fluid != null ? field_23155.fluid : class_3612.field_15906.method_15785();
    }

    /**
     * getDroppedStacks: a plain reading of data/<ns>/loot_table/blocks/<path>.json: each pool rolls its count
     * (a number, or a uniform {min, max}), each roll picks one minecraft:item entry by weight, and a constant
     * minecraft:set_count function sets the count. Conditions are not checked. Without a table a minecraft:
     * block drops its own item, as the vanilla tables mostly do.
     */
    public List<class_1799> method_9560(class_2680 state, class_8567.class_8568 builder) {
        class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
        List<class_1799> drops = new ArrayList<>();
        if (id == null) {
            return drops;
        }
        String path = "data/" + id.method_12836() + "/loot_table/blocks/" + id.method_12832() + ".json";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = class_4970.class.getClassLoader();
        URL url = loader.getResource(path);
        if (url == null) {
            class_1792 item = state.method_26204().method_8389();
            if ("minecraft".equals(id.method_12836()) && item != class_1802.field_8162) {
                drops.add(new class_1799(item));
            }
            return drops;
        }
        class_5819 random = builder.random();
        try (InputStream in = url.openStream()) {
            JsonObject table = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray pools = table.has("pools") ? table.getAsJsonArray("pools") : new JsonArray();
            for (JsonElement poolElement : pools) {
                JsonObject pool = poolElement.getAsJsonObject();
                int rolls = number(pool.get("rolls"), random, 1);
                List<JsonObject> entries = new ArrayList<>();
                int totalWeight = 0;
                for (JsonElement e : pool.has("entries") ? pool.getAsJsonArray("entries") : new JsonArray()) {
                    JsonObject entry = e.getAsJsonObject();
                    String type = entry.has("type") ? entry.get("type").getAsString() : "";
                    // Only item entries are kept. Tag, alternatives, group and other entry types,
                    // which vanilla expands, add nothing here.
                    if (type.equals("minecraft:item") || type.equals("item")) {
                        entries.add(entry);
                        totalWeight += entry.has("weight") ? entry.get("weight").getAsInt() : 1;
                    }
                }
                for (int r = 0; r < rolls && totalWeight > 0; r++) {
                    int pick = entries.size() == 1 ? 0 : random.method_43048(totalWeight);
                    JsonObject chosen = entries.get(0);
                    for (JsonObject entry : entries) {
                        pick -= entry.has("weight") ? entry.get("weight").getAsInt() : 1;
                        if (pick < 0) {
                            chosen = entry;
                            break;
                        }
                    }
                    class_1792 item = class_7923.field_41178.method_10223(class_2960.method_60654(chosen.get("name").getAsString()));
                    int count = 1;
                    if (chosen.has("functions")) {
                        for (JsonElement f : chosen.getAsJsonArray("functions")) {
                            JsonObject fn = f.getAsJsonObject();
                            // Only set_count is applied. Other item functions that vanilla runs,
                            // such as explosion decay or enchantment bonuses, are ignored, so the
                            // tool used never changes these drops.
                            if (fn.get("function").getAsString().endsWith("set_count")) {
                                count = number(fn.get("count"), random, 1);
                            }
                        }
                    }
                    class_1799 stack = new class_1799(item, count);
                    if (!stack.method_7960()) {
                        drops.add(stack);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read loot table " + path, e);
        }
        return drops;
    }

    private static int number(JsonElement e, class_5819 random, int fallback) {
        if (e == null) return fallback;
        if (e.isJsonPrimitive()) return (int) e.getAsDouble();
        JsonObject o = e.getAsJsonObject();
        if (o.has("min") && o.has("max")) {
            return random.method_39332((int) o.get("min").getAsDouble(), (int) o.get("max").getAsDouble());
        }
        // Only constant and uniform counts are read here. A binomial or other number provider
        // falls back to the default, where vanilla would roll it.
        return o.has("value") ? (int) o.get("value").getAsDouble() : fallback;
    }

    /** AbstractBlock.Settings */
    public static class class_2251 {
        float hardness;
        boolean opaque = true;
        class_2498 soundGroup = class_2498.field_11547;
        boolean replaceable;
        boolean air;
        class_3610 fluid;

        private class_2251() {}

        /** create */
        public static class_2251 method_9637() {
            return new class_2251();
        }

        /** nonOpaque */
        public class_2251 method_22488() {
            opaque = false;
            return this;
        }

        /** strength */
        public class_2251 method_9632(float strength) {
            // Vanilla strength(float) sets blast resistance as well as hardness; this stub keeps
            // only the hardness.
            hardness = strength;
            return this;
        }

        /** sounds */
        public class_2251 method_9626(class_2498 group) {
            soundGroup = group;
            return this;
        }

        /** replaceable */
        public class_2251 method_51371() {
            replaceable = true;
            return this;
        }

        /** air */
        public class_2251 method_26250() {
            air = true;
            replaceable = true;
            return this;
        }

        class_2251 fluid(class_3610 fluid) {
            this.fluid = fluid;
            return this;
        }
    }

    /** AbstractBlock.AbstractBlockState */
    public abstract static class class_4971 extends class_2688<class_2248, class_2680> {
        protected class_4971(class_2248 block, Map<class_2769<?>, Comparable<?>> entries) {
            super(block, entries);
        }

        protected abstract class_2680 asBlockState();

        /** getBlock */
        public class_2248 method_26204() {
            return field_24739;
        }

        /** isOf */
        public boolean method_27852(class_2248 block) {
            return field_24739 == block;
        }

        /** getFluidState */
        public class_3610 method_26227() {
            return field_24739.method_9545(asBlockState());
        }

        /** isReplaceable */
        public boolean method_45474() {
            return field_24739.field_23155.replaceable;
        }

        /** isAir */
        public boolean method_26215() {
            return field_24739.field_23155.air;
        }

        /** hasBlockEntity */
        public boolean method_31709() {
            return field_24739 instanceof class_2343;
        }
    }
}
