package fr.galtador.shieldguard.client.render;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import fr.galtador.shieldguard.ShieldGuard;

import java.util.OptionalDouble;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Render types de la bulle, construits sur des shaders vanilla.
 *
 * Shaders vanilla utilisés :
 *  - {@code POSITION_COLOR_SHADER}     → SURFACE (facettes translucides)
 *  - position/texture/couleur          → FRAME / GEARS (texture définie au niveau du type)
 *  - {@code RENDERTYPE_LINES_SHADER}   → EDGES* (arêtes pleines colorées)
 */
public final class ShieldRenderTypes extends RenderType {

    /**
     * Subclassing RenderType is what gives access to its protected shards, such as
     * POSITION_COLOR_SHADER and TRANSLUCENT_TRANSPARENCY.
     */
    private ShieldRenderTypes() {
        // Jamais instancié : porte juste les instances statiques. La superclasse
        // doit toutefois être construite quelque part, on lui donne des valeurs neutres.
        super("shieldguard_dummy", DefaultVertexFormat.POSITION, VertexFormat.Mode.QUADS,
                0, false, false, () -> {
        }, () -> {
        });
    }

    /**
     * Both textures resolve in the mod's own namespace.
     */
    public static final ResourceLocation HEX_FRAME_TEX = ShieldGuard.id("textures/bubble/hex_frame.png");
    public static final ResourceLocation GEARS_TEX = ShieldGuard.id("textures/bubble/gears.png");

    // Shader position/texture/couleur des types texturés.
    private static final RenderStateShard.ShaderStateShard POSITION_TEX_COLOR_SHADER =
            new RenderStateShard.ShaderStateShard(GameRenderer::getPositionTexColorShader);

    // ── SURFACE : facettes translucides, sans écriture de profondeur ──
    public static final RenderType SURFACE = RenderType.create(
            "shieldguard_surface",
            DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS,
            4096,
            false,
            true, // tri à l'envoi
            RenderType.CompositeState.builder()
                    .setShaderState(POSITION_COLOR_SHADER)
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setOutputState(TRANSLUCENT_TARGET)
                    .setWriteMaskState(COLOR_WRITE)
                    .createCompositeState(false));

    // ── FRAME : cellules hex (trame nette) ──
    public static final RenderType FRAME = textured("shieldguard_frame", HEX_FRAME_TEX, 4096);

    // ── GEARS : engrenages tournants ──
    public static final RenderType GEARS = textured("shieldguard_gears", GEARS_TEX, 256);

    // ── EDGES : arêtes pleines, même shader que RENDERTYPE_LINES ──
    public static final RenderType EDGES = lines("shieldguard_edges", 2.0);
    /**
     * Line width belongs to the render state, so each width needs its own type. Brass is the
     * thickest at 3.5.
     */
    public static final RenderType EDGES_BRASS = lines("shieldguard_edges_brass", 3.5);
    public static final RenderType EDGES_LATTICE = lines("shieldguard_edges_lattice", 2.5);

    /**
     * Same blending as SURFACE: translucent, no culling so both faces show, and colour-only writes
     * so the bubble never hides what lies behind it. The texture is blurred and not mipmapped.
     */
    private static RenderType textured(String name, ResourceLocation tex, int bufferSize) {
        return RenderType.create(
                name,
                DefaultVertexFormat.POSITION_TEX_COLOR,
                VertexFormat.Mode.QUADS,
                bufferSize,
                false,
                true,
                RenderType.CompositeState.builder()
                        .setShaderState(POSITION_TEX_COLOR_SHADER)
                        .setTextureState(new RenderStateShard.TextureStateShard(tex, true, false))
                        .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                        .setCullState(NO_CULL)
                        .setOutputState(TRANSLUCENT_TARGET)
                        .setWriteMaskState(COLOR_WRITE)
                        .createCompositeState(false));
    }

    /**
     * The lines shader needs POSITION_COLOR_NORMAL. It uses the normal as the line direction to
     * widen the line on screen.
     */
    private static RenderType lines(String name, double width) {
        return RenderType.create(
                name,
                DefaultVertexFormat.POSITION_COLOR_NORMAL,
                VertexFormat.Mode.LINES,
                1024,
                false,
                true,
                RenderType.CompositeState.builder()
                        .setShaderState(RENDERTYPE_LINES_SHADER)
                        .setLineState(new RenderStateShard.LineStateShard(OptionalDouble.of(width)))
                        .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                        .setOutputState(TRANSLUCENT_TARGET)
                        .setWriteMaskState(COLOR_WRITE)
                        .setCullState(NO_CULL)
                        .createCompositeState(false));
    }
}
