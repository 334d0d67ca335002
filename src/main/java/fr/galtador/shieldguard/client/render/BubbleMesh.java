package fr.galtador.shieldguard.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.munur35.modum.block.entity.KalkanBlockEntity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

// Bubble geometry (box envelope, ship hull, ellipsoid), cached per Kalkan, and its vertex emitters.
public final class BubbleMesh {
    private static final Map<KalkanBlockEntity, Mesh> CACHE = new WeakHashMap<>();
    private static final int MAX_CELLS = 32;
    private static final int LAT = 16, LON = 32;
    private static final double HALF_SQRT3 = Math.sqrt(0.75);

    private BubbleMesh() {
    }

    // Ellipsoid through the box corners, with the box's proportions.
    public static double[] ellipsoidRadii(AABB box) {
        return new double[]{(box.maxX - box.minX) * HALF_SQRT3, (box.maxY - box.minY) * HALF_SQRT3,
                (box.maxZ - box.minZ) * HALF_SQRT3};
    }

    public static AABB ellipsoidBounds(AABB box) {
        double[] r = ellipsoidRadii(box);
        Vec3 c = box.getCenter();
        return new AABB(c.x - r[0], c.y - r[1], c.z - r[2], c.x + r[0], c.y + r[1], c.z + r[2]);
    }

    // Cached mesh, rebuilt when the mode or the box coordinates change.
    public static Mesh get(KalkanBlockEntity k, int mode, List<AABB> boxes) {
        Mesh m = CACHE.get(k);
        if (m == null || !m.matches(mode, boxes)) {
            m = new Mesh(mode, boxes);
            CACHE.put(k, m);
        }
        return m;
    }

    public static boolean hasFrame(Mesh m) {
        return m.mode != 2;
    }

    public static final class Mesh {
        public final double ox, oy, oz;
        final int mode;
        final double[] key;
        float[] q = new float[192]; // quad corners, 3 floats each, 4 per quad
        float[] e = new float[96]; // line segments, 6 floats each
        int nq, ne;
        final float[] lo = new float[3], hi = new float[3]; // local bounds

        Mesh(int mode, List<AABB> boxes) {
            this.mode = mode;
            key = new double[boxes.size() * 6];
            double[] env = coords(boxes.get(0));
            for (int i = 0; i < boxes.size(); i++) {
                double[] c = coords(boxes.get(i));
                System.arraycopy(c, 0, key, i * 6, 6);
                for (int a = 0; a < 6; a++) env[a] = a < 3 ? Math.min(env[a], c[a]) : Math.max(env[a], c[a]);
            }
            if (mode == 2) {
                AABB b = boxes.get(0);
                Vec3 c = b.getCenter();
                ox = c.x; oy = c.y; oz = c.z;
                ellipsoid(ellipsoidRadii(b));
                return;
            }
            double[] o = {ox = Math.floor(env[0]), oy = Math.floor(env[1]), oz = Math.floor(env[2])};
            for (int a = 0; a < 6; a++) env[a] -= o[a % 3];
            Set<String> seen = new HashSet<>();
            for (int i = 0; i < (mode == 1 ? boxes.size() : 1); i++) {
                double[] c = mode == 1 ? coords(boxes.get(i)) : env;
                for (int a = 0; a < 6 && mode == 1; a++) c[a] -= o[a % 3];
                for (int a = 0; a < 6; a++) face(c, a % 3, a / 3, mode == 1 ? boxes : null, seen);
            }
            for (int a = 0; a < 3; a++) {
                lo[a] = (float) env[a];
                hi[a] = (float) env[a + 3];
            }
        }

        boolean matches(int mode, List<AABB> boxes) {
            if (mode != this.mode || boxes.size() * 6 != key.length) return false;
            for (int i = 0; i < boxes.size(); i++) {
                if (!Arrays.equals(coords(boxes.get(i)), 0, 6, key, i * 6, i * 6 + 6)) return false;
            }
            return true;
        }

        // One face of box c cut into cells; a hull leaves out cells against another of its boxes.
        private void face(double[] c, int a, int s, List<AABB> hull, Set<String> seen) {
            int u = (a + 1) % 3, v = (a + 2) % 3, nu = cells(c[u + 3] - c[u]), nv = cells(c[v + 3] - c[v]);
            float[][] f = corners(c, a, s, 0, 0, 1, 1);
            for (int k = 0; k < 4 && hull == null; k++) edge(null, seen, f, a, s, k, k + 1 & 3);
            for (int i = 0; i < nu; i++) {
                for (int j = 0; j < nv; j++) {
                    float[][] p = corners(c, a, s, i, j, nu, nv);
                    double[] x = new double[3];
                    for (int k = 0; k < 3; k++) x[k] = (p[0][k] + p[2][k]) / 2 + (k == a ? s - 0.5 : 0) * 2e-3;
                    if (hull != null && covered(hull, x)) continue;
                    q = put(q, nq++, p);
                    for (int k = 0; k < 4 && hull != null; k++) edge(hull, seen, p, a, s, k, k + 1 & 3);
                }
            }
        }

        // Cell (i, j) of an nu x nv face, counter-clockwise seen from outside.
        private static float[][] corners(double[] c, int a, int s, int i, int j, int nu, int nv) {
            int u = (a + 1) % 3, v = (a + 2) % 3;
            float[][] p = new float[4][3];
            for (int k = 0; k < 4; k++) {
                int du = (k + 1) >> 1 & 1, dv = k >> 1;
                p[k][a] = (float) c[a + 3 * s];
                p[k][u] = (float) (c[u] + (c[u + 3] - c[u]) * (i + (s == 1 ? du : dv)) / nu);
                p[k][v] = (float) (c[v] + (c[v + 3] - c[v]) * (j + (s == 1 ? dv : du)) / nv);
            }
            return p;
        }

        private void ellipsoid(double[] r) {
            for (int i = 0; i < LAT; i++) {
                for (int j = 0; j < LON; j++) {
                    q = put(q, nq++, sp(r, i, j), sp(r, i + 1, j), sp(r, i + 1, j + 1), sp(r, i, j + 1));
                    if (i > 0 && i % 2 == 0) e = put(e, ne++, sp(r, i, j), sp(r, i, j + 1));
                    if (j % 2 == 0) e = put(e, ne++, sp(r, i, j), sp(r, i + 1, j));
                }
            }
            for (int a = 0; a < 3; a++) lo[a] = -(hi[a] = (float) r[a]);
        }

        private static float[] sp(double[] r, int i, int j) {
            double th = Math.PI * i / LAT, ph = 2 * Math.PI * j / LON;
            return new float[]{(float) (r[0] * Math.sin(th) * Math.cos(ph)), (float) (r[1] * Math.cos(th)),
                    (float) (r[2] * Math.sin(th) * Math.sin(ph))};
        }

        // Stores the points as record n of dst (a quad or a line), growing it as needed.
        private static float[] put(float[] dst, int n, float[]... p) {
            int at = n * p.length * 3;
            if (at + p.length * 3 > dst.length) dst = Arrays.copyOf(dst, dst.length * 2);
            for (int k = 0; k < p.length; k++) System.arraycopy(p[k], 0, dst, at + k * 3, 3);
            return dst;
        }

        // Side i-j of a face or cell as a line, once; for a hull only where the surface folds (outline).
        private void edge(List<AABB> hull, Set<String> seen, float[][] c, int a, int s, int i, int j) {
            float[] p = c[i], r = c[j];
            if (hull != null) {
                double[] x = new double[3]; // just across the side, in the face plane, then either side of it
                for (int k = 0; k < 3; k++) x[k] = (p[k] + r[k]) * 0.505 - (c[0][k] + c[2][k]) * 0.005;
                x[a] -= (s - 0.5) * 2e-3;
                boolean in = covered(hull, x);
                x[a] += (s - 0.5) * 4e-3;
                if (in && !covered(hull, x)) return;
            }
            if (Arrays.compare(p, r) > 0) { // canonical order, so shared sides dedupe
                p = r;
                r = c[i];
            }
            if (seen.add(Arrays.toString(p) + Arrays.toString(r))) e = put(e, ne++, p, r);
        }

        // Whether mesh-local point p lies strictly inside one of the hull boxes.
        private boolean covered(List<AABB> hull, double[] p) {
            double x = p[0] + ox, y = p[1] + oy, z = p[2] + oz;
            for (AABB b : hull) {
                if (x > b.minX && x < b.maxX && y > b.minY && y < b.maxY && z > b.minZ && z < b.maxZ) return true;
            }
            return false;
        }

        public int vertexCount() {
            return nq * 4;
        }

        public float vx(int i) {
            return q[i * 3];
        }

        public float vy(int i) {
            return q[i * 3 + 1];
        }

        public float vz(int i) {
            return q[i * 3 + 2];
        }
    }

    private static double[] coords(AABB b) {
        return new double[]{b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ};
    }

    private static int cells(double len) {
        return Math.clamp(Math.round(len), 1, MAX_CELLS);
    }

    // Classic energy field, brighter where the band scanning up with t passes.
    public static void emitSurface(Mesh m, PoseStack.Pose pose, VertexConsumer vc, int rgb, float alpha, float t) {
        float h = m.hi[1] - m.lo[1], w = Math.max(1F, h * 0.15F), band = m.lo[1] - w + (t / 80F % 1F) * (h + 2 * w);
        for (int i = 0, n = m.vertexCount(); i < n; i++) {
            float y = m.vy(i), f = 0.6F * Math.max(0F, 1F - Math.abs(y - band) / w); // t = 0: band below, unseen
            color(vc.addVertex(pose, m.vx(i), y, m.vz(i)), mix(rgb, 0xFFFFFF, f), a8(alpha * (1F + 2.5F * f)));
        }
    }

    // Steampunk glass panes with a brass sheen sweeping with t.
    public static void emitSurfaceSteam(Mesh m, PoseStack.Pose pose, VertexConsumer vc, int glass, int brass,
                                        float alpha, float t) {
        for (int i = 0, n = m.vertexCount(); i < n; i++) {
            float x = m.vx(i), y = m.vy(i), z = m.vz(i);
            float s = 0.5F + 0.5F * (float) Math.sin((x + z) * 0.35F + y * 0.6F - t * 0.05F);
            s *= s * s * s * 0.55F;
            color(vc.addVertex(pose, x, y, z), mix(glass, brass, s), a8(alpha * (1F + s)));
        }
    }

    // Hex lattice over the faces, UVs in blocks (the face plane is the axis corners 0 and 2 share).
    public static void emitFrame(Mesh m, PoseStack.Pose pose, VertexConsumer vc, int brass, float alpha) {
        float[] q = m.q;
        for (int k = 0; k < m.nq && hasFrame(m); k++) {
            int o = k * 12, ax = q[o] == q[o + 6] ? 0 : q[o + 1] == q[o + 7] ? 1 : 2, u = (ax + 1) % 3, v = (ax + 2) % 3;
            for (int c = o; c < o + 12; c += 3) {
                color(vc.addVertex(pose, q[c], q[c + 1], q[c + 2]).setUv(q[c + u], q[c + v]), brass, a8(alpha));
            }
        }
    }

    // A row of gears lying just above the top (the pole of the ellipsoid), neighbours turning the other way.
    public static void emitGears(Mesh m, PoseStack.Pose pose, VertexConsumer vc, int brass, float alpha, float angle) {
        float sh = m.mode == 2 ? 0.7F : 1F, w = (m.hi[0] - m.lo[0]) * sh, d = (m.hi[2] - m.lo[2]) * sh;
        float rad = Math.clamp(Math.min(w, d) * 0.3F, 0.3F, 1.5F), step = rad * 1.8F, diag = rad * 1.4142F;
        int n = Math.clamp((int) (Math.max(w, d) / step), 1, 4);
        for (int i = 0; i < n; i++) {
            float off = (i - (n - 1) / 2F) * step, y = m.hi[1] + 0.03F + 0.01F * (i & 1);
            float cx = (m.lo[0] + m.hi[0]) / 2 + (w >= d ? off : 0), cz = (m.lo[2] + m.hi[2]) / 2 + (w >= d ? 0 : off);
            for (int k = 0; k < 4; k++) {
                double th = ((i & 1) == 0 ? angle : Math.PI / 8 - angle) + Math.PI / 4 + k * Math.PI / 2;
                color(vc.addVertex(pose, cx + diag * (float) Math.cos(th), y, cz + diag * (float) Math.sin(th))
                        .setUv(k == 0 || k == 3 ? 1F : 0F, k < 2 ? 1F : 0F), brass, a8(alpha));
            }
        }
    }

    // Edges as lines: box edges, hull outline, or the ellipsoid's lattice.
    public static void emitEdges(Mesh m, PoseStack.Pose pose, VertexConsumer vc, int rgb, float alpha, float scale) {
        int a = a8(alpha * scale);
        float[] e = m.e;
        for (int i = 0; i < m.ne * 6; i += 6) {
            float dx = e[i + 3] - e[i], dy = e[i + 4] - e[i + 1], dz = e[i + 5] - e[i + 2];
            float len = Math.max(1e-6F, (float) Math.sqrt(dx * dx + dy * dy + dz * dz));
            dx /= len; dy /= len; dz /= len;
            color(vc.addVertex(pose, e[i], e[i + 1], e[i + 2]), rgb, a).setNormal(pose, dx, dy, dz);
            color(vc.addVertex(pose, e[i + 3], e[i + 4], e[i + 5]), rgb, a).setNormal(pose, dx, dy, dz);
        }
    }

    private static VertexConsumer color(VertexConsumer vc, int rgb, int a) {
        return vc.setColor(rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255, a);
    }

    // Blends colour c towards d by f, channel by channel.
    private static int mix(int c, int d, float f) {
        int o = 0;
        for (int sh = 0; sh < 24; sh += 8) {
            o |= Math.round((c >> sh & 255) + ((d >> sh & 255) - (c >> sh & 255)) * f) << sh;
        }
        return o;
    }

    private static int a8(float a) {
        return Math.round(Math.clamp(a, 0F, 1F) * 255F);
    }
}
