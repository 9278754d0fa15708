/*
 * Abstract form for entering search criteria: a keyword, a tag and a date range picked with two
 * EditTimeFragment children. Day, week and month buttons choose a period, and previous and next
 * buttons step it. When the view is first built, the form is filled from the first source that has
 * both dates: the intent extra "input-param", values stored in shared preferences by an earlier
 * save, the host's current criteria, or else the getWeekRange range at shift 0. Saving gathers the
 * form into a SearchCriteria, lets the subclass validate or reject it, stores the result and
 * passes it to the host, which must implement CriteriaHolder. The chosen period type and shift are
 * mirrored into the fragment arguments so a recreated view keeps them.
 */
package app.entry;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.backup2.Pair;
import app.backup2.SelectableText;
import app.backup2.TimeRecordUtils;

import com.rk.meldaro.R;
import com.rk.meldaro.fragment.EditTimeFragment;
import com.rk.meldaro.widget.XAutoCompleteTextView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

public abstract class BaseEntryFragment extends VoiceInputFragment {
    /**
     * Argument keys: DTS stores the shift and DTT the period type. Both are written by
     * applyDateSelection, and their joint presence marks a form that was already initialized.
     */
    private static final String DTS = "dts";
    private static final String DTT = "dtt";
    public EditTimeFragment startFragment;
    public XAutoCompleteTextView descrView;
    public XAutoCompleteTextView tagView;
    /**
     * Values stored by the last save, rebuilt from preferences in onViewCreated; null when none of
     * keyword, tag, dates or rate was stored.
     */
    public SearchCriteria savedEntry;
    public View saveButton;
    /**
     * The attached activity, set in onAttach; it supplies fallback criteria and receives saved
     * ones.
     */
    public CriteriaHolder listener;
    public View prevButton;
    public View nextButton;
    public View dayTypeButton;
    public View weekTypeButton;
    public View monthTypeButton;
    public EditTimeFragment endFragment;
    /**
     * Period type: 1 day, 2 week, 3 month, and 0 a range that previous and next move by its own
     * length.
     */
    public int dateType;
    /**
     * Offset handed to the TimeRecordUtils range helpers. The period buttons reset it to 0, and
     * previous and next change it by one.
     */
    public int shiftValue;

    public BaseEntryFragment() {
        // A bundle is set up front because applyDateSelection and onViewCreated write to and read
        // from getArguments() without a null check.
        setArguments(new Bundle());
    }

    /**
     * Subclasses return the criteria to save, possibly changed, or null to reject the save. On
     * null, nothing is stored or passed on.
     */
    public abstract SearchCriteria validateEntry(SearchCriteria criteria);

    /**
     * Layout inflated by onCreateView; it must contain every view id looked up in onViewCreated.
     */
    public abstract int getLayoutId();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the menu callbacks to run, and they carry the save action.
        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(this.getLayoutId(), container, false);
    }

    @Override
    public final void onDetach() {
        // The listener is dropped so the detached activity is no longer referenced.
        super.onDetach();
        this.listener = null;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save: {
                this.saveEntry();
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        MenuItem settingsItem = menu.findItem(R.id.settings);
        if (settingsItem != null) {
            settingsItem.setVisible(false);
        }
        if ((settingsItem = menu.findItem(R.id.share_csv)) != null) {
            settingsItem.setVisible(false);
        }
        if ((settingsItem = menu.findItem(R.id.action_save)) != null) {
            settingsItem.setVisible(true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SearchCriteria criteriaHolder = null;
        // Values from the last save; -1 and null mark keys that were never written.
        final SharedPreferences pref = android.support.v4.media.session.AppPreferences.config(getActivity());
        String value = pref.getString("in-descr", null);
        String categoryName = pref.getString("in-tag", null);
        int tagColor = pref.getInt("in-tag-color", -1);
        long startMillis = pref.getLong("in-st-date", -1);
        long endMillis = pref.getLong("in-en-date", -1);
        String hourlyRate = pref.getString("in-rate", null);
        int startHour = pref.getInt("in-shift-type", 0);
        int endHour = pref.getInt("in-shift", 0);
        // Tag colour and shift alone don't create a saved entry; at least one of keyword, tag,
        // either date or rate must be present.
        if (value != null || categoryName != null || -1 != startMillis || -1 != endMillis || hourlyRate != null) {
            criteriaHolder = new SearchCriteria();
            criteriaHolder.keyword = value;
            criteriaHolder.tag = categoryName;
            criteriaHolder.categoryId = tagColor;
            if (-1 != startMillis) {
                criteriaHolder.startDate = new Date(startMillis);
            }
            if (-1 != endMillis) {
                criteriaHolder.endDate = new Date(endMillis);
            }
            if (hourlyRate != null) {
                // saveEntry stores the rate as BigDecimal.toString() text, so it parses back here.
                criteriaHolder.hourlyRate = new BigDecimal(hourlyRate);
            }
            // startHour and endHour carry the period type and the shift, matching how saveEntry
            // stores them.
            criteriaHolder.startHour = startHour;
            criteriaHolder.endHour = endHour;
        }
        this.savedEntry = criteriaHolder;
        com.google.gson.internal.e inputListener = new com.google.gson.internal.e(14, this);
        this.descrView = (XAutoCompleteTextView) view.findViewById(R.id.et_descr);
        this.descrView.initialize(inputListener, 0);
        this.descrView.setClearTextView(view.findViewById(R.id.descr_clearer));
        this.tagView = (XAutoCompleteTextView) view.findViewById(R.id.et_tag);
        this.tagView.initialize(inputListener, 1);
        this.tagView.setClearTextView(view.findViewById(R.id.tag_clearer));
        this.saveButton = view.findViewById(R.id.bt_save);
        this.saveButton.setOnClickListener(this);
        // All five buttons share this fragment as click listener; onClick tells them apart by
        // identity.
        View day = this.prevButton = view.findViewById(R.id.bt_prev);
        day.setOnClickListener(this);
        day = this.nextButton = view.findViewById(R.id.bt_next);
        day.setOnClickListener(this);
        day = this.dayTypeButton = view.findViewById(R.id.bt_day);
        day.setOnClickListener(this);
        day = this.weekTypeButton = view.findViewById(R.id.bt_week);
        day.setOnClickListener(this);
        day = this.monthTypeButton = view.findViewById(R.id.bt_month);
        day.setOnClickListener(this);
        FragmentManager fm = this.getChildFragmentManager();
        // Lookup by tag finds children restored by the FragmentManager. New ones are added only
        // when neither exists, so a restore doesn't add a second pair.
        this.startFragment = (EditTimeFragment) fm.findFragmentByTag("edit_start");
        this.endFragment = (EditTimeFragment) fm.findFragmentByTag("edit_end");
        if (startFragment == null && endFragment == null) {
            startFragment = new EditTimeFragment();
            endFragment = new EditTimeFragment();
            FragmentTransaction tran = fm.beginTransaction();
            tran.add(R.id.edit_start, startFragment, "edit_start");
            tran.add(R.id.edit_end, endFragment, "edit_end");
            tran.commit();
        }
        Bundle arguments = this.getArguments();
        // True unless both DTS and DTT are in the arguments. applyDateSelection writes both at the
        // end of this method, so a view recreated for the same fragment skips the loading below.
        // It only restores type and shift, and the children keep their own dates.
        boolean discriminator = !arguments.containsKey(DTS) || !arguments.containsKey(DTT) ? true : false;
        if (discriminator) {
            Date startDate;
            Date endDate;
            Intent intent = this.getActivity().getIntent();
            Serializable inputParam = intent.getSerializableExtra("input-param");
            // The intent extra comes first: its keyword and tag replace the field text, and a null
            // value clears the field.
            discriminator = inputParam instanceof SearchCriteria ? true : false;
            if (discriminator) {
                SearchCriteria param = (SearchCriteria) inputParam;
                String descrText = param.keyword;
                if (descrText != null) {
                    this.descrView.setCompletionText(descrText);
                } else {
                    this.descrView.setText("");
                }
                String tagText = param.tag;
                if (tagText != null) {
                    SelectableText coloredText = new SelectableText();
                    coloredText.text = tagText;
                    coloredText.selectedIndex = param.categoryId;
                    this.tagView.setCompletionText(coloredText);
                } else {
                    this.tagView.setText("");
                }
                startDate = param.startDate;
                endDate = param.endDate;
            } else {
                endDate = null;
                startDate = null;
            }
            // Dates are taken in pairs. If either is missing, both come from the next source,
            // replacing a single date found earlier.
            if (startDate == null || endDate == null) {
                if (this.savedEntry != null) {
                    // Stored text is applied only when no intent criteria were given, so it never
                    // overwrites text from the intent.
                    if (!discriminator) {
                        String descrText = this.savedEntry.keyword;
                        if (descrText != null) {
                            this.descrView.setCompletionText(descrText);
                        }
                        String tagText = this.savedEntry.tag;
                        if (tagText != null) {
                            // A category id of -1 means no index was stored, so the tag goes in as
                            // plain text.
                            if (-1 == this.savedEntry.categoryId) {
                                this.tagView.setText(tagText);
                            } else {
                                SelectableText coloredText = new SelectableText();
                                coloredText.text = tagText;
                                coloredText.selectedIndex = this.savedEntry.categoryId;
                                this.tagView.setCompletionText(coloredText);
                            }
                        }
                    }
                    startDate = this.savedEntry.startDate;
                    endDate = this.savedEntry.endDate;
                    // Restores period type and shift, so the buttons and stepping continue from
                    // where the last save left off.
                    this.dateType = this.savedEntry.startHour;
                    this.shiftValue = this.savedEntry.endHour;
                }
            }
            if (startDate == null || endDate == null) {
                // The host's current criteria are the next fallback; listener is already set
                // because onAttach runs before the view is built.
                criteriaHolder = this.listener.getCriteria();
                if (null != criteriaHolder) {
                    startDate = criteriaHolder.startDate;
                    endDate = criteriaHolder.endDate;
                    this.dateType = criteriaHolder.startHour;
                    this.shiftValue = criteriaHolder.endHour;
                } else {
                    // Last resort: selectShift(0) writes the shift-0 range into both children and
                    // sets type 2, and the dates are then read back from them.
                    this.selectShift(0);
                    startDate = this.startFragment.date;
                    endDate = this.endFragment.date;
                }
            }
            this.startFragment.setDate(startDate);
            startFragment.enableExtra = false;
            startFragment.getArguments().putBoolean("arg-enable-extra", false);
            startFragment.setTitle(R.string.start);
            this.endFragment.setDate(endDate);
            endFragment.enableExtra = false;
            endFragment.getArguments().putBoolean("arg-enable-extra", false);
            this.endFragment.setTitle(R.string.end);
        } else {
            this.shiftValue = arguments.getInt(DTS);
            this.dateType = arguments.getInt(DTT);
        }
        // Runs on both paths. It stores DTT and DTS, which marks the form as initialized for the
        // next view creation, and it selects the matching period button.
        this.applyDateSelection(this.dateType, this.shiftValue);
        // Voice input is bound last, once both inputs exist.
        this.bindVoiceInput();
    }

    @Override
    public final XAutoCompleteTextView getPrimaryInput() {
        return this.descrView;
    }

    @Override
    public final XAutoCompleteTextView getSecondaryInput() {
        return this.tagView;
    }

    /**
     * Returns whichever of the two inputs has focus, or null. saveEntry uses it to find the window
     * whose keyboard to hide.
     */
    public View getFocusedField() {
        if (this.descrView.isFocused()) {
            return this.descrView;
        }
        if (this.tagView.isFocused()) {
            return this.tagView;
        }
        return null;
    }

    /**
     * Records type and shift in the fields and in the arguments, then selects at most one period
     * button. Type 2 selects only week, and type 0 leaves all three unselected.
     */
    public final void applyDateSelection(int type, int shift) {
        this.dateType = type;
        this.shiftValue = shift;
        this.getArguments().putInt(DTT, type);
        this.getArguments().putInt(DTS, shift);
        boolean selectedDay = 1 == type;
        boolean selectedWeek = 2 == type;
        boolean typeMonth = 3 == type;
        this.dayTypeButton.setSelected(selectedDay);
        this.weekTypeButton.setSelected(selectedWeek);
        this.monthTypeButton.setSelected(typeMonth);
    }

    public final void selectShift(int shift) {
        // Start of the getWeekRange pair goes to the start picker and end to the end picker, and
        // the type becomes 2 with the given shift.
        Pair<Date, Date> dates = TimeRecordUtils.getWeekRange(shift);
        this.startFragment.setDate(Date.class.cast(dates.first));
        this.endFragment.setDate(Date.class.cast(dates.second));
        this.applyDateSelection(2, shift);
    }

    public final void shiftDates(boolean goPrev) {
        // Steps the current period one unit back or forward. Day example: shift 0 with goPrev
        // becomes -1, and the range comes from getDayRange(-1). Types 1 to 3 store the new shift
        // through applyDateSelection.
        switch (this.dateType) {
            case 1: {
                Pair<Date, Date> weekDays;
                int previous = this.shiftValue + (goPrev ? -1 : 1);
                weekDays = TimeRecordUtils.getDayRange(previous);
                this.startFragment.setDate(Date.class.cast(weekDays.first));
                this.endFragment.setDate(Date.class.cast(weekDays.second));
                this.applyDateSelection(1, previous);
                break;
            }
            case 2: {
                int nextShift = this.shiftValue + (goPrev ? -1 : 1);
                this.selectShift(nextShift);
                break;
            }
            case 3: {
                Pair<Date, Date> monthDays;
                int prevMonth = this.shiftValue + (goPrev ? -1 : 1);
                monthDays = TimeRecordUtils.getMonthRange(prevMonth);
                this.startFragment.setDate(Date.class.cast(monthDays.first));
                this.endFragment.setDate(Date.class.cast(monthDays.second));
                this.applyDateSelection(3, prevMonth);
                break;
            }
            case 0: {
                // Custom range: move it by its own length.
                Pair<Date, Date> range;
                // Example: 10:00 to 12:00 has a length of 2 h, so previous gives 08:00 to 10:00
                // and next gives 12:00 to 14:00. The shared boundary keeps the ranges adjacent.
                if (goPrev) {
                    Date start = this.startFragment.date;
                    Date end = this.endFragment.date;
                    Calendar calendar = Calendar.getInstance();
                    long length = end.getTime() - start.getTime();
                    calendar.setTimeInMillis(start.getTime() - length);
                    range = new Pair<>(calendar.getTime(), start);
                } else {
                    Date start = this.startFragment.date;
                    Date end = this.endFragment.date;
                    Calendar calendar = Calendar.getInstance();
                    long length = end.getTime() - start.getTime();
                    calendar.setTimeInMillis(end.getTime() + length);
                    range = new Pair<>(end, calendar.getTime());
                }
                // Only the children are updated here; type, shift and the DTT and DTS arguments
                // stay as they were.
                this.startFragment.setDate((Date) range.first);
                this.endFragment.setDate((Date) range.second);
            }
        }
    }

    /**
     * Builds criteria from the form, with the period type and shift stored in startHour and
     * endHour, then validates them, stores them and hands them to the host.
     */
    public final void saveEntry() {
        SelectableText coloredText;
        SearchCriteria criteria = new SearchCriteria();
        criteria.keyword = this.descrView.getText().toString();
        coloredText = this.tagView.getColoredText();
        criteria.tag = String.valueOf(coloredText.text);
        criteria.categoryId = coloredText.selectedIndex;
        criteria.startHour = this.dateType;
        criteria.endHour = this.shiftValue;
        criteria.startDate = this.startFragment.date;
        criteria.endDate = this.endFragment.date;
        // From here on the returned object is used, so any change the subclass makes is what gets
        // stored and passed on.
        criteria = this.validateEntry(criteria);
        if (null != criteria) {
            // Keys match those read in onViewCreated, so the next time the form opens it restores
            // this entry.
            SharedPreferences.Editor editor = android.support.v4.media.session.AppPreferences.config(this.getActivity()).edit();
            String descrText = criteria.keyword;
            if (descrText != null) {
                editor.putString("in-descr", descrText);
            }
            String tagText = criteria.tag;
            // The tag index is stored only together with a tag; without one, the stored index is
            // removed.
            if (tagText != null) {
                editor.putString("in-tag", tagText);
                editor.putInt("in-tag-color", criteria.categoryId);
            } else {
                editor.remove("in-tag-color");
            }
            Date startDate = criteria.startDate;
            if (startDate != null) {
                editor.putLong("in-st-date", startDate.getTime());
            }
            Date endDate = criteria.endDate;
            if (endDate != null) {
                editor.putLong("in-en-date", endDate.getTime());
            }
            BigDecimal hourlyRate = criteria.hourlyRate;
            if (hourlyRate != null) {
                editor.putString("in-rate", hourlyRate.toString());
            }
            editor.putInt("in-shift-type", criteria.startHour);
            editor.putInt("in-shift", criteria.endHour);
            // commit() writes synchronously, so the values are stored before the host receives the
            // criteria.
            editor.commit();
            View focused = this.getFocusedField();
            if (focused != null) {
                // "input_method" is the Context.INPUT_METHOD_SERVICE name; the keyboard is hidden
                // only when one of the two inputs has focus.
                InputMethodManager inputManager = (InputMethodManager) this.getActivity().getSystemService("input_method");
                inputManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            }
            // The host receives the criteria last, after storage and keyboard handling.
            this.listener.setCriteria(criteria);
        }
    }

    @Override
    public final void onClick(View view) {
        // Period buttons reset the shift to 0, prev and next step from the current type and shift,
        // and any other view goes to the superclass handler.
        if (view == this.saveButton) {
            this.saveEntry();
        } else if (view == this.dayTypeButton) {
            Pair<Date, Date> dates = TimeRecordUtils.getDayRange(0);
            this.startFragment.setDate(Date.class.cast(dates.first));
            this.endFragment.setDate(Date.class.cast(dates.second));
            this.applyDateSelection(1, 0);
        } else if (view == this.weekTypeButton) {
            this.selectShift(0);
        } else if (view == this.monthTypeButton) {
            Pair<Date, Date> dates = TimeRecordUtils.getMonthRange(0);
            this.startFragment.setDate(Date.class.cast(dates.first));
            this.endFragment.setDate(Date.class.cast(dates.second));
            this.applyDateSelection(3, 0);
        } else if (view == prevButton) {
            shiftDates(true);
        } else if (view == nextButton) {
            shiftDates(false);
        } else {
            super.onClick(view);
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        // Binds the host as CriteriaHolder; a host of another type fails here with a
        // ClassCastException naming the activity.
        super.onAttach(activity);
        try {
            this.listener = (CriteriaHolder) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement mOnSearchListener");
        }
    }
}
