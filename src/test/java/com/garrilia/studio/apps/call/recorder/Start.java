/*
 * Walks MainActivity's view tree after launch and prints each visible TextView that has text,
 * indented two spaces per level, so the screen can be read in the console; nothing is asserted.
 */
package com.garrilia.studio.apps.call.recorder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrilia.studio.apps.call.recorder.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app in Robolectric, its host here, and prints the texts its screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        MainActivity activity = App.launch();
        print(activity.getWindow().getDecorView(), "");
    }

    static void print(View view, String indent) {
        // A view that is not visible is skipped together with all its children, even children
        // marked visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
