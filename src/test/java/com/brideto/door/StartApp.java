/*
 * Starts the test server, launches LoginActivity under Robolectric and prints the first screen's
 * text views as an indented tree. print walks the view hierarchy depth-first, printing each
 * TextView's class, text and hint when one is set, and descends into ViewGroups with two more
 * spaces of indent per level.
 */
package com.brideto.door;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brideto.door.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/** The start (README): the stand-in server, then the launcher under Robolectric; prints its first screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        System.out.println("stand-in server: " + StubServer.start());
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        System.out.println("first screen: " + login.getClass().getSimpleName());
        print(login.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Buttons and EditTexts extend TextView, so they are printed too; the hint part is
            // appended only when non-null.
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + text.getText() + "\""
                    + (text.getHint() == null ? "" : " hint \"" + text.getHint() + "\""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
