// Stand-in for Minecraft's MutableText (not the real library): content (literal or translation key + arguments), a style, and appended texts.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class class_5250 implements class_2561 {
    private final String literal;
    private final String key;
    private final Object[] args;
    private class_2583 style = class_2583.field_24360;
    private final List<class_2561> siblings = new ArrayList<>();

    private class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    static class_5250 literal(String text) {
        return new class_5250(text, null, null);
    }

    static class_5250 translatable(String key, Object[] args) {
        return new class_5250(null, key, args == null ? new Object[0] : args.clone());
    }

    /** append(Text) */
    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    /** append(String) */
    public class_5250 method_27693(String text) {
        return method_10852(literal(text));
    }

    /** setStyle */
    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    /** formatted(Formatting) */
    public class_5250 method_27692(class_124 formatting) {
        this.style = style.withFormatting(formatting);
        return this;
    }

    /** formatted(Formatting...) */
    public class_5250 method_27695(class_124... formattings) {
        for (class_124 f : formattings) {
            this.style = style.withFormatting(f);
        }
        return this;
    }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(literal, key, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public String getString() {
        // Translation keys always resolve against the en_us.json files found on the class path,
        // unlike Minecraft, where Language holds the strings of the selected language from the
        // loaded resource packs.
        StringBuilder sb = new StringBuilder(literal != null ? literal : resolve(key, args));
        for (class_2561 sibling : siblings) {
            sb.append(sibling.getString());
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return getString();
    }

    // ---- translation -------------------------------------------------------------------

    private static Map<String, String> lang;

    private static String resolve(String key, Object[] args) {
        String pattern = lang().get(key);
        if (pattern == null) {
            return key;
        }
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                continue;
            }
            int j = i + 1;
            int index = -1;
            int digitsEnd = j;
            while (digitsEnd < pattern.length() && Character.isDigit(pattern.charAt(digitsEnd))) digitsEnd++;
            if (digitsEnd > j && digitsEnd < pattern.length() && pattern.charAt(digitsEnd) == '$') {
                index = Integer.parseInt(pattern.substring(j, digitsEnd)) - 1;
                j = digitsEnd + 1;
            }
            if (j >= pattern.length()) {
                out.append(pattern, i, pattern.length());
                break;
            }
            char type = pattern.charAt(j);
            if (type == '%' && index < 0) {
                out.append('%');
            } else if (type == 's' || type == 'd') {
                int argIndex = index >= 0 ? index : next++;
                if (argIndex < args.length) {
                    Object arg = args[argIndex];
                    out.append(arg instanceof class_5348 text ? text.getString() : String.valueOf(arg));
                }
            } else {
                out.append(pattern, i, j + 1);
            }
            i = j;
        }
        return out.toString();
    }

    /** Every assets/<namespace>/lang/en_us.json on the class path, minecraft first, then by namespace. */
    private static synchronized Map<String, String> lang() {
        if (lang != null) {
            return lang;
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = class_5250.class.getClassLoader();
        TreeSet<String> namespaces = new TreeSet<>();
        try {
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    File[] dirs = new File(root.toURI()).listFiles(File::isDirectory);
                    if (dirs != null) for (File d : dirs) namespaces.add(d.getName());
                } else if ("jar".equals(root.getProtocol())) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        String name = e.nextElement().getName();
                        if (name.startsWith("assets/") && name.endsWith("/lang/en_us.json")) {
                            namespaces.add(name.substring(7, name.indexOf('/', 7)));
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            // fall through with whatever was found
        }
        namespaces.add("minecraft");
        List<String> order = new ArrayList<>(namespaces);
        order.remove("minecraft");
        order.add(0, "minecraft");
        Map<String, String> merged = new HashMap<>();
        for (String ns : order) {
            try {
                Enumeration<URL> files = loader.getResources("assets/" + ns + "/lang/en_us.json");
                for (URL url : Collections.list(files)) {
                    try (InputStream in = url.openStream()) {
                        JsonObject obj = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
                            if (entry.getValue().isJsonPrimitive()) merged.put(entry.getKey(), entry.getValue().getAsString());
                        }
                    }
                }
            } catch (Exception e) {
                System.err.println("[stand-in] could not read lang file of " + ns + ": " + e);
            }
        }
        lang = merged;
        return lang;
    }
}
