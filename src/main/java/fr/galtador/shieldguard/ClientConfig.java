/*
 * Declares the client config spec and the helpers that resolve a shield bubble's look from it. The
 * static block defines every option on one builder and builds SPEC last, and ShieldGuard registers
 * SPEC as the CLIENT config. styleFor and shapeFor merge a per-shield choice with the local
 * defaults and the forceLocalStyle override. Colour strings are checked on load by isHexColor and
 * converted by parseHex. brassRgb and glassRgb cache the parsed colours, and metalOf derives a
 * metal tint from a custom glass colour.
 */
package fr.galtador.shieldguard;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.TranslatableEnum;

/** Client-only configuration. */
public final class ClientConfig {

    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue BUBBLE_ENABLED;
    public static final ModConfigSpec.DoubleValue OPACITY;
    public static final ModConfigSpec.IntValue MAX_RENDER_DISTANCE;
    public static final ModConfigSpec.BooleanValue ANIMATE;
    public static final ModConfigSpec.BooleanValue SHOW_EDGES;

    public static final ModConfigSpec.EnumValue<BubbleStyle> BUBBLE_STYLE;
    public static final ModConfigSpec.EnumValue<BubbleShape> BUBBLE_SHAPE;
    public static final ModConfigSpec.BooleanValue FORCE_LOCAL_STYLE;
    public static final ModConfigSpec.ConfigValue<String> BRASS_COLOR;
    public static final ModConfigSpec.ConfigValue<String> GLASS_COLOR;
    public static final ModConfigSpec.BooleanValue KEEP_SHIELD_COLOR;
    public static final ModConfigSpec.BooleanValue SHOW_GEARS;
    public static final ModConfigSpec.BooleanValue STEAM_PARTICLES;

    /** Look applied to a shield bubble. */
    public enum BubbleStyle implements TranslatableEnum {
        /** Brass hexagonal lattice + amber glass panes + turning gears (default). */
        STEAMPUNK,
        /** Plain ShieldGrid energy bubble. */
        CLASSIC;

        @Override
        public Component getTranslatedName() {
            return Component.translatable("shieldguard.configuration.bubbleStyle." + name().toLowerCase(Locale.ROOT));
        }
    }

    /** Drawn shape of a box-shaped bubble (hull shields keep their own silhouette). */
    public enum BubbleShape implements TranslatableEnum {
        BOX,
        SPHERE;

        @Override
        public Component getTranslatedName() {
            // Same key scheme as BubbleStyle: SPHERE maps to
            // shieldguard.configuration.bubbleShape.sphere.
            return Component.translatable("shieldguard.configuration.bubbleShape." + name().toLowerCase(Locale.ROOT));
        }
    }

    static {
        // All options are defined on this one builder in this order, and each final field is
        // assigned exactly once here. SPEC is built only after the last define, so it holds every
        // value.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        BUBBLE_ENABLED = b.comment("Render shield bubbles.").define("bubbleEnabled", true);
        // defineInRange bounds the value: opacity is kept within 0.0 to 1.0, and maxRenderDistance
        // below within 16 to 512.
        OPACITY = b.comment("Base opacity of shield bubbles.").defineInRange("opacity", 0.22, 0.0, 1.0);
        MAX_RENDER_DISTANCE = b.comment(
                "Maximum distance (blocks) from the camera to a shield's bounds for its bubble to render.")
                .defineInRange("maxRenderDistance", 160, 16, 512);
        ANIMATE = b.comment("Animate bubbles (sheen / scanning band, gears, low-energy flicker).")
                .define("animate", true);
        SHOW_EDGES = b.comment("Draw the edges of box-shaped shields.").define("showEdges", true);

        BUBBLE_STYLE = b.comment(
                "Default bubble look for shields whose owner never chose one in the controller: STEAMPUNK (brass hexagonal lattice, amber glass, gears) or CLASSIC (plain energy field).")
                .defineEnum("bubbleStyle", BubbleStyle.STEAMPUNK);
        BUBBLE_SHAPE = b.comment(
                "Default drawn shape of box shields whose owner never chose one: BOX, or SPHERE (an ellipsoid enclosing the box). Visual only: the protected zone stays a box. Ship hulls are never affected.")
                .defineEnum("bubbleShape", BubbleShape.BOX);
        FORCE_LOCAL_STYLE = b.comment(
                "Ignore the style and shape chosen by each shield's owner and always use bubbleStyle / bubbleShape above.")
                .define("forceLocalStyle", false);
        // isHexColor is the validator for both colour strings, so a value it rejects is not
        // accepted by the config. brassRgb and glassRgb still fall back to their defaults if
        // parsing fails.
        BRASS_COLOR = b.comment(
                "Steampunk style: default colour of the brass lattice, rivets, edges and gears (#RRGGBB), used with ShieldGrid's default (cyan) effect colour.")
                .define("brassColor", "#D8A54A", ClientConfig::isHexColor);
        GLASS_COLOR = b.comment(
                "Steampunk style: default colour of the glass panes (#RRGGBB), used with ShieldGrid's default (cyan) effect colour.")
                .define("glassColor", "#E8964A", ClientConfig::isHexColor);
        KEEP_SHIELD_COLOR = b.comment(
                "Steampunk style: when a shield's effect colour was changed in its controller (anything but the default cyan), the glass takes that colour and the lattice, edges and gears become a matching metal.")
                .define("keepShieldColor", true);
        SHOW_GEARS = b.comment(
                "Steampunk style: turning gears on top of box-shaped shields (slow down when energy runs low).")
                .define("showGears", true);
        STEAM_PARTICLES = b.comment(
                "Steampunk style: a few steam puffs leak from shields running low on energy.")
                .define("steamParticles", true);
        SPEC = b.build();
    }

    private ClientConfig() {
    }

    /** Effective style for a shield: its own chosen style unless the {@code forceLocalStyle} override applies. */
    public static BubbleStyle styleFor(int beStyle) {
        // A negative beStyle means the owner never chose, so it selects the configured
        // BUBBLE_STYLE, and so does forceLocalStyle. Otherwise 1 gives CLASSIC and every other
        // non-negative value, 0 included, gives STEAMPUNK; for example, styleFor(2) is STEAMPUNK.
        if (FORCE_LOCAL_STYLE.get() || beStyle < 0) {
            return BUBBLE_STYLE.get();
        }
        return beStyle == 1 ? BubbleStyle.CLASSIC : BubbleStyle.STEAMPUNK;
    }

    /** Effective shape for a box shield: its own chosen shape unless the {@code forceLocalStyle} override applies. */
    public static BubbleShape shapeFor(int beShape) {
        // Mirrors styleFor: a negative value or the override uses BUBBLE_SHAPE, 1 gives SPHERE,
        // and any other non-negative value gives BOX.
        if (FORCE_LOCAL_STYLE.get() || beShape < 0) {
            return BUBBLE_SHAPE.get();
        }
        return beShape == 1 ? BubbleShape.SPHERE : BubbleShape.BOX;
    }

    private static boolean isHexColor(Object o) {
        // Validator passed to define: a non-String value, or one parseHex rejects, makes the entry
        // invalid.
        return o instanceof String s && parseHex(s) >= 0;
    }

    /** Parse {@code #RRGGBB} (the leading {@code #} is optional); {@code -1} on bad input. */
    public static int parseHex(String s) {
        if (s == null) {
            return -1;
        }
        // Surrounding whitespace is dropped and one leading # removed, so " #d8a54a " parses to
        // 0xD8A54A. A three-digit form such as #FFF fails the length check and returns -1.
        String h = s.trim();
        if (h.startsWith("#")) {
            h = h.substring(1);
        }
        if (h.length() != 6) {
            return -1;
        }
        try {
            // Six hex digits fit in 24 bits, so a valid result lies between 0 and 0xFFFFFF, and
            // callers treat any negative result as invalid.
            return Integer.parseInt(h, 16);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Derive a warm metal shade from a custom glass colour (keep-shield-colour mode): desaturate
     * towards the luminance, pull towards warm gold and brighten slightly. The parts read as one consistent
     * steampunk alloy whatever the configured hue.
     */
    public static int metalOf(int rgb) {
        // Works on the three 8-bit channels as floats. It moves each 40% of the way to the
        // luminance, then 25% towards (236,200,130), then 22% towards white. Every step moves a
        // value partway towards a target within 0 to 255, so channels stay in range. Black goes to
        // (0,0,0), then (59,50,32.5), then (102.12,95.1,81.45), truncated to 0x665F51.
        float r = (rgb >> 16) & 0xFF;
        float g = (rgb >> 8) & 0xFF;
        float b = rgb & 0xFF;
        float lum = 0.299f * r + 0.587f * g + 0.114f * b;
        r += (lum - r) * 0.4f;
        g += (lum - g) * 0.4f;
        b += (lum - b) * 0.4f;
        r += (236f - r) * 0.25f;
        g += (200f - g) * 0.25f;
        b += (130f - b) * 0.25f;
        r += (255f - r) * 0.22f;
        g += (255f - g) * 0.22f;
        b += (255f - b) * 0.22f;
        return (Math.min(255, (int) r) << 16) | (Math.min(255, (int) g) << 8) | Math.min(255, (int) b);
    }

    // Parsed colours, cached so per-frame reads are free; re-parsed only when the config string changes.
    private static String brassSrc, glassSrc;
    /**
     * These initial values equal the config defaults and are also the fallback when a string fails
     * to parse. brassSrc and glassSrc start null, so the first call to each getter always parses.
     */
    private static int brassRgb = 0xD8A54A;
    private static int glassRgb = 0xE8964A;

    public static int brassRgb() {
        String s = BRASS_COLOR.get();
        // An unchanged string costs one equals call. A changed one is parsed once and remembered
        // even if invalid, so a bad string is not re-parsed on every read.
        if (!s.equals(brassSrc)) {
            int v = parseHex(s);
            brassRgb = v >= 0 ? v : 0xD8A54A;
            brassSrc = s;
        }
        return brassRgb;
    }

    public static int glassRgb() {
        String s = GLASS_COLOR.get();
        // Same caching as brassRgb, with the glass default as the fallback.
        if (!s.equals(glassSrc)) {
            int v = parseHex(s);
            glassRgb = v >= 0 ? v : 0xE8964A;
            glassSrc = s;
        }
        return glassRgb;
    }
}
