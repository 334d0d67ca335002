// Stand-in for FTB Teams' Team: its members' and allies' ranks.
package dev.ftb.mods.ftbteams.api;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Team {
    private final Map<UUID, TeamRank> ranks = new HashMap<>();

    public void setRank(UUID player, TeamRank rank) {
        ranks.put(player, rank);
    }

    public TeamRank getRankForPlayer(UUID player) {
        return ranks.getOrDefault(player, TeamRank.NONE);
    }
}
