// Stand-in for Fabric API's ClientPlayNetworking: the local client's receivers and sending to the server.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ClientPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    private static ServerPlayer connectedAs;

    private ClientPlayNetworking() {}

    /** The runner connects the one local client as this server player (null to disconnect). */
    public static void connect(ServerPlayer player) { connectedAs = player; }

    public static boolean isConnectedAs(ServerPlayer player) { return connectedAs != null && connectedAs == player; }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /** Encodes and decodes with the serverbound codec and hands the result to the server receiver. */
    public static void send(CustomPacketPayload payload) {
        ServerPlayer player = connectedAs;
        if (player == null) throw new IllegalStateException("Cannot send packets when not in game!");
        CustomPacketPayload decoded = PayloadTypeRegistry.transfer(false, payload, player.getName().getString(), "");
        ServerPlayNetworking.receive(player, decoded);
    }

    /** Hands a payload decoded on the client side to its receiver. */
    @SuppressWarnings("unchecked")
    public static void receive(CustomPacketPayload payload) {
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type());
        if (handler != null) handler.receive(payload, new Context());
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /** The mod's client receivers use only the payload. */
    public static final class Context {}
}
