// Stand-in for Minecraft's CommandManager (not the real library): the literal builder and the environment commands register for.
package net.minecraft;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

public final class class_2170 {
    private class_2170() {}

    /** literal */
    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    /** RegistrationEnvironment */
    public enum class_5364 {
        /** INTEGRATED: the server inside the client, as in the launcher. */
        field_25421
    }
}
