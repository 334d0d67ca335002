// Stand-in for FTB Teams' TeamManager: finds a player's team.
package dev.ftb.mods.ftbteams.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

public class TeamManager {
    private final List<Team> teams = new ArrayList<>();

    public Team createTeam(UUID owner) {
        Team t = new Team();
        t.setRank(owner, TeamRank.OWNER);
        teams.add(t);
        return t;
    }

    public Optional<Team> getTeamForPlayerID(UUID player) {
        return teams.stream().filter(t -> t.getRankForPlayer(player).isMemberOrBetter()).findFirst();
    }
}
