// Stand-in for the game host, Fabric Loader plus a running client and server (not the real library): boots the mod from its
// fabric.mod.json, makes one server, world and player joined on both sides, runs typed commands, prints what the player sees.
package standin.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.talvario.cobblemonminigames.lib.sgui.api.elements.GuiElementInterface;
import com.talvario.cobblemonminigames.lib.sgui.api.gui.layered.LayeredGui;
import dev.architectury.event.events.common.CommandRegistrationEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1542;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_3965;
import net.minecraft.class_437;
import net.minecraft.class_4516;
import net.minecraft.class_6302;
import net.minecraft.class_7157;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_9062;
import net.minecraft.class_9331;
import net.minecraft.server.MinecraftServer;

public final class Launcher {
    private static final String PLAYER_NAME = "Player";
    private static final UUID PLAYER_UUID = UUID.nameUUIDFromBytes(("OfflinePlayer:" + PLAYER_NAME).getBytes(StandardCharsets.UTF_8));

    private static Launcher instance;

    private final JsonObject modJson;
    private final MinecraftServer server;
    private final class_3218 world;
    private final class_310 client = class_310.method_1551();
    private final CommandDispatcher<class_2168> commands = new CommandDispatcher<>();
    private class_3222 player;
    private class_746 clientPlayer;
    /** The command's own output, filled while a command runs. */
    private final List<String> out = new ArrayList<>();
    private final List<String> bootOutput;
    private boolean quit;

    private Launcher() {
        modJson = readModJson();
        class_7923.field_41178.ids(); // bootstraps the vanilla registries
        runEntrypoints("main");
        runEntrypoints("client");
        server = new MinecraftServer();
        world = server.method_30002();
        CommandRegistrationEvent.EVENT.invoker().register(commands, new class_7157() {}, class_2170.class_5364.field_25421);
        bootOutput = capture(() -> {
            join();
            out.add(PLAYER_NAME + " joined " + world.dimension() + " (" + modName() + ")");
        });
    }

    // ---- public API --------------------------------------------------------------------

    /** Boots once per JVM (entrypoints, server, world, player joined) and returns the launcher. */
    public static synchronized Launcher boot() {
        if (instance == null) {
            instance = new Launcher();
        }
        return instance;
    }

    /** Runs one command and returns the lines it printed. */
    public synchronized List<String> run(String command) {
        String line = command.trim();
        if (line.isEmpty()) {
            return List.of();
        }
        return capture(() -> dispatch(line.split("\\s+")));
    }

    /**
     * A fresh start: closes the screen and any container, the player leaves (quit handlers run), the world is emptied,
     * then a new player with the same UUID joins with an empty inventory, chat and sounds (join handlers run).
     */
    public synchronized void reset() {
        client.method_1507(null);
        leave();
        world.clear();
        join();
        quit = false;
    }

    /** The lines printed while booting (the join). */
    public List<String> bootOutput() {
        return bootOutput;
    }

    /** Whether the last command was quit. */
    public boolean hasQuit() {
        return quit;
    }

    public class_3222 player() {
        return player;
    }

    public class_746 clientPlayer() {
        return clientPlayer;
    }

    public class_3218 world() {
        return world;
    }

    public MinecraftServer server() {
        return server;
    }

    public class_310 client() {
        return client;
    }

    /** Boots, then reads commands from standard input, one a line, until quit or end of input. */
    public static void main(String[] args) throws Exception {
        Launcher launcher = boot();
        launcher.bootOutput().forEach(System.out::println);
        boolean echo = System.console() == null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!launcher.hasQuit() && (line = in.readLine()) != null) {
            if (line.isBlank() || line.trim().startsWith("#")) {
                continue;
            }
            if (echo) {
                System.out.println("> " + line.trim());
            }
            launcher.run(line).forEach(System.out::println);
            System.out.flush();
        }
        if (!launcher.hasQuit()) {
            launcher.run("quit").forEach(System.out::println);
        }
    }

    // ---- boot ----------------------------------------------------------------------------

    private static JsonObject readModJson() {
        ClassLoader loader = Launcher.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream("fabric.mod.json")) {
            if (in == null) {
                throw new IllegalStateException("fabric.mod.json is not on the class path");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Could not read fabric.mod.json", e);
        }
    }

    private String modName() {
        String id = modJson.has("id") ? modJson.get("id").getAsString() : "?";
        String version = modJson.has("version") ? modJson.get("version").getAsString() : "?";
        return id + " " + version;
    }

    private List<String> entrypoints(String key) {
        List<String> values = new ArrayList<>();
        JsonObject eps = modJson.has("entrypoints") ? modJson.getAsJsonObject("entrypoints") : null;
        if (eps == null || !eps.has(key)) {
            return values;
        }
        for (JsonElement e : eps.getAsJsonArray(key)) {
            // Only "value" is read from the object form. Its "adapter" is ignored, so instanceOf
            // takes a static INSTANCE field whichever language adapter the entry names, where
            // Fabric Loader picks the adapter the entry declares.
            values.add(e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString());
        }
        return values;
    }

    /** Calls each entrypoint of the key as Fabric Loader does: main -> onInitialize, client -> onInitializeClient. */
    private void runEntrypoints(String key) {
        for (String value : entrypoints(key)) {
            try {
                int sep = value.indexOf("::");
                if (sep >= 0) {
                    Class<?> owner = Class.forName(value.substring(0, sep));
                    Method method = owner.getMethod(value.substring(sep + 2));
                    method.invoke(Modifier.isStatic(method.getModifiers()) ? null : instanceOf(owner));
                } else if (key.equals("main")) {
                    ((ModInitializer) instanceOf(Class.forName(value))).onInitialize();
                } else if (key.equals("client")) {
                    ((ClientModInitializer) instanceOf(Class.forName(value))).onInitializeClient();
                }
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Entrypoint " + key + " " + value + " failed", e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not load entrypoint " + key + " " + value, e);
            }
        }
    }

    /** A Kotlin object's INSTANCE, or a new instance from the no-argument constructor. */
    private static Object instanceOf(Class<?> type) throws ReflectiveOperationException {
        try {
            Field field = type.getField("INSTANCE");
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                return field.get(null);
            }
        } catch (NoSuchFieldException ignored) {
            // not a Kotlin object
        }
        return type.getDeclaredConstructor().newInstance();
    }

    private void join() {
        player = new class_3222(server, world, PLAYER_UUID, PLAYER_NAME);
        clientPlayer = new class_746(PLAYER_UUID, PLAYER_NAME);
        Host.set(server, world, player, clientPlayer);
        client.field_1724 = clientPlayer;
        server.method_3760().method_14571().add(player);
        PlayerEvent.PLAYER_JOIN.invoker().join(player);
    }

    private void leave() {
        player.method_7346();
        PlayerEvent.PLAYER_QUIT.invoker().quit(player);
        player.method_14231();
        server.method_3760().method_14571().remove(player);
    }

    // ---- output capture ------------------------------------------------------------------

    /**
     * Runs the action and returns its own output followed by what reached the player meanwhile: blocks changed,
     * items left on the ground, chat (server then client side), sounds, and the screen or container when it changed.
     */
    private List<String> capture(Runnable action) {
        out.clear();
        class_3222 serverBefore = player;
        class_746 clientBefore = clientPlayer;
        int serverChat = player == null ? 0 : player.chat().size();
        int clientChat = clientPlayer == null ? 0 : clientPlayer.chat().size();
        int sounds = player == null ? 0 : player.sounds().size();
        class_437 screen = client.field_1755;
        class_1703 container = player == null ? null : player.field_7512;
        Map<class_2338, class_2680> blocksBefore = world == null ? Map.of() : new HashMap<>(world.blocks());
        int groundBefore = world == null ? 0 : world.itemEntities().size();
        try {
            action.run();
        } catch (Throwable t) {
            Throwable cause = t instanceof IllegalStateException && t.getCause() != null ? t.getCause() : t;
            out.add("error: " + cause);
            t.printStackTrace();
        }
        List<String> lines = new ArrayList<>(out);
        out.clear();
        if (world != null) {
            Set<class_2338> changed = new LinkedHashSet<>(blocksBefore.keySet());
            changed.addAll(world.blocks().keySet());
            changed.stream()
                    .filter(p -> !String.valueOf(blocksBefore.get(p)).equals(String.valueOf(world.blocks().get(p))))
                    .sorted(Comparator.comparingInt(class_2338::method_10264).thenComparingInt(class_2338::method_10263).thenComparingInt(class_2338::method_10260))
                    .forEach(p -> lines.add("[block] " + p + ": " + world.method_8320(p)));
            List<class_1542> ground = world.itemEntities();
            for (int i = Math.min(groundBefore, ground.size()); i < ground.size(); i++) {
                lines.add("[ground] " + ground.get(i).method_6983() + " at " + ground.get(i).pos());
            }
        }
        if (player != null) {
            List<String> chat = player.chat();
            for (int i = player == serverBefore ? serverChat : 0; i < chat.size(); i++) lines.add("[chat] " + chat.get(i));
        }
        if (clientPlayer != null) {
            List<String> chat = clientPlayer.chat();
            for (int i = clientPlayer == clientBefore ? clientChat : 0; i < chat.size(); i++) lines.add("[chat] " + chat.get(i));
        }
        if (player != null) {
            List<class_2960> heard = player.sounds();
            for (int i = player == serverBefore ? sounds : 0; i < heard.size(); i++) lines.add("[sound] " + heard.get(i));
        }
        if (client.field_1755 != screen) {
            lines.add("[screen] " + (client.field_1755 == null ? "closed" : client.field_1755.getClass().getSimpleName()));
        }
        if (player != null && player == serverBefore && player.field_7512 != container) {
            lines.add("[container] " + (player.field_7512 == player.field_7498 ? "closed" : describe(player.field_7512)));
        }
        return lines;
    }

    /** The open container: the sgui GUI's class and title when one is open, else the handler's type. */
    private String describe(class_1703 handler) {
        LayeredGui gui = LayeredGui.openFor(player);
        if (gui != null) {
            return gui.getClass().getSimpleName() + " \"" + gui.getTitle().getString() + "\"";
        }
        return String.valueOf(handler.method_17358());
    }

    // ---- commands ------------------------------------------------------------------------

    private void dispatch(String[] a) {
        switch (a[0]) {
            case "give" -> give(a);
            case "hold" -> hold(a);
            case "place" -> place(pos(a));
            case "break" -> breakBlock(pos(a));
            case "use" -> use(pos(a));
            case "useitem" -> useItem();
            case "click" -> click(a);
            case "key" -> key(a);
            case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "screen" -> screen();
            case "inv" -> inventory();
            case "command" -> command(a);
            case "gametest" -> gametest();
            case "quit" -> quitGame();
            default -> out.add("unknown command: " + a[0]
                    + " (give, hold, place, break, use, useitem, click, key, tick, screen, inv, command, gametest, quit)");
        }
    }

    private static class_2338 pos(String[] a) {
        if (a.length < 4) {
            throw new IllegalArgumentException("usage: " + a[0] + " x y z");
        }
        return new class_2338(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
    }

    private class_1792 item(String id) {
        class_2960 parsed;
        try {
            parsed = class_2960.method_60654(id);
        } catch (RuntimeException e) {
            return null;
        }
        class_1792 item = class_7923.field_41178.method_10223(parsed);
        return item == class_1802.field_8162 ? null : item;
    }

    /** Like /give: stacks of at most the item's limit into the inventory; what does not fit lands on the ground. */
    private void give(String[] a) {
        if (a.length < 2) {
            out.add("usage: give <item id> [count]");
            return;
        }
        class_1792 item = item(a[1]);
        if (item == null) {
            out.add("unknown item: " + a[1]);
            return;
        }
        int count = a.length > 2 ? Integer.parseInt(a[2]) : 1;
        int left = count;
        while (left > 0) {
            int size = Math.min(left, item.method_7882());
            class_1799 stack = new class_1799(item, size);
            player.method_31548().method_7394(stack);
            if (!stack.method_7960()) {
                player.method_7328(stack, false);
            }
            left -= size;
        }
        player.method_31548().method_5431();
        out.add("gave " + count + " " + item);
    }

    /** Puts a new stack in the main hand (hotbar slot 0, selected); what was there goes back into the inventory. */
    private void hold(String[] a) {
        if (a.length < 2) {
            out.add("usage: hold <item id> [count]");
            return;
        }
        class_1792 item = item(a[1]);
        if (item == null) {
            out.add("unknown item: " + a[1]);
            return;
        }
        int count = Math.max(1, Math.min(a.length > 2 ? Integer.parseInt(a[2]) : 1, item.method_7882()));
        class_1661 inventory = player.method_31548();
        inventory.field_7545 = 0;
        class_1799 previous = player.method_5998(class_1268.field_5808);
        player.method_6122(class_1268.field_5808, new class_1799(item, count));
        if (!previous.method_7960() && !inventory.method_7394(previous) && !previous.method_7960()) {
            player.method_7328(previous, false);
        }
        out.add("holding " + count + " " + item);
    }

    /** Places the held block item at pos, as a BlockItem does: placement state, canPlaceAt, flag 3, onPlaced. */
    private void place(class_2338 pos) {
        class_1799 stack = player.method_5998(class_1268.field_5808);
        if (!(stack.method_7909() instanceof class_1747 blockItem)) {
            out.add("not holding a block item");
            return;
        }
        class_1750 context = new class_1750(world, player, class_1268.field_5808, stack, pos);
        if (!context.method_7716()) {
            out.add("cannot place at " + pos + ": " + world.method_8320(pos) + " is there");
            return;
        }
        class_2248 block = blockItem.method_7711();
        class_2680 state = block.method_9605(context);
        if (state == null || !block.method_9558(state, world, pos)) {
            out.add("cannot place " + block + " at " + pos);
            return;
        }
        if (!world.method_8652(pos, state, 3)) {
            out.add("cannot place " + block + " at " + pos);
            return;
        }
        class_2680 placed = world.method_8320(pos);
        if (placed.method_27852(block)) {
            block.method_9567(world, pos, placed, player, stack);
        }
        // Unlike BlockItem placement in Minecraft, no place sound is played here, and no game
        // event or stat is recorded.
        if (!player.method_7337()) {
            stack.method_7934(1);
        }
        out.add("placed " + placed + " at " + pos);
    }

    /** Breaks the block at pos as the player: onBreak, removal with flag 3, drops (survival) into the inventory. */
    private void breakBlock(class_2338 pos) {
        class_2680 state = world.method_8320(pos);
        if (state.method_26215()) {
            out.add("nothing to break at " + pos);
            return;
        }
        int groundBefore = world.itemEntities().size();
        class_2248 block = state.method_26204();
        class_2680 broken = block.method_9576(world, pos, state, player);
        boolean removed = world.method_8650(pos, false);
        // Drops are rolled whenever a non-creative player removes the block, with no check that
        // the held tool can harvest it, unlike the server's block breaking in Minecraft. The drops
        // also reach the inventory at once below, instead of being picked up from the ground on
        // later ticks.
        if (removed && !player.method_7337()) {
            world.dropStacks(broken, pos);
        }
        out.add("broke " + state + " at " + pos);
        List<class_1542> ground = world.itemEntities();
        List<class_1542> dropped = new ArrayList<>(ground.subList(Math.min(groundBefore, ground.size()), ground.size()));
        for (class_1542 entity : dropped) {
            class_1799 stack = entity.method_6983();
            String what = stack.toString();
            player.method_31548().method_7394(stack);
            if (stack.method_7960()) {
                ground.remove(entity);
            }
            out.add("picked up " + what);
        }
    }

    /** Right-clicks the block at pos with the main hand: onUseWithItem when holding something, onUse otherwise or on pass. */
    private void use(class_2338 pos) {
        class_2680 state = world.method_8320(pos);
        if (state.method_26215()) {
            out.add("nothing to use at " + pos);
            return;
        }
        class_3965 hit = new class_3965(pos, class_2350.field_11036);
        class_1799 stack = player.method_5998(class_1268.field_5808);
        class_2248 block = state.method_26204();
        if (!stack.method_7960()) {
            class_9062 result = block.method_55765(stack, state, world, pos, player, class_1268.field_5808, hit);
            if (result != class_9062.field_47731) {
                out.add("use: " + result);
                return;
            }
        }
        // Unlike the server's block interaction in Minecraft, a result that does not accept the
        // click does not fall back to the held item's useOnBlock. Sneaking and the off hand are
        // not considered.
        class_1269 result = block.method_55766(state, world, pos, player, hit);
        out.add("use: " + result);
    }

    /** Right-clicks with the held item (Item.use); a different returned stack replaces the held one. */
    private void useItem() {
        class_1799 stack = player.method_5998(class_1268.field_5808);
        if (stack.method_7960()) {
            out.add("nothing in hand");
            return;
        }
        class_1271<class_1799> result = stack.method_7909().method_7836(world, player, class_1268.field_5808);
        if (result.method_5466() != stack) {
            player.method_6122(class_1268.field_5808, result.method_5466());
        }
        out.add("useitem: " + result.method_5467());
    }

    private void click(String[] a) {
        class_437 screen = client.field_1755;
        if (screen == null) {
            out.add("no screen open");
            return;
        }
        if (a.length < 3) {
            out.add("usage: click x y");
            return;
        }
        // A client renders every frame, so the screen's layout is current when the click lands.
        screen.method_25394(new class_332(), (int) Double.parseDouble(a[1]), (int) Double.parseDouble(a[2]), 0f);
        boolean handled = screen.method_25402(Double.parseDouble(a[1]), Double.parseDouble(a[2]), 0);
        out.add("click " + a[1] + " " + a[2] + ": " + (handled ? "handled" : "not handled"));
    }

    private void key(String[] a) {
        class_437 screen = client.field_1755;
        if (screen == null) {
            out.add("no screen open");
            return;
        }
        if (a.length < 2) {
            out.add("usage: key <GLFW code>");
            return;
        }
        int code = Integer.parseInt(a[1]);
        screen.method_25394(new class_332(), -1, -1, 0f);
        boolean handled = screen.method_25404(code, 0, 0);
        out.add("key " + code + ": " + (handled ? "handled" : "not handled"));
    }

    /** n server ticks (tick events, where open sgui GUIs tick) each followed by a client screen tick. */
    private void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tick();
            // Only the post-tick event fires here. TickEvent.SERVER_PRE, which a real server fires
            // before its tick, is never invoked.
            TickEvent.SERVER_POST.invoker().tick(server);
            class_437 screen = client.field_1755;
            if (screen != null) {
                screen.method_25393();
            }
        }
        out.add("ticked " + n);
    }

    /**
     * Renders the open screen once, mouse at -1,-1: its class, each text with its position, missing textures. With no
     * screen but a container (sgui chest GUI) open: the GUI, and each non-empty slot with its stack and name.
     */
    private void screen() {
        class_437 screen = client.field_1755;
        if (screen == null && player.field_7512 != player.field_7498) {
            out.add("container " + describe(player.field_7512));
            LayeredGui gui = LayeredGui.openFor(player);
            List<class_1735> slots = player.field_7512.field_7761;
            int size = gui != null ? gui.getSize() : slots.size();
            for (int i = 0; i < size; i++) {
                GuiElementInterface element = gui != null ? gui.getSlot(i) : null;
                class_1799 stack = gui != null ? gui.getStack(i) : slots.get(i).method_7677();
                if (stack.method_7960()) {
                    continue;
                }
                class_2561 name = element != null && element.getName() != null ? element.getName() : stack.method_7964();
                out.add("slot " + i + ": " + stackLine(stack) + " \"" + name.getString() + "\"");
            }
            return;
        }
        if (screen == null) {
            out.add("no screen open");
            return;
        }
        class_332 context = new class_332();
        screen.method_25394(context, -1, -1, 0f);
        out.add("screen " + screen.getClass().getSimpleName());
        for (class_332.Drawn drawn : context.texts()) {
            out.add("text " + drawn.x() + "," + drawn.y() + ": " + drawn.text());
        }
        for (class_2960 texture : new LinkedHashSet<>(context.missingTextures())) {
            out.add("missing texture " + texture);
        }
    }

    private void inventory() {
        class_1661 inventory = player.method_31548();
        int shown = 0;
        for (int i = 0; i < inventory.field_7547.size(); i++) {
            class_1799 stack = inventory.field_7547.get(i);
            if (!stack.method_7960()) {
                out.add("slot " + i + ": " + stackLine(stack));
                shown++;
            }
        }
        class_1799 offHand = inventory.field_7544.get(0);
        if (!offHand.method_7960()) {
            out.add("offhand: " + stackLine(offHand));
            shown++;
        }
        class_1799 cursor = player.field_7512.method_34255();
        if (!cursor.method_7960()) {
            out.add("cursor: " + stackLine(cursor));
            shown++;
        }
        if (shown == 0) {
            out.add("inventory empty");
        }
    }

    private static String stackLine(class_1799 stack) {
        StringBuilder sb = new StringBuilder(stack.toString());
        if (!stack.components().isEmpty()) {
            sb.append(" {");
            boolean first = true;
            for (Map.Entry<class_9331<?>, Object> e : stack.components().entrySet()) {
                if (!first) sb.append(", ");
                first = false;
                sb.append(e.getKey()).append('=').append(e.getValue());
            }
            sb.append('}');
        }
        return sb.toString();
    }

    /** Dispatches the rest of the line as a command the player types (without the slash): its result, or the error. */
    private void command(String[] a) {
        String text = String.join(" ", Arrays.copyOfRange(a, 1, a.length));
        try {
            out.add("command: " + commands.execute(text, new class_2168(player)));
        } catch (CommandSyntaxException e) {
            out.add("command refused: " + e.getMessage());
        }
    }

    /**
     * Runs every class_6302 method of each fabric-gametest entrypoint on a new instance with a fresh TestContext (its own
     * world, origin 0 0 0). A test passes when it returns without an exception and has called complete().
     */
    private void gametest() {
        int passed = 0;
        int failed = 0;
        for (String value : entrypoints("fabric-gametest")) {
            Class<?> type;
            try {
                type = Class.forName(value);
            } catch (ClassNotFoundException e) {
                out.add("FAIL " + value + ": class not found");
                failed++;
                continue;
            }
            Method[] methods = type.getDeclaredMethods();
            Arrays.sort(methods, Comparator.comparing(Method::getName));
            for (Method method : methods) {
                if (!method.isAnnotationPresent(class_6302.class)) {
                    continue;
                }
                String name = type.getSimpleName() + "." + method.getName();
                // The test world starts empty. The method's template name is ignored, unlike
                // Minecraft's game tests, which place the named structure before the test runs.
                class_4516 context = new class_4516(new class_3218(server, class_2960.method_60654("overworld")), new class_2338(0, 0, 0));
                try {
                    Object test = type.getDeclaredConstructor().newInstance();
                    method.setAccessible(true);
                    method.invoke(test, context);
                    // Completion is judged as soon as the method returns, whereas a real game test
                    // keeps ticking until it completes or times out.
                    if (context.isCompleted()) {
                        out.add("PASS " + name);
                        passed++;
                    } else {
                        out.add("FAIL " + name + ": did not call complete()");
                        failed++;
                    }
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    out.add("FAIL " + name + ": " + (cause.getMessage() != null ? cause.getMessage() : cause.toString()));
                    failed++;
                } catch (ReflectiveOperationException e) {
                    out.add("FAIL " + name + ": " + e);
                    failed++;
                }
            }
        }
        out.add("gametest: " + passed + " passed, " + failed + " failed");
    }

    private void quitGame() {
        leave();
        quit = true;
        out.add(PLAYER_NAME + " left the game");
    }
}
