// Stand-in for Minecraft's PlayerManager (not the real library): the list of joined players.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_3324 {
    private final List<class_3222> players = new CopyOnWriteArrayList<>();

    public class_3324() {}

    /** getPlayerList (the live list; the host adds and removes players) */
    public List<class_3222> method_14571() {
        return players;
    }
}
