// Stand-in for NeoForge's ClientPlayerNetworkEvent.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public final class ClientPlayerNetworkEvent {
    private ClientPlayerNetworkEvent() {}

    public static class LoggingOut extends Event {
    }
}
