package app.backup2;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import app.format.ThreadLocalFactory;
import app.meldaro.db.NoteContract;
import app.meldaro.db.TagContract;
import app.meldaro.db.TimeRecordContract;

import com.rk.meldaro.R;
import com.rk.meldaro.TagAddEditActivity;
import com.rk.meldaro.util.Tag;

import com.opencsv.CSVWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.UUID;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared helpers: date formats, day/week/month ranges, duration and percent texts, tag labels,
 * record sharing and overlap checks.
 */
public abstract class TimeRecordUtils {

	public static final Random random = new Random();

	/** Separates note texts in a calendar event description. */
	public static final String DESCRIPTION_SEPARATOR = "\n";

	/** Counts the matching rows; the count is column 0. */
	public static final String[] countProjection = { "COUNT(*)" };

	/** The database format, "yyyy-MM-dd HH:mm:ss" in UTC (ThreadLocalFactory kind 10). */
	public static final ThreadLocalFactory storageDateFormat = new ThreadLocalFactory(10);

	// Per-thread formats in the device zone; TimeZoneChangeReceiver re-zones them.
	@SuppressWarnings("unchecked")
	public static final ThreadLocal<DateFormat> exportDateFormat = (ThreadLocal) new ThreadLocalFactory(11);
	@SuppressWarnings("unchecked")
	public static final ThreadLocal<DateFormat> timeFormat12h = (ThreadLocal) new ThreadLocalFactory(12);
	@SuppressWarnings("unchecked")
	public static final ThreadLocal<DateFormat> timeFormat24h = (ThreadLocal) new ThreadLocalFactory(13);
	@SuppressWarnings("unchecked")
	public static final ThreadLocal<DateFormat> timeFormat12hSeconds = (ThreadLocal) new ThreadLocalFactory(14);
	@SuppressWarnings("unchecked")
	public static final ThreadLocal<DateFormat> timeFormat24hSeconds = (ThreadLocal) new ThreadLocalFactory(15);
	@SuppressWarnings("unchecked")
	public static final ThreadLocal<DateFormat> importDateFormat = (ThreadLocal) new ThreadLocalFactory(16);
	/** "yyyyMMdd_HHmmss", for file names. */
	@SuppressWarnings("unchecked")
	public static final ThreadLocal<DateFormat> fallbackDateFormat = (ThreadLocal) new ThreadLocalFactory(17);

	/** Bold span for a number shown with numberConfig.useSharedSpan. */
	public static final StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);

	// Duration styles for appendDuration.
	public static final ViewConfig baseSpanStyle = durationStyle(true, false, true, false);
	public static final ViewConfig hourSpanStyle = durationStyle(true, false, false, false);
	public static final ViewConfig minuteSpanStyle = durationStyle(true, true, false, false);
	public static final ViewConfig secondSpanStyle = durationStyle(false, true, true, false);
	public static final ViewConfig roundUpStyle = durationStyle(true, false, false, true);
	public static final ViewConfig roundDownStyle = durationStyle(true, false, false, false);
	public static final ViewConfig plainTimeStyle = durationStyle(false, true, true, false);
	public static final ViewConfig fancyTimeStyle = durationStyle(true, true, false, false);
	/** Style of a plain count: bold with the shared span. */
	public static final ViewConfig numberConfig = durationStyle(true, false, false, false);

	/** Hands out new colours (widget previews, statistics criteria) one after another. */
	public static final HueCycler colorPalette = new HueCycler();

	static {
		colorPalette.color = 0xFF3CB3FF;
		colorPalette.hueStart = 47.0F;
		colorPalette.hue = 13.0F;
		colorPalette.hueStep = 13.0F;
		colorPalette.saturation = 0.75F;
		colorPalette.brightness = 0.6F;
	}

	private static ViewConfig durationStyle(final boolean styled, final boolean clearFirst,
			final boolean showSeconds, final boolean roundUp) {
		final ViewConfig style = new ViewConfig();
		style.styled = styled;
		style.clearFirst = clearFirst;
		style.showSeconds = showSeconds;
		style.roundUp = roundUp;
		style.marginEnd = 1;
		return style;
	}

	public static DateFormat getStorageDateFormat() {
		return (DateFormat) storageDateFormat.get();
	}

	/** Time and date format of the device's 12/24 hour setting. */
	public static DateFormat getTimeFormat(final Context context) {
		return android.text.format.DateFormat.is24HourFormat(context) ? timeFormat24h.get() : timeFormat12h.get();
	}

	/** Now, cut to whole seconds, as stored in the database. */
	public static long nowTruncatedToSecond() {
		return System.currentTimeMillis() / 1000L * 1000L;
	}

	/** [start of today + shift days, start of the next day). */
	public static Pair<Date, Date> getDayRange(final int shift) {
		final Calendar calendar = startOfToday();
		calendar.add(Calendar.DAY_OF_MONTH, shift);
		final Date start = calendar.getTime();
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		return new Pair<>(start, calendar.getTime());
	}

	/** [start of this week + shift weeks, start of the next week). */
	public static Pair<Date, Date> getWeekRange(final int shift) {
		final Calendar calendar = startOfToday();
		calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
		if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
			calendar.add(Calendar.WEEK_OF_YEAR, -1);
		}
		calendar.add(Calendar.WEEK_OF_YEAR, shift);
		final Date start = calendar.getTime();
		calendar.add(Calendar.WEEK_OF_YEAR, 1);
		return new Pair<>(start, calendar.getTime());
	}

	/** [first day of this month + shift months, first day of the next month). */
	public static Pair<Date, Date> getMonthRange(final int shift) {
		final Calendar calendar = startOfToday();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.add(Calendar.MONTH, shift);
		final Date start = calendar.getTime();
		calendar.add(Calendar.MONTH, 1);
		return new Pair<>(start, calendar.getTime());
	}

	private static Calendar startOfToday() {
		final Calendar calendar = Calendar.getInstance();
		android.support.v4.media.session.AppPreferences.atTimeOfDay(calendar.getTimeInMillis(), calendar, 0, 0, 0, 0);
		return calendar;
	}

	/**
	 * Appends a duration such as "2h 5m" (or "2h 5m 7s" with showSeconds) to builder. Without
	 * seconds the time is cut, or rounded up with roundUp, to whole minutes. A styled text has
	 * bold numbers and unit labels at alpha size.
	 */
	public static SpannableStringBuilder appendDuration(final long millis,
			final SpannableStringBuilder builder, final ViewConfig style) {
		if (style.clearFirst) {
			builder.clear();
		}
		long seconds = Math.max(0L, millis) / 1000L;
		if (!style.showSeconds) {
			seconds = (style.roundUp ? seconds + 59L : seconds) / 60L * 60L;
		}
		final long hours = seconds / 3600L;
		final long minutes = seconds / 60L % 60L;
		final long secs = seconds % 60L;
		final int start = builder.length();
		if (hours > 0) {
			appendUnit(builder, start, hours, "h", style);
		}
		if (minutes > 0 || (hours == 0 && !(style.showSeconds && secs > 0))) {
			appendUnit(builder, start, minutes, "m", style);
		}
		if (style.showSeconds && secs > 0) {
			appendUnit(builder, start, secs, "s", style);
		}
		return builder;
	}

	private static void appendUnit(final SpannableStringBuilder builder, final int start,
			final long value, final String unit, final ViewConfig style) {
		if (builder.length() > start) {
			for (int i = 0; i < style.marginEnd; i++) builder.append(' ');
		}
		final int numberStart = builder.length();
		builder.append(Long.toString(value));
		if (style.styled) {
			builder.setSpan(new StyleSpan(Typeface.BOLD), numberStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		for (int i = 0; i < style.marginStart; i++) builder.append(' ');
		final int unitStart = builder.length();
		builder.append(unit);
		if (style.styled) {
			builder.setSpan(new RelativeSizeSpan(style.alpha), unitStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/** value + "%", written into builder (cleared first) or a new builder if it is null. */
	public static SpannableStringBuilder appendPercent(final String value, SpannableStringBuilder builder) {
		if (null == builder) {
			builder = new SpannableStringBuilder();
		} else {
			builder.clear();
		}
		return builder.append(value).append('%');
	}

	/** Milliseconds as hours with at most fractionDigits decimals, e.g. "2.5h" (axis labels). */
	public static String formatHours(final int fractionDigits, final long millis) {
		final NumberFormat format = NumberFormat.getNumberInstance();
		format.setMaximumFractionDigits(fractionDigits);
		return format.format(millis / 3600000.0D) + "h";
	}

	public static String getUntitledName(final Resources res) {
		return res.getString(android.R.string.untitled);
	}

	/** The description as a widget title; null gives an empty title. */
	public static CharSequence formatTitle(final String description) {
		return null == description ? "" : description;
	}

	/** The description in quotes, e.g. “Meeting”. */
	public static CharSequence quoteNote(final String text) {
		return TextUtils.isEmpty(text) ? "" : "\u201C" + text + "\u201D";
	}

	/** "description #tag"; either part may be empty. */
	public static CharSequence joinWithTag(final String description, final String tag) {
		final StringBuilder builder = new StringBuilder();
		if (!TextUtils.isEmpty(description)) {
			builder.append(description);
		}
		if (!TextUtils.isEmpty(tag)) {
			if (builder.length() > 0) {
				builder.append(' ');
			}
			builder.append(tag.startsWith("#") ? "" : "#").append(tag);
		}
		return builder.toString();
	}

	/** Shows the tag on its colour, or hides the view when there is no tag. */
	public static void setTagLabel(final String tag, final int color, final TextView view) {
		if (TextUtils.isEmpty(tag)) {
			view.setText(null);
			view.setVisibility(View.GONE);
		} else {
			view.setText(tag);
			applyTagBackground(view, color);
			view.setVisibility(View.VISIBLE);
		}
	}

	/** Rounded background in the tag colour, with dark or light text to match. */
	public static void applyTagBackground(final TextView view, final int color) {
		final GradientDrawable background = new GradientDrawable();
		background.setColor(color);
		background.setCornerRadius(4.0F * view.getResources().getDisplayMetrics().density);
		view.setBackground(background);
		view.setTextColor(ColorUtils.calculateLuminance(color) > 0.5D ? 0xDE000000 : 0xFFFFFFFF);
	}

	/** A note row: its creation time in smaller text, then the note. */
	public static CharSequence formatNoteLine(final Context context, final String text, final Date date) {
		final SpannableStringBuilder builder = new SpannableStringBuilder();
		if (null != date) {
			builder.append(DateUtils.formatDateTime(context, date.getTime(),
					DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH));
			builder.setSpan(new RelativeSizeSpan(0.8F), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.append("  ");
		}
		if (null != text) {
			builder.append(text);
		}
		return builder;
	}

	/** A rounded square in color at the given alpha (0-255). */
	public static Bitmap createColorBitmap(final int color, final int alpha, final Paint paint) {
		final Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		paint.setAlpha(alpha);
		new Canvas(bitmap).drawRoundRect(new RectF(0, 0, 96, 96), 12.0F, 12.0F, paint);
		return bitmap;
	}

	/**
	 * Shares a record as text: description and tag, start (and end) time, duration. A running
	 * record is shared with the given duration; otherwise the stored one is used.
	 */
	public static void shareRecord(final long recordId, final long duration, final boolean running,
			final Activity activity) {
		final Cursor cursor = activity.getContentResolver().query(
				ContentUris.withAppendedId(TimeRecordContract.CONTENT_URI, recordId), null, null, null, null);
		if (null == cursor) {
			return;
		}
		try {
			if (!cursor.moveToFirst()) {
				return;
			}
			final String title = joinWithTag(cursor.getString(1), cursor.getString(3)).toString();
			final long start = cursor.getLong(4);
			final long total = running ? duration
					: cursor.isNull(6) ? nowTruncatedToSecond() - start : cursor.getLong(6);
			final DateFormat timeFormat = getTimeFormat(activity);
			final StringBuilder text = new StringBuilder(title).append('\n')
					.append(timeFormat.format(new Date(start)));
			if (!running && !cursor.isNull(5)) {
				text.append(" - ").append(timeFormat.format(new Date(cursor.getLong(5))));
			}
			text.append('\n').append(appendDuration(total, new SpannableStringBuilder(), baseSpanStyle));
			final Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
					.putExtra(Intent.EXTRA_SUBJECT, title)
					.putExtra(Intent.EXTRA_TEXT, text.toString());
			activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_record_title)));
		} finally {
			cursor.close();
		}
	}

	/** Opens the tag editor for the tag with this name. */
	public static void openTagForEdit(final Activity activity, final String tagName) {
		if (TextUtils.isEmpty(tagName)) {
			return;
		}
		final Cursor cursor = activity.getContentResolver().query(TagContract.CONTENT_URI,
				new String[] { "_id", "name", "descr", "back_color" }, "name = ?", new String[] { tagName }, null);
		if (null == cursor) {
			return;
		}
		try {
			if (cursor.moveToFirst()) {
				final Tag tag = new Tag();
				tag.id = cursor.getLong(0);
				tag.name = cursor.getString(1);
				tag.description = cursor.getString(2);
				tag.color = cursor.getInt(3);
				activity.startActivity(new Intent(activity, TagAddEditActivity.class).putExtra("arg-tag", tag));
			}
		} finally {
			cursor.close();
		}
	}

	/** The texts of the record's notes, oldest first (newest first if asked). */
	public static ArrayList<String> loadTagList(final long recordId, final boolean newestFirst, final Context context) {
		final ArrayList<String> notes = new ArrayList<String>();
		final Cursor cursor = context.getContentResolver().query(NoteContract.CONTENT_URI,
				new String[] { "content" }, "record_id = ?", new String[] { Long.toString(recordId) },
				newestFirst ? "created DESC" : "created ASC");
		if (null != cursor) {
			while (cursor.moveToNext()) {
				notes.add(cursor.getString(0));
			}
			cursor.close();
		}
		return notes;
	}

	/** The 16 bytes of the UUID in URL-safe Base64 without padding (22 characters). */
	public static String encodeUuid(final UUID uuid) {
		final ByteBuffer bytes = ByteBuffer.allocate(16);
		bytes.putLong(uuid.getMostSignificantBits());
		bytes.putLong(uuid.getLeastSignificantBits());
		return Base64.encodeToString(bytes.array(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
	}

	/**
	 * Whether another record (not excludeId) shares time with [start, end]; a null end means the
	 * range is still running, and a stored record without end runs until now.
	 */
	public static boolean hasOverlap(final Context context, final Date start, final Date end, final long excludeId) {
		final DateFormat format = getStorageDateFormat();
		String selection = "time_record._id <> ? AND (time_record.e_date IS NULL OR time_record.e_date > ?)";
		String[] args = new String[] { Long.toString(excludeId), format.format(start) };
		if (null != end) {
			selection += " AND time_record.s_date < ?";
			args = new String[] { args[0], args[1], format.format(end) };
		}
		final Cursor cursor = context.getContentResolver().query(TimeRecordContract.CONTENT_URI,
				new String[] { "_id" }, selection, args, null);
		if (null == cursor) {
			return false;
		}
		final boolean overlap = cursor.getCount() > 0;
		cursor.close();
		return overlap;
	}

	/** This app's package info: versionName and versionCode. */
	public static PackageInfo getAppVersion(final Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return new PackageInfo();
		}
	}

	/**
	 * Writes the records matched by task.options (a Pair of selection and selection args) as CSV to
	 * task.file, or else to task.uri. Each row has 7 cells: description, tag, start, end (both in
	 * exportDateFormat), duration (H:MM:SS), the record's notes as "[created] content" lines, and
	 * uid. task.callback, if set, then appends its own rows. Returns false on any failure.
	 */
	public static boolean exportData(Context context, ExportTask task) {
		ContentResolver resolver = context.getContentResolver();
		DateFormat exportFormat = (DateFormat) exportDateFormat.get();
		CSVWriter writer = null;
		Cursor cursor = null;
		try {
			// Notes of every record, in creation order, keyed by record id.
			HashMap<Long, StringBuilder> notes = new HashMap<>();
			Cursor noteCursor = resolver.query(NoteContract.CONTENT_URI,
					new String[]{"record_id", "content", "created"}, null, null, "record_id, created ASC");
			while (noteCursor.moveToNext()) {
				StringBuilder sb = notes.get(noteCursor.getLong(0));
				if (sb == null) {
					sb = new StringBuilder();
					notes.put(noteCursor.getLong(0), sb);
				} else {
					sb.append('\n');
				}
				Date created = getStorageDateFormat().parse(noteCursor.getString(2));
				sb.append('[').append(exportFormat.format(created)).append("] ").append(noteCursor.getString(1));
			}
			noteCursor.close();

			cursor = resolver.query(TimeRecordContract.CONTENT_URI,
					new String[]{"_id", "s_descr", "tag", "s_date", "e_date", "duration", "uid"},
					(String) task.options.first, (String[]) task.options.second, "s_date ASC");
			OutputStream out = task.file != null ? new FileOutputStream(task.file)
					: resolver.openOutputStream(task.uri);
			writer = new CSVWriter(new OutputStreamWriter(out, "UTF-8"));
			String[] row = new String[7];
			while (cursor.moveToNext()) {
				StringBuilder recordNotes = notes.get(cursor.getLong(0));
				row[0] = cursor.getString(1);
				row[1] = cursor.getString(2);
				row[2] = exportFormat.format(new Date(cursor.getLong(3)));
				row[3] = exportFormat.format(new Date(cursor.getLong(4)));
				row[4] = String.format(java.util.Locale.US, "%d:%02d:%02d", cursor.getLong(5) / 3600000,
						cursor.getLong(5) / 60000 % 60, cursor.getLong(5) / 1000 % 60);
				row[5] = recordNotes != null ? recordNotes.toString() : null;
				row[6] = cursor.getString(6);
				writer.writeNext(row);
			}
			if (task.callback != null) {
				task.callback.fillDetails(writer);
			}
			writer.close();
			writer = null;
			return true;
		} catch (Exception e) {
			Log.e("TimeRecordUtils", "Export failed.", e);
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					Log.e("TimeRecordUtils", "Error while closing export file.");
				}
			}
		}
	}

	/**
	 * Restores records written by exportData. Rows whose start cannot be read as a date (criteria
	 * or total rows of a summary export) are skipped. Dates are read with exportDateFormat, then
	 * with importDateFormat (a spreadsheet's re-save). With overwrite, a record with a known uid
	 * replaces the stored one; otherwise it is skipped with its notes. Returns the message to show.
	 */
	public static String importBackup(InputStream in, ContentResolver resolver, Resources resources, boolean overwrite) {
		ArrayList<ContentValues> values = new ArrayList<>();
		int records = 0;
		CsvRecordReader reader = null;
		try {
			reader = new CsvRecordReader(new BufferedReader(new InputStreamReader(in, "UTF-8")));
			DateFormat storageFormat = getStorageDateFormat();
			String[] row;
			while ((row = reader.readRecord()) != null) {
				Date start = row.length > 4 ? parseImportDate(row[2]) : null;
				Date end = start != null ? parseImportDate(row[3]) : null;
				if (end == null) {
					continue;
				}
				ContentValues record = new ContentValues();
				record.put("s_descr", TextUtils.isEmpty(row[0]) ? getUntitledName(resources) : row[0]);
				if (!TextUtils.isEmpty(row[1])) {
					record.put("tag", row[1]);
				}
				record.put("s_date", storageFormat.format(start));
				record.put("e_date", storageFormat.format(end));
				record.put("duration", end.getTime() - start.getTime());
				record.put("uid", row.length > 6 && !TextUtils.isEmpty(row[6]) ? row[6] : UUID.randomUUID().toString());
				values.add(record);
				records++;

				// The notes cell holds "[created] content" entries; CsvRecordReader joins their
				// lines with a space.
				String noteText = row.length > 5 ? row[5] : null;
				Matcher matcher = NOTE_START.matcher(noteText != null ? noteText : "");
				ContentValues note = null;
				int contentStart = 0;
				while (true) {
					boolean found = matcher.find();
					if (note != null) {
						note.put("content", noteText.substring(contentStart, found ? matcher.start() : noteText.length()));
						values.add(note);
					}
					if (!found) {
						break;
					}
					Date created = parseImportDate(matcher.group(1));
					note = new ContentValues(2);
					note.put("created", storageFormat.format(created != null ? created : start));
					contentStart = matcher.end();
				}
			}
		} catch (Exception e) {
			Log.e("TimeRecordUtils", "Error while reading backup.", e);
			return "Could not read the backup file.";
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Log.e("TimeRecordUtils", "Error while closing backup file.");
				}
			}
		}
		if (records == 0) {
			return "No records found in the backup file.";
		}
		int inserted = resolver.bulkInsert(overwrite ? TimeRecordContract.RESTORE_RECORD_UPDATE_FIRST_URI
				: TimeRecordContract.RESTORE_RECORD_URI, values.toArray(new ContentValues[values.size()]));
		return "Backup restored: " + records + " records read, " + inserted + " records and notes added.";
	}

	/**
	 * Start of one note in an exported notes cell: "[date] " at the start or after a line break or
	 * space.
	 */
	private static final Pattern NOTE_START = Pattern.compile("(?:^|\\s)\\[(\\d[^\\]]*)\\] ");

	/**
	 * Reads a date written by exportDateFormat or importDateFormat; null when neither fits.
	 */
	private static Date parseImportDate(String text) {
		if (text == null) {
			return null;
		}
		try {
			return ((DateFormat) exportDateFormat.get()).parse(text);
		} catch (ParseException e) {
			try {
				return ((DateFormat) importDateFormat.get()).parse(text);
			} catch (ParseException e2) {
				return null;
			}
		}
	}

	/**
	 * Offers file through FileProvider (cache-path "export") to an ACTION_SEND chooser; name, when
	 * given, goes as the subject. With a requestCode the chooser is started for a result.
	 */
	public static void shareFile(FragmentActivity activity, File file, String name, String mimeType, Integer requestCode) {
		Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(mimeType);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		if (name != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, name);
		}
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Intent chooser = Intent.createChooser(intent, null);
		if (requestCode != null) {
			activity.startActivityForResult(chooser, requestCode);
		} else {
			activity.startActivity(chooser);
		}
	}
}
