// Stand-in for Minecraft's DrawContext (net.minecraft.client.gui.DrawContext, not the real library): records, for one render pass, each text (where it lands on screen) and each texture drawn; no pixels.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_332 {
    /** Namespace whose textures must exist in the resources. */
    private static final String CHECKED_NAMESPACE = "cobblemonminigames";
    /** Resource path -> present on the class path, looked up once. */
    private static final Map<String, Boolean> RESOURCE_PRESENT = new ConcurrentHashMap<>();

    /** A text drawn: its resolved string and its screen position after the pose's translate and scale. */
    public record Drawn(String text, int x, int y) {
    }

    private final class_4587 matrices = new class_4587();
    private final List<Drawn> texts = new ArrayList<>();
    private final List<class_2960> textures = new ArrayList<>();
    private final List<class_2960> missingTextures = new ArrayList<>();

    /** One render pass. */
    public class_332() {
    }

    // ---- stand-in API ----

    /** Each text drawn in this pass, in order. */
    public List<Drawn> texts() {
        return Collections.unmodifiableList(texts);
    }

    /** Each texture id drawn in this pass, in order (repeats kept). */
    public List<class_2960> textures() {
        return Collections.unmodifiableList(textures);
    }

    /** Each distinct texture of the mod's namespace drawn in this pass that has no resource on the class path. */
    public List<class_2960> missingTextures() {
        return Collections.unmodifiableList(missingTextures);
    }

    // ---- DrawContext ----

    /** getMatrices */
    public class_4587 method_51448() {
        return matrices;
    }

    /** draw: flushes buffered drawing; nothing is buffered here. */
    public void method_51452() {
    }

    /** drawTexture(id, x, y, u, v, width, height, textureWidth, textureHeight) */
    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height,
                             int textureWidth, int textureHeight) {
        texture(texture);
    }

    /** drawTexture(id, x, y, width, height, u, v, regionWidth, regionHeight, textureWidth, textureHeight) */
    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        texture(texture);
    }

    /** fill: inert. */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    /** drawBorder: inert. */
    public void method_49601(int x, int y, int width, int height, int color) {
    }

    /** enableScissor: inert. */
    public void method_44379(int x1, int y1, int x2, int y2) {
    }

    /** disableScissor: inert. */
    public void method_44380() {
    }

    /** drawItem: inert. */
    public void method_51427(class_1799 stack, int x, int y) {
    }

    /** drawItemInSlot: inert. */
    public void method_51431(class_327 textRenderer, class_1799 stack, int x, int y) {
    }

    /** drawText(OrderedText); returns the x after the text. */
    public int method_51430(class_327 textRenderer, class_5481 text, int x, int y, int color, boolean shadow) {
        return text(class_327.stringOf(text), x, y, shadow);
    }

    /** drawText(String); returns the x after the text. */
    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        return text(text, x, y, shadow);
    }

    /** drawText(Text); returns the x after the text. */
    public int method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        return text(class_327.stringOf(text), x, y, shadow);
    }

    /** drawCenteredTextWithShadow: centred on centerX. */
    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        String string = class_327.stringOf(text);
        text(string, centerX - class_327.widthOf(string) / 2, y, true);
    }

    private int text(String string, int x, int y, boolean shadow) {
        texts.add(new Drawn(string, matrices.screenX(x), matrices.screenY(y)));
        return x + class_327.widthOf(string) + (shadow ? 1 : 0);
    }

    private void texture(class_2960 texture) {
        textures.add(texture);
        if (!CHECKED_NAMESPACE.equals(texture.method_12836()) || missingTextures.contains(texture)) {
            return;
        }
        String resource = "assets/" + CHECKED_NAMESPACE + "/" + texture.method_12832();
        boolean present = RESOURCE_PRESENT.computeIfAbsent(resource,
                path -> class_332.class.getClassLoader().getResource(path) != null);
        if (!present) {
            missingTextures.add(texture);
        }
    }
}
