/*
 * Base for list screens built on XListView. onViewCreated builds the list: two headers (a
 * selectable divider and a hidden empty-list label), a hidden add button and a hidden footer
 * button, and footers chosen by the "edit" and "edit_add" arguments. It then gets an adapter from
 * createAdapter and, unless "arg_m_load" is set, calls loadData. Clicks on the add button go to
 * onAddClicked, clicks on the footer button to onFooterClicked, and clicks on any other view to
 * onItemDelete. Outside edit mode it listens for layout passes and animates the visible rows when
 * the adapter count has grown past lastAnimatedCount. The arguments bundle must be set, because
 * several methods read it without a null check.
 */
package app.entry;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.rk.meldaro.R;
import com.rk.meldaro.widget.XListView;

public abstract class BaseListFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener, AdapterView.OnItemClickListener {

  /**
   * Set in onViewCreated; onDestroyView and onGlobalLayout read it.
   */
  public XListView listView;

  /**
   * Non-selectable header added second and hidden at creation; subclasses switch its visibility.
   */
  public TextView emptyHeader;
  public View addButton;
  public TextView footerButton;

  /**
   * Read from the "edit" and "edit_add" arguments in onViewCreated. Either flag selects the
   * edit-mode row layout and adds the divider-free spacer footer.
   */
  public boolean editMode;
  public boolean addMode;

  /**
   * Adapter count seen at the last layout pass while animationEnabled was set. -1 means nothing
   * has been recorded yet, which blocks the row animation.
   */
  public long lastAnimatedCount = -1L;
  public boolean animationEnabled = false;

  @Override
  public final View onCreateView(final LayoutInflater inflater,
    final ViewGroup container,
    final Bundle savedInstanceState) {

    // attachToRoot is false because the fragment framework adds the returned view to container
    // itself.
    return inflater.inflate(R.layout.labeled_list_fragment, container, false);
  }

  @Override
  public final void onDestroyView() {
    super.onDestroyView();
    // Detaches the layout listener registered in onViewCreated, so layout passes of the old view
    // stop reaching onGlobalLayout.
    listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
  }

  @Override
  public final void onResume() {
    super.onResume();
    // With "arg_a_activity" set, each resume refreshes "_id_" in the arguments from the stored
    // "current-id" value, or -1 when that value is absent. onClick does the same before it
    // dispatches.
    if (getArguments().getBoolean("arg_a_activity", false)) {
      getArguments().putLong("_id_", android.support.v4.media.session.AppPreferences.config(getActivity()).getLong("current-id", -1L));
    }
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    listView = (XListView) view.findViewById(android.R.id.list);
    listView.setHeaderDividersEnabled(false);
    listView.setFooterDividersEnabled(false);

    final FragmentActivity activity = getActivity();
    final LayoutInflater layoutInflater = activity.getLayoutInflater();

    final View listHeader = layoutInflater.inflate(R.layout.list_header_divider, listView, false);
    // Added with null data and isSelectable true, so this header can receive item clicks, unlike
    // the empty header below.
    listView.addHeaderView(listHeader, null, true);

    final TextView emptyHeader = (TextView) layoutInflater.inflate(R.layout.list_header_divider_base, listView, false);
    this.emptyHeader = emptyHeader;
    emptyHeader.setText(R.string.empty_list);
    final Resources resources = activity.getResources();
    // Only the top padding changes, to the header_list_padding_top dimension.
    emptyHeader.setPadding(
      emptyHeader.getPaddingLeft(),
      resources.getDimensionPixelSize(R.dimen.header_list_padding_top),
      emptyHeader.getPaddingRight(),
      emptyHeader.getPaddingBottom());
    emptyHeader.setVisibility(View.GONE);
    listView.addHeaderView(emptyHeader, null, false);

    addButton = view.findViewById(R.id.add_button);
    addButton.setOnClickListener(this);
    addButton.setVisibility(View.GONE);

    footerButton = (TextView) view.findViewById(R.id.footer_button);
    footerButton.setOnClickListener(this);
    footerButton.setVisibility(View.GONE);

    editMode = getArguments().getBoolean("edit", false);
    addMode = getArguments().getBoolean("edit_add", false);
    // The chosen layout id is handed to createAdapter further down.
    final int listItemLayout = editMode || addMode ? R.layout.labeled_list_item_edit_mode : R.layout.labeled_list_item;

    // The condition tests editMode only, so addMode alone still registers the layout listener and
    // gets both this invisible footer and the spacer below.
    if (!editMode) {
      listView.getViewTreeObserver().addOnGlobalLayoutListener(this);
      // Invisible footer that keeps room for the footer button below the last row
      final TextView emptyItem = new TextView(activity);
      emptyItem.setText(" ");
      emptyItem.setVisibility(View.INVISIBLE);
      // Copies the footer button's vertical padding and text size so the blank row takes about the
      // button's height, but no less than entry_item_height.
      emptyItem.setPadding(0, footerButton.getPaddingTop(), 0, footerButton.getPaddingBottom());
      emptyItem.setTextSize(footerButton.getTextSize());
      emptyItem.setTextAppearance(activity, R.style.ListFooterTextAppearance);
      emptyItem.setMinHeight(getResources().getDimensionPixelSize(R.dimen.entry_item_height));
      ViewGroup.LayoutParams params = emptyItem.getLayoutParams();
      // A TextView just created in code has no layout params, so the first branch builds them;
      // list rows need AbsListView params.
      if (params == null) {
        params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
      } else {
        params.width = AbsListView.LayoutParams.WRAP_CONTENT;
        params.height = AbsListView.LayoutParams.WRAP_CONTENT;
      }
      emptyItem.setLayoutParams(params);
      listView.addFooterView(emptyItem);
    }

    // In edit or add mode, row dividers are removed and a non-selectable 300 dp blank footer is
    // added; at density 2.0 that is 600 px.
    if (addMode || editMode) {
      listView.setDivider(null);
      listView.setDividerHeight(0);

      final View footerSpace = new View(activity);
      final int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300.0F, activity.getResources().getDisplayMetrics());
      final AbsListView.LayoutParams layoutParams =
        new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
      footerSpace.setLayoutParams(layoutParams);
      listView.addFooterView(footerSpace, null, false);
    }
    // Runs only after every header and footer above is in place.
    listView.setAdapter(createAdapter(listItemLayout));
    listView.setOnItemClickListener(this);

    // With "arg_m_load" set, loadData is not called here and the list stays unfilled by this
    // method.
    if (!getArguments().getBoolean("arg_m_load", false)) {
      loadData();
    }
  }

  public abstract BaseAdapter createAdapter(final int listItemLayout);

  public abstract void loadData();

  @Override
  public final void onClick(final View v) {
    if (getArguments().getBoolean("arg_a_activity", false)) {
      getArguments().putLong("_id_", android.support.v4.media.session.AppPreferences.config(v.getContext()).getLong("current-id", -1L));
    }
    // Views are compared by identity, so a click on any view other than these two buttons goes to
    // onItemDelete.
    if (v == addButton) {
      onAddClicked();
    } else if (v == footerButton) {
      onFooterClicked();
    } else {
      onItemDelete(v);
    }
  }

  public abstract void onAddClicked();

  public abstract void onFooterClicked();

  public abstract void onItemDelete(View v);

  @Override
  public final void onGlobalLayout() {
    if (listView != null) {
      final FragmentActivity activity = getActivity();
      if (activity != null) {
        // Worked example: with 2 headers, 1 footer, first visible position 0 and last visible
        // position 7, firstVisibleItemPosition is 2 and lastVisibleItemPosition is 6.
        final int headerCount = listView.getHeaderViewsCount();
        final int footerCount = listView.getFooterViewsCount();
        final int firstItemPosition = listView.getFirstVisiblePosition();
        final int firstVisibleItemPosition = firstItemPosition + headerCount;
        final int lastVisibleItemPosition = listView.getLastVisiblePosition() - footerCount;

        final int count = listView.getAdapter().getCount();
        // Animate the rows when the list grew since the last recorded count and its top is visible
        if (lastAnimatedCount != -1L && count > lastAnimatedCount && firstItemPosition < headerCount + 1) {
          // In the example, children 3 to 6 get add_sibling here and child 2 gets add_child below.
          // The condition needs firstItemPosition to be at most headerCount, so the top rows must
          // be on screen.
          for (int i = firstVisibleItemPosition + 1; i <= lastVisibleItemPosition; i++) {
            final View view = listView.getChildAt(i - firstItemPosition);
            if (view != null) {
              view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.add_sibling));
            }
          }
          final View view = listView.getChildAt(firstVisibleItemPosition - firstItemPosition);
          if (view != null) {
            view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.add_child));
          }
        }
        // This class assigns lastAnimatedCount only here, so while animationEnabled stays false
        // the count keeps -1 and no row animates.
        if (animationEnabled) {
          lastAnimatedCount = count;
        }
      }
    }
  }
}
