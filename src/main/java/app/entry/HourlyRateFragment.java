/*
 * Form fragment for an hourly rate. The rate field is prefilled from savedEntry. validateEntry
 * parses the field into the hourlyRate of the given SearchCriteria, and returns null after a toast
 * and a shake when the text is blank or not a number.
 */
package app.entry;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.backup2.AnimationUtils2;
import com.rk.meldaro.R;

import java.math.BigDecimal;

public class HourlyRateFragment extends BaseEntryFragment {

  public static final String TAG = HourlyRateFragment.class.toString();

  public EditText rateField;

  @Override
  public final void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    rateField = (EditText) view.findViewById(R.id.hourly_rate);
    if (savedEntry != null && savedEntry.hourlyRate != null) {
      rateField.setText(savedEntry.hourlyRate.toString());
    }
  }

  @Override
  public final int getLayoutId() {
    return R.layout.labeled_header;
  }

  @Override
  public final View getFocusedField() {
    View focusedField = super.getFocusedField();
    // Falls back to rateField only when the base class reports no field and rateField can take
    // focus.
    if (focusedField == null && rateField.isFocusable()) {
      focusedField = rateField;
    }
    return focusedField;
  }

  @Override
  public final SearchCriteria validateEntry(SearchCriteria result) {
    final Editable editable = rateField.getText();
    boolean hasError = false;
    if (editable == null || TextUtils.isEmpty(editable.toString().trim())) {
      hasError = true;
    } else {
      try {
        // The untrimmed text is parsed, so " 12" throws just as "12,5" does, while "12.50" keeps
        // scale 2.
        result.hourlyRate = new BigDecimal(editable.toString());
      } catch (final NumberFormatException e) {
        Log.e(TAG, "Incorrect hourly rate", e);
        hasError = true;
      }
    }
    if (hasError) {
      Toast.makeText(getActivity(), R.string.hourly_rate_field_error, Toast.LENGTH_LONG).show();
      AnimationUtils2.shake(rateField);
      // A null return tells the caller that validation failed.
      result = null;
    }
    return result;
  }
}
