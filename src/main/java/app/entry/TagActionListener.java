/*
 * Handles the menu actions for one tag whose id, name, note, color and optional time range are
 * fixed at construction. The statistics and records actions open the calculator or review screen
 * with a SearchCriteria for the tag. Edit opens the tag editor for result code 100 on the
 * fragment, and delete shows a countdown confirmation dialog. onActionSelected returns false for
 * every id.
 */
package app.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.colorpicker.CountdownDialogFragment;
import app.popup.MenuActionListener;

import com.rk.meldaro.R;
import com.rk.meldaro.TagAddEditActivity;
import com.rk.meldaro.TimeCalculatorActivity;
import com.rk.meldaro.TimeReviewActivity;
import com.rk.meldaro.fragment.TagsFragment;
import com.rk.meldaro.util.Tag;

import java.util.Date;

public final class TagActionListener implements MenuActionListener {

	public final Context context;
	public final String tagName, tagNote;
    public final long tagId, startMillis, endMillis;
    public final int tagColor;
    public final TagsFragment fragment;

    public TagActionListener(final TagsFragment fragment,
            final Context context, final long tagId, final String name,
            final String note, final int color, final long startMillis,
            final long endMillis) {
        this.fragment = fragment;
        this.context = context;
        this.tagId = tagId;
        this.tagName = name;
        this.tagNote = note;
        this.tagColor = color;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    @Override
    public final boolean onActionSelected(final int id) {

        switch (id) {
        case R.id.action_view_statistics:
        {
        	final Intent intent = new Intent();
        	intent.setClass(fragment.getActivity(), TimeCalculatorActivity.class);
        	final SearchCriteria crit = new SearchCriteria();
        	crit.tag = tagName;
        	crit.categoryId = tagColor;
        	// A range is applied only when both bounds are nonzero. A start of 0 alone leaves the
        	// search unbounded in time.
        	if (0L != startMillis &&
        			0L != endMillis) {
	        	crit.startDate = new Date(startMillis);
	        	crit.endDate = new Date(endMillis);
        	}
        	intent.putExtra("input-param", crit);
        	fragment.startActivity(intent);
        }
			break;

		case R.id.action_view_records:
		{
        	final Intent intent = new Intent();
        	intent.setClass(fragment.getActivity(), TimeReviewActivity.class);
        	final SearchCriteria crit = new SearchCriteria();
        	crit.tag = tagName;
        	crit.categoryId = tagColor;
        	if (0L != startMillis &&
        			0L != endMillis) {
	        	crit.startDate = new Date(startMillis);
	        	crit.endDate = new Date(endMillis);
        	}
        	intent.putExtra("input-param", crit);
        	fragment.startActivity(intent);
		}
			break;

		case R.id.action_edit_tag:
		{
            final Intent intent = new Intent();
            intent.setClass(context, TagAddEditActivity.class);
        	final Tag tag = new Tag();
        	tag.id = tagId;
        	tag.name = tagName;
        	tag.description = tagNote;
        	tag.color = tagColor;
        	intent.putExtra("arg-tag", tag);
            // The result comes back to the tags fragment under request code 100.
            fragment.startActivityForResult(intent, 100);
		}
			break;

		case R.id.action_delete_tag:
		{
			final Bundle arguments = new Bundle(2);
			arguments.putString("arg-tag-name", tagName);
			arguments.putLong("arg-tag-id", tagId);
	    	// delete dialog
	    	final CountdownDialogFragment f = new CountdownDialogFragment();
			f.setArguments(arguments);

			f.show(fragment.getFragmentManager(),
					"dlg-tag-del");
		}
			break;

		default:
			break;
        }

    	// Returns false whatever action was handled.
    	return false;
    }
}
