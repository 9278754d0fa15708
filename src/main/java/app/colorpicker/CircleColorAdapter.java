/*
 * Feeds a cursor of color rows into a grid. Each row gets a view inflated from one layout and cast
 * to CircleView, and the int in column 4 becomes its color. The cursor starts null and arrives
 * later through the inherited changeCursor.
 */
package app.colorpicker;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rk.meldaro.widget.CircleView;

import androidx.cursoradapter.widget.CursorAdapter;

public final class CircleColorAdapter extends CursorAdapter {

    // FIELDS
    public final LayoutInflater inflater;

    public CircleColorAdapter( Context context ) {

        // With no cursor and flags 0 there is no auto-requery and no content observer, so the
        // owner must swap cursors in itself.
        super( context, null, 0 );

        this.inflater = android.view.LayoutInflater.from( context );
    }

    @Override
    public final View newView( Context context, Cursor cursor, ViewGroup parent ) {

        // The parent is passed only for layout params, and the grid adds the view itself; the
        // layout's root must be a CircleView or the cast throws.
        return (CircleView)this.inflater.inflate( 2131492932, parent, false );
    }

    @Override
    public final void bindView( View view, Context context, Cursor cursor ) {

        ( (CircleView)view ).setColor( cursor.getInt( 4 ) );
    }
}
