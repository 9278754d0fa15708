/*
 * AsyncTask that runs one of two jobs chosen by type. Type 0 casts the target to BaseChartView and
 * runs computeChart off the UI thread. Back on the UI thread it calls the view's listener only
 * when that returned TRUE; an exception is logged and yields FALSE. Any other type casts the
 * target to MainActivity, fetches the current record and publishes it, and does nothing
 * afterwards.
 */
package app.chart;

import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;

import app.backup2.Stopwatch;
import app.backup2.TimeRecordRepository;

import com.rk.meldaro.MainActivity;

public final class ChartTask extends AsyncTask {
    public final int type;

    /**
     * The target is typed as KeyEvent.Callback so either a view or an activity fits; type must
     * match its real class or the cast in doInBackground fails.
     */
    public ChartTask(KeyEvent.Callback chartView, int type) {
        this.type = type;
        this.chartView = chartView;
    }

    public final KeyEvent.Callback chartView;
    @Override   public final Object doInBackground(Object[] void_) {
        switch (type) {
            case 0: {
                try {
                    ((BaseChartView)chartView).computeChart();
                    return Boolean.TRUE;
                } catch (Exception e) {
                    Log.e("I2.h", "Cannot compute chart.", e);
                }
                return Boolean.FALSE;
            }
            default: {
                final MainActivity activity = (MainActivity)chartView;
                Stopwatch currentRecord = TimeRecordRepository.getCurrentRecord(activity.getApplicationContext(), false);
                TimeRecordRepository.publishRecord(activity.getApplicationContext(), currentRecord);
                return null;
            }
        }
    }

    @Override   public void onPostExecute(Object obj) {
        switch (type) {
            case 0:{
                // The cast holds because type 0 always returns TRUE or FALSE.
                boolean success = ((Boolean) obj).booleanValue();

                if( success ) {
                    ChartListener listener = ((BaseChartView)chartView).listener;
                    if (listener != null) {
                        listener.onReady();
                    }
                }
                break;
            }
            default: {
                super.onPostExecute(obj);
                return;
            }
        }

    }
}
