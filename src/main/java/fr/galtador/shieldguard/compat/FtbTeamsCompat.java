/*
 * Answers whether a player counts as friendly to a shield owner's FTB Teams team, and caches each
 * ordered owner/other pair for five seconds. friendly reads the cache, asks Impl on a miss or a
 * stale entry, then stores the answer; clear empties the cache. A lookup that throws is treated as
 * not friendly.
 */
package fr.galtador.shieldguard.compat;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamRank;

import fr.galtador.shieldguard.ShieldGuard;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.fml.ModList;

public final class FtbTeamsCompat {

    /**
     * Fixed when the class loads; while false, friendly returns false without touching Impl or any
     * FTB Teams type.
     */
    public static final boolean LOADED = ModList.get().isLoaded("ftbteams");

    /**
     * Five seconds in nanoseconds, compared only against differences of System.nanoTime values.
     */
    private static final long TTL_NANOS = 5_000_000_000L;
    private static final int MAX_ENTRIES = 4096;
    private static final Map<Key, Entry> CACHE = new ConcurrentHashMap<>();
    private static volatile boolean errorLogged = false;

    private record Key(UUID owner, UUID other) {}
    private record Entry(boolean friendly, long time) {}

    private FtbTeamsCompat() {}

    public static boolean friendly(UUID owner, UUID other) {
        if (!LOADED) return false;
        long now = System.nanoTime();
        Key key = new Key(owner, other);
        Entry cached = CACHE.get(key);
        // Subtracting times rather than comparing them stays correct if nanoTime wraps; an entry
        // stored at t and read at t + 6,000,000,000 is stale and is looked up again.
        if (cached != null && now - cached.time < TTL_NANOS) {
            return cached.friendly;
        }
        boolean result;
        try {
            result = Impl.friendly(owner, other);
        } catch (Throwable t) {
            result = false;
            // Only the first failure is logged, so a lookup that keeps failing does not flood the
            // log.
            if (!errorLogged) {
                errorLogged = true;
                ShieldGuard.LOGGER.warn("[ShieldGuard] FTB Teams lookup failed, team trust ignored: {}", t.toString());
            }
        }
        // At 4096 pairs the whole map is emptied instead of evicting single entries, which bounds
        // memory; the new entry is then the only one held.
        if (CACHE.size() >= MAX_ENTRIES) {
            CACHE.clear();
        }
        CACHE.put(key, new Entry(result, now));
        return result;
    }

    public static void clear() {
        CACHE.clear();
    }

    private static final class Impl {
        static boolean friendly(UUID owner, UUID other) {
            FTBTeamsAPI.API api = FTBTeamsAPI.api();
            if (!api.isManagerLoaded()) return false;
            return api.getManager().getTeamForPlayerID(owner)
                    .map((Team t) -> {
                        TeamRank r = t.getRankForPlayer(other);
                        // Team allies pass as well as members and higher ranks.
                        return r == TeamRank.ALLY || r.isMemberOrBetter();
                    })
                    .orElse(false);
        }
    }
}
