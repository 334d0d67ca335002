// Stand-in for Minecraft's client connection: knows the payload channels the server registered.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ClientPacketListener {
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        // Any payload type registered here counts; NeoForge checks the channels agreed with the
        // server.
        return PayloadRegistrar.HANDLERS.containsKey(type);
    }
}
