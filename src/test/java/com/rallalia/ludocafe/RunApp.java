package com.rallalia.ludocafe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.rallalia.ludocafe.utils.HttpUtil;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: launches MainActivity from the manifest's launcher intent, hands it the engine messages of the
 * file named by -Dmessages (one JSON a line, as the engine passes it to JavaBridge.receiveLua) and prints
 * what the Unity stand-in received. Run: mvn -q test -Dtest=RunApp -Dmessages=FILE [-Dserver=http://127.0.0.1:PORT/]
 * (-Dserver: the game server's root URL, HttpUtil.httpUrlRoot).
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() throws Exception {
        // The root is replaced before launch so every server call goes to the given address.
        if (System.getProperty("server") != null) {
            HttpUtil.httpUrlRoot = System.getProperty("server");
        }
        Application app = RuntimeEnvironment.getApplication();
        // The same intent the home-screen launcher would use.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        settle();
        String file = System.getProperty("messages");
        if (file != null) {
            for (String line : Files.readAllLines(Paths.get(file))) {
                // Blank lines are skipped; settling after each message keeps replies and
                // background work in file order.
                if (!line.trim().isEmpty()) {
                    JavaBridge.receiveLua(line.trim());
                    settle();
                }
            }
        }
        // Each entry prints as m[0].m[1] followed by the message text.
        System.out.println("--- the engine received " + UnityPlayer.sentMessages.size() + " messages ---");
        for (String[] m : UnityPlayer.sentMessages) {
            System.out.println(m[0] + "." + m[1] + " " + m[2]);
        }
    }

    /** Lets background work (server calls, store answers) finish and the main looper run it. */
    private static void settle() throws InterruptedException {
        // Five rounds of idle plus 100 ms sleep give background threads about half a second; the
        // last idle runs what they posted during the final sleep.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
