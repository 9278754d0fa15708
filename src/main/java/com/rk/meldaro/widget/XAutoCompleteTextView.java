/*
 * Text field whose drop-down suggestions come from loaders run by a fragment's LoaderManager. Each
 * edit passes through afterTextChanged to scheduleFilter, which stores the filter text and posts
 * this object as a Runnable. run restarts the completion loader, and onLoadFinished hands its
 * cursor to the FilteredCursorAdapter and may open the drop-down. When an item is clicked and an
 * item loader is configured, the chosen value restarts that loader and its first row goes to the
 * TagFieldHost. The first suggestion and its colour are kept as completionText and highlightColor,
 * and a background span marks the field while its text equals that suggestion.
 */
package com.rk.meldaro.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.StaleDataException;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import app.backup2.AnimationUtils2;
import app.backup2.FilteredCursorAdapter;
import app.backup2.SelectableText;
import app.backup2.TimeRecordUtils;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import app.loaders.SearchCursorLoader;
import app.tasks.TaskRunner;

public class XAutoCompleteTextView extends DropDownHost implements
		LoaderManager.LoaderCallbacks<Object>, TextWatcher, Runnable,
		android.widget.AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Set in setupWithLoader; the code casts its j field to the Fragment whose LoaderManager runs
	 * every loader here, so click, clear and load callbacks need it non-null.
	 */
	public com.google.gson.internal.e loaderHost;
	/**
	 * Used both as a loader id and to pick the adapter in setupWithLoader, where only 0 and 1 are
	 * accepted.
	 */
	public int completionLoaderId;
	/**
	 * -1 means no item loader, and then no item-click listener is installed.
	 */
	public int itemLoaderId;
	public TagFieldHost itemClickCallback;
	/**
	 * Query for the completion loader; scheduleFilter sets it to null for empty text, while
	 * setText stores the raw text.
	 */
	public CharSequence filterText;
	/**
	 * Set when a query is scheduled and cleared when the completion loader delivers, so only
	 * scheduled results can open the drop-down.
	 */
	public boolean filterPending;
	/**
	 * Query for the item loader, read from the clicked cursor row.
	 */
	public String selectedValue;

	/**
	 * Text of the current suggestion; the highlight stays only while the field's text equals it.
	 */
	public CharSequence completionText;
	/**
	 * Preference level that highlightSpan was built for; starts at 0, so the first nonzero level
	 * always builds a span.
	 */
	public int highlightLevel;
	public BackgroundColorSpan highlightSpan;
	/**
	 * -1 means no row-specific colour, so getSpan falls back to the preference-based span.
	 */
	public int highlightColor;
	public OnCompletionListener completionListener;

	public View clearView;
	public View voiceInputView;
	/**
	 * Starts true and is set again by dismissDropDown; a focused tap while it is true posts
	 * dismissAction with pendingShow set.
	 */
	public boolean suppressDropDown;
	public boolean pendingShow;
	/**
	 * True between onStartTemporaryDetach and the end of the detach; dismissDropDown does nothing
	 * meanwhile.
	 */
	public boolean detached;

	public XAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		suppressDropDown = true;
		highlightColor = -1;
	}

	public void setVoiceInputView(View voiceInputView) {
		this.voiceInputView = voiceInputView;
		// Shown only while there is no filter text; afterTextChanged toggles it from then on.
		if (TextUtils.isEmpty(filterText)) {
			voiceInputView.setVisibility(View.VISIBLE);
		}
	}

	public void setClearTextView(View clearTextView) {
		this.clearView = clearTextView;
		clearTextView.setOnClickListener(this);
	}

	public void initialize(com.google.gson.internal.e requester,
			int completionLoader) {
		// Passing -1 and null leaves item clicks without a listener.
		setupWithLoader(requester, completionLoader, -1, null);
	}

	public void setupWithLoader(com.google.gson.internal.e requester,
			int completionLoader, int itemLoader,
			TagFieldHost itemClickCallback) {
		loaderHost = requester;
		completionLoaderId = completionLoader;
		itemLoaderId = itemLoader;
		this.itemClickCallback = itemClickCallback;
		// The watcher is added here, so edits made before setup schedule no queries.
		addTextChangedListener(this);

		Context context = getContext();
		FilteredCursorAdapter adapter;
		// Only ids 0 and 1 get an adapter, built with the id as its last argument; id 2 and any
		// other id throw before setAdapter runs.
		switch (completionLoader) {
		case 0:
			adapter = new FilteredCursorAdapter(context, 2131492907, 0);
			break;
		case 1:
			adapter = new FilteredCursorAdapter(context, 2131492908, 1);
			break;
		case 2:
			throw new UnsupportedOperationException(
					"Loader tag by description is not supported.");
		default:
			throw new IllegalArgumentException("Incorrect loader id: "
					+ completionLoader);
		}
		setAdapter(adapter);
		setDropDownBackgroundResource(2131231010);

		// Both an item loader id and a callback are required, since onLoadFinished calls the
		// callback without a null check.
		if (-1 != itemLoaderId && null != itemClickCallback) {
			setOnItemClickListener(this);
		}
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState savedState = new SavedState(superState);
		// Stored as a String because SavedState writes a String, so spans are not saved.
		savedState.completionText = null != completionText ? completionText
				.toString() : null;
		savedState.highlightColor = highlightColor;
		return savedState;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// The exact class is checked, so a state of any other class goes to super unchanged.
		if (null != state && state.getClass().equals(SavedState.class)) {
			SavedState savedState = (SavedState) state;
			super.onRestoreInstanceState(savedState.getSuperState());

			completionText = savedState.completionText;
			highlightColor = savedState.highlightColor;
			// Forced so the restored text gets its span back if it equals completionText;
			// otherwise spans are stripped and highlightColor is reset to -1, overwriting the
			// restored colour.
			updateHighlight(true);
		} else {
			super.onRestoreInstanceState(state);
		}
	}

	@Override
	public void onStartTemporaryDetach() {
		// A posted dismissAction is cancelled before the view is temporarily detached.
		removeCallbacks(dismissAction);
		super.onStartTemporaryDetach();
		detached = true;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// After a full detach the flag is cleared so later dismiss calls work again.
		detached = false;
	}

	@Override
	public void onFinishTemporaryDetach() {
		super.onFinishTemporaryDetach();
		detached = false;
	}

	@Override
	public void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);

		if (focused) {
			postDelayed(new DelayedAction(this, 1), 100);
		} else {
			removeCallbacks(dismissAction);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (MotionEvent.ACTION_UP == event.getAction()) {
			View bottomView = AnimationUtils2.findBottomView(this);
			View parentBottom = bottomView != null ? AnimationUtils2
					.findParentBottom(bottomView) : null;

			if (bottomView != null && parentBottom != null) {
				int[] bottomLocation = new int[2];
				bottomView.getLocationOnScreen(bottomLocation);
				int[] parentBottomLocation = new int[2];
				parentBottom.getLocationOnScreen(parentBottomLocation);

				if (parentBottom.isFocusable()) {
					parentBottom.setFocusable(false);
					postDelayed(new TaskRunner(26, parentBottom), 200);
				}

				// Vertical screen distance between the two views with negatives clamped to 0; for
				// bottomView at y=900 and parentBottom at y=200, 700 is passed to smoothScrollBy
				// with 100.
				int offsetY = Math.max(0, bottomLocation[1])
						- Math.max(0, parentBottomLocation[1]);
				AnimationUtils2.smoothScrollBy(parentBottom, offsetY, 100);
			}

		}

		// On a tap that is not already showing a list: a focused field with suppressDropDown
		// reposts dismissAction with pendingShow; a focused field without it just sets the flag;
		// an unfocused field only sets pendingShow.
		if (MotionEvent.ACTION_UP == event.getAction() && !isPopupShowing()
				&& !blockCompletion) {
			if (isFocused()) {
				if (suppressDropDown) {
					removeCallbacks(dismissAction);
					pendingShow = true;
					postDelayed(dismissAction, 0);
				} else {
					suppressDropDown = true;
				}
			} else {
				pendingShow = true;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * A single shared instance, because removeCallbacks matches by identity; a fresh DelayedAction
	 * could not cancel the one already posted.
	 */
	public final DelayedAction dismissAction = new DelayedAction(this, 0);

	@Override
	public void showDropDown() {
		// If super throws, for instance over a closed cursor, the error is logged and the list is
		// dismissed instead.
		suppressDropDown = false;
		try {
			super.showDropDown();
		} catch (Exception e) {
			Log.e("XAutoCompleteTextView",
					"Seems loaders closed cursor too early.", e);
			dismissDropDown();
		}
	}

	@Override
	public void dismissDropDown() {
		// While temporarily detached, nothing changes, not even suppressDropDown.
		if (!detached) {
			suppressDropDown = true;
			try {
				InputMethodManager imm = (InputMethodManager) getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					// Null clears any completions the input method shows for this field.
					imm.displayCompletions(this, null);
				}

				super.dismissDropDown();
			} catch (Exception e) {
				Log.e("XAutoCompleteTextView",
						"Seems loaders closed cursor too early.", e);
			}
		}
	}

	@Override
	public void onEditorAction(int actionCode) {
		if (EditorInfo.IME_ACTION_DONE == actionCode) {
			dismissDropDown();
		}
		super.onEditorAction(actionCode);
	}

	/**
	 * highlightColor goes out as selectedIndex, -1 when the text has no row colour.
	 */
	public SelectableText getColoredText() {
		SelectableText coloredText = new SelectableText();
		coloredText.text = getText();
		coloredText.selectedIndex = highlightColor;

		return coloredText;
	}

	@Override
	public CharSequence convertSelectionToString(Object selectedItem) {
		CharSequence value = "";
		if (selectedItem instanceof Cursor) {
			SelectableText coloredText = com.google.gson.internal.e.j(
					completionLoaderId, (Cursor) selectedItem);
			value = coloredText.text;
			lastConverted = selectedItem;
			// Only while blockCompletion is set does a converted row take over the highlight
			// colour and notify the listener.
			if (blockCompletion) {
				highlightColor = coloredText.selectedIndex;
				if (completionListener != null) {
					completionListener.onDescriptionSelected(coloredText);
				}
			}
		}
		return value;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		clearComposingText();
		// Stored before super.setText so that afterTextChanged sees the same text in
		// scheduleFilter and starts no query; for "ab" the TextUtils.equals check fails.
		filterText = text;

		// While completion is blocked, the new text becomes the suggestion and is shown
		// highlighted.
		if (blockCompletion) {
			completionText = text;
			text = applyHighlight(completionText);
		}

		super.setText(text, type);
	}

	public void setCompletionText(CharSequence completion) {
		// The untitled name is set plain and never becomes completionText.
		if (!TextUtils.equals(completion,
				TimeRecordUtils.getUntitledName(getResources()))) {
			completionText = completion;
			completion = applyHighlight(completionText);
		}
		setText(completion);
	}

	/**
	 * Like the CharSequence overload, but also adopts the row's colour.
	 */
	public void setCompletionText(SelectableText completion) {
		CharSequence text = completion.text;
		if (!TextUtils.equals(text,
				TimeRecordUtils.getUntitledName(getResources()))) {
			completionText = text;
			highlightColor = completion.selectedIndex;
			text = applyHighlight(completionText);
		}
		setText(text);
	}

	public CharacterStyle getSpan() {
		SharedPreferences preferences = android.support.v4.media.session.AppPreferences
				.config(getContext());
		// Preference "highlight-input" defaults to "1"; 0 disables highlighting and getSpan
		// returns null.
		String v = preferences.getString("highlight-input", "1");
		int value = Integer.valueOf(v);
		BackgroundColorSpan span = null;
		if (0 != value) {
			// A row colour gets a new span on every call; otherwise the span is built once per
			// preference level and reused, and nonzero levels other than 1 and 2 get colour 0.
			if (-1 != highlightColor) {
				span = new BackgroundColorSpan(highlightColor);
			} else if (highlightLevel != value) {
				int color = 0;
				switch (value) {
				case 1:
					color = 0x0E000000;
					break;
				case 2:
					color = 0x15000000;
					break;
				}
				highlightLevel = value;
				highlightSpan = new BackgroundColorSpan(color);
				span = highlightSpan;
			} else {
				span = highlightSpan;
			}
		}
		return span;
	}

	public CharSequence applyHighlight(CharSequence text) {
		CharacterStyle span = getSpan();
		// Null or empty text, or no span, comes back unchanged; otherwise a SpannableString copy
		// is spanned end to end, and exclusive bounds keep text typed at either end unstyled.
		if (null != text && null != span) {
			int valueLength = text.length();
			if (valueLength > 0) {
				SpannableString spanText = new SpannableString(text);
				spanText.setSpan(span, 0, valueLength,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				text = spanText;
			}
		}
		return text;
	}

	public OnCompletionListener getOnCompletionListener() {
		return completionListener;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		this.completionListener = l;
	}

	// OnItemClickListener
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (item instanceof Cursor) {
			Cursor cursor = (Cursor) item;
			// A closed cursor is ignored, as reading it would fail.
			if (cursor.isClosed())
				return;
			selectedValue = cursor.getString(com.google.gson.internal.e
					.k(completionLoaderId));

			// An empty value starts no load, and a fragment that is not added and resumed drops
			// the click; a result arrives in onLoadFinished.
			if (!TextUtils.isEmpty(selectedValue)) {
				Fragment fragment = (Fragment) loaderHost.j;
				if (fragment.isAdded() && fragment.isResumed()) {
					LoaderManager.getInstance(fragment).restartLoader(itemLoaderId, null,
							XAutoCompleteTextView.this);
				}
			}
		}
	}

	// TextWatcher
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Scheduled first, so the query uses the new text whatever the views below do.
		scheduleFilter(s, false);

		boolean completionTextEmpty = TextUtils.isEmpty(s);
		if (null != clearView) {
			if (completionTextEmpty) {
				// INVISIBLE rather than GONE keeps the layout from shifting as text appears.
				clearView.setVisibility(View.INVISIBLE);
			} else {
				clearView.setVisibility(View.VISIBLE);
			}
		}

		if (null != voiceInputView) {
			if (completionTextEmpty) {
				voiceInputView.setVisibility(View.VISIBLE);
			} else {
				voiceInputView.setVisibility(View.INVISIBLE);
			}
		}

		// Not forced: spans are only stripped once the text no longer equals completionText.
		updateHighlight(false);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void scheduleFilter(CharSequence filter, boolean execNow) {
		if (!blockCompletion) {
			boolean isEmpty = TextUtils.isEmpty(filter);
			boolean isEmptyPrevious = TextUtils.isEmpty(filterText);

			// Examples: "ab" after "a" schedules; "" after "a" schedules with filterText null; ""
			// after "" and "a" after "a" do nothing.
			if (execNow || isEmpty && !isEmptyPrevious || !isEmpty
					&& !TextUtils.equals(filter, filterText)) {
				filterPending = true;
				filterText = !isEmpty ? filter.toString() : null;

				// Earlier pending runs are cancelled, so typing "a", "ab", "abc" within 300 ms
				// starts one query.
				removeCallbacks(this);
				if (execNow) {
					run();
				} else {
					postDelayed(this, 300);
				}
			}
		}
	}

	public void updateHighlight(boolean forceUpdate) {
		Editable text = getText();
		// Edited text loses every BackgroundColorSpan and its row colour; matching text gets the
		// span back only when forced.
		if (!TextUtils.equals(completionText, text)) {
			CharacterStyle[] spans = text.getSpans(0, text.length(),
					BackgroundColorSpan.class);
			for (CharacterStyle span : spans) {
				text.removeSpan(span);
			}
			highlightColor = -1;
		} else if (forceUpdate) {
			int selectionStart = getSelectionStart();
			int selectionEnd = getSelectionEnd();
			CharacterStyle span = getSpan();
			if (null != text && null != span) {
				int valueLength = text.length();
				if (valueLength > 0) {
					text.setSpan(span, 0, valueLength,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}

			// Restore the selection after the span change.
			setSelection(selectionStart, selectionEnd);
		}
	}

	// LoaderManager.LoaderCallbacks<Object>
	@Override
	public Loader<Object> onCreateLoader(int loaderId, Bundle loaderState) {
		// The completion loader queries filterText and any other id selectedValue; the switch then
		// matches the raw id, 0 or 1 building a SearchCursorLoader with no URIs.
		CharSequence filter = loaderId == completionLoaderId ? filterText
				: selectedValue;

		Fragment fragment = (Fragment) loaderHost.j;
		SearchCursorLoader loader;
		switch (loaderId) {
		case 0:
			loader = new SearchCursorLoader(fragment.getActivity(),
					new Uri[0], 1);
			loader.query = filter;
			break;
		case 1:
			loader = new SearchCursorLoader(fragment.getActivity(),
					new Uri[0], 2);
			loader.query = filter;
			break;
		case 2:
			return android.support.v4.media.session.AppPreferences.newestRecordLoader(
					fragment.getActivity(), filter);
		default:
			throw new IllegalArgumentException("Incorrect loader id: "
					+ loaderId);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object result) {
		Cursor data = (Cursor) result;
		int loaderId = loader.getId();
		try {
			if (loaderId == completionLoaderId) {
				FilteredCursorAdapter adapter = (FilteredCursorAdapter) getAdapter();
				if (null != adapter) {
					CharSequence filter = filterText;
					// Lowercased with the adapter's locale before the cursor is swapped in.
					adapter.filterText = filter != null ? filter.toString()
							.toLowerCase(adapter.locale) : filter;
					adapter.changeCursor(data);

					// The list opens only for a scheduled result while focused, not already
					// showing and not blocked.
					if (filterPending) {
						if (!isPopupShowing() && !blockCompletion
								&& isFocused()) {
							showDropDown();
						}
					}

					// The first row becomes the suggestion, and the forced update either
					// highlights matching text or strips spans.
					if (!data.isClosed() && data.moveToFirst()) {
						SelectableText coloredText = com.google.gson.internal.e
								.j(completionLoaderId, data);
						completionText = coloredText.text;
						highlightColor = coloredText.selectedIndex;
						updateHighlight(true);
					}
				}

				// Cleared even without an adapter; a StaleDataException thrown earlier leaves it
				// set.
				filterPending = false;
			} else if (loaderId == itemLoaderId) {
				if (!data.isClosed()
						&& data.moveToFirst()) {
					SelectableText text = com.google.gson.internal.e.j(
							itemLoaderId, data);
					itemClickCallback.onTagSelected(text);
				}
				// The item cursor is closed right after its first row is passed on.
				data.close();
			}
		} catch (StaleDataException exception) {
			Log.e("XAutoCompleteTextView", "StaleDataException for loader: "
					+ loaderId);
		}
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {
		if (loader.getId() == completionLoaderId) {
			FilteredCursorAdapter adapter = (FilteredCursorAdapter) getAdapter();
			if (null != adapter) {
				// The adapter drops its cursor when the loader is reset.
				adapter.changeCursor(null);
			}
		}
	}

	// Runnable
	@Override
	public void run() {
		com.google.gson.internal.e requester = loaderHost;
		if (null != requester) {
			Fragment fragment = (Fragment) requester.j;
			// A scheduled query is dropped unless the fragment is added and resumed, and
			// filterPending then stays true.
			if (fragment.isAdded() && fragment.isResumed()) {
				LoaderManager.getInstance(fragment).restartLoader(completionLoaderId, null,
						this);
			}
		}
	}

	// View.OnClickListener
	@Override
	public void onClick(View view) {
		if (view == clearView) {
			Fragment fragment = (Fragment) loaderHost.j;
			if (fragment.isAdded() && fragment.isResumed()) {
				// The loader is destroyed before clearing; setText("") sets filterText empty
				// first, so scheduleFilter starts no new query.
				LoaderManager.getInstance(fragment).destroyLoader(completionLoaderId);
			}
			setText("");
			suppressDropDown = true;
		}
	}

	public static final int NO_FLAGS = 0;

	/**
	 * Adds the suggestion text and colour after the parent's data; the Parcel constructor must
	 * read them in the same order writeToParcel writes them.
	 */
	public static class SavedState extends BaseSavedState {
		public String completionText;
		public int highlightColor;

		public SavedState(Parcel in) {
			super(in);
			completionText = in.readString();
			highlightColor = in.readInt();
		}

		public SavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);

			out.writeString(completionText);
			out.writeInt(highlightColor);
		}

		/**
		 * Parcelable requires this CREATOR to rebuild the state from a Parcel.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
}
