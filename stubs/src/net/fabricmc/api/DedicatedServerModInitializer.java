// Stand-in for Fabric Loader's DedicatedServerModInitializer (not the real library): the "server" entrypoint (dedicated servers only).
package net.fabricmc.api;

@FunctionalInterface
public interface DedicatedServerModInitializer {
    void onInitializeServer();
}
