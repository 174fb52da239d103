/*
 * Sends v's clicks to consumer via RxView, passing the first click and dropping any others within
 * the next 800 ms.
 */
package app.ui;

import android.view.View;

import com.jakewharton.rxbinding.view.RxView;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

public class ViewClickUtils {

    public static void throttleClick(View v, Action1<Void> consumer) {
        RxView.clicks(v)
                .throttleFirst(800L, TimeUnit.MILLISECONDS)
                .subscribe(consumer);
    }
}
