/*
 * Client entry point: when the client initializes, it logs the start and finish of loading and
 * registers the keystroke recorder, the keystroke HUD and the /fkbridge commands once each.
 */
package com.dalviza.fkbridge;

import com.dalviza.fkbridge.hud.BridgeHud;

import net.fabricmc.api.ClientModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlashbackKeystrokesBridge implements ClientModInitializer {

    /**
     * MOD_ID also names the shared LOGGER used by the other bridge classes.
     */
    public static final String MOD_ID = "flashback-keystrokes-bridge";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitializeClient() {
        LOGGER.info("Flashback Keystrokes Bridge sedang dimuat...");

        KeystrokeRecorder.register();
        BridgeHud.register();
        BridgeCommands.register();

        LOGGER.info("Flashback Keystrokes Bridge siap.");
    }
}
