// Stand-in for blaze3d's RenderSystem (com.mojang.blaze3d.systems.RenderSystem, not the real library): render state calls, inert (no pixels are drawn).
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {
    }

    public static void enableBlend() {
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
    }
}
