// Stand-in for Architectury's RegistrySupplier (not the real library): the handle of one DeferredRegister entry.
package dev.architectury.registry.registries;

import java.util.function.Supplier;
import net.minecraft.class_2960;

public interface RegistrySupplier<T> extends Supplier<T> {
    /** The registered entry; throws before its DeferredRegister has registered it. */
    @Override
    T get();

    /** {@code modId:name}. */
    class_2960 getId();
}
