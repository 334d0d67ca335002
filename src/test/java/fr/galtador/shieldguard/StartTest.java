/*
 * Checks that starting the mod leaves all three self-check flags true (rendering, toggling,
 * alerts). It also checks that the mixins reach both the shield block entity and the voxel hull
 * shape, so casts elsewhere in the tests hold.
 */
package fr.galtador.shieldguard;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.galtador.shieldguard.duck.ShieldGuardKalkan;
import fr.galtador.shieldguard.mixin.VoxelHullShieldShapeAccessor;

import java.util.List;

import com.munur35.modum.shield.VoxelHullShieldShape;

import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class StartTest extends ModTest {
    @Test
    void selfCheckFindsTheMixinsAppliedAndEnablesEveryFeature() {
        assertTrue(ShieldGuard.RENDER_OK && ShieldGuard.TOGGLE_OK && ShieldGuard.ALERT_OK);
        assertInstanceOf(ShieldGuardKalkan.class, example.Start.shield);
        // The hull only has to be an instance of the accessor, so an empty box list, zero origin
        // and zero third argument are enough.
        assertInstanceOf(VoxelHullShieldShapeAccessor.class, new VoxelHullShieldShape(List.of(), Vec3.ZERO, 0));
    }
}
