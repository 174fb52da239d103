/*
 * Starts two lifecycle trackers as soon as the app process is created: Android creates content
 * providers and calls their onCreate before Application.onCreate, so both trackers get a context
 * early. The provider holds no data, and every query, insert, update, delete and getType call is a
 * stub.
 */
package vip.qfq.component.splash.lifecycle;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import lib.qfq.component.splash.lifecycle.LifecycleTracker;
import lib.qfq.component.splash.lifecycle.ProcessLifecycleTracker;

public class QfqProcessLifecycleOwnerInitializer extends ContentProvider {
    @Override
    public boolean onCreate() {
        // Both trackers receive the same provider context, and returning true tells the system the
        // provider loaded.
        LifecycleTracker.init(getContext());
        ProcessLifecycleTracker.init(getContext());
        return true;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public @Nullable String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public @Nullable Uri insert(@NonNull Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public @Nullable Cursor query(@NonNull Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }
}
