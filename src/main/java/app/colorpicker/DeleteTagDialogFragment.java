/*
 * A yes/no dialog that replaces one tag with another. On yes it re-points time records from tag
 * "arg-tag-id-r" to tag "arg-tag-id-m", deletes the replaced tag, and finishes the hosting
 * activity with result code 100 and the tag label as an extra. The host is captured in onAttach.
 * It must implement OnTagReplacedListener and be a TagAddEditActivity, since the code casts it to
 * both.
 */
package app.colorpicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.rk.meldaro.TagAddEditActivity;

import app.meldaro.db.TagContract;
import app.meldaro.db.TimeRecordContract;

public class DeleteTagDialogFragment extends BaseDialog implements DialogInterface.OnClickListener {

    public OnTagReplacedListener callback;

    public DeleteTagDialogFragment() {

        super();
    }

    @Override
    public final Dialog onCreateDialog( Bundle savedInstanceState ) {

        // The message formats the "arg-tag" label into a string resource.
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder( getActivity(), 2131952357 );
        builder.setTitle( 2131886747 );

        String label = getArguments().getString( "arg-tag" );

        label = getActivity().getString(

                2131886752, label );

        builder.setMessage( label );

        builder.setPositiveButton( android.R.string.yes, this );
        builder.setNegativeButton( android.R.string.no, this );

        builder.setCancelable( false );

        return builder.create();
    }

    @Override
    public final void onClick( DialogInterface dialog, int which ) {

        final Context context = getActivity();

        // -2 is DialogInterface.BUTTON_NEGATIVE and -1 is BUTTON_POSITIVE; the negative button
        // only dismisses.
        if( which != -2 ) {

            if( which == -1 ) {

                final ContentResolver resolver = context.getContentResolver();

                // Missing ids read as 0 from getLong.
                final String replaceId = Long.toString( getArguments().getLong( "arg-tag-id-r" ) );
                final String switchId = Long.toString( getArguments().getLong( "arg-tag-id-m" ) );

                // The same replaced id selects both the records to re-point and the tag row to
                // delete.
                final String[] selArgs = new String[] { replaceId };

                final ContentValues row = new ContentValues( 1 );
                row.put( "tag", switchId );

                // switch id to new value
                resolver.update( TimeRecordContract.UPDATE_TAG_URI,

                        row,

                        "tag = ?",

                        selArgs );

                // delete old
                resolver.delete( TagContract.CONTENT_URI,

                        "_id = ?",

                        selArgs );

                this.getActivity();

                // hand the tag label back to the calling activity and close it
                final String label = getArguments().getString( "arg-tag" );
                // callback is the activity stored in onAttach; the cast fails unless it is a
                // TagAddEditActivity.
                final Activity activity = (TagAddEditActivity) this.callback;
                // The activity's own launch intent is reused as the result data.
                final Intent intent = activity.getIntent();
                intent.putExtra( "res-arg-tag", label );
                // The result code is 100 rather than RESULT_OK (-1), so the caller must check for
                // 100.
                activity.setResult( 100, intent );
                activity.finish();
            }

        } else {

            this.getActivity();
        }

        // The dialog is dismissed after every button, including after the activity is finished.
        this.dismiss();
    }

    @Override
    public final void onAttach( Activity activity ){

        super.onAttach( activity );

        // The host must implement OnTagReplacedListener, or attaching throws ClassCastException.
        this.callback = (OnTagReplacedListener)activity;
    }
}
