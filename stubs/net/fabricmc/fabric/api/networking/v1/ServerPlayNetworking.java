// Stand-in for Fabric API's ServerPlayNetworking: server-side receivers and sending to one player's client.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {}

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.serverboundPlay().isRegistered(type)) throw new IllegalArgumentException("C2S payload type not registered: " + type.id());
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /** Encodes and decodes with the clientbound codec; the local client's receiver gets it (other players have no client). */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        boolean local = ClientPlayNetworking.isConnectedAs(player);
        CustomPacketPayload decoded = PayloadTypeRegistry.transfer(true, payload, player.getName().getString(), local ? "" : " (no client)");
        if (local) ClientPlayNetworking.receive(decoded);
    }

    /** Hands a payload decoded on the server side to its receiver, with the sending player. */
    @SuppressWarnings("unchecked")
    public static void receive(ServerPlayer sender, CustomPacketPayload payload) {
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type());
        if (handler != null) handler.receive(payload, new Context(sender));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(ServerPlayer player) {}
}
