/*
 * Answers Locale/Tasker query-condition broadcasts by comparing a saved configuration with the
 * current stopwatch record from `TimeRecordRepository`. Broadcasts with any other action, or with
 * a bundle that fails validation, return without setting a result code. Otherwise the stored
 * state, description and tag are each checked, and the result code is 16 only when all three
 * match.
 */
package com.rk.meldaro.tasker;

import util.StringUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.AppPreferences;
import android.text.TextUtils;

import app.backup2.Stopwatch;
import app.backup2.TimeRecordRepository;

import validation.BundleValidator;

import mapping.ActionTypeMapper;

/**
 * Answers condition queries of a Locale/Tasker plug-in.
 */
public final class TaskerConditionPluginReceiver extends BroadcastReceiver {

    /**
     * @param context {@inheritDoc}.
     * @param intent  the incoming query condition Intent. It should contain the
     *                bundle that was saved by {@link TaskerConditionPluginActivity}.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Broadcasts with any other action are ignored.
        if (!"com.twofortyfouram.locale.intent.action.QUERY_CONDITION".equals(intent.getAction())) {
            return;
        }

        AppPreferences.clearIfUnreadable(intent.getExtras());

        final Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");

        AppPreferences.clearIfUnreadable(bundle);

        // If the bundle is invalid, the result code is left as it arrived.
        if (BundleValidator.isValid(bundle)) {
            final int stateToCheck = StringUtils.parseState(
                    bundle.getString("com.rk.meldaro.extra.STATE"));

            final String descriptionToCheck = bundle.getString("com.rk.meldaro.extra.DESCRIPTION");

            final String tagToCheck = bundle.getString("com.rk.meldaro.extra.TAG");

            Stopwatch currentStopwatchRecord = TimeRecordRepository.getCurrentRecord(context, false);


            final boolean stateSatisfied;
            // Index 0 (start) accepts record state 1 or 3, index 2 (pause) requires state 2, and
            // index 1 (stop) requires state 4.
            switch (ActionTypeMapper.toIndex(stateToCheck)) {
                case 0:
                    stateSatisfied =
                            1 == currentStopwatchRecord.state
                                    || 3 == currentStopwatchRecord.state;
                    break;
                case 2:
                    stateSatisfied = 2 == currentStopwatchRecord.state;
                    break;
                case 1:
                    stateSatisfied = 4 == currentStopwatchRecord.state;
                    break;
                default:
                    // Can not happen
                    stateSatisfied = false;
            }

            // A missing or empty description matches any record; otherwise it must equal the
            // record's `name` field.
            final boolean descriptionSatisfied = TextUtils.isEmpty(descriptionToCheck)
                    || TextUtils.equals(descriptionToCheck, currentStopwatchRecord.name);

            // The tag is compared with the record's `description` field, and an empty tag matches
            // any record.
            final boolean tagSatisfied = TextUtils.isEmpty(tagToCheck)
                    || TextUtils.equals(tagToCheck, currentStopwatchRecord.description);

            // 16 = condition satisfied, 17 = condition unsatisfied
            setResultCode((stateSatisfied
                    && descriptionSatisfied
                    && tagSatisfied) ?
                    16
                    : 17);
        }
    }
}
