/*
 * Stand-in for the game engine and the Android host: starts MainActivity under Robolectric, then
 * plays the game and the player from standard input, a line each:
 *   <id> [data]          hands the game message to the provider's handleGameMessage
 *   click positive|negative   clicks that button of the newest dialog
 *   tap                  touches the version update bar
 * and prints what the game and the player would see. End of input ends it.
 */
package com.lanrinex.tdzmclient.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanrinex.tdzmclient.MainActivity;
import com.lanrinex.tdzmclient.update.VersionUpdateView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GameLauncher {
    private static final String END = "\u0000";

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(GameLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Robolectric's main thread outlives the run, and exec:java would wait for it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Runs the main looper's due tasks. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The version update bar, once it is shown. */
    public static VersionUpdateView updateBar(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof VersionUpdateView) {
                return (VersionUpdateView) content.getChildAt(i);
            }
        }
        return null;
    }

    /** Touches a view: down, then up. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void play() throws Exception {
        final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
                    for (String line = in.readLine(); line != null; line = in.readLine()) {
                        lines.put(line);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                lines.add(END);
            }
        });
        reader.setDaemon(true);
        reader.start();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("started " + activity.getComponentName().flattenToShortString());
        int messages = 0, dialogs = 0, toasts = 0;
        boolean finished = false;
        String line = "";
        while (!END.equals(line)) {
            line = lines.poll(20, TimeUnit.MILLISECONDS);
            try {
                if (line != null && !END.equals(line) && !line.trim().isEmpty()) {
                    command(activity, line.trim());
                }
                idle();
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }

            for (; messages < ShadowServiceProvider.sent.size(); messages++) {
                System.out.println("JM " + ShadowServiceProvider.sent.get(messages));
            }
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (; dialogs < shown.size(); dialogs++) {
                AlertDialog dialog = (AlertDialog) shown.get(dialogs);
                System.out.println("dialog [" + shadowOf(dialog).getTitle() + "] " + shadowOf(dialog).getMessage()
                        + buttonText(dialog, AlertDialog.BUTTON_POSITIVE) + buttonText(dialog, AlertDialog.BUTTON_NEGATIVE));
            }
            if (toasts < ShadowToast.shownToastCount()) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast " + ShadowToast.getTextOfLatestToast());
            }
            for (Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                 intent != null; intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
                System.out.println("activity started " + intent.getAction() + " " + intent.getData() + " " + intent.getType());
            }
            if (!finished && activity.isFinishing()) {
                finished = true;
                System.out.println("activity finished");
            }
        }
    }

    private static void command(MainActivity activity, String line) {
        String[] words = line.split(" ", 2);
        if (words[0].equals("click")) {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getButton(words[1].equals("positive") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE)
                    .performClick();
        } else if (words[0].equals("tap")) {
            tap(updateBar(activity));
        } else {
            activity.m_ServiceProvider.handleGameMessage(Integer.parseInt(words[0]), words.length > 1 ? words[1] : "");
        }
    }

    private static String buttonText(AlertDialog dialog, int which) {
        Button button = dialog.getButton(which);
        return button == null || button.getVisibility() != View.VISIBLE ? "" : " [" + button.getText() + "]";
    }
}
