// Stand-in for Minecraft's Random (not the real library): java.util.Random behind Minecraft's method names.
package net.minecraft;

public interface class_5819 {
    /** Random.create */
    static class_5819 method_43047() {
        return new JavaRandom(new java.util.Random());
    }

    /** nextInt(bound): 0 (inclusive) to bound (exclusive) */
    int method_43048(int bound);

    /** nextDouble */
    double method_43058();

    /** nextBetween: min to max, both inclusive */
    default int method_39332(int min, int max) {
        return method_43048(max - min + 1) + min;
    }

    /** nextBetweenExclusive: min (inclusive) to max (exclusive) */
    default int method_43051(int min, int max) {
        return method_43048(max - min) + min;
    }

    /** The stand-in implementation. */
    final class JavaRandom implements class_5819 {
        private final java.util.Random random;

        JavaRandom(java.util.Random random) {
            this.random = random;
        }

        @Override
        public int method_43048(int bound) {
            return random.nextInt(bound);
        }

        @Override
        public double method_43058() {
            return random.nextDouble();
        }
    }
}
