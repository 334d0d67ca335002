/*
 * Declares the server config spec that ShieldGuard registers as the SERVER config;
 * ShieldStateWatcher reads the alert options from it on each server tick.
 */
package fr.galtador.shieldguard;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Server-side configuration. */
public final class ServerConfig {

    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue ALERTS_ENABLED;
    public static final ModConfigSpec.IntValue ALERT_POLL_TICKS;
    public static final ModConfigSpec.IntValue ALERT_CONFIRM_TICKS;
    public static final ModConfigSpec.IntValue ADMIN_PERMISSION_LEVEL;
    public static final ModConfigSpec.BooleanValue ITEM_CAPABILITY_ENABLED;
    public static final ModConfigSpec.BooleanValue FTB_TEAMS_TRUST;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        ALERTS_ENABLED = b.comment("Send a title to the owner, trusted players and players inside the shield when it shuts down.")
                .define("alertsEnabled", true);
        // The minimum of 1 matters because ShieldStateWatcher polls when the tick count modulo
        // this value is zero, so the divisor is never zero. With 5, polls run at ticks 0, 5, 10
        // and so on.
        ALERT_POLL_TICKS = b.comment("How often (in ticks) shield states are checked for alerts.")
                .defineInRange("alertPollTicks", 5, 1, 100);
        // Compared against the time since the outage was first seen at a poll, so the real delay
        // rounds up to a whole number of poll intervals. A value of 0 alerts on the first poll
        // that sees the shield offline.
        ALERT_CONFIRM_TICKS = b.comment(
                "A shield must stay offline this long (ticks) before the shutdown alert is sent.")
                .defineInRange("alertConfirmTicks", 20, 0, 200);
        ADMIN_PERMISSION_LEVEL = b.comment(
                "Permission level allowed to cloak/uncloak any shield (owners can always change their own).")
                .defineInRange("adminPermissionLevel", 2, 0, 4);
        ITEM_CAPABILITY_ENABLED = b.comment(
                "Expose the ShieldGrid generator inventory as an item capability (Create funnels, chutes and other "
                        + "mods). Vanilla hoppers already work without it. Changing this requires a restart.")
                .define("itemCapabilityEnabled", true);
        FTB_TEAMS_TRUST = b.comment(
                "If FTB Teams is installed, team members and allies of the shield owner can pass through.")
                .define("ftbTeamsTrust", false);

        // Built after every define so the spec contains all six values.
        SPEC = b.build();
    }

    private ServerConfig() {
    }
}
