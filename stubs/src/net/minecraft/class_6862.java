// Stand-in for Minecraft's TagKey (not the real library): a tag id in a registry; its members come from data/<ns>/tags/<registry>/<path>.json on the class path.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public record class_6862<T>(class_5321<? extends class_2378<T>> comp_326, class_2960 comp_327) {
    private static final Map<String, Set<class_2960>> CACHE = new ConcurrentHashMap<>();

    /** TagKey.of */
    public static <T> class_6862<T> method_40092(class_5321<? extends class_2378<T>> registry, class_2960 id) {
        return new class_6862<>(registry, id);
    }

    /** Stand-in API: whether the tag's data lists this id (directly or through a #tag it includes). */
    public boolean containsId(class_2960 id) {
        return members(comp_326.method_29177().method_12832(), comp_327, new HashSet<>()).contains(id);
    }

    private static Set<class_2960> members(String folder, class_2960 tag, Set<class_2960> visiting) {
        String path = "data/" + tag.method_12836() + "/tags/" + folder + "/" + tag.method_12832() + ".json";
        Set<class_2960> cached = CACHE.get(path);
        if (cached != null) {
            return cached;
        }
        if (!visiting.add(tag)) {
            return Set.of();
        }
        Set<class_2960> out = new HashSet<>();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) loader = class_6862.class.getClassLoader();
            for (URL url : Collections.list(loader.getResources(path))) {
                try (InputStream in = url.openStream()) {
                    JsonObject obj = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    if (obj.has("replace") && obj.get("replace").getAsBoolean()) {
                        out.clear();
                    }
                    if (!obj.has("values")) continue;
                    for (JsonElement value : obj.getAsJsonArray("values")) {
                        // The object form's "required" flag is ignored here, and an unknown id or
                        // a missing tag file gives no error, unlike Minecraft's tag loading, which
                        // fails a tag whose required references cannot be found.
                        String entry = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                        if (entry.startsWith("#")) {
                            out.addAll(members(folder, class_2960.method_60654(entry.substring(1)), visiting));
                        } else {
                            out.add(class_2960.method_60654(entry));
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.err.println("[stand-in] could not read tag " + path + ": " + e);
        }
        Set<class_2960> result = Collections.unmodifiableSet(out);
        CACHE.put(path, result);
        return result;
    }
}
