/*
 * A non-cancelable, retained dialog that shows a title and a message from string resources and is
 * paired with a ContextAsyncTask. The instance survives activity recreation. onDetach therefore
 * clears the task's context, and onAttach gives the task the new activity. onDestroyView clears
 * the dismiss message so the retained dialog stays up through that cycle.
 */
package app.colorpicker;

import android.app.Activity;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.backup.ContextAsyncTask;

public class MessageDialogFragment extends BaseDialog {

    /**
     * The task may be null, in which case attach and detach leave it alone.
     */
    public ContextAsyncTask dismissListener;

    public static MessageDialogFragment newInstance( int title, int message ) {

         MessageDialogFragment instance = new MessageDialogFragment();
         // Marking the fragment not cancelable keeps back presses and outside taps from closing
         // it.
         instance.setCancelable( false );

         // Both values are resource ids: title goes to Dialog.setTitle(int) and message goes
         // through getString.
         Bundle data = new Bundle( 2 );
         data.putInt( "title", title );
         data.putInt( "message", message );

         instance.setArguments( data );

         return instance;
    }

    @Override
    public final void onCreate( Bundle state ) {

        super.onCreate( state );

        // Retention keeps this instance, and with it dismissListener, across activity recreation.
        this.setRetainInstance( true );
    }

    @Override
    public final View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle state ) {

        final BaseBundle data = this.getArguments();

        this.getDialog().setTitle( data.getInt( "title" ) );
        View root = inflater.inflate( 2131492970, container, false );

        ( (TextView) root.findViewById( 2131296855 ) ).setText( this.getString( data.getInt( "message" ) ) );

        return root;
    }

    @Override
    public final void onDestroyView() {

        // Clearing the dismiss message keeps the retained dialog from being dismissed when its
        // view is destroyed during recreation.
        if (this.getDialog() != null && this.getRetainInstance()) {

            this.getDialog().setDismissMessage(null);
        }

        super.onDestroyView();
    }

    @Override
    public final void onDetach() {

        super.onDetach();
        if( this.dismissListener != null ) {

            // Drops the old activity so the task holds no stale context. onAttach supplies the new
            // one.
            this.dismissListener.context = null;
        }
    }

    @Override
    public final void onAttach( Activity activity ){

        super.onAttach( activity );
        if( this.dismissListener != null ) {

            this.dismissListener.setContext( activity );
        }
    }

    public MessageDialogFragment() {

        super();
    }
}
