/*
 * Multipurpose helper whose kind field picks one of several roles, with primary and secondary
 * holding that role's state. Kind 0 reads the distinct tags of a work spec from a WorkDatabase.
 * Kind 7 tracks which of a card's content, primary and secondary views is visible and swaps
 * between them, optionally with a fade. Kind 8 acts as loader callbacks that query the newest time
 * record, keep its cursor and post its value to the activity's event bus. Kind 9 stores colors
 * with matching positions, kind 5 holds an Animation or Animator, and the last constructor sets
 * any kind directly. Methods cast primary and secondary to the types their own role expects, so a
 * method called on another kind can fail with a ClassCastException.
 */
package app.billing2;

import android.animation.Animator;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.room.RoomSQLiteQuery;
import androidx.work.impl.WorkDatabase;

import common.CardViewIds;
import app.meldaro.db.TagContract;
import app.meldaro.db.TimeRecordContract;
import app.loaders.QueryLoader;
import records.LatestRecord;
import app.stats.ui.LoaderActivity;

import java.util.ArrayList;

public final class TaskHelper implements LoaderManager.LoaderCallbacks {
    // Selects which of the roles this instance plays; primary and secondary hold that role's state
    public final int kind;
    /**
     * Kind 0 keeps the WorkDatabase here, kind 7 the CardViewIds, kind 8 the current cursor, kind
     * 9 the int[] colors, kind 5 the Animation or null.
     */
    public Object primary;
    /**
     * Kind 7 keeps the visible View here, kind 8 the LoaderActivity, kind 9 the float[] positions,
     * kind 5 the Animator or null.
     */
    public Object secondary;

    public TaskHelper(WorkDatabase database) {
        this.kind = 0;
        this.primary = database;
    }

    /**
     * Returns each distinct tag once, in cursor order, with a pre-sized list; a null id binds SQL
     * NULL, which the = comparison never matches, so the list comes back empty.
     */
    public ArrayList loadTags(String workSpecId) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?", 1);
        if (workSpecId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, workSpecId);
        }
        WorkDatabase workDatabase = (WorkDatabase) this.primary;
        // Room's check that a blocking query is allowed on this thread, run before touching the
        // cursor.
        workDatabase.assertNotSuspendingTransaction();
        Cursor cursor = workDatabase.query(statement, null);
        try {
            ArrayList tags = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                // NULL column values are kept as null entries rather than skipped.
                tags.add(cursor.isNull(0) ? null : cursor.getString(0));
            }
            cursor.close();
            statement.release();
            return tags;
        } catch (Throwable th) {
            cursor.close();
            statement.release();
            throw th;
        }
    }

    public void showSecondary() {
        // Fades the secondary view in; switchView needs secondary to have been set by the
        // CardViewIds constructor.
        switchView((View) ((CardViewIds) this.primary).secondaryView, true);
    }

    public TaskHelper(CardViewIds cardViewIds) {
        this.kind = 7;
        this.primary = cardViewIds;
        ((View) cardViewIds.content).getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        int visibility = ((View) cardViewIds.content).getVisibility();
        // 8 is View.GONE; the invisible flag switches hidden views to View.INVISIBLE (4) so they
        // keep their layout space.
        int i = 8;
        // Keep the currently visible view and hide the other two
        if (visibility == 0) {
            this.secondary = (View) cardViewIds.content;
            View view = (View) cardViewIds.primaryView;
            if (cardViewIds.invisible) {
                i = 4;
            }
            view.setVisibility(i);
            View view2 = (View) cardViewIds.secondaryView;
            // The secondary view is optional, so a card with only content and primary stops here.
            if (view2 == null) {
                return;
            }
            view2.setVisibility(i);
        } else if (((View) cardViewIds.primaryView).getVisibility() == 0) {
            this.secondary = (View) cardViewIds.primaryView;
            View view4 = (View) cardViewIds.content;
            if (cardViewIds.invisible) {
                i = 4;
            }
            view4.setVisibility(i);
            View view5 = (View) cardViewIds.secondaryView;
            if (view5 == null) {
                return;
            }
            view5.setVisibility(i);
        } else {
            View view7 = (View) cardViewIds.secondaryView;
            if (view7 != null && view7.getVisibility() == 0) {
                this.secondary = (View) cardViewIds.secondaryView;
                View view8 = (View) cardViewIds.content;
                if (cardViewIds.invisible) {
                    i = 4;
                }
                view8.setVisibility(i);
                View view9 = (View) cardViewIds.primaryView;
                if (cardViewIds.invisible) {
                    i = 4;
                }
                view9.setVisibility(i);
                return;
            }
            // Reached when none of the three views is VISIBLE, so no current view can be recorded.
            throw new IllegalStateException("Couldn't find visible view");
        }
    }

    public TaskHelper(LoaderActivity loaderActivity) {
        this.kind = 8;
        this.secondary = loaderActivity;
    }

    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
        Uri recordsUri = TimeRecordContract.CONTENT_URI;
        Uri[] uris = {recordsUri, TagContract.CONTENT_URI};
        LoaderActivity loaderActivity = (LoaderActivity) this.secondary;
        // Fetches only the row with the latest e_date from the time records; the URI array
        // includes the tag table too.
        return new QueryLoader(loaderActivity, recordsUri, null, null, "e_date DESC LIMIT 1", uris);
    }

    public void switchView(View view, boolean animate) {
        View current = (View) this.secondary;
        // Switching to the view already shown does nothing, which also skips restarting its fade.
        if (current == view) {
            return;
        }
        CardViewIds cardViewIds = (CardViewIds) this.primary;
        int i = 8;
        if (animate) {
            // Cancelling pending animations on both views keeps an earlier fade from overriding
            // the new alpha and visibility.
            current.animate().cancel();
            view.animate().cancel();
            view.setAlpha(0.0f);
            view.animate().alpha(1.0f);
            if (cardViewIds.invisible) {
                i = 4;
            }
        } else if (cardViewIds.invisible) {
            i = 4;
        }
        current.setVisibility(i);
        view.setVisibility(0);
        // Recording the new view lets the next switch know which one to hide.
        this.secondary = view;
    }

    public void showPrimary() {
        // Unlike showSecondary, this swaps instantly with no fade.
        switchView((View) ((CardViewIds) this.primary).primaryView, false);
    }

    public TaskHelper(int startColor, int endColor) {
        this.kind = 9;
        // Two colors map to positions 0 and 1, so start sits at the first edge and end at the
        // last.
        this.primary = new int[]{startColor, endColor};
        this.secondary = new float[]{0.0f, 1.0f};
    }

    public TaskHelper(int startColor, int centerColor, int endColor) {
        this.kind = 9;
        this.primary = new int[]{startColor, centerColor, endColor};
        // Three colors place the center color halfway, at 0.5.
        this.secondary = new float[]{0.0f, 0.5f, 1.0f};
    }

    public TaskHelper(ArrayList colors, ArrayList positions) {
        this.kind = 9;
        int size = colors.size();
        this.primary = new int[size];
        this.secondary = new float[size];
        // Positions must hold at least as many non-null Float entries as colors has Integer
        // entries, or the copy throws.
        for (int i = 0; i < size; i++) {
            ((int[]) this.primary)[i] = ((Integer) colors.get(i)).intValue();
            ((float[]) this.secondary)[i] = ((Float) positions.get(i)).floatValue();
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object obj) {
        Cursor cursor = (Cursor) obj;
        Cursor previous = (Cursor) this.primary;
        // A new cursor replaces and closes the previous one; the same cursor delivered again is
        // kept open.
        if (previous != cursor) {
            if (previous != null) {
                previous.close();
            }
            this.primary = cursor;
        }
        if (cursor.moveToFirst()) {
            LatestRecord record = new LatestRecord();
            // Column 5 of the newest record is posted as the LatestRecord value; an empty result
            // posts nothing.
            record.value = ((Cursor) this.primary).getLong(5);
            ((LoaderActivity) this.secondary).eventBus.post(record);
        }
    }

    @Override
    public String toString() {
        switch (kind) {
            case 1:
                return "Bounds{lower=" + primary + " upper=" + secondary + "}";
            default:
                return super.toString();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        app.eventbus.EventBus store = ((LoaderActivity) this.secondary).eventBus;
        // Removes the cached last LatestRecord under the bus's own lock, so later subscribers no
        // longer receive a value tied to the reset cursor.
        synchronized (store) {
            LatestRecord.class.cast(store.lastEvents.remove(LatestRecord.class));
        }
        Cursor cursor = (Cursor) this.primary;
        // The cursor is null when no load has finished yet.
        if (cursor != null) {
            cursor.close();
        }
    }

    public TaskHelper(Animator animator) {
        this.kind = 5;
        this.primary = null;
        this.secondary = animator;
    }

    public TaskHelper(Animation animation) {
        super();
        this.kind = 5;
        this.primary = animation;
        this.secondary = null;
    }

    /**
     * Lets a caller choose any kind, including kinds such as 1 that only toString treats
     * specially.
     */
    public TaskHelper(Object primary, int kind, Object secondary) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }
}
