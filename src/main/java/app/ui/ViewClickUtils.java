package app.ui;

import android.view.View;

import g.i.a.b.a;

import java.util.concurrent.TimeUnit;

import n.i.b;

public class ViewClickUtils {

    public static void throttleClick(View v, b consumer) {
        // The click window is 800 milliseconds.
        a.a(v)
                .g(800L, TimeUnit.MILLISECONDS)
                .f(consumer);
    }
}
