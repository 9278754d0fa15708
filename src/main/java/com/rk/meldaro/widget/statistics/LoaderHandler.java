package com.rk.meldaro.widget.statistics;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-thread side of StatisticsLoader. 200 starts a drain of the queue
 * on the executor unless one runs; 201 delivers a loaded result (onError), 202 reports a failed
 * load (onSuccess); 203 ends a drain and starts another if callbacks were queued meanwhile.
 */
public final class LoaderHandler extends Handler {
    public final StatisticsLoader loader;

    public LoaderHandler(StatisticsLoader loader) {
        super(Looper.getMainLooper());
        this.loader = loader;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 200:
                if (loader.running.compareAndSet(false, true)) {
                    StatisticsLoader.executor.execute(loader.action);
                }
                break;
            case 201:
                ((CallbackHolder) msg.obj).callback.onError();
                break;
            case 202:
                ((CallbackHolder) msg.obj).callback.onSuccess();
                break;
            case 203:
                loader.running.set(false);
                if (!loader.callbacks.isEmpty()) {
                    sendEmptyMessage(200);
                }
                break;
        }
    }
}
