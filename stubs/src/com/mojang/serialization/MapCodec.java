// Stand-in for Mojang DataFixerUpper's MapCodec (not the real library): only carries the factory a block codec was made from; nothing is serialised.
package com.mojang.serialization;

import java.util.function.Function;

public final class MapCodec<A> {
    private final Function<?, A> factory;

    public MapCodec(Function<?, A> factory) {
        this.factory = factory;
    }

    @Override
    public String toString() {
        return "MapCodec[" + factory + "]";
    }
}
