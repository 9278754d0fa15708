/*
 * Serves unrelated uses chosen by constructor: the one-object form sets type 4 and collects
 * "key=value" strings for toString, the two-fragment form sets type 1 and keeps a start and end
 * EditTimeFragment ordered in onDateChanged, and formatRange reads a StringBuilder in second after
 * formatting through a Formatter in first. addKeyValue and formatRange cast without checking type,
 * so they work only after a constructor that stored the matching objects.
 */
package app.billing2;

import android.content.Context;
import android.text.format.DateUtils;

import com.rk.meldaro.fragment.EditTimeFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.Objects;

// Shared holder whose fields' meaning depends on the constructor used.
public final class WorkDependencyDao {
    public final int type;
    public Object first;
    public Object second;

    /**
     * Type 10 leaves both fields null.
     */
    public WorkDependencyDao(int type) {
        this.type = type;
        switch (type) {
            case 10:
                break;
        }
    }

    public void addKeyValue(Object value, String key) {
        // For example addKeyValue(3, "id") appends "id=3"; entries keep call order and duplicates
        // stay.
        String keyValue = key + "=" + value;
        ((ArrayList) first).add(keyValue);
    }

    @Override
    public String toString() {
        switch (this.type) {
            case 4:
                {
                    // Renders the instance's simple class name around the entries, so an instance
                    // of class Foo with "a=1" and "b=2" gives "Foo{a=1, b=2}", and an empty list
                    // gives "Foo{}".
                    StringBuilder builder = new StringBuilder(100);
                    builder.append(second.getClass().getSimpleName());
                    builder.append('{');
                    ArrayList values = (ArrayList) this.first;
                    int size = values.size();
                    for (int i = 0; i < size; i++) {
                        builder.append((String) values.get(i));
                        if (i < size - 1) {
                            builder.append(", ");
                        }
                    }
                    return builder.append('}').toString();
                }
            default:
                return super.toString();
        }
    }

    public String formatRange(Context context, long start, long end, int flags) {
        StringBuilder builder = (StringBuilder) this.second;
        // The result comes from this builder, not from formatDateRange's return value, so it holds
        // the new text only if the Formatter in first appends here; clearing drops the previous
        // call's output.
        builder.setLength(0);
        DateUtils.formatDateRange(context, (Formatter) first, start, end, flags);
        return builder.toString();
    }

    public void onDateChanged(EditTimeFragment fragment, Date date, int mode) {
        // Only mode 1 is handled: moving one end past the other drags the other along, e.g.
        // setting start to 10:00 while end is 9:00 moves end to 10:00, and a null date on the
        // other fragment leaves it unchanged.
        if (mode == 1) {
            EditTimeFragment start = (EditTimeFragment) this.first;
            EditTimeFragment end = (EditTimeFragment) this.second;
            if (fragment == start) {
                Date endDate = end.date;
                if (endDate != null && endDate.before(date)) {
                    end.setTimeAndAnimate(mode, date.getTime());
                }
            } else if (fragment == end) {
                Date startDate = start.date;
                if (startDate != null && startDate.after(date)) {
                    start.setTimeAndAnimate(mode, date.getTime());
                }
            }
        }
    }

    public WorkDependencyDao(EditTimeFragment start, EditTimeFragment end) {
        type = 1;
        this.first = start;
        this.second = end;
    }

    public WorkDependencyDao(Object instance) {
        type = 4;
        Objects.requireNonNull(instance);
        this.second = instance;
        first = new ArrayList<>();
    }

    public WorkDependencyDao(Object second, int type, Object first) {
        this.type = type;
        this.second = second;
        this.first = first;
    }
}
