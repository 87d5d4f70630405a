// Stand-in for Minecraft's MinecraftClient (net.minecraft.client.MinecraftClient, not the real library): the one client: its player, screen, text renderer, window size and sound manager; tasks run on the calling thread.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

public class class_310 implements Executor {
    private static final class_310 INSTANCE = new class_310();

    /** player: the client player, set by the host launcher (null before). */
    public class_746 field_1724;
    /** currentScreen: null when no screen is open. */
    public class_437 field_1755;
    /** textRenderer: usable before any screen is open. */
    public final class_327 field_1772 = new class_327();

    private final class_1041 window = new class_1041();
    private final class_1144 soundManager = new class_1144();
    /** Tasks handed to execute() while a screen is being switched; they run once the switch is done. */
    private final Queue<Runnable> deferred = new ArrayDeque<>();
    private int switching;

    private class_310() {
    }

    /** getInstance */
    public static class_310 method_1551() {
        return INSTANCE;
    }

    /** getWindow */
    public class_1041 method_22683() {
        return window;
    }

    /** getSoundManager */
    public class_1144 method_1483() {
        return soundManager;
    }

    /**
     * setScreen: the old screen's removed(), then the new screen is set current and initialised
     * with the window's scaled size. What removed() or init() set off on the client side (packets
     * answered at once here) waits until the switch is done, as it would wait for the next client
     * task in Minecraft.
     */
    public void method_1507(class_437 screen) {
        switching++;
        try {
            class_437 old = field_1755;
            if (old != null) {
                old.method_25432();
            }
            field_1755 = screen;
            if (screen != null) {
                screen.method_25423(this, window.method_4486(), window.method_4502());
            }
        } finally {
            switching--;
        }
        if (switching == 0) {
            Runnable task;
            while ((task = deferred.poll()) != null) {
                task.run();
            }
        }
    }

    /** Runs the task now on the calling thread (the one client thread), or right after a screen switch in progress. */
    @Override
    public void execute(Runnable task) {
        if (switching > 0) {
            deferred.add(task);
        } else {
            task.run();
        }
    }
}
