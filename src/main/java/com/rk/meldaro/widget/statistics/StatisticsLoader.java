/*
 * Shared INSTANCE collects StatisticsCallback requests in a concurrent queue and exposes the
 * AsyncTask thread pool as its executor. enqueue adds the callback and, unless the running flag is
 * set or message 200 is already pending on the LoaderHandler, sends that message. Several quick
 * enqueues therefore produce a single message.
 */
package com.rk.meldaro.widget.statistics;

import android.os.AsyncTask;
import android.os.Handler;


import app.tasks.TaskRunner;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class StatisticsLoader {

	public static final Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;

	public static final StatisticsLoader INSTANCE = new StatisticsLoader();

	public final AtomicBoolean running = new AtomicBoolean(false);

	public final ConcurrentLinkedQueue<StatisticsCallback> callbacks = new ConcurrentLinkedQueue<>();

	public final TaskRunner action = new TaskRunner(27, this);

	public final LoaderHandler handler = new LoaderHandler(this);

	public final void enqueue(StatisticsCallback callback) {
		callbacks.add(callback);
		if (!running.get()) {
			// schedule queue processing unless a request is already pending
			Handler handler = this.handler;
			if (!handler.hasMessages(200)) {
				handler.sendEmptyMessage(200);
			}
		}
	}

}
