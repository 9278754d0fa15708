/*
 * A dialog for choosing a tag's color across three pages (palette, grid and color wheel) that
 * reports the choice. newInstance stores the tag label, the title resource and the starting color
 * in the arguments. onCreateView places the picker layout inside the base dialog's root layout,
 * and onViewCreated creates the page fragments, applies the starting color and wires the pager and
 * tab indicator. selectedColor is the shared state: pages call setSelectedColor, which tints the
 * title and pushes the color into the wheel page. On the positive button the fragment looks up a
 * tag with the starting color, saves the current tab and notifies a ColorSelectedListener.
 */
package app.colorpicker;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rk.meldaro.R;

import app.backup2.TimeRecordUtils;
import app.meldaro.db.TagContract;

public class ColorPickerFragment extends BaseDialogFragment {

    // Widgets
    public ViewGroup  rootLayout;
    public com.viewpagerindicator.TabPageIndicator tabIndicator;
    public ViewPager viewPager;

    public TextView titleView;
    // Fragments
    public ColorWheelFragment customFragment;
    public PaletteGridFragment paletteFragment;
    public ColorGridFragment gridFragment;

    // Model
    public int selectedColor;

    public ColorPickerFragment( ) {

        super();
    }

    /**
     * The Bundle is sized for three keys. title is a string resource id read back by
     * getTitleResId. color is both the first selection and the previous color reported when the
     * user confirms.
     */
    public static ColorPickerFragment newInstance( String tagLabel, int title, int color ) {

        final Bundle args = new Bundle( 3 );
        args.putInt( "arg-title", title );
        args.putString( "arg-tag", tagLabel );
        args.putInt( "arg-selected-color", color );

        ColorPickerFragment instance = new ColorPickerFragment();
        instance.setArguments( args );

        return instance;
    }

    @Override
    public final void onCreate( Bundle state ) {

        super.onCreate( state );

        // Style 0 is DialogFragment.STYLE_NORMAL, so only the theme resource changes.
        this.setStyle( 0, 2131952359 );
    }

    @Override
    public final View onCreateView( LayoutInflater inflater, ViewGroup parent, Bundle state ) {

        // The base class builds the dialog frame, which must contain a ViewGroup with id
        // root_layout; the next lines use it unchecked.
        final View root = super.onCreateView( inflater, parent, state );

        final ViewGroup thisRootLayout = (ViewGroup) root.findViewById( R.id.root_layout );
        // Padding is zeroed so the added content fills the frame edge to edge.
        thisRootLayout.setPadding( 0, 0, 0, 0 );
        this.rootLayout = thisRootLayout;

        // The content is inflated against the root for its layout params and then added
        // explicitly.
        final View content = inflater.inflate( 2131492929, thisRootLayout, false );
        thisRootLayout.addView( content );
        // These views must exist in the inflated content because onViewCreated and
        // setSelectedColor use them directly.
        this.tabIndicator = thisRootLayout.findViewById( R.id.tab_indicator );
        this.viewPager = thisRootLayout.findViewById( R.id.pager );
        this.titleView = thisRootLayout.findViewById( R.id.title );

        return root;
    }

    @Override
    public final int getTitleResId( ) {

        return getArguments().getInt( "arg-title" );
    }

    @Override
    public final int getMessageResId( ) {

        return 0;
    }

    @Override
    public final void onViewCreated( View view, Bundle state ) {

        String label = getArguments().getString( "arg-tag" );
        // A null or empty label falls back to the generated untitled name.
        if( TextUtils.isEmpty( label ) ){

            // Untitled
            label = TimeRecordUtils.getUntitledName( getResources() );
        }

        this.titleView.setText( label );

        // The page fragments are created before setSelectedColor and the adapter because both read
        // these fields, and ColorPagerAdapter.getItem returns them.
        this.customFragment = new ColorWheelFragment();

        this.paletteFragment = new PaletteGridFragment();

        this.gridFragment = new ColorGridFragment();

        // This runs with a null caller before the pager has an adapter, so getCurrentItem is 0 and
        // no new page is added yet. In effect only selectedColor and the title background are set
        // here.
        this.setSelectedColor( getArguments().getInt( "arg-selected-color" ), null );

        final FragmentPagerAdapter adapter = new ColorPagerAdapter( this, getChildFragmentManager() );

        final ViewPager viewPager = this.viewPager;
        viewPager.setAdapter( adapter );
        // A limit of 3 covers every page, so no page is destroyed while paging.
        viewPager.setOffscreenPageLimit( 3 );
        // The indicator takes its titles from the adapter, so it is bound after setAdapter.
        this.tabIndicator.setViewPager( viewPager );

        // Restore position
        viewPager.setCurrentItem(

                android.support.v4.media.session.AppPreferences.config( getActivity() ).getInt( "selected-tab-position", 0 )
        );
    }

    @Override
    public final void onPositiveClick( ) {

        getActivity();

        // Get starting color and store the position
        int initialColor = getArguments().getInt( "arg-selected-color" );
        // tagId stays 0 when the fragment is not added or when no tag has the starting color.
        int tagId;

        if( isAdded() ) {

            // The starting color is matched as a decimal string; for example, 0xFFFF0000 becomes
            // "-65536".
            final Cursor cursor = getActivity().getContentResolver().query(
                    TagContract.CONTENT_URI,
                    TimeRecordUtils.countProjection,
                    "back_color = ?",
                    new String[] { Integer.toString( initialColor ) },
                    null );

            // Only the first matching row counts; its column 0 of TimeRecordUtils.countProjection
            // becomes tagId.
            tagId = cursor.moveToFirst() ? cursor.getInt( 0 ) : 0;
            cursor.close();

            // store last selected position
            android.support.v4.media.session.AppPreferences.config( getActivity() ).edit().
                    putInt( "selected-tab-position", this.viewPager.getCurrentItem() )
                    .commit();

        } else {

            tagId = 0;
        }

        Object listener;

        // A parent fragment that implements the listener takes priority, and the activity is the
        // fallback.
        if( getParentFragment() instanceof ColorSelectedListener ) {

            listener = getParentFragment();

        } else {

            if( !( getActivity() instanceof Activity ) ) {

                throw new IllegalStateException( "Activity or parent fragment should implement OnColorSelectedListener" );
            }

            listener = getActivity();
        }

        ( (ColorSelectedListener) listener ).onColorSelected( this.selectedColor, initialColor, tagId );

        // The dialog is dismissed only after the listener returns, so an exception in the listener
        // leaves it open.
        this.dismiss();
    }

    /**
     * Records the color and tints the title with it. It also pushes the color to the wheel page
     * unless that page is showing, is the caller or is not added, and writes it there only when
     * the wheel's color differs.
     */
    public final void setSelectedColor( int newColor, ColorPickerBaseFragment caller ) {

        this.selectedColor = newColor;

        TimeRecordUtils.applyTagBackground( this.titleView, newColor );

        // Pages other than the current one and the caller get the new color
        int skip = this.viewPager.getCurrentItem();

        ColorWheelFragment customFragment;
        // Page 2 is the wheel, as in ColorPagerAdapter.getItem. The assignment inside the
        // condition loads the field for the comparison with caller.
        if(( 2 != skip ) && (

                ( customFragment = this.customFragment ) != caller ) && customFragment.isAdded() ) {

            customFragment = this.customFragment;
            if( customFragment.colorPicker.getColor() != newColor ) {

                customFragment.colorPicker.setColor( newColor );
            }
        }

        if( skip != 0 && this.paletteFragment != caller && this.paletteFragment.isAdded() ) {

            this.paletteFragment.getClass();
        }

        if( 1 != skip && this.gridFragment != caller && this.gridFragment.isAdded() ) {

            this.gridFragment.getClass();
        }
    }
}
