// Stand-in for Minecraft's RegistryEntry (not the real library): a holder of a registered value.
package net.minecraft;

public interface class_6880<T> {
    /** value */
    T comp_349();

    /** value (readable alias) */
    default T value() {
        return comp_349();
    }

    /** RegistryEntry.Reference: the entry of a registered value. */
    final class class_6883<T> implements class_6880<T> {
        private final T value;

        public class_6883(T value) {
            this.value = value;
        }

        @Override
        public T comp_349() {
            return value;
        }
    }
}
