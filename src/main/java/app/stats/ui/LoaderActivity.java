package app.stats.ui;

import android.os.Bundle;

import app.base.BaseActivity;
import app.callbacks.ActivityLoaderCallbacks;
import app.config.Config;
import app.controller.Controller;
import app.controller.ControllerHost;
import app.loading.LoaderSupport;

/**
 * Every create builds a fresh Controller with a new Config before loader 0 starts. This way the
 * loader callbacks always find a controller.
 */
public abstract class LoaderActivity extends BaseActivity implements ControllerHost {

    public Controller controller;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Object lock = Controller.LOCK;
        Config config = new Config();
        Controller controller = new Controller();
        controller.config = config;
        this.controller = controller;

        LoaderSupport.getInstance(this).initLoader(0, null, new ActivityLoaderCallbacks(this));
    }
}
