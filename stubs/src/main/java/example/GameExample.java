/*
 * Runs the game's part in lockstep with the mod: each tick polls window events, fires
 * END_CLIENT_TICK, renders exactly one HUD frame and moves any open replay one tick on, whereas
 * the game renders frames independently of its ticks.
 */
package example;

import com.clean.keystrokes.Keystrokes;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.moulberry.flashback.Flashback;
import com.moulberry.flashback.playback.ReplayServer;
import com.moulberry.flashback.record.FlashbackMeta;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1041;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_332;
import net.minecraft.class_746;
import net.minecraft.class_7157;

import org.lwjgl.glfw.GLFW;

/**
 * The example: plays the game's, Fabric's and Flashback's part for the mod. It loads the client
 * entry points named by fabric.mod.json, opens the window, joins a world, and then runs lines:
 * chat commands, keys and mouse typed into the X display, recordings, replays and ticks.
 */
public final class GameExample {
    public final class_310 client = class_310.method_1551();
    public final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
    /** The last HUD frame rendered. */
    public BufferedImage lastFrame;
    private final FabricClientCommandSource chat = new FabricClientCommandSource() {
        @Override
        public void sendFeedback(class_2561 message) {
            System.out.println("[chat] " + message.getString());
        }

        @Override
        public void sendError(class_2561 message) {
            System.out.println("[chat] [error] " + message.getString());
        }
    };
    private final Robot robot;
    public FlashbackMeta lastRecording;
    private File pendingScreenshot;

    public GameExample(boolean cleanKeystrokes) throws Exception {
        loadMods();
        if (cleanKeystrokes) {
            new Keystrokes().onInitializeClient();
        }
        client.window = new class_1041();
        long window = client.window.method_4490();
        // The game's key handler: a key event of the window sets the binding of that key.
        class_315 options = client.field_1690;
        Map<Integer, class_304> bindings = Map.of(GLFW.GLFW_KEY_W, options.field_1894, GLFW.GLFW_KEY_A, options.field_1913,
                GLFW.GLFW_KEY_S, options.field_1881, GLFW.GLFW_KEY_D, options.field_1849, GLFW.GLFW_KEY_SPACE, options.field_1903,
                GLFW.GLFW_KEY_LEFT_SHIFT, options.field_1832, GLFW.GLFW_KEY_LEFT_CONTROL, options.field_1867);
        GLFW.glfwSetKeyCallback(window, (handle, key, scancode, action, mods) -> {
            if (bindings.containsKey(key) && action != GLFW.GLFW_REPEAT) {
                bindings.get(key).method_23481(action == GLFW.GLFW_PRESS);
            }
        });
        // Joining a world: there is a player, and Fabric API hands the client commands a dispatcher.
        client.field_1724 = new class_746();
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157() { });
        robot = new Robot();
        int[] x = new int[1], y = new int[1];
        GLFW.glfwGetWindowPos(window, x, y);
        robot.mouseMove(x[0] + class_1041.WIDTH / 2, y[0] + class_1041.HEIGHT / 2);
        // Keys reach the window once it is shown and has the focus: a few polls, as a loading screen would.
        for (int polls = 0; polls < 40 && (polls < 3 || GLFW.glfwGetWindowAttrib(window, GLFW.GLFW_FOCUSED) == 0); polls++) {
            robot.delay(50);
            GLFW.glfwPollEvents();
        }
    }

    /** As Fabric Loader does: each client entry point of each fabric.mod.json is created and started once. */
    private static void loadMods() throws Exception {
        Enumeration<URL> files = GameExample.class.getClassLoader().getResources("fabric.mod.json");
        while (files.hasMoreElements()) {
            try (var in = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                // Unlike Fabric Loader, only "client" entry points run, with no "main" ones before
                // them, and each must be a plain class name; the object form with an adapter, or a
                // file lacking "entrypoints" or "client", throws here.
                JsonObject entrypoints = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("entrypoints");
                for (JsonElement name : entrypoints.getAsJsonArray("client")) {
                    ((ClientModInitializer) Class.forName(name.getAsString()).getDeclaredConstructor().newInstance())
                            .onInitializeClient();
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        GameExample game = new GameExample(args.length > 0 && args[0].equals("--clean-keystrokes"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.strip().equals("quit"); ) {
            System.out.println("> " + line);
            try {
                game.run(line.strip());
            } catch (RuntimeException e) {
                System.out.println("Bad line (see the README): " + e);
            }
        }
        GLFW.glfwTerminate();
        System.exit(0);
    }

    /** Runs one line; see the README for the lines. */
    public void run(String line) throws Exception {
        String[] word = line.split(" +");
        if (line.startsWith("/")) {
            chatCommand(line.substring(1));
            return;
        }
        switch (word[0]) {
            case "down", "up" -> input(word[1], word[0].equals("down"));
            case "move" -> {
                var pointer = java.awt.MouseInfo.getPointerInfo().getLocation();
                robot.mouseMove(pointer.x + Integer.parseInt(word[1]), pointer.y + Integer.parseInt(word[2]));
            }
            case "record" -> {
                if (word[1].equals("start")) {
                    lastRecording = Flashback.startRecording();
                    System.out.println("Recording " + lastRecording.replayIdentifier);
                } else {
                    Flashback.stopRecording();
                }
            }
            case "replay" -> replay(word);
            case "tick" -> {
                for (int i = Integer.parseInt(word[1]); i > 0; i--) {
                    tick();
                }
            }
            case "F1" -> client.field_1690.field_1842 = !client.field_1690.field_1842;
            case "screenshot" -> pendingScreenshot = new File(word[1]);
            default -> System.out.println("Unknown line: " + line);
        }
        robot.delay(20);
    }

    private void chatCommand(String command) {
        // A client command runs here and never reaches the server.
        if (dispatcher.getRoot().getChild(command.split(" ")[0]) == null) {
            client.field_1724.field_3944.method_45730(command);
            return;
        }
        try {
            dispatcher.execute(command, chat);
        } catch (CommandSyntaxException e) {
            chat.sendError(class_2561.method_43470(e.getMessage()));
        }
    }

    private void input(String name, boolean down) {
        int button = name.equals("lmb") ? InputEvent.BUTTON1_DOWN_MASK : name.equals("rmb") ? InputEvent.BUTTON3_DOWN_MASK : 0;
        if (button != 0) {
            if (down) robot.mousePress(button); else robot.mouseRelease(button);
            return;
        }
        int key = switch (name) {
            case "space" -> KeyEvent.VK_SPACE;
            case "shift" -> KeyEvent.VK_SHIFT;
            case "ctrl" -> KeyEvent.VK_CONTROL;
            default -> KeyEvent.getExtendedKeyCodeForChar(name.charAt(0));
        };
        if (down) robot.keyPress(key); else robot.keyRelease(key);
    }

    private void replay(String[] word) {
        switch (word[1]) {
            case "open" -> {
                FlashbackMeta metadata = lastRecording;
                if (word.length > 2) {
                    metadata = new FlashbackMeta();
                    metadata.replayIdentifier = UUID.fromString(word[2]);
                }
                Flashback.openReplay(metadata);
                System.out.println(metadata == null ? "Nothing recorded yet" : "Replay of " + metadata.replayIdentifier);
            }
            case "seek" -> Flashback.getReplayServer().goToReplayTick(Integer.parseInt(word[2]));
            default -> Flashback.openReplay(null);
        }
    }

    /** One client tick, 50 ms long: events, END_CLIENT_TICK, the replay one tick on, one HUD frame. */
    public void tick() throws Exception {
        long end = System.nanoTime() + 50_000_000L;
        GLFW.glfwPollEvents();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        ReplayServer replay = Flashback.getReplayServer();
        class_332 frame = new class_332(client.window);
        // The tick delta here is always 1.0; in the game it is the fraction of the current tick
        // passed at that frame.
        HudRenderCallback.EVENT.invoker().onHudRender(frame, () -> 1.0f);
        lastFrame = frame.image;
        if (pendingScreenshot != null) {
            ImageIO.write(lastFrame, "png", pendingScreenshot);
            System.out.println("Saved " + pendingScreenshot);
            pendingScreenshot = null;
        }
        if (replay != null) {
            replay.goToReplayTick(replay.getReplayTick() + 1);
        }
        // An overrun tick is never made up, whereas the game runs extra ticks to catch up after a
        // slow one.
        Thread.sleep(Math.max(0, (end - System.nanoTime()) / 1_000_000L));
    }
}
