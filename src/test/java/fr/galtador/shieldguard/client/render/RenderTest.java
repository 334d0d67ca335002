/*
 * Renders one client frame from an eye 2 blocks up and 20 blocks along negative z from a size-8
 * shield, and checks which of the mod's render types received vertices. Vertex positions come back
 * relative to the camera, so the tests add the eye position back to get world coordinates.
 * Appearance is set through the duck interface as style then shape; 0, 0 is the default steampunk
 * box, style 1 is classic and shape 1 is a sphere.
 */
package fr.galtador.shieldguard.client.render;

import static example.Start.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.munur35.modum.block.entity.KalkanBlockEntity;
import com.munur35.modum.shield.ShieldRegistry;
import com.munur35.modum.shield.VoxelHullShieldShape;

import dev.ryanhcode.sable.Sable;

import fr.galtador.shieldguard.ClientConfig;
import fr.galtador.shieldguard.ClientConfig.BubbleShape;
import fr.galtador.shieldguard.ClientConfig.BubbleStyle;
import fr.galtador.shieldguard.ModTest;
import fr.galtador.shieldguard.duck.ShieldGuardKalkan;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RenderTest extends ModTest {
    /**
     * Every render type the mod uses; assertDrawn checks each one, so a new type must be added
     * here too.
     */
    private static final List<String> TYPES = List.of("shieldguard_edges", "shieldguard_edges_brass",
            "shieldguard_edges_lattice", "shieldguard_frame", "shieldguard_gears", "shieldguard_surface");
    private KalkanBlockEntity k;
    private Vec3 centre, eye;

    @BeforeEach
    void placeShieldInView() {
        // Rendering reads the client-side copy, so the shield is copied to the client level before
        // each test.
        k = clientCopy(shield(alice));
        centre = Vec3.atCenterOf(k.getBlockPos());
        eye = centre.add(0, 2, -20);
    }

    private Map<String, Integer> frame() {
        return renderFrame(eye, centre);
    }

    private static List<MultiBufferSource.Vertex> drawn(String type) {
        return Minecraft.getInstance().renderBuffers().bufferSource().drawn.get(type);
    }

    /**
     * Checks in both directions over TYPES: each listed type needs a positive vertex count and
     * every other type must have none. Called with no types, it asserts that nothing was drawn.
     */
    private static void assertDrawn(Map<String, Integer> counts, String... types) {
        for (String t : TYPES) {
            assertEquals(List.of(types).contains(t), counts.getOrDefault(t, 0) > 0, t + " in " + counts);
        }
    }

    @Test
    void steampunkBoxDrawsGlassFrameGearsAndBrassEdges() {
        assertDrawn(frame(), "shieldguard_surface", "shieldguard_frame", "shieldguard_gears", "shieldguard_edges_brass");
    }

    @Test
    void classicDrawsSurfaceAndEdgesOnly() {
        ((ShieldGuardKalkan) k).shieldguard$setAppearance(1, 0);
        assertDrawn(frame(), "shieldguard_surface", "shieldguard_edges");
    }

    @Test
    void sphereDrawsTheLatticeAndNoFrameWithinTheEllipsoid() {
        ((ShieldGuardKalkan) k).shieldguard$setAppearance(0, 1);
        assertDrawn(frame(), "shieldguard_surface", "shieldguard_edges_lattice", "shieldguard_gears");
        double maxX = drawn("shieldguard_surface").stream().mapToDouble(v -> v.x + eye.x).max().orElseThrow();
        // A size-8 shield has half-width 4; the ellipsoid through the box corners scales each
        // half-size by sqrt(3), so x reaches 4 × 1.732 ≈ 6.93 past the centre.
        assertEquals(centre.x + 4 * Math.sqrt(3), maxX, 0.05);
        // Box 8 × 2 × 4 from the origin: centre (4, 1, 2), half-sizes (4, 1, 2), scaled by
        // sqrt(3), giving minX 4 − 4·sqrt(3) and maxY 1 + sqrt(3).
        AABB b = BubbleMesh.ellipsoidBounds(new AABB(0, 0, 0, 8, 2, 4));
        assertEquals(4 - 4 * Math.sqrt(3), b.minX, 1e-9);
        assertEquals(1 + Math.sqrt(3), b.maxY, 1e-9);
    }

    @Test
    void hullDrawsNoGearsAndOnlyItsOuterFaces() {
        // Two 2-block cubes side by side from o share the face at local x = 2. That face lies
        // inside the hull and must not be drawn.
        Vec3 o = centre.add(-2, -1, -1);
        k.setHull(new VoxelHullShieldShape(List.of(new AABB(0, 0, 0, 2, 2, 2), new AABB(2, 0, 0, 4, 2, 2)), o, 0));
        assertDrawn(frame(), "shieldguard_surface", "shieldguard_frame");
        for (MultiBufferSource.Vertex v : drawn("shieldguard_surface")) {
            double x = v.x + eye.x - o.x, y = v.y + eye.y - o.y, z = v.z + eye.z - o.z;
            // Only vertices strictly inside the shared square count; its border is also touched by
            // the outer faces, which are drawn.
            boolean onSharedFace = Math.abs(x - 2) < 1e-3 && y > 1e-3 && y < 2 - 1e-3 && z > 1e-3 && z < 2 - 1e-3;
            assertTrue(!onSharedFace, "inner face drawn at " + x + ", " + y + ", " + z);
        }
    }

    @Test
    void hiddenShieldIsDrawnForTrustedPlayersOnly() {
        k.trust("Bob");
        ((ShieldGuardKalkan) k).shieldguard$setHidden(true);
        // dave is neither owner nor trusted, so a hidden shield draws nothing for him, while bob,
        // trusted by name, sees its surface.
        playAs(dave);
        assertDrawn(frame());
        playAs(bob);
        assertTrue(frame().get("shieldguard_surface") > 0);
    }

    @Test
    void inactiveOffOrDistantShieldsDrawNothing() {
        // Each of the three cases must draw nothing: bubble rendering switched off in the client
        // config, an eye 200 blocks away, and a switched-off shield.
        ClientConfig.BUBBLE_ENABLED.set(false);
        assertDrawn(frame());
        ClientConfig.BUBBLE_ENABLED.set(true);
        assertDrawn(renderFrame(centre.add(0, 0, -200), centre));
        k.setActive(false);
        assertDrawn(frame());
    }

    @Test
    void unregisteredShieldIsDrawnFromItsZoneUnlessInASableSubLevel() {
        // With the shield out of the registry its surface is still drawn, from the block's zone.
        // The lowest vertex is 4 below the centre, half of size 8.
        ShieldRegistry.unregister(clientLevel, k.getBlockPos());
        frame();
        double minY = drawn("shieldguard_surface").stream().mapToDouble(v -> v.y + eye.y).min().orElseThrow();
        assertEquals(centre.y - 4, minY, 1e-3);
        // Once the shield is placed in a Sable sub-level, an unregistered shield draws nothing.
        Sable.HELPER.place(k, "airship");
        assertDrawn(frame());
    }

    @Test
    void configChoosesStyleShapeAndColours() {
        // styleFor and shapeFor map a shield's stored value: 1 gives classic or sphere, and −1
        // gives the steampunk default.
        assertEquals(BubbleStyle.CLASSIC, ClientConfig.styleFor(1));
        assertEquals(BubbleStyle.STEAMPUNK, ClientConfig.styleFor(-1));
        assertEquals(BubbleShape.SPHERE, ClientConfig.shapeFor(1));
        // Forcing the local style makes the client's own config win, which is steampunk and box at
        // its defaults.
        ClientConfig.FORCE_LOCAL_STYLE.set(true);
        assertEquals(BubbleStyle.STEAMPUNK, ClientConfig.styleFor(1));
        assertEquals(BubbleShape.BOX, ClientConfig.shapeFor(1));
        // parseHex gives −1 for null, five digits, a non-hex digit or a missing #. Surrounding
        // spaces are trimmed and lower case is accepted.
        for (String bad : new String[]{null, "#12345", "#12345G", "1234567"}) {
            assertEquals(-1, ClientConfig.parseHex(bad));
        }
        assertEquals(0x00FF80, ClientConfig.parseHex(" #00ff80 "));
        ClientConfig.BRASS_COLOR.set("#00FF80");
        assertEquals(0x00FF80, ClientConfig.brassRgb());
        // A colour that parseHex rejects falls back to the brass default 0xD8A54A.
        ClientConfig.BRASS_COLOR.set("brass");
        assertEquals(0xD8A54A, ClientConfig.brassRgb());
    }
}
