// Stand-in for Mojang DataFixerUpper's Type (not the real library): a data type for save-format fixes; the mod only passes null.
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
