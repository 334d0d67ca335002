/*
 * Draws each active Kalkan shield bubble once per frame at the after-weather stage. onRender walks
 * the block entities given by ShieldIndex, calls draw for each one, then flushes the six shield
 * render types together, so all bubbles are batched before anything is submitted. draw picks one
 * of three modes (envelope boxes, a transformed voxel hull, or a smooth sphere) and builds a world
 * bounding box for frustum and distance culling. It then derives alpha from durability, distance
 * and camera depth and emits geometry through BubbleMesh. Static fields shared across frames hold
 * the failure counters, the per-block-entity gear angles and the marker that limits steam to one
 * spawn per game tick.
 */
package fr.galtador.shieldguard.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.munur35.modum.block.entity.KalkanBlockEntity;
import com.munur35.modum.shield.ActiveShield;
import com.munur35.modum.shield.ShieldRegistry;
import com.munur35.modum.shield.ShieldShape;
import com.munur35.modum.shield.ShieldZone;
import com.munur35.modum.shield.VoxelHullShieldShape;

import fr.galtador.shieldguard.ClientConfig;
import fr.galtador.shieldguard.ShieldGuard;
import fr.galtador.shieldguard.compat.SableCompat;
import fr.galtador.shieldguard.duck.ShieldGuardKalkan;
import fr.galtador.shieldguard.mixin.VoxelHullShieldShapeAccessor;
import fr.galtador.shieldguard.render.ShieldIndex;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Dessine les bulles des Kalkans fournis par l'index {@link ShieldIndex} : le rendu
 * transforme les sommets du maillage et émet des quads/lignes.
 */
public final class BubbleRenderPass {
    /**
     * Read from a JVM system property; when true, draw also traces the shield's own outline lines
     * in opaque magenta.
     */
    private static final boolean DEBUG_OUTLINE = Boolean.getBoolean("shieldguard.debugOutline");
    /**
     * Any successful draw resets consecutiveFailures to 0, so only an unbroken run of 20
     * exceptions turns rendering off. failureLogged makes sure only the first stack trace is
     * logged.
     */
    private static final int MAX_CONSECUTIVE_FAILURES = 20;
    private static int consecutiveFailures = 0;
    private static boolean failureLogged = false;

    /**
     * Weak keys let an entry vanish once its block entity is no longer referenced; each value is
     * {last animation time t, current angle in radians}.
     */
    private static final Map<BlockEntity, float[]> GEAR_STATE = new WeakHashMap<>();
    /**
     * Radians per animation tick at full durability: pi/200 gives one full turn every 400 ticks.
     */
    private static final float GEAR_SPEED = (float) (Math.PI / 200.0);
    /**
     * 48 squared = 2304, compared against the squared camera-to-box distance.
     */
    private static final double STEAM_DISTANCE_SQ = 48.0 * 48.0;
    /**
     * Starting at Long.MIN_VALUE makes the first frame count as a new tick; particleTick is then
     * true only for the first frame rendered within each game tick, so steam follows the tick rate
     * and not the frame rate.
     */
    private static long lastParticleTick = Long.MIN_VALUE;
    private static boolean particleTick = false;

    private static final float HULL_GLASS = 0.40F;
    private static final float HULL_FRAME = 0.50F;
    /**
     * Inside multipliers are interpolated linearly from the NEAR value at the boundary to the DEEP
     * value at INSIDE_FADE_DEPTH blocks or deeper.
     */
    private static final float INSIDE_GLASS_NEAR = 0.35F;
    private static final float INSIDE_GLASS_DEEP = 0.08F;
    private static final float INSIDE_FRAME_NEAR = 0.75F;
    private static final float INSIDE_FRAME_DEEP = 0.40F;
    private static final double INSIDE_FADE_DEPTH = 3.0;

    private BubbleRenderPass() {
    }

    public static void onRender(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) return;
        if (!ShieldGuard.RENDER_OK || !ClientConfig.BUBBLE_ENABLED.get()) return;

        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) return;

        Vec3 cam = e.getCamera().getPosition();
        // Game time wrapped at 24000 plus the partial tick; when animation is off, t stays 0,
        // which also freezes the gears in gearAngle.
        float t = ClientConfig.ANIMATE.get()
                ? (level.getGameTime() % 24000L) + e.getPartialTick().getGameTimeDeltaPartialTick(false)
                : 0F;
        long gameTick = level.getGameTime();
        particleTick = gameTick != lastParticleTick;
        lastParticleTick = gameTick;

        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        try {
            ShieldIndex.forEach(level, be -> {
                if (!(be instanceof KalkanBlockEntity k)) return;
                // The per-bubble catch isolates one failing shield so the others still draw.
                try {
                    draw(e, mc, level, k, cam, t, buffers);
                    consecutiveFailures = 0;
                } catch (RuntimeException ex) {
                    if (!failureLogged) {
                        failureLogged = true;
                        ShieldGuard.LOGGER.warn("ShieldGuard: a shield bubble failed to render (further errors silenced)", ex);
                    }
                    if (++consecutiveFailures >= MAX_CONSECUTIVE_FAILURES) {
                        ShieldGuard.RENDER_OK = false;
                        ShieldGuard.LOGGER.error(
                                "ShieldGuard: bubble rendering disabled after {} consecutive errors",
                                MAX_CONSECUTIVE_FAILURES);
                    }
                }
            });
        } catch (LinkageError ex) {
            // A LinkageError means a class or method the shield library should provide could not
            // be linked, so rendering is switched off for good rather than counted.
            ShieldGuard.RENDER_OK = false;
            ShieldGuard.LOGGER.error("ShieldGuard: bubble rendering disabled (ShieldGrid API mismatch)", ex);
        }

        // Explicit flushes submit everything gathered for all bubbles, surfaces first and the line
        // types last.
        buffers.endBatch(ShieldRenderTypes.SURFACE);
        buffers.endBatch(ShieldRenderTypes.FRAME);
        buffers.endBatch(ShieldRenderTypes.GEARS);
        buffers.endBatch(ShieldRenderTypes.EDGES_LATTICE);
        buffers.endBatch(ShieldRenderTypes.EDGES_BRASS);
        buffers.endBatch(ShieldRenderTypes.EDGES);
    }

    private static void draw(RenderLevelStageEvent e, Minecraft mc, ClientLevel level, KalkanBlockEntity k,
                             Vec3 cam, float t, MultiBufferSource.BufferSource buffers) {
        if (!k.isShieldActive()) return;
        ShieldGuardKalkan duck = (ShieldGuardKalkan) k;
        // A hidden shield is drawn only when the local player passes the friend check by UUID and
        // name.
        if (duck.shieldguard$isHidden()) {
            LocalPlayer p = mc.player;
            if (p == null || !duck.shieldguard$isFriend(p.getUUID(), p.getGameProfile().getName())) return;
        }

        ActiveShield a = ShieldRegistry.getActive(level, k.getBlockPos());
        int mode; // 0 = enveloppe, 1 = hull, 2 = sphère lisse
        AABB single = null;
        List<AABB> boxes;
        Vec3 o = Vec3.ZERO;
        Vec3 ax = null, ay = null, az = null;

        if (a != null && a.shape() instanceof VoxelHullShieldShape v) {
            mode = 1;
            VoxelHullShieldShapeAccessor acc = (VoxelHullShieldShapeAccessor) v;
            // Hull boxes are in the shape's local frame; protected boxes are preferred, and all
            // local boxes are used when that list is null or empty.
            List<AABB> prot = acc.shieldguard$localProtectedBoxes();
            boxes = prot != null && !prot.isEmpty() ? prot : acc.shieldguard$localBoxes();
            try {
                // Mapping the origin and the three unit points gives an affine transform: o is the
                // translation and ax, ay, az are the images of the unit axes, so world = o + ax*x
                // + ay*y + az*z.
                o = acc.shieldguard$toWorld(Vec3.ZERO);
                ax = acc.shieldguard$toWorld(new Vec3(1, 0, 0)).subtract(o);
                ay = acc.shieldguard$toWorld(new Vec3(0, 1, 0)).subtract(o);
                az = acc.shieldguard$toWorld(new Vec3(0, 0, 1)).subtract(o);
            } catch (ReflectiveOperationException ex) {
                // Wrapping the checked exception as a RuntimeException lets the per-bubble catch
                // in onRender count it.
                throw new IllegalStateException("VoxelHullShieldShape transform", ex);
            }
        } else if (a != null) {
            mode = 0;
            single = a.bounds();
            boxes = List.of(single);
        } else {
            // With no registry entry, the bounds come from the block centre and the configured
            // size, unless SableCompat reports a sub-level, in which case nothing is drawn.
            if (SableCompat.isInSubLevel(k)) return;
            mode = 0;
            single = ShieldZone.getBounds(Vec3.atCenterOf(k.getBlockPos()), k.getShieldSize());
            boxes = List.of(single);
        }
        if (boxes == null || boxes.isEmpty()) return;

        // The axes are only set in hull mode, so hull shapes never switch to the sphere mode.
        boolean hull = (ax != null);
        if (!hull && ClientConfig.shapeFor(duck.shieldguard$shape()) == ClientConfig.BubbleShape.SPHERE) {
            mode = 2;
        }

        // Bornes dans l'espace local, puis coins transformés (hull) ou AABB directe.
        double lx0 = Double.MAX_VALUE, ly0 = Double.MAX_VALUE, lz0 = Double.MAX_VALUE;
        double lx1 = -Double.MAX_VALUE, ly1 = -Double.MAX_VALUE, lz1 = -Double.MAX_VALUE;
        for (int i = 0, n = boxes.size(); i < n; i++) {
            AABB b = boxes.get(i);
            lx0 = Math.min(lx0, b.minX); ly0 = Math.min(ly0, b.minY); lz0 = Math.min(lz0, b.minZ);
            lx1 = Math.max(lx1, b.maxX); ly1 = Math.max(ly1, b.maxY); lz1 = Math.max(lz1, b.maxZ);
        }
        AABB world;
        if (hull) {
            double wx0 = Double.MAX_VALUE, wy0 = Double.MAX_VALUE, wz0 = Double.MAX_VALUE;
            double wx1 = -Double.MAX_VALUE, wy1 = -Double.MAX_VALUE, wz1 = -Double.MAX_VALUE;
            // Bits of c pick each corner: bit 0 selects x, bit 1 y, bit 2 z, so c = 5 (binary 101)
            // is (lx1, ly0, lz1). The min and max of all eight transformed corners enclose the
            // rotated box.
            for (int c = 0; c < 8; c++) {
                double px = (c & 1) == 0 ? lx0 : lx1;
                double py = (c & 2) == 0 ? ly0 : ly1;
                double pz = (c & 4) == 0 ? lz0 : lz1;
                double wx = o.x + ax.x * px + ay.x * py + az.x * pz;
                double wy = o.y + ax.y * px + ay.y * py + az.y * pz;
                double wz = o.z + ax.z * px + ay.z * py + az.z * pz;
                wx0 = Math.min(wx0, wx); wy0 = Math.min(wy0, wy); wz0 = Math.min(wz0, wz);
                wx1 = Math.max(wx1, wx); wy1 = Math.max(wy1, wy); wz1 = Math.max(wz1, wz);
            }
            world = new AABB(wx0, wy0, wz0, wx1, wy1, wz1);
        } else if (mode == 2) {
            world = BubbleMesh.ellipsoidBounds(single);
        } else {
            // Envelope boxes are already in world space.
            world = new AABB(lx0, ly0, lz0, lx1, ly1, lz1);
        }
        if (!e.getFrustum().isVisible(world)) return;

        // Per-axis gap from the camera to the box, 0 inside its slab: box x 10..20, camera x 25
        // gives max(0, max(-15, 5)) = 5.
        double dx = Math.max(0, Math.max(world.minX - cam.x, cam.x - world.maxX));
        double dy = Math.max(0, Math.max(world.minY - cam.y, cam.y - world.maxY));
        double dz = Math.max(0, Math.max(world.minZ - cam.z, cam.z - world.maxZ));
        double maxDist = ClientConfig.MAX_RENDER_DISTANCE.get();
        double distSq = dx * dx + dy * dy + dz * dz;
        if (distSq > maxDist * maxDist) return;

        BubbleMesh.Mesh m = BubbleMesh.get(k, mode, boxes);
        double depth = -1.0;
        // Depth is only computed when the camera lies in the world box; -1 means outside.
        if (distSq == 0.0) {
            depth = insideDepth(a, hull, mode, single, cam);
        }

        boolean steam = ClientConfig.styleFor(duck.shieldguard$style()) == ClientConfig.BubbleStyle.STEAMPUNK;
        int rgb = k.getEffectColorRgb();
        int glass, brass;
        // Effect colour index 0 keeps the configured palette; otherwise the glass takes the shield
        // colour and the metal is derived from it.
        if (ClientConfig.KEEP_SHIELD_COLOR.get() && k.getEffectColorIndex() != 0) {
            glass = rgb;
            brass = ClientConfig.metalOf(rgb);
        } else {
            glass = ClientConfig.glassRgb();
            brass = ClientConfig.brassRgb();
        }
        // Durability fraction in [0, 1]; Math.max(1, ...) avoids dividing by zero when the maximum
        // is 0.
        float ratio = Math.clamp((float) k.getDurability() / Math.max(1, k.getMaxDurability()), 0F, 1F);
        // Base alpha runs from 40% of OPACITY at no durability to 100% at full; ratio 0.5 gives
        // 0.7 times OPACITY.
        float a0 = (float) (ClientConfig.OPACITY.get() * (0.4 + 0.6 * ratio));
        // Below 20% durability the alpha flickers: the steam factor sums two sines and stays
        // within 0.24..1.0, the plain factor within 0.2..1.0.
        if (ratio < 0.2F) {
            a0 *= steam
                    ? 0.62F + 0.22F * (float) Math.sin(t * 0.9F) + 0.16F * (float) Math.sin(t * 2.7F + 1.3F)
                    : 0.6F + 0.4F * (float) Math.sin(t * 1.7F);
        }
        // far stays 0 up to 48 blocks, then ramps to 1 at maxDist. With maxDist 128 and distance
        // 88, (88-48)/80 = 0.5 scales frameA by 0.775; the Math.max(1.0, ...) keeps the divisor
        // positive for small maxDist.
        float far = (float) Math.clamp((Math.sqrt(distSq) - 48.0) / Math.max(1.0, maxDist - 48.0), 0.0, 1.0);
        float frameA = Math.min(1F, a0 * 3.2F) * (1F - 0.45F * far);
        float glassA = a0;
        if (hull) {
            glassA *= HULL_GLASS;
            frameA *= HULL_FRAME;
        }
        if (depth >= 0.0) {
            // Depth 1.5 gives d = 0.5 and a glass factor of 0.35 + (0.08 - 0.35) * 0.5 = 0.215.
            float d = (float) Math.min(1.0, depth / INSIDE_FADE_DEPTH);
            glassA *= INSIDE_GLASS_NEAR + (INSIDE_GLASS_DEEP - INSIDE_GLASS_NEAR) * d;
            frameA *= INSIDE_FRAME_NEAR + (INSIDE_FRAME_DEEP - INSIDE_FRAME_NEAR) * d;
        }

        PoseStack ps = e.getPoseStack();
        // popPose sits in finally so an exception during emission cannot leave the shared pose
        // stack unbalanced.
        ps.pushPose();
        try {
            if (hull) {
                // The mesh origin is local in hull mode, so it is transformed to world and made
                // camera-relative. The matrix constructor is column-major, so ax, ay, az become
                // the columns and the vertices can stay in local coordinates.
                double wx = o.x + ax.x * m.ox + ay.x * m.oy + az.x * m.oz;
                double wy = o.y + ax.y * m.ox + ay.y * m.oy + az.y * m.oz;
                double wz = o.z + ax.z * m.ox + ay.z * m.oy + az.z * m.oz;
                ps.translate(wx - cam.x, wy - cam.y, wz - cam.z);
                ps.mulPose(new Matrix4f(
                        (float) ax.x, (float) ax.y, (float) ax.z, 0,
                        (float) ay.x, (float) ay.y, (float) ay.z, 0,
                        (float) az.x, (float) az.y, (float) az.z, 0,
                        0, 0, 0, 1));
            } else {
                ps.translate(m.ox - cam.x, m.oy - cam.y, m.oz - cam.z);
            }

            boolean sphere = (mode == 2);
            // The steampunk style paints with the glass and brass colours; the plain style always
            // uses the shield's effect colour.
            if (steam) {
                BubbleMesh.emitSurfaceSteam(m, ps.last(), buffers.getBuffer(ShieldRenderTypes.SURFACE),
                        glass, brass, glassA, t);
                // Spheres get lattice lines; other shapes get the textured frame only when the
                // mesh provides one.
                if (sphere) {
                    BubbleMesh.emitEdges(m, ps.last(), buffers.getBuffer(ShieldRenderTypes.EDGES_LATTICE),
                            brass, frameA, 0.85F);
                } else if (BubbleMesh.hasFrame(m)) {
                    BubbleMesh.emitFrame(m, ps.last(), buffers.getBuffer(ShieldRenderTypes.FRAME), brass, frameA);
                }
                if (!hull && ClientConfig.SHOW_GEARS.get()) {
                    float angle = gearAngle(k, t, ratio);
                    BubbleMesh.emitGears(m, ps.last(), buffers.getBuffer(ShieldRenderTypes.GEARS),
                            brass, Math.min(1F, frameA * 1.1F), angle);
                }
                // Edges are drawn only in envelope mode and use the base alpha a0 rather than
                // frameA.
                if (ClientConfig.SHOW_EDGES.get() && mode == 0) {
                    BubbleMesh.emitEdges(m, ps.last(), buffers.getBuffer(ShieldRenderTypes.EDGES_BRASS),
                            brass, a0, 2.6F);
                }
            } else {
                BubbleMesh.emitSurface(m, ps.last(), buffers.getBuffer(ShieldRenderTypes.SURFACE),
                        rgb, glassA, t);
                if (ClientConfig.SHOW_EDGES.get() && mode == 0) {
                    BubbleMesh.emitEdges(m, ps.last(), buffers.getBuffer(ShieldRenderTypes.EDGES),
                            rgb, a0, 0.6F);
                }
            }
        } finally {
            ps.popPose();
        }

        if (steam && particleTick && ratio < 0.35F
                && distSq < STEAM_DISTANCE_SQ && ClientConfig.STEAM_PARTICLES.get()) {
            leakSteam(level, m, hull, o, ax, ay, az, ratio);
        }

        // Outline points are in world space and are drawn after popPose, made camera-relative by
        // subtraction in drawOutline.
        if (a != null && DEBUG_OUTLINE) {
            drawOutline(ps, cam, a.outlineLines(), buffers.getBuffer(ShieldRenderTypes.EDGES));
        }
    }

    /**
     * Returns how deep the camera sits inside the shield, or -1.0 when it is outside.
     */
    private static double insideDepth(ActiveShield a, boolean hull, int mode, AABB box, Vec3 cam) {
        if (hull) {
            return (a != null && a.contains(cam)) ? Math.abs(a.distanceToBoundary(cam)) : -1.0;
        }
        if (box == null) return -1.0;
        // q is the camera offset normalised by the radii, with q < 1 inside. Depth is approximated
        // as (1 - q) times the smallest radius; radii (4, 2, 4) and q = 0.5 give 1.0.
        if (mode == 2) {
            double[] r = BubbleMesh.ellipsoidRadii(box);
            Vec3 c = box.getCenter();
            double qx = (cam.x - c.x) / r[0];
            double qy = (cam.y - c.y) / r[1];
            double qz = (cam.z - c.z) / r[2];
            double q = Math.sqrt(qx * qx + qy * qy + qz * qz);
            if (q >= 1.0) return -1.0;
            return (1.0 - q) * Math.min(r[0], Math.min(r[1], r[2]));
        }
        // In a box, the depth is the distance to the nearest of its six faces.
        if (!box.contains(cam)) return -1.0;
        return Math.min(Math.min(Math.min(cam.x - box.minX, box.maxX - cam.x),
                        Math.min(cam.y - box.minY, box.maxY - cam.y)),
                Math.min(cam.z - box.minZ, box.maxZ - cam.z));
    }

    private static float gearAngle(BlockEntity k, float t, float ratio) {
        if (t <= 0F) return 0F;
        // On the first call the stored time equals t, so dt is 0 and the angle starts at 0.
        float[] st = GEAR_STATE.computeIfAbsent(k, key -> new float[]{t, 0F});
        float dt = t - st[0];
        st[0] = t;
        // A dt outside (0, 20), such as when t wraps at 24000 or after a pause, only resyncs the
        // time so the gears do not jump. Speed scales from 15% to 100% with durability, and the
        // modulo by 4*pi keeps the float small.
        if (dt > 0F && dt < 20F) {
            st[1] = (st[1] + dt * GEAR_SPEED * (0.15F + 0.85F * ratio)) % (Mth.PI * 4F);
        }
        return st[1];
    }

    private static void leakSteam(ClientLevel level, BubbleMesh.Mesh m, boolean hull,
                                  Vec3 o, Vec3 ax, Vec3 ay, Vec3 az, float ratio) {
        int count = m.vertexCount();
        if (count == 0) return;
        RandomSource rnd = level.random;
        // The spawn chance grows as durability falls: ratio 0.1 gives (0.35 - 0.1) * 0.8 = 0.2 per
        // tick.
        if (rnd.nextFloat() > (0.35F - ratio) * 0.8F) return;
        int i = rnd.nextInt(count);
        // A random mesh vertex is taken relative to the mesh origin, then moved into world space
        // by the hull transform when needed.
        double px = m.ox + m.vx(i), py = m.oy + m.vy(i), pz = m.oz + m.vz(i);
        double wx = px, wy = py, wz = pz;
        if (hull) {
            wx = o.x + ax.x * px + ay.x * py + az.x * pz;
            wy = o.y + ax.y * px + ay.y * py + az.y * pz;
            wz = o.z + ax.z * px + ay.z * py + az.z * pz;
        }
        level.addParticle(ParticleTypes.CLOUD,
                wx, wy, wz,
                (rnd.nextFloat() - 0.5F) * 0.02F, 0.02F + rnd.nextFloat() * 0.03F, (rnd.nextFloat() - 0.5F) * 0.02F);
        // Below 12% durability, a quarter of the steam puffs also get a small flame.
        if (ratio < 0.12F && rnd.nextFloat() < 0.25F) {
            level.addParticle(ParticleTypes.SMALL_FLAME, wx, wy, wz, 0, 0.01, 0);
        }
    }

    private static void drawOutline(PoseStack ps, Vec3 cam, List<ShieldShape.OutlineLine> lines, VertexConsumer vc) {
        PoseStack.Pose pose = ps.last();
        for (ShieldShape.OutlineLine l : lines) {
            float x0 = (float) (l.from().x - cam.x);
            float y0 = (float) (l.from().y - cam.y);
            float z0 = (float) (l.from().z - cam.z);
            float x1 = (float) (l.to().x - cam.x);
            float y1 = (float) (l.to().y - cam.y);
            float z1 = (float) (l.to().z - cam.z);
            float nx = x1 - x0, ny = y1 - y0, nz = z1 - z0;
            float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            // Degenerate lines are skipped so the normalisation never divides by zero; the lines
            // shader needs a unit direction as the normal.
            if (len < 1.0e-6F) continue;
            nx /= len; ny /= len; nz /= len;
            vc.addVertex(pose, x0, y0, z0).setColor(255, 0, 255, 255).setNormal(pose, nx, ny, nz);
            vc.addVertex(pose, x1, y1, z1).setColor(255, 0, 255, 255).setNormal(pose, nx, ny, nz);
        }
    }
}
