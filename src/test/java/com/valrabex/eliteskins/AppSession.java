/*
 * Runs the app interactively on a Device. It prints the screen as text, then reads commands from
 * standard input one line at a time; each command is applied, the app settles, and the screen is
 * printed again, until "quit" or the end of input. The native graphics mode lets views really draw
 * into the bitmap for shot.
 */
package com.valrabex.eliteskins;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test (surefire skips the name): the app run under Robolectric by Launcher, launched as a
 * device would, and driven by commands on standard input (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppSession {
    @Test
    public void run() throws Exception {
        Device device = new Device();
        device.launch();
        System.out.print(device.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            // Splits off the first word only, so "type name some text" keeps "some text" whole;
            // "tap btnStart" gives the command tap and the argument btnStart.
            String[] words = line.trim().split(" ", 2);
            String arg = words.length > 1 ? words[1] : "";
            // Once every activity is closed, only a blank line still runs, and it just settles;
            // any other command is refused.
            if (device.top() == null && !words[0].isEmpty()) {
                System.out.println("(the app is closed)");
                continue;
            }
            switch (words[0]) {
                case "tap":
                    if (!device.tap(arg)) System.out.println("no such view: " + arg);
                    break;
                case "type":
                    // The argument is split again into a view name and the text; with no text, an
                    // empty string is typed.
                    String[] field = arg.split(" ", 2);
                    if (device.find(field[0]) == null) System.out.println("no such view: " + field[0]);
                    else device.type(field[0], field.length > 1 ? field[1] : "");
                    break;
                case "search":
                    device.imeAction(EditorInfo.IME_ACTION_SEARCH);
                    break;
                case "back":
                    device.back();
                    break;
                case "allow":
                case "deny":
                    device.answer(words[0].equals("allow"));
                    break;
                case "shot":
                    shot(device, arg);
                    break;
                case "":
                    device.settle();
                    break;
                default:
                    System.out.println("commands: tap X, type ID TEXT, search, back, allow, deny, shot FILE.png, quit");
                    // continue skips printing the screen again after the help text.
                    continue;
            }
            System.out.print(device.screen());
        }
        System.out.println("bye");
    }

    /**
     * Draws the activity window, then each shown dialog centred on it in the order dialogs() lists
     * them, onto one bitmap the size of the activity window. A 1080x1920 screen and a 900x600
     * dialog place the dialog at (90, 660).
     */
    static void shot(Device device, String file) throws Exception {
        View screen = device.top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        for (Dialog dialog : device.dialogs()) {
            View window = dialog.getWindow().getDecorView();
            // save and restore keep one dialog's translation from adding to the next one's.
            canvas.save();
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        // try-with-resources closes the file even if compression fails; PNG is lossless, so the
        // quality of 100 has no effect.
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
