// Stand-in for Minecraft's Style (not the real library): keeps the font id and formattings it is given; drawing ignores them.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class class_2583 {
    /** Style.EMPTY */
    public static final class_2583 field_24360 = new class_2583(null, List.of());

    private final class_2960 font;
    private final List<class_124> formattings;

    private class_2583(class_2960 font, List<class_124> formattings) {
        this.font = font;
        this.formattings = formattings;
    }

    /** withFont */
    public class_2583 method_27704(class_2960 font) {
        return new class_2583(font, formattings);
    }

    /** Stand-in API: this style with one more formatting. */
    public class_2583 withFormatting(class_124 formatting) {
        List<class_124> list = new ArrayList<>(formattings);
        list.add(formatting);
        return new class_2583(font, Collections.unmodifiableList(list));
    }

}
