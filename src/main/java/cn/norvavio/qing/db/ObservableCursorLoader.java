package cn.norvavio.qing.db;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

/**
 * Loader base that holds one Cursor at a time and closes the cursors it replaces or discards.
 */
public abstract class ObservableCursorLoader extends android.support.v4.a.a {

    Cursor cursor = null;
    android.support.v4.a.m observer = new android.support.v4.a.m(this);

    public ObservableCursorLoader(Context context) {
        super(context);
    }

    protected abstract Cursor queryCursor();

    @Override
    public void a(Object cursor) {
        releaseCursor((Cursor) cursor);
    }

    @Override
    public void b(Object newCursor) {
        swapCursor((Cursor) newCursor);
    }

    @Override
    public Object d() {
        return loadCursor();
    }

    public Cursor loadCursor() {
        Cursor cursor = queryCursor();
        if (cursor != null) {
            // getCount() makes a SQLite cursor run its query now, inside the load call, instead of
            // on first read.
            cursor.getCount();
            registerObserver(cursor, observer);
        }
        return cursor;
    }

    // loadCursor : query & register

    void registerObserver(Cursor cursor, ContentObserver observer) {
        cursor.registerContentObserver(this.observer);
    }

    /**
     * Tolerates null and already-closed cursors.
     */
    public void releaseCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        super.a(cursor);
    }

    public void swapCursor(Cursor newCursor) {
        if (i() == true) {
            // In this state the incoming cursor is closed and not kept, so the caller must not use
            // it afterwards.
            if (newCursor != null) {
                newCursor.close();
            }
        } else {
            Cursor oldCursor = cursor;
            cursor = newCursor;

            if (g() == true) {
                super.b(newCursor);
            }

            // The previous cursor is closed only if it is a different, still-open object. k()
            // passes the held cursor back in, and that call must not close it.
            if (oldCursor != null && oldCursor != newCursor && !oldCursor.isClosed()) {
                oldCursor.close();
            }

            super.b(cursor);
        }
    }

    @Override
    protected void k() {
        if (cursor != null) {
            swapCursor(cursor);
        }

        if (s() == true || cursor == null) {
            l();
        }

        super.k();
    }

    @Override
    protected void n() {
        b();
        super.n();
    }

    @Override
    protected void r() {
        n();

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        // Cleared so that a later k() finds no cursor and calls l().
        cursor = null;

        super.r();
    }

}
