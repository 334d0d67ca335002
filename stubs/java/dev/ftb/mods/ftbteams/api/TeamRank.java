// Stand-in for FTB Teams' TeamRank.
package dev.ftb.mods.ftbteams.api;

public enum TeamRank {
    NONE, ALLY, MEMBER, OFFICER, OWNER;

    public boolean isMemberOrBetter() {
        return compareTo(MEMBER) >= 0;
    }
}
