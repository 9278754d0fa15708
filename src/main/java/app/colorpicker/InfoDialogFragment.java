/*
 * Shows a titled message with clickable links and a single OK button that closes the dialog. The
 * title and text come from "arg-title" and "arg-info"; the text is read as a CharSequence, so
 * styled spans are kept.
 */
package app.colorpicker;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rk.meldaro.R;

import app.ui.BundleValidator;

public class InfoDialogFragment extends BaseDialog implements View.OnClickListener {

    public InfoDialogFragment( ) {

        super();
    }

    @Override
    public final View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle state ) {

        final Bundle args = this.getArguments();

        final String title = args.getString( "arg-title" );
        final CharSequence info = args.getCharSequence( "arg-info" );

        // getDialog() is used directly, so the fragment must be shown as a dialog.
        this.getDialog().setTitle( title );

        final View root = inflater.inflate( 2131492954, container, false );

        final TextView infoView = (TextView)root.findViewById( R.id.text_1 );
        infoView.setLinksClickable( true );
        // LinkMovementMethod makes URL spans in the text respond to taps.
        infoView.setMovementMethod( LinkMovementMethod.getInstance() );

        infoView.setText( info );

        // Only the positive button is set up, with this fragment as its click listener.
        BundleValidator.setupButtons( root, getString( android.R.string.ok ), this, null, null );
        return root;
    }

    @Override
    public final void onClick( View view ) {

        this.dismiss();
    }
}
