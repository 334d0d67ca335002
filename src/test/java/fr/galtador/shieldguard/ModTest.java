package fr.galtador.shieldguard;

import static example.Start.*;

import com.munur35.modum.block.entity.KalkanBlockEntity;

import example.Start;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/** Starts the mod once through the example start; each test resets the server and configs and gets its own shield. */
public abstract class ModTest {
    /**
     * Counts shields placed so each sits 1024 blocks further along x, and no two zones of size 8
     * meet, even across tests.
     */
    private static int next;

    @BeforeAll
    static void startMod() {
        Start.start();
    }

    @BeforeEach
    void reset() {
        server.stop();
        // Every value goes back to its default, so a set() in one test never carries into the
        // next.
        ServerConfig.SPEC.values().forEach(ModTest::reset);
        ClientConfig.SPEC.values().forEach(ModTest::reset);
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            p.shown.clear();
            // Undoes operator rights a test may have granted.
            p.setPermissionLevel(0);
        }
        playAs(alice);
    }

    private static <T> void reset(ModConfigSpec.ConfigValue<T> v) {
        v.set(v.getDefault());
    }

    /** A new shield of size 8 owned by the player, far from every other one. */
    protected static KalkanBlockEntity shield(ServerPlayer owner) {
        return placeShield(new BlockPos(++next * 1024, 64, 0), owner, 8);
    }
}
