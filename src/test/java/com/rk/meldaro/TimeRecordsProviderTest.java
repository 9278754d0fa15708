/*
 * Tests the time-record content provider directly through the resolver on a new database. It
 * checks the six sample tags and records, inserts a record, reads it back by id, updates it and
 * deletes it. The tag count rising from six to seven shows that inserting a record with an unknown
 * tag name also adds that tag.
 */
package com.rk.meldaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import app.meldaro.db.TagContract;
import app.meldaro.db.TimeRecordContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeRecordsProviderTest {

  private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

  /**
   * Counts every row at the uri. The cursor is closed by try-with-resources.
   */
  private int count(Uri uri) {
    try (Cursor c = resolver.query(uri, null, null, null, null)) {
      return c.getCount();
    }
  }

  @Test
  public void newDatabaseHoldsSamplesAndRecordsAreInsertedUpdatedAndDeleted() {
    assertEquals(6, count(TagContract.CONTENT_URI));
    assertEquals(6, count(TimeRecordContract.CONTENT_URI));
    ContentValues values = new ContentValues();
    values.put("s_descr", "Write report");
    values.put("tag", "work");
    values.put("s_date", "2026-12-01 09:00:00");
    values.put("e_date", "2026-12-01 10:30:00");
    // 5400000 ms is the 90 minutes between s_date 09:00 and e_date 10:30.
    values.put("duration", 5400000L);
    values.put("uid", "d6a9f3c2-uid-report");
    Uri uri = resolver.insert(TimeRecordContract.CONTENT_URI, values);
    long id = ContentUris.parseId(uri);
    assertTrue(id > 0);

    // Appending the id to the table uri selects just that record, with no selection string.
    try (Cursor c = resolver.query(ContentUris.withAppendedId(TimeRecordContract.CONTENT_URI, id), null, null, null, null)) {
      assertTrue(c.moveToFirst());
      assertEquals("Write report", c.getString(c.getColumnIndexOrThrow("s_descr")));
      assertEquals("work", c.getString(c.getColumnIndexOrThrow("tag")));
      assertEquals(5400000L, c.getLong(c.getColumnIndexOrThrow("duration")));
    }
    // work was not a sample tag, so the insert added it to the tag table.
    assertEquals(7, count(TagContract.CONTENT_URI));

    ContentValues change = new ContentValues();
    change.put("s_descr", "Write summary");
    change.put("tag", "work");
    // An update through the id uri with no selection changes exactly one row.
    assertEquals(1, resolver.update(ContentUris.withAppendedId(TimeRecordContract.CONTENT_URI, id), change, null, null));
    try (Cursor c = resolver.query(ContentUris.withAppendedId(TimeRecordContract.CONTENT_URI, id), null, null, null, null)) {
      assertTrue(c.moveToFirst());
      assertEquals("Write summary", c.getString(c.getColumnIndexOrThrow("s_descr")));
    }

    assertEquals(1, resolver.delete(ContentUris.withAppendedId(TimeRecordContract.CONTENT_URI, id), null, null));
    // Back to the six sample records once the added record is deleted.
    assertEquals(6, count(TimeRecordContract.CONTENT_URI));
  }
}
