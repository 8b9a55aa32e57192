/*
 * Background loader for a Cursor that a subclass produces in queryCursor. Each loaded cursor gets
 * the loader's ForceLoadContentObserver, so a change notification on that cursor makes the loader
 * reload. The newest cursor is kept in the cursor field, and the one it replaces is closed.
 * onStartLoading hands the kept cursor out again, onStopLoading cancels work in progress, and
 * onReset closes and forgets the cursor.
 */
package cn.norvavio.qing.db;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

public abstract class ObservableCursorLoader extends AsyncTaskLoader {

    Cursor cursor = null;
    ForceLoadContentObserver observer = new ForceLoadContentObserver();

    public ObservableCursorLoader(Context context) {
        super(context);
    }

    protected abstract Cursor queryCursor();

    @Override
    public void onCanceled(Object cursor) {
        releaseCursor((Cursor) cursor);
    }

    @Override
    public void deliverResult(Object newCursor) {
        swapCursor((Cursor) newCursor);
    }

    @Override
    public Object loadInBackground() {
        return loadCursor();
    }

    public Cursor loadCursor() {
        Cursor cursor = queryCursor();
        if (cursor != null) {
            // Reading the count makes the query actually run here on the background thread rather
            // than later on the thread that reads the result.
            cursor.getCount();
            registerObserver(cursor, observer);
        }
        return cursor;
    }

    // loadCursor : query & register

    void registerObserver(Cursor cursor, ContentObserver observer) {
        cursor.registerContentObserver(this.observer);
    }

    public void releaseCursor(Cursor cursor) {
        // A result from a cancelled load is never delivered, so it is closed here.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        super.onCanceled(cursor);
    }

    public void swapCursor(Cursor newCursor) {
        if (isReset() == true) {
            // After a reset nothing will take this result, so it is closed at once.
            if (newCursor != null) {
                newCursor.close();
            }
        } else {
            Cursor oldCursor = cursor;
            cursor = newCursor;

            // While the loader is stopped, the new cursor is only stored; it is handed out on the
            // next onStartLoading.
            if (isStarted() == true) {
                super.deliverResult(newCursor);
            }

            // The previous cursor is closed only if it is a different, still-open object.
            // onStartLoading passes the held cursor back in, and that call must not close it.
            if (oldCursor != null && oldCursor != newCursor && !oldCursor.isClosed()) {
                oldCursor.close();
            }
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            swapCursor(cursor);
        }

        // takeContentChanged also clears the flag left by a change that arrived while the loader
        // was stopped.
        if (takeContentChanged() == true || cursor == null) {
            forceLoad();
        }

        super.onStartLoading();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
        super.onStopLoading();
    }

    @Override
    protected void onReset() {
        // Cancels any load in flight before the kept cursor is closed.
        onStopLoading();

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        // Cleared so that a later onStartLoading finds no cursor and calls forceLoad.
        cursor = null;

        super.onReset();
    }

}
