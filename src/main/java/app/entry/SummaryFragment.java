/*
 * Summary variant of ExportSummaryFragment. addListHeader puts a header with duration and amount
 * labels on the list. onContentChanged queries the summed duration for the query from buildQuery
 * and shows it, and also shows an amount derived from the hourly rate in the "search-criteria"
 * argument. Both totals are stored in the arguments, where fillDetails reads the amount back when
 * it appends summary rows to a CSV export.
 */
package app.entry;

import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.backup2.Pair;
import app.backup2.TimeRecordUtils;
import app.meldaro.db.TimeRecordContract;
import com.opencsv.CSVWriter;
import com.rk.meldaro.R;
import com.rk.meldaro.widget.XListView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;

public class SummaryFragment extends ExportSummaryFragment {

  public static final int HEADER_POSITION = 0;

  public TextView durationView2;
  public TextView amountView;

  @Override
  public final void addListHeader(final LayoutInflater layoutInflater) {
    final XListView listView = (XListView) this.listView;
    final View listHeader = layoutInflater.inflate(R.layout.entry_summary_list_header, listView, false);
    listView.addHeaderView(listHeader, null, false);
    durationView2 = (TextView) listHeader.findViewById(R.id.duration_hours2);
    amountView = (TextView) listHeader.findViewById(R.id.amount_hours);
    // The list starts invisible; this method never shows it again.
    listView.setVisibility(View.INVISIBLE);
  }

  @Override
  public final void onContentChanged() {
    // first holds the selection string and second its arguments, passed to the query in that
    // order.
    final Pair query = buildQuery();
    final Cursor cursor = getActivity().getContentResolver()
      .query(TimeRecordContract.DURATION_SUM_URI,
        null,
        (String) query.first,
        (String[]) query.second,
        null);

    // An empty cursor leaves both labels and the stored totals unchanged.
    if (cursor.moveToFirst()) {
      final long duration = cursor.getLong(0);
      final SpannableStringBuilder durationChars = new SpannableStringBuilder();
      TimeRecordUtils.appendDuration(duration, durationChars, TimeRecordUtils.baseSpanStyle);

      durationView2.setText(durationChars);

      getArguments().putLong("total-duration", duration);

      // The rate is per hour, the duration is in milliseconds
      final BigDecimal hourlyRate = ((SearchCriteria) getArguments().getSerializable("search-criteria")).hourlyRate;
      // Milliseconds per hour, because the rate is per hour and the duration is in milliseconds.
      final BigDecimal divideBy = new BigDecimal(3600000);
      // Example: a rate of 30 over 5,400,000 ms gives 30/3,600,000 to 24 places, times 5,400,000,
      // which is about 44.99999 and rounds to 45.00.
      final BigDecimal amountDecimal = hourlyRate.divide(divideBy, 24, RoundingMode.HALF_UP)
        .multiply(new BigDecimal(duration)).setScale(2, RoundingMode.HALF_UP);

      // Kept as a string so that fillDetails can write it into the export.
      getArguments().putString("total-amount", amountDecimal.toString());

      amountView.setText(amountDecimal.toString());
    }

    cursor.close();
  }

  @Override
  public final void fillDetails(final CSVWriter writer) {
    super.fillDetails(writer);
    // Seven columns per row; only the first cell is ever filled.
    final String[] summaryLine = new String[7];
    summaryLine[0] = getResources().getString(R.string.export_summary);
    writer.writeNext(summaryLine);
    summaryLine[0] = "> " + getArguments().getString("total-amount");
    writer.writeNext(summaryLine);
    // Clears every cell so that later rows carry only the value set next.
    Arrays.fill(summaryLine, null);
    summaryLine[0] = getResources().getString(R.string.export_currency);
    writer.writeNext(summaryLine);
    // Writes a row in which every cell is null.
    summaryLine[0] = null;
    writer.writeNext(summaryLine);
  }
}
