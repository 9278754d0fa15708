package com.rk.meldaro.widget.statistics;

import android.content.Context;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rk.meldaro.R;
import com.rk.meldaro.AppContext;
import com.rk.meldaro.util.DateRange;
import com.rk.meldaro.util.StatsTypeLabel;
import com.rk.meldaro.util.CriteriaFormatter;
import com.rk.meldaro.util.statistics.DataCriteria;
import com.rk.meldaro.util.statistics.StatsCriteria;

import java.util.Date;
import java.util.List;

/**
 * Base class for delivering commonly used functionality for subclasses. This class 
 * provides view relevant to {@link StatsCriteria} configuration maintained by the 
 * client.
 * <p>
 * Implementation note: implement {@link #populateSubContainer(ViewGroup, LayoutInflater)}
 * in order to inflate and initialize statistics specific view.
 * 
 */
public abstract class BaseStatisticCard extends FrameLayout {

    private StatsCriteria statsCriteria;
    
    private TextView titleView;
    private CharacterStyle highlightSpan;
    private SpannableStringBuilder highlightBuilder;
    private String filterQuery;

    View cardContainer;
    View cardMenu;
    OnStatisticsCardActionListener actionListener;
    /**
     * Initialized before the constructor body runs, so initViews can attach it to the menu view.
     */
    View.OnClickListener menuClickListener = new CardMenuClickListener(this);
    
    public BaseStatisticCard(Context context) {
        super(context);
        initViews(context);
    }
    
    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.statistics_common, this, true);
        
        cardMenu = findViewById(R.id.card_menu);
        // The menu view is optional in the layout; without it, no menu clicks are handled.
        if (cardMenu != null) {
            cardMenu.setOnClickListener(menuClickListener);    
        }
        
        cardContainer = findViewById(R.id.statistics_container);
        
        highlightBuilder = new SpannableStringBuilder();
        highlightSpan = new ForegroundColorSpan(
                context.getResources().getColor(R.color.semi_blue));

        titleView = (TextView) findViewById(R.id.statistics_title);
        titleView.setOnClickListener(new TitleClickListener(this));

        ViewGroup customContainer = (ViewGroup) findViewById(R.id.statistics_sub_container);
        // Called from the base constructor, before subclass field initializers run, so
        // implementations must not rely on their own fields being set yet.
        populateSubContainer(customContainer, inflater);
    }

    /**
     * Populates sub container with specific view.
     * @param parent the parent view
     * @param inflater the layout inflater
     */
    protected abstract void populateSubContainer(ViewGroup parent, LayoutInflater inflater);
    
    /**
     * Binds newly received criteria to {@link View}s being part of statistics card view. 
     * @param criteria {@link StatsCriteria} object containing information about data which are
     * either shown or will be shown for selected criteria. 
     */
    protected abstract void bindCriteria(StatsCriteria criteria);

    /**
     * Appends separator to passed builder. Based on the implementation
     * you can override value of the separator. 
     */
    protected void appendSeparator(StringBuilder builder) {
        // Adds a separator only after existing text, so the first entry never gets a leading
        // comma.
        if (builder.length() > 0) {
            builder.append(", ");
        }
    }
    
    /**
     * Get description for given statistics criteria.
     * 
     */
    protected String describeCriteria(StatsCriteria criteria) {
        final StringBuilder builder = new StringBuilder();
        if (criteria != null) {
            StatsTypeLabel label = new StatsTypeLabel(criteria.getType());
            // Output has the form "type / date range", then a newline and the comma-separated data
            // criteria.
            builder.append(label.toString()).append(" / ");

            DateRange dateRange = criteria.getDateCriteria().getStartEnd();
            builder.append(DateUtils.formatDateRange(
                    AppContext.get(),
                    ((Date) dateRange.start).getTime(),
                    ((Date) dateRange.end).getTime(), 
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL
            ));

            List<DataCriteria> dataCriteria = criteria.getDataCriteria();
            if (dataCriteria != null) {
                // The newline is added whenever the list is non-null, even if it is empty.
                builder.append("\n");
                final int size = dataCriteria.size();
                for (int i = 0; i < size; i++) {
                    DataCriteria dc = dataCriteria.get(i);
                    String tag = dc.getDescription();
                    String hint = dc.getTag();
                    if (i != 0) {
                        appendSeparator(builder);
                    }   
                    builder.append(CriteriaFormatter.format(tag, hint, getContext()));
                }
            }
        }
        return builder.toString();
    }
    
    /**
     * Get container with main statistics information.
     *
     */
    protected View getCardContainer() {
        return cardContainer;
    }
    
    /**
     * Get statistics card action listener.
     */
    public OnStatisticsCardActionListener getOnStatistitcsCardActionListener() {
        return this.actionListener;
    }
    
    /**
     * Get statistics card criteria.
     */
    public StatsCriteria getStatsCriteria() {
        return statsCriteria;
    }
    
    @Override
    protected void onRestoreInstanceState(Parcelable ss) {
        // Exact class match, not instanceof, so any other state, including a subclass of
        // SavedState, goes to the superclass unchanged.
        if (ss != null && ss.getClass().equals(SavedState.class)) {
            SavedState savedState = (SavedState)ss;
            super.onRestoreInstanceState(savedState.getSuperState());
            // Goes through the setter, so restoring also sets the title and calls bindCriteria.
            setStatsCriteria(savedState.criteria);
        } else {
            super.onRestoreInstanceState(ss);
        }
    }
    
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.criteria = statsCriteria;
        return savedState;
    }
    
    /**
     * Set optional filter query for the card. 
     */
    public void setFilterQuery(String query) {
        // Takes effect only on the next setStatsCriteria call with a different instance; the
        // current title is not redrawn.
        filterQuery = query;
    }
    
    /**
     * Set action listener for statistics card.
     *
     */
    public void setOnStatistitcsCardActionListener(OnStatisticsCardActionListener listener) {
        this.actionListener = listener;
    }
    
    /**
     * Sets {@link StatsCriteria} object. The card binds criteria data to it's views automatically
     * by calling {@link #bindCriteria(StatsCriteria)}.
     * 
     */
    public void setStatsCriteria(StatsCriteria criteria) {
        // Reference comparison: passing the current instance again, including null, does nothing.
        if (criteria != statsCriteria) {
            StatsCriteria oldCriteria = this.statsCriteria;
            this.statsCriteria = criteria;
            
            // A null criteria leaves the previous title text in place.
            if (criteria != null) {
                String title = criteria.getName();
                // Blank or whitespace-only names fall back to the platform "untitled" string.
                if (TextUtils.isEmpty(title) || title.trim().length() == 0) {
                    title = getContext().getString(android.R.string.untitled);
                }
                if (!TextUtils.isEmpty(filterQuery)) {
                    final String query = filterQuery.toLowerCase();
                    // Case-insensitive match; only the first occurrence is highlighted.
                    int start = title.toLowerCase().indexOf(query);
                    if (-1 != start) {
                        // One builder and one span object are reused, so each call clears the
                        // earlier text and span first.
                        SpannableStringBuilder titleBuilder = highlightBuilder;
                        titleBuilder.clear();
                        titleBuilder.append(title);
                        titleBuilder.setSpan(highlightSpan, start, start + query.length(), 
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        titleView.setText(titleBuilder);
                    } else {
                        titleView.setText(title);    
                    }
                } else {
                    titleView.setText(title);
                }
            }
            
            // An equal but distinct instance does not rebind. Replacing non-null criteria with
            // null calls bindCriteria(null), so implementations must accept null.
            if (oldCriteria == null || !oldCriteria.equals(criteria)) {
                bindCriteria(criteria);
            }
        }
    }
    
}
