/*
 * Builds the shield bubble's geometry for a Kalkan block entity from its list of boxes and writes
 * it out as vertices. Callers fetch a Mesh through get, which keeps one per block entity and
 * rebuilds it only when the mode or any box coordinate changes. Mode 1 gives a hull over every
 * box, mode 2 an ellipsoid around the first box, and any other mode the single box enclosing them
 * all. A Mesh holds quads and line segments as floats relative to its origin ox, oy, oz, so a pose
 * meant to draw them in place must be translated there. The emitters read that mesh: surface,
 * steam and frame send four vertices per quad, emitGears four per gear and emitEdges two per line.
 */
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

/** Bubble geometry (box envelope, ship hull, ellipsoid), cached per Kalkan, and its emitters. */
public final class BubbleMesh {
    /**
     * Weak keys let an entry go once its block entity is no longer referenced elsewhere; only get
     * reads or writes this map.
     */
    private static final Map<KalkanBlockEntity, Mesh> CACHE = new WeakHashMap<>();
    /**
     * Upper limit on cells along one side of a face; a longer side gets wider cells instead.
     */
    private static final int MAX_CELLS = 32;
    /**
     * Ellipsoid tessellation: 16 bands from pole to pole and 32 segments around, giving 512 quads.
     */
    private static final int LAT = 16, LON = 32;
    /**
     * √3/2, the factor that turns a box extent into the radius of an ellipsoid through the box's
     * corners.
     */
    private static final double HALF_SQRT3 = Math.sqrt(0.75);

    private BubbleMesh() {
    }

    // Ellipsoid through the box corners, with the box's proportions.
    public static double[] ellipsoidRadii(AABB box) {
        // A 2 × 4 × 2 box gives radii about 1.73, 3.46 and 1.73; its corner offset (1, 2, 1) gives
        // (1/1.73)² + (2/3.46)² + (1/1.73)² ≈ 1, so the corner lies on the surface.
        return new double[]{(box.maxX - box.minX) * HALF_SQRT3, (box.maxY - box.minY) * HALF_SQRT3,
                (box.maxZ - box.minZ) * HALF_SQRT3};
    }

    public static AABB ellipsoidBounds(AABB box) {
        // For a 2 × 2 × 2 box centred on the origin the result spans about −1.73 to 1.73 on each
        // axis.
        double[] r = ellipsoidRadii(box);
        Vec3 c = box.getCenter();
        return new AABB(c.x - r[0], c.y - r[1], c.z - r[2], c.x + r[0], c.y + r[1], c.z + r[2]);
    }

    // Cached per Kalkan, rebuilt when the mode or the box coordinates change.
    public static Mesh get(KalkanBlockEntity k, int mode, List<AABB> boxes) {
        Mesh m = CACHE.get(k);
        // The key lists every box's six coordinates in order, so merely reordering the boxes also
        // forces a rebuild.
        double[] key = key(boxes);
        // Mode 2 reads boxes.get(0), so that mode needs at least one box.
        if (m == null || m.mode != mode || !Arrays.equals(m.key, key)) CACHE.put(k, m = new Mesh(mode, boxes, key));
        return m;
    }

    public static boolean hasFrame(Mesh m) {
        // emitFrame checks this too, so it emits nothing for an ellipsoid.
        return m.mode != 2;
    }

    /**
     * Quad corners go into q and line endpoints into e, both grown by put and counted by nq and
     * ne; emitters read the arrays directly up to those counts, so anything past them is spare
     * capacity.
     */
    public static final class Mesh {
        /**
         * World origin of the local coordinates: the envelope's floored minimum corner for box
         * modes, the first box's centre for the ellipsoid.
         */
        public final double ox, oy, oz;
        final int mode;
        /**
         * The flattened box coordinates this mesh was built from, which get compares to detect a
         * change.
         */
        final double[] key;
        float[] q = new float[192]; // quad corners, 3 floats each, 4 per quad
        float[] e = new float[96]; // line segments, 6 floats each
        int nq, ne;
        final float[] bounds = new float[6]; // local min x, y, z, max x, y, z

        Mesh(int mode, List<AABB> boxes, double[] key) {
            this.mode = mode;
            this.key = key;
            double[] env = Arrays.copyOf(key, 6); // envelope
            // Folds every later box into the first: index i maps by i % 6 to its slot, taking the
            // minimum for min slots and the maximum for max slots; boxes (0,0,0)-(2,2,2) and
            // (1,1,1)-(4,3,2) give (0,0,0)-(4,3,2).
            for (int i = 6; i < key.length; i++) {
                int a = i % 6;
                env[a] = a < 3 ? Math.min(env[a], key[i]) : Math.max(env[a], key[i]);
            }
            // The ellipsoid centres on the first box and returns early, since ellipsoid writes its
            // own bounds.
            if (mode == 2) {
                Vec3 c = boxes.get(0).getCenter();
                ox = c.x; oy = c.y; oz = c.z;
                ellipsoid(ellipsoidRadii(boxes.get(0)));
                return;
            }
            // Flooring keeps the origin on whole blocks; an envelope minimum of (10.5, 64, -3.2)
            // gives origin (10, 64, -4) and local minimum (0.5, 0, 0.8).
            double[] o = {ox = Math.floor(env[0]), oy = Math.floor(env[1]), oz = Math.floor(env[2])};
            for (int a = 0; a < 6; a++) env[a] -= o[a % 3];
            // Shared across every face of every box, so a side that two faces or cells have in
            // common becomes a single line.
            Set<String> seen = new HashSet<>();
            // The hull walks each box and passes the full list for coverage tests; the other box
            // modes make one pass over the envelope with no hull, so no cell is skipped.
            for (int i = 0; i < (mode == 1 ? boxes.size() : 1); i++) {
                // copyOfRange gives a fresh array, so shifting it to local coordinates leaves key
                // untouched for get's comparison.
                double[] c = mode == 1 ? Arrays.copyOfRange(key, i * 6, i * 6 + 6) : env;
                for (int a = 0; a < 6 && mode == 1; a++) c[a] -= o[a % 3];
                // Index a gives axis a % 3 and side a / 3 (0 for the min face, 1 for the max
                // face), covering all six faces.
                for (int a = 0; a < 6; a++) face(c, a % 3, a / 3, mode == 1 ? boxes : null, seen);
            }
            // For a hull the bounds are still the envelope of all its boxes.
            for (int a = 0; a < 6; a++) bounds[a] = (float) env[a];
        }

        // Face of box c in cells; a hull leaves out cells against its other boxes.
        private void face(double[] c, int a, int s, List<AABB> hull, Set<String> seen) {
            // u and v are the two other axes in cyclic order; a side of 5.4 gives 5 cells, 0.3
            // gives 1 and 100 gives 32.
            int u = (a + 1) % 3, v = (a + 2) % 3, nu = cells(c[u + 3] - c[u]), nv = cells(c[v + 3] - c[v]);
            float[][] f = corners(c, a, s, 0, 0, 1, 1);
            // The envelope's outline comes from the whole face taken as one cell, so the 24 face
            // sides collapse through seen into the box's 12 edges, and no lines are drawn between
            // cells.
            for (int k = 0; k < 4 && hull == null; k++) edge(null, seen, f, a, s, k, k + 1 & 3);
            for (int i = 0; i < nu; i++) {
                for (int j = 0; j < nv; j++) {
                    float[][] p = corners(c, a, s, i, j, nu, nv);
                    double[] x = new double[3];
                    for (int k = 0; k < 3; k++) x[k] = (p[0][k] + p[2][k]) / 2;
                    // With d = s - 0.5 the test point moves 0.001 outward from the face; if that
                    // lands strictly inside any hull box the cell is buried against another box
                    // and dropped, and the cell's own box never counts, as the point lies outside
                    // it.
                    if (hull != null && covered(hull, x, a, s - 0.5)) continue;
                    // put may return a larger array, hence the reassignment; nq++ passes the old
                    // count as the record index.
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
                // For k = 0..3 this gives (du, dv) = (0,0), (1,0), (1,1), (0,1); the max face
                // steps u and v by them and the min face swaps them, reversing the order so both
                // turn counter-clockwise from outside while corners 0 and 2 stay diagonal.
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
                    // Corners run (i, j), (i+1, j), (i+1, j+1), (i, j+1); quads in the bands at
                    // the poles have two coinciding corners.
                    q = put(q, nq++, sp(r, i, j), sp(r, i + 1, j), sp(r, i + 1, j + 1), sp(r, i, j + 1));
                    // Latitude rings on even bands, skipping i = 0, where every point is the pole:
                    // 7 rings of 32 segments.
                    if (i > 0 && i % 2 == 0) e = put(e, ne++, sp(r, i, j), sp(r, i, j + 1));
                    // Meridians at every even j: 16 lines of 16 segments, so ne ends at 480 and nq
                    // at 512.
                    if (j % 2 == 0) e = put(e, ne++, sp(r, i, j), sp(r, i + 1, j));
                }
            }
            for (int a = 0; a < 6; a++) bounds[a] = (float) (a < 3 ? -r[a] : r[a - 3]);
        }

        private static float[] sp(double[] r, int i, int j) {
            // θ runs from 0 at the +y pole to π at the −y pole; j = 32 gives φ = 2π, landing on
            // the j = 0 point and closing the ring.
            double th = Math.PI * i / LAT, ph = 2 * Math.PI * j / LON;
            return new float[]{(float) (r[0] * Math.sin(th) * Math.cos(ph)), (float) (r[1] * Math.cos(th)),
                    (float) (r[2] * Math.sin(th) * Math.sin(ph))};
        }

        // Stores the points as record n (a quad or a line) of dst, grown as needed.
        private static float[] put(float[] dst, int n, float[]... p) {
            // at is the record's first float, 12 per quad or 6 per line; records are appended in
            // order and both arrays start as whole records, so when one doesn't fit, at equals the
            // length and a single doubling suffices.
            int at = n * p.length * 3;
            if (at + p.length * 3 > dst.length) dst = Arrays.copyOf(dst, dst.length * 2);
            for (int k = 0; k < p.length; k++) System.arraycopy(p[k], 0, dst, at + k * 3, 3);
            return dst;
        }

        // Side i-j of a face or cell as a line, once; for a hull only where the surface folds.
        private void edge(List<AABB> hull, Set<String> seen, float[][] c, int a, int s, int i, int j) {
            float[] p = c[i], r = c[j];
            if (hull != null) {
                double[] x = new double[3]; // just across the side, then either side of the face plane
                // This is the side's midpoint pushed 1% further from the cell centre: the side at
                // u = 1 of a cell spanning u = 0 to 1 is tested at u = 1.005.
                for (int k = 0; k < 3; k++) x[k] = (p[k] + r[k]) * 0.505 - (c[0][k] + c[2][k]) * 0.005;
                // Dropped when the surface runs on flat across the side, with a box just behind
                // the face plane there and none just in front; an outer corner fails the first
                // test and an inner fold the second, so both keep their line.
                if (covered(hull, x, a, 0.5 - s) && !covered(hull, x, a, s - 0.5)) return;
            }
            float[] lo = Arrays.compare(p, r) < 0 ? p : r, hi = lo == p ? r : p; // so shared sides dedupe
            if (seen.add(Arrays.toString(lo) + Arrays.toString(hi))) e = put(e, ne++, lo, hi);
        }

        // Whether local point p, moved d / 500 along axis a, is strictly inside a hull box.
        private boolean covered(List<AABB> hull, double[] p, int a, double d) {
            // Adds the origin to return to world coordinates; with d = ±0.5 the shift is 0.001
            // block, and a point exactly on a box side is not inside.
            double x = p[0] + ox + (a == 0 ? d : 0) / 500, y = p[1] + oy + (a == 1 ? d : 0) / 500;
            double z = p[2] + oz + (a == 2 ? d : 0) / 500;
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

    private static double[] key(List<AABB> boxes) {
        // Six values per box in min x, y, z, max x, y, z order; an empty list gives an empty key.
        double[] k = new double[boxes.size() * 6];
        for (int i = 0; i < boxes.size(); i++) {
            AABB b = boxes.get(i);
            System.arraycopy(new double[]{b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ}, 0, k, i * 6, 6);
        }
        return k;
    }

    private static int cells(double len) {
        return Math.clamp(Math.round(len), 1, MAX_CELLS);
    }

    // Classic energy field, brighter where the band scanning up with t passes.
    public static void emitSurface(Mesh m, PoseStack.Pose pose, VertexConsumer vc, int rgb, float alpha, float t) {
        // w is the half-width of the bright band, at least one block: a mesh 10 high gives w =
        // 1.5.
        float y0 = m.bounds[1], h = m.bounds[4] - y0, w = Math.max(1F, h * 0.15F);
        // The band centre climbs from w below the bottom to w above the top once per 80 units of
        // t; with h = 10, w = 1.5 and t = 40 it sits at y0 + 5.
        float band = y0 - w + t / 80F % 1F * (h + 2 * w);
        for (int i = 0, n = m.vertexCount(); i < n; i++) {
            float y = m.vy(i), f = 0.6F * Math.max(0F, 1F - Math.abs(y - band) / w); // t = 0: band below, unseen
            // A vertex at y0 + 5.75 then has f = 0.3: colour 30% of the way to white and alpha
            // times 1.75, which a8 caps at 255.
            color(vc.addVertex(pose, m.vx(i), y, m.vz(i)), mix(rgb, 0xFFFFFF, f), a8(alpha * (1F + 2.5F * f)));
        }
    }

    // Steampunk glass panes with a brass sheen sweeping with t.
    public static void emitSurfaceSteam(Mesh m, PoseStack.Pose pose, VertexConsumer vc, int glass, int brass,
                                        float alpha, float t) {
        for (int i = 0, n = m.vertexCount(); i < n; i++) {
            float x = m.vx(i), y = m.vy(i), z = m.vz(i);
            // A travelling sine wave over the mesh, shifted by t and mapped into 0..1.
            float s = 0.5F + 0.5F * (float) Math.sin((x + z) * 0.35F + y * 0.6F - t * 0.05F);
            // s becomes s⁴ × 0.55, so only the crests show: 1 gives 0.55, 0.5 gives about 0.034.
            s *= s * s * s * 0.55F;
            color(vc.addVertex(pose, x, y, z), mix(glass, brass, s), a8(alpha * (1F + s)));
        }
    }

    // Hex lattice over the faces, UVs in blocks (the normal is the axis corners 0 and 2 share).
    public static void emitFrame(Mesh m, PoseStack.Pose pose, VertexConsumer vc, int brass, float alpha) {
        float[] q = m.q;
        // The hasFrame test in the loop condition leaves an ellipsoid with no vertices.
        for (int k = 0; k < m.nq && hasFrame(m); k++) {
            // o is the quad's first float and corner 2 starts at o + 6; a cell on an x face has
            // equal x there, so n = 0 and the UVs are local y and z, repeating once per block.
            int o = k * 12, n = q[o] == q[o + 6] ? 0 : q[o + 1] == q[o + 7] ? 1 : 2, u = (n + 1) % 3, v = (n + 2) % 3;
            for (int c = o; c < o + 12; c += 3) {
                color(vc.addVertex(pose, q[c], q[c + 1], q[c + 2]).setUv(q[c + u], q[c + v]), brass, a8(alpha));
            }
        }
    }

    // A row of gears just above the top, neighbours turning the other way.
    public static void emitGears(Mesh m, PoseStack.Pose pose, VertexConsumer vc, int brass, float alpha, float angle) {
        float[] b = m.bounds;
        // The ellipsoid's footprint is cut to 35% of its bounds.
        float sh = m.mode == 2 ? 0.35F : 1F, w = (b[3] - b[0]) * sh, d = (b[5] - b[2]) * sh;
        // Gears are squares of half-side rad whose corners sit diag = rad√2 from the centre,
        // spaced 1.8 rad apart, so neighbours overlap.
        float rad = Math.clamp(Math.min(w, d) * 0.3F, 0.3F, 1.5F), step = rad * 1.8F, diag = rad * 1.4142F;
        // Bounds 6 wide and 2 deep give rad 0.6, step 1.08 and n = 4, placed at x offsets ±0.54
        // and ±1.62.
        int n = Math.clamp((int) (Math.max(w, d) / step), 1, 4);
        for (int i = 0; i < n; i++) {
            // Odd gears sit 0.01 higher, so overlapping neighbours lie in different planes.
            float off = (i - (n - 1) / 2F) * step, y = b[4] + 0.03F + 0.01F * (i & 1);
            float cx = (b[0] + b[3]) / 2 + (w >= d ? off : 0), cz = (b[2] + b[5]) / 2 + (w >= d ? 0 : off);
            for (int k = 0; k < 4; k++) {
                // Even gears turn with angle and odd ones against it from a π/8 offset; corners
                // start at 45° and step 90° around the centre.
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
            // Inverse length, with the length floored at 1e-6 so a zero-length segment gets a zero
            // normal instead of a division by zero.
            float l = 1F / Math.max(1e-6F, (float) Math.sqrt(dx * dx + dy * dy + dz * dz));
            for (int j = i; j <= i + 3; j += 3) {
                // Both endpoints carry the segment's unit direction as their normal.
                color(vc.addVertex(pose, e[j], e[j + 1], e[j + 2]), rgb, a).setNormal(pose, dx * l, dy * l, dz * l);
            }
        }
    }

    private static VertexConsumer color(VertexConsumer vc, int rgb, int a) {
        // Splits 0xRRGGBB into channels; bits above the lowest 24 are ignored.
        return vc.setColor(rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255, a);
    }

    // Blends colour c towards d by f.
    private static int mix(int c, int d, float f) {
        int o = 0;
        for (int sh = 0; sh < 24; sh += 8) {
            // Per channel c + (d − c) × f, rounded: blending 0x0000FF towards 0xFFFFFF by 0.5
            // gives 0x8080FF, and any alpha byte is dropped.
            o |= Math.round((c >> sh & 255) + ((d >> sh & 255) - (c >> sh & 255)) * f) << sh;
        }
        return o;
    }

    private static int a8(float a) {
        // Clamps before scaling, so every boosted alpha above 1 becomes 255, while 0.5 gives 128.
        return Math.round(Math.clamp(a, 0F, 1F) * 255F);
    }
}
