// Stand-in for Minecraft's VoxelShape (not the real library): a box, kept but unused (no collision or outline here).
package net.minecraft;

public final class class_265 {
    static final class_265 FULL_CUBE = new class_265(0, 0, 0, 1, 1, 1);

    private final double minX, minY, minZ, maxX, maxY, maxZ;

    class_265(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    @Override
    public String toString() {
        return "Box[" + minX + "," + minY + "," + minZ + " -> " + maxX + "," + maxY + "," + maxZ + "]";
    }
}
