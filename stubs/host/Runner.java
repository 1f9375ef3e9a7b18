// Stand-in host runner: plays Minecraft and Fabric Loader for the mod. It creates the entrypoints named in
// fabric.mod.json, starts one server with one level, joins the local player with its client, then reads host
// events one per line from standard input and prints what the mod did.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.terraformersmc.modmenu.api.ModMenuApi;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.PoseStack;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.fog.FogRenderer;
import net.minecraft.client.renderer.rendertype.PreparedRenderType;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.state.BlockState;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public final class Runner {
    private final PrintStream out;
    public final MinecraftServer server = new MinecraftServer();
    public final Minecraft minecraft = Minecraft.getInstance();
    private final Map<String, ServerPlayer> players = new LinkedHashMap<>();
    private final Map<LivingEntity, Float> mobHealth = new LinkedHashMap<>();
    private final Map<Path, String> configFiles = new HashMap<>();
    private final List<ModMenuApi> modMenu = new ArrayList<>();
    private final Map<String, Object> mixins = new HashMap<>();
    private final FogRenderer fogRenderer = new FogRenderer();
    public ServerPlayer player;
    private Screen shownScreen;

    public Runner(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        Runner runner = new Runner(System.out);
        runner.start();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            runner.run(line);
        }
        runner.stop();
    }

    /** The end of input shuts the server down, as quitting the game would. */
    public void stop() {
        // Only Fabric's SERVER_STOPPING event is raised; a real shutdown follows it with
        // SERVER_STOPPED, and this server object still takes ticks and events afterwards.
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        out.println("stopped");
        report();
    }

    /** Creates the entrypoints as Fabric would, starts the server and joins the local player with its client. */
    public void start() throws IOException {
        JsonObject mod;
        try (var reader = new InputStreamReader(Runner.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(reader).getAsJsonObject();
        }
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        for (Object main : entrypoints("main", entrypoints)) ((ModInitializer) main).onInitialize();
        for (Object client : entrypoints("client", entrypoints)) ((ClientModInitializer) client).onInitializeClient();
        for (Object menu : entrypoints("modmenu", entrypoints)) modMenu.add((ModMenuApi) menu);
        // Commands are registered once, as INTEGRATED; Fabric raises this callback whenever
        // Minecraft builds its command tree, with DEDICATED on a dedicated server.
        CommandRegistrationCallback.EVENT.invoker().register(
                server.getCommands().getDispatcher(), new CommandBuildContext() {}, Commands.CommandSelection.INTEGRATED);
        // Only SERVER_STARTING is raised here; Fabric also raises SERVER_STARTED once a real
        // server has finished starting, and nothing here does.
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        player = join("Player", 0.5, 64, 0.5, true);
        // The client is given the very ServerPlayer and ServerLevel the server ticks. In Minecraft
        // the client has its own LocalPlayer and ClientLevel, kept in step only by packets, so
        // client code here sees server state at once.
        minecraft.player = player;
        minecraft.level = player.level();
        minecraft.connection = new ClientPacketListener();
        out.println("started " + mod.get("id").getAsString() + " " + mod.get("version").getAsString());
        report();
    }

    /**
     * Each entry must be a plain class name whose no-argument constructor can be called by
     * reflection; Fabric Loader also reads Class::member references and objects that name a
     * language adapter, which this code cannot read.
     */
    private static List<Object> entrypoints(String name, JsonObject entrypoints) {
        List<Object> created = new ArrayList<>();
        JsonElement classes = entrypoints.get(name);
        if (classes == null) return created;
        for (JsonElement className : classes.getAsJsonArray()) {
            try {
                created.add(Class.forName(className.getAsString()).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("cannot create entrypoint " + className, exception);
            }
        }
        return created;
    }

    /** Runs one host event and prints what the mod did. */
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].isEmpty() || words[0].startsWith("#")) return;
        try {
            switch (words[0]) {
                case "give" -> player.getInventory().add(new ItemStack(item(words[1]), words.length > 2 ? Integer.parseInt(words[2]) : 1));
                case "hold" -> player.setItemInHand(InteractionHand.MAIN_HAND, words[1].equals("air") ? ItemStack.EMPTY : new ItemStack(item(words[1])));
                case "slot" -> player.getInventory().setSelectedSlot(Integer.parseInt(words[1]));
                case "creative" -> player.getAbilities().instabuild = on(words[1]);
                case "op" -> {
                    if (on(words[1])) server.getPlayerList().op(player); else server.getPlayerList().deop(player);
                }
                case "key" -> {
                    key(words[1]).press();
                    tick(1);
                }
                case "attack" -> {
                    CallbackInfoReturnable<Boolean> callback = new CallbackInfoReturnable<>("startAttack", true);
                    mixin("evrelia.mods.openflares.mixins.MinecraftFlareGunInputMixin", "openflares$fireHeldFlareGun", callback);
                    if (!callback.isCancelled()) out.println("vanilla attack: " + minecraft.startAttack());
                }
                case "use" -> {
                    minecraft.options.keyUse.setDown(on(words[1]));
                    if (on(words[1])) {
                        CallbackInfo callback = new CallbackInfo("startUseItem", true);
                        mixin("evrelia.mods.openflares.mixins.MinecraftFlareGunInputMixin", "openflares$consumeHeldFlareGunUse", callback);
                        if (callback.isCancelled()) out.println("vanilla item use skipped"); else minecraft.startUseItem();
                    }
                }
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "command" -> {
                    CommandSourceStack source = player.createCommandSourceStack();
                    server.getCommands().performPrefixedCommand(source, line.trim().substring("command".length()).trim());
                    source.successes.forEach(message -> out.println("feedback: " + message.getString()));
                    source.failures.forEach(message -> out.println("failure: " + message.getString()));
                }
                case "screen" -> printScreen();
                case "click" -> click(line.trim().substring("click".length()).trim());
                case "type" -> type(line.trim().substring("type".length()).trim());
                case "scroll" -> minecraft.gui.screen().mouseScrolled(minecraft.guiWidth / 2.0, minecraft.guiHeight / 2.0, 0, -Double.parseDouble(words[1]));
                // Only the first modmenu entrypoint is asked, and directly; Mod Menu calls the
                // factory of the mod picked in its list.
                case "config" -> minecraft.gui.setScreen(modMenu.get(0).getModConfigScreenFactory().create(minecraft.gui.screen()));
                case "hud" -> {
                    followCamera();
                    GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(minecraft.guiWidth, minecraft.guiHeight);
                    HudElementRegistry.renderAll(graphics, minecraft.deltaTracker);
                    graphics.draws.forEach(draw -> out.println("hud: " + draw));
                }
                case "render" -> {
                    followCamera();
                    SubmitNodeStorage storage = new SubmitNodeStorage();
                    LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(new LevelRenderContext(new PoseStack(), storage));
                    RenderSystem.setShaderFog(fogRenderer.getBuffer(FogRenderer.FogMode.WORLD)); // as the level renderer sets it
                    storage.flush(this::draw);
                    storage.draws.forEach(draw -> out.println("world: " + draw));
                    renderHeldItem(storage);
                }
                case "inventory" -> printInventory();
                case "tabs" -> {
                    for (Identifier id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
                        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(id);
                        out.println("tab " + id + ": " + tab.getDisplayName().getString());
                        tab.getDisplayItems().forEach(stack -> out.println("  " + stack));
                    }
                }
                case "fov" -> out.println("fov: " + fov());
                case "block" -> player.level().setBlockAndUpdate(pos(words, 1), BlockState.STONE);
                case "mob" -> {
                    LivingEntity mob = new LivingEntity(player.level(), "Mob", UUID.randomUUID(), 0.6f, 1.8f);
                    mob.setPos(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                    player.level().addFreshEntity(mob);
                    mobHealth.put(mob, mob.getHealth());
                }
                case "tp" -> player.setPos(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                case "look" -> {
                    player.setYRot(Float.parseFloat(words[1]));
                    player.setXRot(Float.parseFloat(words[2]));
                }
                case "join" -> join(words[1], Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), false);
                case "leave" -> server.getPlayerList().remove(players.remove(words[1]));
                default -> out.println("unknown event: " + line.trim());
            }
        } catch (RuntimeException exception) {
            out.println("cannot read '" + line.trim() + "': " + exception);
        }
        report();
    }

    private ServerPlayer join(String name, double x, double y, double z, boolean withClient) {
        ServerLevel level = server.overworld();
        ServerPlayer joined = new ServerPlayer(server, level, name);
        joined.setPos(x, y, z);
        server.getPlayerList().placeNewPlayer(joined);
        players.put(name, joined);
        if (withClient) ClientPlayNetworking.connect(joined);
        // Only JOIN is raised; for a real connection Fabric raises ServerPlayConnectionEvents.INIT
        // first.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(
                new ServerGamePacketListenerImpl(joined), payload -> ServerPlayNetworking.send(joined, payload), server);
        return joined;
    }

    /** One game tick: the server's world and tick listeners, then the client's. */
    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            long started = System.nanoTime();
            server.tickWorld();
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
            server.averageTickTimeNanos = (server.averageTickTimeNanos * 99 + System.nanoTime() - started) / 100;
            followCamera();
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(minecraft);
            minecraft.soundManager.tick();
        }
    }

    private void followCamera() {
        minecraft.gameRenderer.mainCamera().setPosition(player.getEyePosition());
        minecraft.gameRenderer.mainCamera().setRotation(player.getYRot(), player.getXRot());
    }

    /** The FOV that Camera.calculateFov and GameRenderer.getFov return once their injected methods ran. */
    private String fov() {
        followCamera();
        var camera = minecraft.gameRenderer.mainCamera();
        CallbackInfoReturnable<Float> cameraFov = new CallbackInfoReturnable<>("calculateFov", true, camera.calculateFov(1.0f));
        mixin("evrelia.mods.openflares.mixins.CameraFlareGunAimMixin", "openflares$flareGunAimFov", 1.0f, cameraFov);
        CallbackInfoReturnable<Float> rendererFov =
                new CallbackInfoReturnable<>("getFov", true, minecraft.gameRenderer.getFov(camera, 1.0f, true));
        mixin("evrelia.mods.openflares.mixins.GameRendererFlareGunAimMixin", "openflares$flareGunAimFov", camera, 1.0f, true, rendererFov);
        return cameraFov.getReturnValue() + " (game renderer " + rendererFov.getReturnValue() + ")";
    }

    /** ItemInHandRenderer.renderArmWithItem for the main hand: the aim mixin runs right after its pushPose. */
    private void renderHeldItem(SubmitNodeStorage storage) {
        ItemStack stack = player.getMainHandItem();
        if (stack.isEmpty()) return;
        AbstractClientPlayer clientPlayer = new AbstractClientPlayer(player.level(), player.getName().getString());
        clientPlayer.setItemInHand(InteractionHand.MAIN_HAND, stack);
        PoseStack pose = new PoseStack();
        pose.pushPose();
        mixin("evrelia.mods.openflares.mixins.ItemInHandRendererFlareGunAimMixin", "openflares$flareGunAimTransform", clientPlayer,
                1.0f, 0.0f, InteractionHand.MAIN_HAND, 0.0f, stack, 0.0f, pose, storage, 0xF000F0, new CallbackInfo("renderArmWithItem", false));
        Vector3f at = pose.last().pose().getTranslation(new Vector3f()).add(0f, 0f, 0f); // + 0 turns -0 into 0
        Vector3f turn = pose.last().pose().getEulerAnglesXYZ(new Vector3f()).mul((float) (180 / Math.PI)).add(0f, 0f, 0f);
        out.println(String.format("held item: %s at %.3f %.3f %.3f rotated %.1f %.1f %.1f", stack, at.x, at.y, at.z, turn.x, turn.y, turn.z));
        pose.popPose();
    }

    /** PreparedRenderType.drawFromBuffer for one node: its texture bound, then its default uniforms through the fog mixin's wrapped call. */
    private GpuBufferSlice draw(RenderType type) {
        PreparedRenderType prepared = new PreparedRenderType(type.texture == null ? List.of()
                : List.of(new PreparedRenderType.Texture("Sampler0", new GpuTextureView(new GpuTexture(type.texture.toString())))));
        RenderPass pass = new RenderPass();
        Operation<Void> bind = args -> {
            RenderSystem.bindDefaultUniforms((RenderPass) args[0]);
            return null;
        };
        mixinInto(prepared, "evrelia.mods.openflares.mixins.PreparedRenderTypeSmokeFogMixin", "openflares$bindNoFogForFarSmoke", pass, bind);
        return pass.boundFog;
    }

    /** Calls a mixin's injected method the way the mixin library would once it is applied. */
    private void mixin(String className, String method, Object... args) {
        mixinInto(null, className, method, args);
    }

    /** The same on a target instance: the mixin's fields of the same names (its shadows) hold the target's values. */
    private void mixinInto(Object target, String className, String method, Object... args) {
        try {
            Object instance = mixins.computeIfAbsent(className, name -> {
                try {
                    return Class.forName(name).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalStateException(exception);
                }
            });
            for (Field field : target == null ? new Field[0] : target.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                Field shadow = instance.getClass().getDeclaredField(field.getName());
                field.setAccessible(true);
                shadow.setAccessible(true);
                shadow.set(instance, field.get(target));
            }
            for (Method candidate : instance.getClass().getDeclaredMethods()) {
                if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length) {
                    candidate.setAccessible(true);
                    candidate.invoke(instance, args);
                    return;
                }
            }
            throw new IllegalStateException("no mixin method " + method);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(exception);
        }
    }

    /** Each non-empty inventory slot with the tooltip the game shows on hover: the name, then the item's hover text. */
    private void printInventory() {
        Inventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.isEmpty()) continue;
            out.println("slot " + slot + ": " + stack);
            out.println("  " + stack.getHoverName().getString());
            stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT,
                    line -> out.println("  " + line.getString()), TooltipFlag.NORMAL);
        }
    }

    private void printScreen() {
        Screen screen = minecraft.gui.screen();
        if (screen == null) {
            out.println("screen: none");
            return;
        }
        out.println("screen: " + screen.getTitle().getString());
        for (AbstractWidget widget : screen.children()) {
            if (!widget.visible) continue;
            String value = widget instanceof EditBox box ? " value=\"" + box.getValue() + "\"" : "";
            out.println("  [" + widget.getMessage().getString() + "]" + value + (widget.active ? "" : " inactive")
                    + " at " + widget.getX() + "," + widget.getY());
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(minecraft.guiWidth, minecraft.guiHeight);
        screen.extractRenderState(graphics, 0, 0, 1.0f);
        graphics.draws.stream().filter(draw -> draw.startsWith("text")).forEach(draw -> out.println("  " + draw));
    }

    private void click(String label) {
        Screen screen = minecraft.gui.screen();
        AbstractWidget widget = screen.children().stream()
                .filter(candidate -> candidate.visible && candidate.getMessage().getString().equals(label))
                .min(Comparator.comparing(candidate -> !candidate.active))
                .orElseGet(() -> screen.children().stream()
                        .filter(candidate -> candidate.visible && candidate.getMessage().getString().contains(label))
                        .findFirst().orElseThrow(() -> new IllegalArgumentException("no widget " + label)));
        MouseButtonEvent event = new MouseButtonEvent(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0, 0);
        screen.mouseClicked(event, false);
        screen.mouseReleased(event);
    }

    private void type(String text) {
        Screen screen = minecraft.gui.screen();
        EditBox box = (EditBox) screen.children().stream()
                .filter(widget -> widget instanceof EditBox edit && edit.visible && edit.isEditable())
                .findFirst().orElseThrow(() -> new IllegalArgumentException("no text field"));
        box.setValue(text);
    }

    private KeyMapping key(String name) {
        String suffix = switch (name) {
            case "reload" -> "flare_gun_reload";
            case "preference" -> "flare_gun_reload_preference";
            case "unload" -> "flare_gun_unload";
            default -> throw new IllegalArgumentException("no key " + name);
        };
        return KeyMappingHelper.registered().stream().filter(mapping -> mapping.getName().endsWith("." + suffix))
                .findFirst().orElseThrow();
    }

    private static Item item(String name) {
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(name.contains(":") ? name : "open_flares:" + name));
        if (item == null) throw new IllegalArgumentException("no item " + name);
        return item;
    }

    private static boolean on(String word) {
        return word.equals("on");
    }

    private static BlockPos pos(String[] words, int from) {
        return new BlockPos(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    /** Prints what the mod did since the last report. */
    private void report() {
        PayloadTypeRegistry.SENT_LOG.forEach(line -> out.println("payload " + line));
        PayloadTypeRegistry.SENT_LOG.clear();
        for (ServerPlayer each : server.getPlayerList().getPlayers()) {
            String name = each.getName().getString();
            each.overlayMessages.forEach(message -> out.println("overlay to " + name + ": " + message.getString()));
            each.chatMessages.forEach(message -> out.println("chat to " + name + ": " + message.getString()));
            each.droppedItems.forEach(stack -> out.println("dropped by " + name + ": " + stack));
            each.overlayMessages.clear();
            each.chatMessages.clear();
            each.droppedItems.clear();
        }
        player.level().playedSounds.forEach(sound -> out.println("sound: " + sound));
        player.level().playedSounds.clear();
        minecraft.soundManager.events.forEach(sound -> out.println("client sound: " + sound));
        minecraft.soundManager.events.clear();
        mobHealth.replaceAll((mob, health) -> {
            if (mob.getHealth() != health) out.println("mob health " + health + " -> " + mob.getHealth());
            return mob.getHealth();
        });
        if (minecraft.gui.screen() != shownScreen) {
            shownScreen = minecraft.gui.screen();
            out.println("screen opened: " + (shownScreen == null ? "none" : shownScreen.getTitle().getString()));
        }
        reportConfigWrites();
    }

    private void reportConfigWrites() {
        Path folder = FabricLoader.getInstance().getConfigDir();
        if (!Files.isDirectory(folder)) return;
        try (Stream<Path> files = Files.list(folder)) {
            for (Path file : files.sorted().toList()) {
                String text = Files.readString(file);
                if (!text.equals(configFiles.put(file, text))) out.println("config written: config/" + file.getFileName());
            }
        } catch (IOException exception) {
            out.println("cannot read config folder: " + exception);
        }
    }
}
