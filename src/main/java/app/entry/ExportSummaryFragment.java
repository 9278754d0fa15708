/*
 * Lists the time records matching the SearchCriteria stored in the arguments under
 * "search-criteria", with a header showing their summed duration, and offers CSV export.
 * buildQuery produces one WHERE clause and argument array that both the list loader and the
 * duration-sum query use, so the list and its total filter alike. onContentChanged stores the
 * total in the arguments under "total-duration", and fillDetails later reads it there for the CSV
 * summary block. Export either runs FileSaveTask directly or asks the system document picker for a
 * target and hands the chosen URI to ColoredTextListener.
 */
package app.entry;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.backup.FileSaveTask;
import app.backup2.ExportCallback;
import app.backup2.FileUtils;
import app.backup2.Pair;
import app.backup2.TimeRecordUtils;
import app.backup2.ViewConfig;
import app.colorpicker.MessageDialogFragment;
import app.loaders.FixedQueryLoader;
import app.meldaro.db.TimeRecordContract;
import com.rk.meldaro.R;
import com.opencsv.CSVWriter;
import app.loader.ContextLoader;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class ExportSummaryFragment extends RecordListFragment implements ExportCallback
{
    /**
     * An existing dialog under this tag is removed before a new one is shown.
     */
    public static final String DIALOG_TAG = ExportSummaryFragment.class.getSimpleName() + "-DIALOG";

    
    public TextView durationView;
    public View headerView;
    
    
    
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Required for the options menu callbacks below to be called for this fragment.
        setHasOptionsMenu(true);
    }
    
    
    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        getActivity();
        // Save as runs FileSaveTask with the generated name, the list's query and this fragment as
        // ExportCallback. Create document opens the system file creator for text/csv with that
        // name suggested, and its answer returns to onActivityResult with request code 1.
        if (R.id.save_as == item.getItemId()) {
            new FileSaveTask(getActivity(),
                                buildCsvFileName(),
                                buildQuery(),
                                this).execute();
            return true;
        } else if (R.id.create_document == item.getItemId()) {
            String fileName = buildCsvFileName();
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("text/csv");
            intent.putExtra(Intent.EXTRA_TITLE, fileName);
            startActivityForResult(intent, 1);
            return true;
        }
        return false;
    }


    @Override
    public final void onPrepareOptionsMenu(Menu menu)
    {
        // Items missing from the current menu are skipped; search is hidden and both export
        // actions shown.
        MenuItem item = menu.findItem(R.id.search);
        if (null != item) {
            item.setVisible(false);
        }
        item = menu.findItem(R.id.save_as);
        if (null != item) {
            item.setVisible(true);
        }
        item = menu.findItem(R.id.create_document);
        if (null != item) {
            item.setVisible(true);
        }
    }
    
    
    @Override
    public void addListHeader(LayoutInflater inflater)
    {
        // Added with isSelectable false, so the header cannot be selected as a row.
        headerView = inflater.inflate(R.layout.list_header, listView, false);
        listView.addHeaderView(headerView, null, false);
        
        durationView = (TextView) headerView.findViewById(R.id.c_duration);
        
        listView.setVisibility(View.INVISIBLE);
    }
   
    
    @Override
    public void onContentChanged()
    {
        // Runs the sum query synchronously with the list's filter; column 0 of the first row is
        // the total.
        Pair query = buildQuery();
        Cursor cursor = getActivity().getContentResolver().query(
                                            TimeRecordContract.DURATION_SUM_URI,
                                            null,
                                            (String) query.first,
                                            (String[]) query.second,
                                            null);
        if (cursor.moveToFirst()) {
            // The total is kept in the arguments for fillDetails; if no row was ever read there,
            // fillDetails gets Bundle's default of 0.
            long duration       = cursor.getLong(0);
            SpannableStringBuilder d = new SpannableStringBuilder();
            TimeRecordUtils.appendDuration(duration, d, TimeRecordUtils.baseSpanStyle);
            durationView.setText(d);
            /*
             * saving duration in bundle
             */
            getArguments().putLong("total-duration", duration);
            
        }
        cursor.close();
        
    }
    
    /**
     * Builds data_<start>_<end>[_keyword][_tag].csv, cutting keyword and tag to 12 characters:
     * "project-alpha-review" contributes "project-alph". Characters matched by
     * FileUtils.UNSAFE_CHARS become underscores, and ".csv" is added unless the name already ends
     * in .csv or .CSV. Both dates are formatted, so the criteria need start and end dates.
     */
    public final String buildCsvFileName()
    {
        SearchCriteria criteria = (SearchCriteria) getArguments().getSerializable("search-criteria");
        StringBuilder builder = new StringBuilder("data_") ;
        builder.append(TimeRecordUtils.fallbackDateFormat.get().format(criteria.startDate)).append("_").append(
                                                TimeRecordUtils.fallbackDateFormat.get().format(criteria.endDate));
        if (!TextUtils.isEmpty(criteria.keyword)) {
            builder.append("_").append(
                                            criteria.keyword.length() > 12 ? criteria.keyword.substring(0, 12) : criteria.keyword);
        }
        if (!TextUtils.isEmpty(criteria.tag)) {
            builder.append("_").append(
                                    criteria.tag.length() > 12 ? criteria.tag.substring(0, 12) : criteria.tag);
        }
        String fileName = builder.toString().trim();
        fileName = FileUtils.UNSAFE_CHARS.matcher(fileName).replaceAll("_").trim();
        if (!fileName.endsWith(".csv") && !fileName.endsWith(".CSV")) {
            fileName = fileName + ".csv";
        }
        return fileName;
    }
    
    
    
    /**
     * Arguments follow placeholder order. Keyword and tag match exactly unless they contain *,
     * which becomes % with LIKE. Example: keyword "meet*", no tag, both dates gives "duration IS
     * NOT NULL AND s_descr LIKE ? AND e_date >= ? AND e_date <= ?" with ["meet%", start, end],
     * dates in the storage format.
     */
    public final Pair buildQuery()
    {
        DateFormat dateFormat = TimeRecordUtils.getStorageDateFormat();
        SearchCriteria  criteria = (SearchCriteria) getArguments().getSerializable("search-criteria");
        StringBuilder where = new StringBuilder("duration IS NOT NULL");
        ArrayList<String> params = new ArrayList<String>(4);
        if (!TextUtils.isEmpty(criteria.keyword)) {
            where.append(" AND ").append("s_descr");
            String keyword = criteria.keyword;
            if (keyword.contains("*")) {
                keyword = keyword.replace("*", "%");
                where.append(" LIKE ?");
            } else {
                where.append(" = ?");
            }
            params.add(keyword);
        }
        if (!TextUtils.isEmpty(criteria.tag)) {
            where.append(" AND ").append("name");
            String tag = criteria.tag;
            if (tag.contains("*")) {
                tag = tag.replace("*", "%");
                where.append(" LIKE ?");
            } else {
                where.append(" = ?");
            }
            params.add(tag);
        }
        if (criteria.startDate != null) {
            where.append(" AND ").append("e_date >= ?");
            params.add(dateFormat.format(criteria.startDate));
        }
        if (criteria.endDate != null) {
            where.append(" AND ").append("e_date <= ?");
            params.add(dateFormat.format(criteria.endDate));
        }
        return new Pair(
                        where.toString(),
                        (String[]) params.toArray(new String[params.size()]));
    }
    
    /**
     * Writes the CSV summary: criteria heading, optional hourly rate, description, tag, start and
     * end dates, a separator and a blank row, the total, then another separator and blank row. One
     * 7-slot array is reused, so a column keeps its value until overwritten or cleared by
     * Arrays.fill.
     */
    @Override
    public void fillDetails(CSVWriter writer)
    {
        Resources resources     = getResources();
        String [] fields        = new String[7];
        SearchCriteria criteria = (SearchCriteria) getArguments().getSerializable("search-criteria");
        /*
         * search criteria
         */
        fields[0] = resources.getString(R.string.search_criteria_description);
        writer.writeNext(fields);
        if (criteria.hourlyRate != null) {
            fields[0] = resources.getString(R.string.hourly_rate);
            fields[1] = criteria.hourlyRate.toString();
            writer.writeNext(fields);
        }
        
        fields[0] = resources.getString(R.string.hint_description);
        fields[1] = criteria.keyword;
        writer.writeNext(fields);
        
        fields[0] = resources.getString(R.string.hint_tag);
        fields[1] = criteria.tag;
        writer.writeNext(fields);
        
        fields[0] = resources.getString(R.string.label_start_date);
        fields[1] = DateUtils.formatDateTime(getActivity(),
                                                criteria.startDate.getTime(),
                                                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | 
                                                                    DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | 
                                                                    DateUtils.FORMAT_ABBREV_ALL);
        writer.writeNext(fields);
        
        fields[0] = resources.getString(R.string.label_end_date);
        fields[1] = DateUtils.formatDateTime(getActivity(),
                criteria.endDate.getTime(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | 
                                    DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | 
                                    DateUtils.FORMAT_ABBREV_ALL);
        writer.writeNext(fields);
        /*
         * Separator and empty line
         */
        Arrays.fill(fields, null);
        fields[0] = resources.getString(R.string.separator);
        writer.writeNext(fields);
        fields[0] = null;
        writer.writeNext(fields);
        /*
         * Total
         */
        fields[0] = getResources( ).getString(R.string.total);
        writer.writeNext(fields);
        ViewConfig config = new ViewConfig(TimeRecordUtils.baseSpanStyle);
        config.marginStart = android.support.v4.media.session.AppPreferences.unitMarginStart(getActivity());
        config.marginEnd = android.support.v4.media.session.AppPreferences.unitMarginEnd(getActivity());
        // The total is the value onContentChanged stored, formatted with the user's unit margins
        // and prefixed by "> ".
        long totalDuration = getArguments().getLong("total-duration");
        SpannableStringBuilder d = new SpannableStringBuilder();
        TimeRecordUtils.appendDuration(totalDuration, d, config);
        fields[0] = "> " + d;
        writer.writeNext(fields);
        /*
         * Separator and empty line
         */
        Arrays.fill(fields, null);
        fields[0] = resources.getString(R.string.separator);
        writer.writeNext(fields);
        fields[0] = null;
        writer.writeNext(fields);
    }

    @Override
    public final ContextLoader onCreateLoader(int loaderId, Bundle args)
    {
        // Same filter as the header sum; newest start date first, ties broken by newer end date.
        Pair query = buildQuery();
        return new FixedQueryLoader(getActivity(),
                (String) query.first,
                (String[]) query.second,
                "s_date DESC, e_date DESC");
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 1 is the create-document request; cancellations and other codes go to the
        // superclass.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            new ColoredTextListener(this, getActivity()).execute(
                                                    uri);
            // The old dialog is removed in the same transaction that shows the new one, leaving
            // one on screen.
            FragmentManager       fragmentManager     = getFragmentManager();
            FragmentTransaction  fragmentTransaction = fragmentManager.beginTransaction();
            Fragment  prev                = fragmentManager.findFragmentByTag(DIALOG_TAG);
            if (prev != null) {
                fragmentTransaction.remove(prev);
            }
            MessageDialogFragment    fragment            = MessageDialogFragment.newInstance(
                                                            R.string.data_file_was_saved,
                                                            R.string.explanation_data_file_was_saved);
            fragment.show(fragmentTransaction, DIALOG_TAG);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
