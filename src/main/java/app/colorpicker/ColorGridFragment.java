/*
 * One page of the color picker: a four-column grid of colored circles backed by a cursor from a
 * loader. onCreateView inflates the layout and finds the grid. onViewCreated sizes the grid,
 * attaches a CircleColorAdapter and starts loader 0, whose results are swapped into that adapter.
 * A tap reads the color from column 4 of the tapped row and hands it to the parent
 * ColorPickerFragment, passing itself as the caller.
 */
package app.colorpicker;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.rk.meldaro.R;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import app.loaders.QueryLoader;
import app.meldaro.db.TagContract;

public class ColorGridFragment extends ColorPickerBaseFragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks {

    public GridView gridView;
    public CircleColorAdapter colorAdapter;

    @Override
    public final View onCreateView( LayoutInflater inflater, ViewGroup parent, Bundle state ) {

        final View root = inflater.inflate( 2131492931, parent, false );

        this.gridView = (GridView) root.findViewById( R.id.color_grid );
        return root;
    }

    @Override
    public final void onViewCreated( View view, Bundle state ){

        final GridView gv = this.gridView;
        gv.setNumColumns( 4 );

        // The width is four of the first dimension plus five of the second: one per column, and
        // one more than the columns. With 48px and 8px that is 4*48 + 5*8 = 232px.
        int width = this.getResources().getDimensionPixelSize( 2131165309 ) * 4 + this.getResources().getDimensionPixelSize( 2131165310 ) * 5;

        // Setting the params back makes the grid request a new layout with the new width.
        final ViewGroup.LayoutParams lp = gv.getLayoutParams();
        lp.width = width;
        gv.setLayoutParams( lp );

        CircleColorAdapter adapter = this.colorAdapter = new CircleColorAdapter( view.getContext() );
        this.gridView.setAdapter( adapter );

        this.gridView.setOnItemClickListener( this );
        // This uses loader id 0 with no args. If a loader with that id already exists, its last
        // result is delivered again instead of starting a new query.
        getLoaderManager().initLoader( 0, null, this );
    }

    @Override
    public final void onItemClick( AdapterView<?> parent, View view, int position, long id ){

        // Column 4 must match the column CircleColorAdapter.bindView reads, so the reported color
        // equals the one drawn.
        final int selectedColor = ( (Cursor) this.gridView.getAdapter().getItem( position ) ).getInt( 4 );
        // This assumes the parent fragment is a ColorPickerFragment; under any other parent the
        // cast throws ClassCastException.
        ColorPickerFragment instance = ( (ColorPickerFragment)this.getParentFragment() );

        instance.setSelectedColor( selectedColor, this );
    }

    @Override
    public final Loader onCreateLoader( int id, Bundle args ){

        return new QueryLoader( this.getActivity(), TagContract.COLORS_URI, null, null, null, TagContract.CONTENT_URI );
    }

    @Override
    public final void onLoadFinished( Loader loader, Object data ){

        CircleColorAdapter adapter = this.colorAdapter;
        // changeCursor closes the cursor it replaces, so each new load result releases the
        // previous one.
        adapter.changeCursor( (Cursor) data );
    }

    @Override
    public final void onLoaderReset( Loader loader ){

        // Dropping the cursor on reset keeps the adapter from reading a cursor the loader is
        // releasing.
        this.colorAdapter.changeCursor( null );
    }
}
