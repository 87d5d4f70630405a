// Stand-in for Fabric Loader's EnvType (not the real library): the physical side.
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}
