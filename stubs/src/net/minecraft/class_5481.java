// Stand-in for Minecraft's OrderedText (not the real library): a line of text ready to draw, kept as its string.
package net.minecraft;

public interface class_5481 {
    /** Stand-in API: the characters of this line. */
    String getString();

    /** Stand-in API: an ordered line holding the given string. */
    static class_5481 of(String text) {
        return () -> text;
    }
}
