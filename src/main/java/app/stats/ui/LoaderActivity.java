package app.stats.ui;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;

import app.billing2.TaskHelper;
import app.eventbus.EventBus;
import app.eventbus.EventBusProvider;
import base.BaseActivity;

/**
 * Every create builds a fresh EventBus before loader 0 starts. This way the loader callbacks always
 * find a bus.
 */
public abstract class LoaderActivity extends BaseActivity implements EventBusProvider {

    public EventBus eventBus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.eventBus = new EventBus();

        LoaderManager.getInstance(this).initLoader(0, null, new TaskHelper(this));
    }
}
