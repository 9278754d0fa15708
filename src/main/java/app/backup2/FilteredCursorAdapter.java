/*
 * CursorAdapter that inflates one layout per row, keeps an ItemHolder in the view's tag, and binds
 * column 1 as the title, bolding the first match of filterText. Mode 0 uses a plain holder. Any
 * other mode builds a ColorItemHolder, and mode 1 also sets the circle's color from column 4.
 */
package app.backup2;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.rk.meldaro.R;
import com.rk.meldaro.widget.CircleView;

import java.util.Locale;

public final class FilteredCursorAdapter extends CursorAdapter {
	public final int layoutId, mode;
	public final LayoutInflater inflater;
	public final StyleSpan highlightSpan = new StyleSpan(Typeface.BOLD);
	/**
	 * Must be a CharSequence or null. It is compared as is against the lower-cased title, so it
	 * should already be in lower case.
	 */
	public Object filterText;
	public final Locale locale = Locale.getDefault();

	public FilteredCursorAdapter(final Context context, final int layoutRes, final int mode) {
		super(context, null, 0);
		this.mode = mode;
		this.layoutId = layoutRes;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(final View view, final Context context, final Cursor cursor) {
		switch (mode) {
		case 1:
			this.bindTitle(view, context, cursor);
			// Relies on createHolder having made a ColorItemHolder, which it does for every mode
			// other than 0.
			final int color = cursor.getInt(4);
			((ColorItemHolder) view.getTag()).colorView.setColor(color);
			break;
		
		default:
			this.bindTitle(view, context, cursor);
			break;
		}
	}
	
	/**
	 * Returns no Filter, so this adapter does no filtering of its own.
	 */
	@Override
	public final Filter getFilter() {
		return null;
	}
	
	@Override
	public final Cursor swapCursor(final Cursor cursor) {
		// An exception from the base swap is logged and turned into a null return.
		Cursor o;
		try {
			o = super.swapCursor(cursor);
		} catch (Exception ex) {
			Log.e("n", "Seems loaders closed cursor too early.", ex);
			o = null;
		}
		return o;
	}
	
	/**
	 * Sets title to the given holder's view, highlighting the filter text.
	 * @param cursor {@link Cursor}
	 */
	public void bindTitle(final View view, final Context context, final Cursor cursor) {
		final ItemHolder holder = (ItemHolder) view.getTag();
		final String title = cursor.getString(1);
		CharSequence showTitle = title == null ? "" : title;
		
		final CharSequence filterText = (CharSequence) this.filterText;
		if (title != null && filterText != null) {
			final int filterLength = filterText.length();
			if (filterLength > 0) {
				// Lower-casing the title in the locale captured at construction makes the match
				// case-insensitive. For example, the title "Morning Run" with the filter "run"
				// finds index 8 and bolds characters 8 to 11.
				final String displayTitle = title.toLowerCase(locale);
				final int index = displayTitle.indexOf(filterText.toString());
				
				if (-1 != index) {
					final SpannableString destTitle = new SpannableString(showTitle);
					destTitle.setSpan(highlightSpan, index, index + filterLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					showTitle = destTitle;
				}
			}
		}
		
		holder.titleView.setText(showTitle);
	}
	
	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The holder is created once per inflated view, and bindView reuses it through the tag.
		View layout = this.inflater.inflate(this.layoutId, parent, false);
		layout.setTag(this.createHolder(layout));
		return layout;
	}
	
	public ItemHolder createHolder(final View root) {
		ItemHolder holder;
		switch (mode) {
		case 0:
			holder = new ItemHolder();
			holder.titleView = (TextView)
					root.findViewById(R.id.title);
			break;
		
		default:
			holder = new ColorItemHolder();
			holder.titleView = (TextView)
					root.findViewById(R.id.title);
			((ColorItemHolder) holder).colorView = (CircleView)
					root.findViewById(R.id.color);
			break;
		}
		
		return holder;
	}
}
