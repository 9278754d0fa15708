/*
 * Pages the color picker's three child fragments: page 0 is the palette, 1 the grid and 2 the
 * color wheel. Titles are string resources resolved through the owning ColorPickerFragment. The
 * fragments are read from the owner's fields rather than created here. Indices outside 0..2 give a
 * null title and a null fragment.
 */
package app.colorpicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public final class ColorPagerAdapter extends FragmentPagerAdapter {

    public final ColorPickerFragment owner;
    public ColorPagerAdapter( ColorPickerFragment owner, FragmentManager fm ) {

        // The owner passes its child fragment manager, so the pages are managed as children of the
        // picker dialog.
        super( fm );

        this.owner = owner;
    }

    /**
     * There are three pages, so keep this in step with the cases in getPageTitle and getItem.
     */
    @Override
    public final int getCount( ) {

        return 3;
    }

    @Override
    public final CharSequence getPageTitle( int itemId ) {

        final ColorPickerFragment owner = this.owner;

        int res;

        switch( itemId ) {
            case 0:

                res = 2131886169;
                break;
            case 1:

                res = 2131886171;
                break;
            case 2:

                res = 2131886168;
                break;
            default:

                // An out-of-range index returns null before any string lookup is attempted.
                return null;
        }

        return owner.getString( res );
    }

    /**
     * Returns the fragments created in ColorPickerFragment.onViewCreated, so that must run before
     * paging starts.
     */
    @Override
    public final Fragment getItem( int itemId ) {

        final ColorPickerFragment owner = this.owner;
        switch( itemId ) {
            case 0:

                return owner.paletteFragment;
            case 1:

                return owner.gridFragment;
            case 2:

                return owner.customFragment;
            default:

                return null;
        }
    }
}
