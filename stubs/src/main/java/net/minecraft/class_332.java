// Stand-in for the game's draw context (intermediary class_332): only what this mod calls.
// Everything is painted onto a BufferedImage the size of the scaled window: fills, gradients,
// text (each character a 5x7 block in a 6 px cell), textures and items as plain boxes. Every drawn
// string is recorded with its on-screen position.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;
import org.joml.Vector3f;

public class class_332 {
    /** A drawn string: plain text, top-left position and scale after the matrix transform, ARGB colour. */
    public record StandinString(String text, int x, int y, int color, boolean shadow, float scale) {
    }

    /** A drawn texture (as a box): its id and on-screen rectangle. */
    public record StandinTexture(class_2960 texture, int x1, int y1, int x2, int y2) {
    }

    /** Colour a texture is painted with (times the shader colour). */
    public static final int STANDIN_TEXTURE_COLOR = 0xFFB0B0B0;
    /** Colour an item is painted with. */
    public static final int STANDIN_ITEM_COLOR = 0xFF8B6B4B;

    public final List<StandinString> standinStrings = new ArrayList<>();
    public final List<StandinTexture> standinTextures = new ArrayList<>();
    public final List<class_1799> standinItems = new ArrayList<>();

    private final BufferedImage image;
    private final class_4587 matrices = new class_4587();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private float shaderR = 1f, shaderG = 1f, shaderB = 1f, shaderA = 1f;

    /** A context the size of the client's scaled window. */
    public class_332() {
        this(class_310.method_1551().method_22683().method_4486(), class_310.method_1551().method_22683().method_4502());
    }

    public class_332(int width, int height) {
        this.image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
        this.matrices.standinContext = this;
    }

    public BufferedImage standinImage() {
        return image;
    }

    /** getMatrices */
    public class_4587 method_51448() {
        return matrices;
    }

    /** getScaledWindowWidth */
    public int method_51421() {
        // Gives the image width, which equals the game's scaled window width only when the
        // no-argument constructor made this context.
        return image.getWidth();
    }

    /** setShaderColor: multiplies what is painted after it */
    public void method_51422(float r, float g, float b, float a) {
        // Only this context's later painting is tinted; the game sets this colour in its global
        // render state.
        shaderR = r;
        shaderG = g;
        shaderB = b;
        shaderA = a;
    }

    /** fill */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        paintRect(x1, y1, x2, y2, color, color);
    }

    /** fillGradient (top colour to bottom colour) */
    public void method_25296(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
        paintRect(x1, y1, x2, y2, colorTop, colorBottom);
    }

    /** enableScissor: later painting is clipped to this rectangle (within any enclosing one) */
    public void method_44379(int x1, int y1, int x2, int y2) {
        int[] r = screenRect(x1, y1, x2, y2);
        int[] outer = scissors.peek();
        if (outer != null) {
            r = new int[] {Math.max(r[0], outer[0]), Math.max(r[1], outer[1]), Math.min(r[2], outer[2]), Math.min(r[3], outer[3])};
        }
        scissors.push(r);
    }

    /** disableScissor */
    public void method_44380() {
        if (scissors.isEmpty()) throw new IllegalStateException("scissor stack underflow");
        scissors.pop();
    }

    /** drawTexture (u, v, width, height of the region = size drawn, texture size) */
    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        // u, v and the texture size are ignored here; the game uses them to pick the region of the
        // texture to draw.
        texture(texture, x, y, width, height);
    }

    /** drawTexture (drawn size, u, v, region size, texture size) */
    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        // The region size and u, v are ignored too; the game stretches that texture region to the
        // drawn size.
        texture(texture, x, y, width, height);
    }

    /** drawItem (16 x 16) */
    public void method_51427(class_1799 stack, int x, int y) {
        standinItems.add(stack);
        paintRect(x, y, x + 16, y + 16, STANDIN_ITEM_COLOR, STANDIN_ITEM_COLOR);
    }

    /** drawText (string); returns the x just past the text */
    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        String shown = class_327.standinVisible(text);
        record(shown, x, y, color, shadow);
        if (shadow) paintChars(shown, x + 1, y + 1, shadowOf(opaque(color)));
        paintChars(shown, x, y, opaque(color));
        return x + textRenderer.method_1727(text) + (shadow ? 1 : 0);
    }

    /** drawText (text): runs with their own colour use it, the rest use {@code color} */
    public int method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        record(class_327.standinVisible(text.getString()), x, y, color, shadow);
        int[] cx = {x};
        text.method_27658((style, run) -> {
            String shown = class_327.standinVisible(run);
            int c = style.standinColor() != null ? (opaque(color) & 0xFF000000) | style.standinColor() : opaque(color);
            if (shadow) paintChars(shown, cx[0] + 1, y + 1, shadowOf(c));
            paintChars(shown, cx[0], y, c);
            cx[0] += textRenderer.method_1727(shown);
            return Optional.empty();
        }, class_2583.field_24360);
        return cx[0] + (shadow ? 1 : 0);
    }

    /** drawCenteredTextWithShadow (string) */
    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
        method_51433(textRenderer, text, centerX - textRenderer.method_1727(text) / 2, y, color, true);
    }

    /** drawTooltip: a dark box beside the cursor with one line per text */
    public void method_51434(class_327 textRenderer, List<class_2561> lines, int x, int y) {
        if (lines.isEmpty()) return;
        int width = 0;
        for (class_2561 line : lines) width = Math.max(width, textRenderer.method_27525(line));
        int height = lines.size() == 1 ? 8 : 10 + (lines.size() - 1) * 10;
        // The box always sits 12 px right of and above the cursor; the game moves a tooltip that
        // would run off screen so that it fits.
        int left = x + 12;
        int top = y - 12;
        // A plain dark box; the game's tooltip background also has a coloured border.
        paintRect(left - 3, top - 3, left + width + 3, top + height + 3, 0xF0100010, 0xF0100010);
        int lineY = top;
        for (int i = 0; i < lines.size(); i++) {
            method_51439(textRenderer, lines.get(i), left, lineY, 0xFFFFFFFF, true);
            lineY += i == 0 ? 12 : 10;
        }
    }

    // ---- painting ----

    private void texture(class_2960 texture, int x, int y, int width, int height) {
        int[] r = screenRect(x, y, x + width, y + height);
        standinTextures.add(new StandinTexture(texture, r[0], r[1], r[2], r[3]));
        paintRect(x, y, x + width, y + height, STANDIN_TEXTURE_COLOR, STANDIN_TEXTURE_COLOR);
    }

    private void record(String text, int x, int y, int color, boolean shadow) {
        Vector3f p = matrices.standinTransform(x, y);
        standinStrings.add(new StandinString(text, Math.round(p.x), Math.round(p.y), color, shadow, matrices.standinScaleX()));
    }

    /** Text colours without alpha bits are drawn opaque, as the game does. */
    private static int opaque(int color) {
        return (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
    }

    private static int shadowOf(int color) {
        int r = ((color >> 16) & 0xFF) / 4, g = ((color >> 8) & 0xFF) / 4, b = (color & 0xFF) / 4;
        return (color & 0xFF000000) | (r << 16) | (g << 8) | b;
    }

    private void paintChars(String text, int x, int y, int color) {
        int i = 0;
        for (int cp : text.codePoints().toArray()) {
            if (!Character.isWhitespace(cp)) {
                int cx = x + i * class_327.STANDIN_CHAR_WIDTH;
                paintRect(cx, y, cx + 5, y + 7, color, color);
            }
            i++;
        }
    }

    private int[] screenRect(float x1, float y1, float x2, float y2) {
        Vector3f a = matrices.standinTransform(x1, y1);
        Vector3f b = matrices.standinTransform(x2, y2);
        return new int[] {Math.round(Math.min(a.x, b.x)), Math.round(Math.min(a.y, b.y)),
                Math.round(Math.max(a.x, b.x)), Math.round(Math.max(a.y, b.y))};
    }

    private void paintRect(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
        int[] r = screenRect(x1, y1, x2, y2);
        int left = Math.max(0, r[0]), top = Math.max(0, r[1]);
        int right = Math.min(image.getWidth(), r[2]), bottom = Math.min(image.getHeight(), r[3]);
        int[] clip = scissors.peek();
        if (clip != null) {
            left = Math.max(left, clip[0]);
            top = Math.max(top, clip[1]);
            right = Math.min(right, clip[2]);
            bottom = Math.min(bottom, clip[3]);
        }
        int span = Math.max(1, r[3] - r[1] - 1);
        for (int py = top; py < bottom; py++) {
            int color = colorTop == colorBottom ? colorTop : lerp(colorTop, colorBottom, (py - r[1]) / (float) span);
            color = tint(color);
            for (int px = left; px < right; px++) blend(px, py, color);
        }
    }

    private static int lerp(int a, int b, float t) {
        t = Math.max(0f, Math.min(1f, t));
        int out = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int ca = (a >>> shift) & 0xFF, cb = (b >>> shift) & 0xFF;
            out |= (Math.round(ca + (cb - ca) * t) & 0xFF) << shift;
        }
        return out;
    }

    private int tint(int color) {
        int a = Math.round(((color >>> 24) & 0xFF) * shaderA);
        int r = Math.round(((color >> 16) & 0xFF) * shaderR);
        int g = Math.round(((color >> 8) & 0xFF) * shaderG);
        int b = Math.round((color & 0xFF) * shaderB);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private void blend(int x, int y, int src) {
        int sa = (src >>> 24) & 0xFF;
        if (sa == 0) return;
        if (sa == 0xFF) {
            image.setRGB(x, y, src);
            return;
        }
        int dst = image.getRGB(x, y);
        int da = (dst >>> 24) & 0xFF;
        float s = sa / 255f, d = da / 255f * (1 - s), outA = s + d;
        int r = Math.round((((src >> 16) & 0xFF) * s + ((dst >> 16) & 0xFF) * d) / outA);
        int g = Math.round((((src >> 8) & 0xFF) * s + ((dst >> 8) & 0xFF) * d) / outA);
        int b = Math.round(((src & 0xFF) * s + (dst & 0xFF) * d) / outA);
        image.setRGB(x, y, (Math.round(outA * 255) << 24) | (r << 16) | (g << 8) | b);
    }
}
