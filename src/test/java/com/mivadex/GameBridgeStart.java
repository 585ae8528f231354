package com.mivadex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches MainActivity as the launcher does, on a device with OpenGL ES 2.0 and the permissions
 * granted, then plays the game's side of the bridge from the file named by -Dgame.lines, a line
 * "NAME MESSAGE" a call, and prints the app's answers and its log. The plain test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameBridgeStart {

    @Test
    public void start() throws IOException {
        ShadowLog.stream = System.out;
        MainActivity activity = Host.launch(true, true).get();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("game.lines")))) {
            if (line.isBlank()) {
                continue;
            }
            String[] call = line.split(" ", 2);
            String message = call.length > 1 ? call[1] : "";
            System.out.println("game> " + call[0] + " " + message);
            for (String answer : Host.call(activity, call[0], message)) {
                System.out.println("app> " + answer);
            }
        }
    }
}
