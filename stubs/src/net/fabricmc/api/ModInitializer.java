// Stand-in for Fabric Loader's ModInitializer (not the real library): the "main" entrypoint, run on both sides.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
