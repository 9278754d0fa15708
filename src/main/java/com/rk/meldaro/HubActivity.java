/*
 * Hub screen that links to tags, statistics, support, social and email feedback, backup and
 * extensions, and shows how old the last backup is. onCreate stores each clickable view in a
 * field, and onClick tells them apart by reference. Statistics access depends on the PurchaseStore
 * status of two products. An owned product opens StatisticsActivity, an expired one shows a
 * FeatureDialog offer, and otherwise a StatisticsPagerFragment is shown. Both dialogs use the tag
 * "buy_statistics", so showBuyDialog, openStatistics and refreshStatistics can find, replace or
 * dismiss whichever one is open. onCreate also decides whether to show a rate dialog from stored
 * launch data, and onResume refreshes the backup text.
 */
package com.rk.meldaro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.session.AppPreferences;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.d_2;
import com.rk.billing.Product;

import java.util.Arrays;
import java.util.List;

import app.stats.ui.BillingActivity;
import app.stats.ui.DelayedTask;
import app.colorpicker.FeatureDialog;
import app.colorpicker.RateDialog;
import app.colorpicker.StatisticsPagerFragment;
import purchase.Products;
import purchase.StoreHolder;
import shared.PurchaseStore;
import app.backup2.CompletionCallback;
import app.backup2.CountdownCallback;
import app.backup2.TimeRecordUtils;

public class HubActivity extends BillingActivity implements View.OnClickListener, CompletionCallback {
    /**
     * Created in onCreate with a callback that hides the billing progress view; onAllDone and
     * refreshBilling delegate to it, so neither may run before onCreate.
     */
    public CountdownCallback billingHelper2;

    /**
     * Assigned once in onCreate; onClick compares the clicked view against these fields by
     * reference to choose an action.
     */
    public View supportView;
    public View tagsView;
    public View tagsTitleView;
    public View urlView;
    public View statisticsView;
    public View statisticsTitleView;
    public View twitterView;
    public View emailView;
    public View backupView;
    public View extensionsView;

    @Override
    public final List getProducts() {
        return Arrays.asList(new Product[] {Products.STATISTICS, Products.STATISTICS_PRO, Products.EXTRA});
    }

    /**
     * Dismisses any open "buy_statistics" dialog first, so it is not still showing when the user
     * returns from StatisticsActivity.
     */
    public final void openStatistics() {
        final DialogFragment settings0Fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("buy_statistics");
        if(null != settings0Fragment) {
            settings0Fragment.dismiss();
        }

        final Intent intent = new Intent();
        intent.setClass(this, StatisticsActivity.class);
        startActivity(intent);
    }

    /**
     * productCodeTitle is a string resource id for the dialog. Any dialog already under the tag is
     * dismissed first, so only one sits in the fragment manager.
     */
    public final void showBuyDialog(final int productCodeTitle) {
        final DialogFragment dialog0 = (DialogFragment) getSupportFragmentManager().findFragmentByTag("buy_statistics");
        if(null != dialog0) {
            dialog0.dismiss();
        }

        FeatureDialog.newInstance(productCodeTitle).show(getSupportFragmentManager(), "buy_statistics");
    }

    /**
     * A stored time of 0 means no backup time was recorded, and the text view is left unchanged.
     * Otherwise it shows the label followed by a relative date.
     */
    public final void updateBackupInfo() {
        final SharedPreferences sharedPreferences = AppPreferences.config(getApplicationContext());
        final long time = sharedPreferences.getLong("pref-backup-creation-time", 0);
        if(0 != time) {
            final String name = getString(R.string.title_for_backup_date);
            final CharSequence date = DateUtils.getRelativeDateTimeString(getApplicationContext(), time,
                    DateUtils.DAY_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0);
            final SpannableStringBuilder builder = new SpannableStringBuilder(name + " " + date);
            // The backup age in milliseconds. For example, a backup 8 days old gives 691,200,000,
            // which exceeds one week (604,800,000), so the date is colored. Exactly 7 days is not
            // colored because the test is strict.
            final long week3 = System.currentTimeMillis() - time;

            // highlight backups older than a week
            if(week3 > DateUtils.WEEK_IN_MILLIS) {
                // The span starts at name.length() + 1, just past the separating space, so only
                // the date part is colored and the label keys its normal color.
                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.backup_warning)),
                        name.length() + 1, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            ((TextView) findViewById(R.id.info_text_backup)).setText(builder);
        }
    }

    @Override
    public final void refreshStatistics() {
        // open statistics if purchased, offer the purchase again if expired,
        // else update the dialog if visible

        final Fragment dialog0 = getSupportFragmentManager().findFragmentByTag("buy_statistics");
        // Nothing is refreshed unless a "buy_statistics" fragment is currently in the manager.
        if(null == dialog0) {
            return;
        }

        final PurchaseStore store = StoreHolder.store;
        final d_2 status = store.getStatus(Products.STATISTICS);
        final d_2 statusPro = store.getStatus(Products.STATISTICS_PRO);

        // 281 opens statistics, 821 offers the purchase again
        if(281 == status.b || 281 == statusPro.b) {
            openStatistics();
            return;
        }

        if(821 == status.b) {
            showBuyDialog(R.string.title_content_refresh_expired);
            return;
        } else if(821 == statusPro.b) {
            showBuyDialog(R.string.title_content_refresh_pro_expired);
            return;
        }

        // Only a StatisticsPagerFragment whose view exists is rebound; a FeatureDialog under the
        // same tag is left as it is.
        if(dialog0 instanceof StatisticsPagerFragment && null != dialog0.getView()) {
            ((StatisticsPagerFragment) dialog0).bindTotals(dialog0.getView());
        }
    }

    @Override
    public final void onProductOwned(final Product item) {
        final String productId = item.id;
        final int productCodeTitle;

        if("statistics".equals(productId)) {
            productCodeTitle = R.string.title_content_refresh_expired;
        } else if("statistics_pro".equals(productId)) {
            productCodeTitle = R.string.title_content_refresh_pro_expired;
        } else {
            return;
        }

        showBuyDialog(productCodeTitle);
    }

    @Override
    public final void onProductPurchased(final Product item) {
        final String productId = item.id;
        if("statistics".equals(productId) ||
                "statistics_pro".equals(productId)) {
            openStatistics();
        }
    }

    @Override
    public void onClick(final View view) {
        Intent intent = null;

        if(view == tagsView || view == tagsTitleView) {
            intent = new Intent();
            intent.setClass(this, TagsActivity.class);
        } else if(view == statisticsView || view == statisticsTitleView) {
            final SharedPreferences sharedPreferences = AppPreferences.config(getApplicationContext());
            // Clearing this flag stops onCreate from posting the delayed task on later launches.
            sharedPreferences.edit().putBoolean("pref-statistics-need-highlight", false).commit();

            // check purchase state; if nothing owned or expired - offer the purchase
            final PurchaseStore store = StoreHolder.store;
            final d_2 status = store.getStatus(Products.STATISTICS);
            final d_2 statusPro = store.getStatus(Products.STATISTICS_PRO);

            if(281 == status.b || 281 == statusPro.b) {
                openStatistics();
                return;
            }

            final int productCodeTitle;
            if(821 == status.b) {
                productCodeTitle = R.string.title_content_refresh_expired;
            } else if(821 == statusPro.b) {
                productCodeTitle = R.string.title_content_refresh_pro_expired;
            } else {
                // 0 means neither product has expired. In that case the StatisticsPagerFragment
                // below is shown under the same tag, so refreshStatistics can later rebind or
                // replace it.
                productCodeTitle = 0;
            }

            if(0 != productCodeTitle) {
                showBuyDialog(productCodeTitle);
                return;
            }

            final StatisticsPagerFragment fragment = new StatisticsPagerFragment();
            fragment.setArguments(null);
            fragment.show(getSupportFragmentManager(), "buy_statistics");

            return;
        } else if(view == supportView || view == urlView) {
            UrlHandlerActivity.start(this);
            return;
        } else if(view == twitterView) {
            // The app-specific URI is tried first. If no installed app handles it, startActivity
            // throws and the catch opens the web address instead.
            try {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=example_account"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch(final Exception e) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/example_account"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            return;
        } else if(view == emailView) {
            intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@mail.example"});
            // The subject adds the device model, SDK level and app versionName to the feedback
            // title.
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title_settings_feedback) + " (" +
                    Build.MODEL + " / " + Build.VERSION.SDK_INT + ", " +
                    TimeRecordUtils.getAppVersion(this).versionName + ")");
            // The chooser lets the user pick a mail client for the SENDTO intent each time instead
            // of using a default.
            intent = Intent.createChooser(intent, getString(R.string.title_settings_choose_feedback_client));
        } else if(view == backupView) {
            intent = new Intent(this, BackupActivity.class);
        } else if(view == extensionsView) {
            intent = new Intent(this, ExtensionsInfoActivity.class);
        } else {
            return;
        }

        startActivity(intent);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_listhub);

        tagsView = findViewById(R.id.launcher_gallery_tags);
        tagsView.setOnClickListener(this);
        tagsTitleView = findViewById(R.id.launcher_text_tags);
        tagsTitleView.setOnClickListener(this);

        statisticsView = findViewById(R.id.launcher_gallery_statistics);
        statisticsView.setOnClickListener(this);
        statisticsTitleView = findViewById(R.id.launcher_text_statistics);
        statisticsTitleView.setOnClickListener(this);

        supportView = findViewById(R.id.launcher_gallery_support);
        supportView.setOnClickListener(this);
        twitterView = findViewById(R.id.launcher_gallery_twitter);
        twitterView.setOnClickListener(this);
        urlView = findViewById(R.id.launcher_text_url);
        urlView.setOnClickListener(this);
        emailView = findViewById(R.id.launcher_text_email);
        emailView.setOnClickListener(this);
        backupView = findViewById(R.id.launcher_gallery_backup);
        backupView.setOnClickListener(this);

        extensionsView = findViewById(R.id.launcher_gallery_extensions);
        extensionsView.setOnClickListener(this);

        final View progressView = findViewById(R.id.launcher_progress_billing);
        progressView.setVisibility(View.INVISIBLE);

        // The progress view starts hidden; this callback hides it again when the CountdownCallback
        // fires.
        billingHelper2 = new CountdownCallback(() -> progressView.setVisibility(View.INVISIBLE));

        final ActionBar actionBar = getSupportActionBar();
        actionBar.show();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        final boolean showRate;
        // While "is-needed" is true (the default), the first run records launch-date. The rate
        // dialog appears once at least 10 launches have been counted and 5 days have passed since
        // launch-date; for example, a count of 10 and a first launch 6 days ago shows it. The
        // count rises on every onCreate, including recreation after a configuration change.
        if(getSharedPreferences("config", MODE_PRIVATE).getBoolean("is-needed", true)) {
            long date = getSharedPreferences("config", MODE_PRIVATE).getLong("launch-date", 0);
            if(0 == date) {
                date = System.currentTimeMillis();
                AppPreferences.config(this).edit().putLong("launch-date", date).commit();
            }

            final int launch = getSharedPreferences("config", MODE_PRIVATE).getInt("launch-count", 0);

            if(10 <= launch && 5 * DateUtils.DAY_IN_MILLIS <= System.currentTimeMillis() - date) {
                showRate = true;
            } else {
                showRate = false;
            }

            getSharedPreferences("config", MODE_PRIVATE).edit()
                    .putInt("launch-count", launch + 1).commit();
        } else {
            showRate = false;
        }

        if(showRate) {
            final FragmentManager fm = getSupportFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            // Removing an earlier rate dialog in the same transaction that shows the new one keeps
            // two from stacking after recreation.
            final Fragment prev = fm.findFragmentByTag("fr-tg-dg");
            if(null != prev) {
                ft.remove(prev);
            }

            // Create and show the dialog.
            final RateDialog dialog = new RateDialog();
            dialog.setCancelable(true);
            dialog.show(ft, "fr-tg-dg");
        }

        if(AppPreferences.config(getApplicationContext()).getBoolean("pref-statistics-need-highlight", false)) {
            // A Handler created here posts to the main thread, and DelayedTask runs one second
            // after onCreate.
            new Handler().postDelayed(new DelayedTask(0, this), 1000);
        }

        updateBackupInfo();
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.hub, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        switch(item.getItemId()) {
            case R.id.menu_settings:
                final Intent intent = new Intent();
                intent.setClass(this, PreferencesNewActivity.class);
                startActivity(intent);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onBillingResult(final d_2 result) {
        // Any result whose b field is not 1 shows its a field as a long toast.
        if(1 != result.b) {
            Toast.makeText(this, result.a, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onAllDone() {
        billingHelper2.onAllDone();
    }

    @Override
    public final void refreshBilling() {
        billingHelper2.refresh();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The backup time is re-read each time the screen resumes, for example after returning
        // from an activity started here.
        updateBackupInfo();
    }
}
