// Stand-in for Fabric API's PayloadTypeRegistry: the codec of each payload type, one registry per direction.
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> SERVERBOUND = new PayloadTypeRegistry<>("C2S");
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> CLIENTBOUND = new PayloadTypeRegistry<>("S2C");

    /** Every payload sent either way, in order: "S2C to Steve: Payload(...) [n bytes]" (for the runner to print). */
    public static final List<String> SENT_LOG = new ArrayList<>();

    private final String direction;
    private final Map<CustomPacketPayload.Type<?>, StreamCodec<? super B, ?>> codecs = new LinkedHashMap<>();

    private PayloadTypeRegistry(String direction) {
        this.direction = direction;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> serverboundPlay() { return SERVERBOUND; }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() { return CLIENTBOUND; }

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
        // Returns nothing here, whereas Fabric's register returns the type paired with its codec.
        if (codecs.putIfAbsent(type, codec) != null) throw new IllegalArgumentException(direction + " payload type already registered: " + type.id());
    }

    boolean isRegistered(CustomPacketPayload.Type<?> type) { return codecs.containsKey(type); }

    /** Encodes the payload with its registered codec, decodes a new payload from the bytes and records the send. */
    @SuppressWarnings("unchecked")
    public static CustomPacketPayload transfer(boolean toClient, CustomPacketPayload payload, String playerName, String note) {
        PayloadTypeRegistry<RegistryFriendlyByteBuf> registry = toClient ? CLIENTBOUND : SERVERBOUND;
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec =
                (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) registry.codecs.get(payload.type());
        if (codec == null) throw new IllegalArgumentException(registry.direction + " payload type not registered: " + payload.type().id());
        // Payloads never leave the process: both encoding and decoding happen here, in memory, on
        // the calling thread.
        RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf();
        codec.encode(out, payload);
        byte[] bytes = out.toByteArray();
        RegistryFriendlyByteBuf in = new RegistryFriendlyByteBuf(bytes);
        CustomPacketPayload decoded = codec.decode(in);
        if (in.readableBytes() > 0) throw new IllegalStateException(in.readableBytes() + " bytes left over decoding " + payload.type().id());
        SENT_LOG.add(registry.direction + (toClient ? " to " : " from ") + playerName + ": " + decoded + " [" + bytes.length + " bytes]" + note);
        return decoded;
    }
}
