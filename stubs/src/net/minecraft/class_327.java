// Stand-in for Minecraft's TextRenderer (net.minecraft.client.font.TextRenderer, not the real library): measures text at a fixed 6 px per character and wraps lines by width; draws nothing.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    /** Advance of every character, in GUI pixels. */
    static final int CHAR_WIDTH = 6;

    /** fontHeight */
    public final int field_2000 = 9;

    class_327() {
    }

    /** getWidth(String) */
    public int method_1727(String text) {
        return widthOf(text);
    }

    /** getWidth(StringVisitable) */
    public int method_27525(class_5348 text) {
        return widthOf(stringOf(text));
    }

    /** getWidth(OrderedText) */
    public int method_30880(class_5481 text) {
        return widthOf(stringOf(text));
    }

    /**
     * wrapLines: breaks the text into lines no wider than {@code width}, at spaces where it can
     * (the space at a break is dropped), inside a word only when the word alone is too wide, and at
     * every line break character. Each line is plain text (styles are not carried over).
     */
    public List<class_5481> method_1728(class_5348 text, int width) {
        List<class_5481> lines = new ArrayList<>();
        String string = stringOf(text);
        if (string.isEmpty()) {
            return lines;
        }
        for (String paragraph : string.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (widthOf(candidate) <= width) {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                if (line.length() > 0) {
                    lines.add(ordered(line.toString()));
                    line.setLength(0);
                }
                // The word alone: split it where it overflows, keeping at least one character a line.
                String rest = word;
                while (widthOf(rest) > width && rest.length() > 1) {
                    int cut = 1;
                    while (cut < rest.length() && widthOf(rest.substring(0, cut + 1)) <= width) {
                        cut++;
                    }
                    lines.add(ordered(rest.substring(0, cut)));
                    rest = rest.substring(cut);
                }
                line.append(rest);
            }
            lines.add(ordered(line.toString()));
        }
        return lines;
    }

    private static class_5481 ordered(String line) {
        return class_5481.of(line);
    }

    /** Width of a string; a formatting code (section sign and the character after it) takes no space. */
    static int widthOf(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            i += Character.charCount(codePoint);
            if (codePoint == '\u00a7' && i < text.length()) {
                i += Character.charCount(text.codePointAt(i));
                continue;
            }
            width += CHAR_WIDTH;
        }
        return width;
    }

    /** The resolved string of a text (translations and arguments applied). */
    static String stringOf(class_5348 text) {
        return text.getString();
    }

    /** The string an ordered text spells. */
    static String stringOf(class_5481 text) {
        return text.getString();
    }
}
