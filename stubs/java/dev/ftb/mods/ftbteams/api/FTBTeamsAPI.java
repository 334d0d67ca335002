// Stand-in for FTB Teams' API entry point: teams kept in memory.
package dev.ftb.mods.ftbteams.api;

public final class FTBTeamsAPI {
    private static final API INSTANCE = new API();

    private FTBTeamsAPI() {}

    public static API api() {
        return INSTANCE;
    }

    public static final class API {
        private final TeamManager manager = new TeamManager();
        private boolean managerLoaded = true;

        public boolean isManagerLoaded() {
            return managerLoaded;
        }

        public void setManagerLoaded(boolean loaded) {
            managerLoaded = loaded;
        }

        public TeamManager getManager() {
            return manager;
        }
    }
}
