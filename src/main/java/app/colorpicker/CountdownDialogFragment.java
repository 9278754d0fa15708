/*
 * A confirmation dialog that deletes a tag, with a confirm button that stays disabled for a short
 * countdown. The countdown starts at 1500 ms. onViewCreated disables the button, shows the framed
 * label and posts this Runnable, and each run takes off 500 ms until the button is enabled with
 * the plain label. Confirming deletes the tag whose id is stored under "arg-tag-id" and shows a
 * toast when a row was removed.
 */
package app.colorpicker;

import android.content.ContentUris;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.rk.meldaro.R;

import app.meldaro.db.TagContract;

public class CountdownDialogFragment extends BaseDialogFragment implements Runnable {

    public long remainingMillis;

    public final Handler handler;

    public Button confirmButton;
    public String label;

    public CountdownDialogFragment( ) {

        super();
        // These are three 500 ms steps, so the first label carries three dashes on each side.
        this.remainingMillis = 500 * 3;
        // The Handler binds to the looper of the constructing thread. run updates views, so the
        // fragment needs to be constructed on the main thread.
        this.handler = new Handler();
    }

    @Override
    public final void onViewCreated( View view, Bundle state ) {

        // label must be set before buildCountdownLabel, which frames it.
        this.label = getString( android.R.string.ok );

        // rootView comes from the base class and must contain confirm_button.
        final Button confirmButton = this.rootView.findViewById( R.id.confirm_button );
        this.confirmButton = confirmButton;
        confirmButton.setEnabled( false );
        confirmButton.setText( this.buildCountdownLabel() );

        // The first tick comes after 500 ms, and run reposts itself until the time is used up.
        this.handler.postDelayed( this, 500 );
    }

    @Override
    public final int getTitleResId( ) {

        return 2131886749;
    }

    @Override
    public final int getMessageResId( ) {

        return 2131886750;
    }

    @Override
    public final void onPositiveClick( ){

        Context context = this.getActivity();
        if( null != context ) {

            // The tag is deleted by appending its id to the content URI; a missing "arg-tag-id"
            // reads as 0.
            int count = context.getContentResolver().delete( ContentUris.withAppendedId( TagContract.CONTENT_URI, getArguments().getLong( "arg-tag-id" ) ), null, null );
            if( count > 0 ) {

                // Tag is deleted
                Toast.makeText( context, 2131886452, Toast.LENGTH_LONG ).show();
            }
        }
        this.dismiss();
    }

    /**
     * @return the label framed by one dash per remaining half second, e.g. "--LABEL--"
     */
    public final String buildCountdownLabel( ) {

        String preffix = "";
        // Trace: 1500/500 = 3 gives "---OK---" and 1000/500 = 2 gives "--OK--". Any quotient
        // outside 1..3 leaves the prefix empty.
        switch( (int)( this.remainingMillis / (long)500 ) ) {

            case 1:

                preffix = "-";
                break;
            case 2:

                preffix = "--";
                break;
            case 3:

                preffix = "---";
        }

        return preffix + this.label + preffix;
    }

    @Override
    public final void run( ) {

        // Sequence: 1500 to 1000 shows "--OK--" and reposts, 500 shows "-OK-" and reposts, then 0
        // enables the button with the plain label and stops. The button therefore unlocks 1.5 s
        // after onViewCreated.
        this.remainingMillis -= 500;
        Button button = this.confirmButton;

        if( 0 >= this.remainingMillis ) {

            button.setEnabled( true );
            this.confirmButton.setText( this.label );

        } else {

            button.setText( this.buildCountdownLabel() );
            this.handler.postDelayed( this, 500 );
        }
    }
}
