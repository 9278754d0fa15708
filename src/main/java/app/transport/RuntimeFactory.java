/*
 * Provider whose get builds one of three objects, chosen by the constructor used, which sets
 * caseIndex and five provider slots. Case 0 builds a TransportRuntime from two clocks, an event
 * store, a scheduler and a scheduler config. Case 1 builds a DefaultScheduler from executor,
 * uploader, dispatcher, guard and retry providers. Case 2 builds a SqlEventStore from two clocks,
 * migrations and a client, plus the fifth provider itself. Every get call asks the providers
 * again, so results are shared only if those providers share them.
 */
package app.transport;

import java.util.concurrent.Executor;

import app.dispatch.Dispatcher;
import app.dispatch.Scheduler;
import app.dispatch.SchedulerConfig;
import app.dispatch.SchedulerProvider;
import app.inject.Provider;
import app.retry.Retry;
import app.scheduling.DefaultScheduler;
import app.scheduling.EventStore;
import app.scheduling.EventStoreProvider;
import app.stats.StatisticsQuery;
import app.store.Guard;
import app.store.Migrations;
import app.store.SqlEventStore;
import app.store.SqliteClient;
import app.store.StoreDefaults;
import app.supply.DefaultSupplier;
import app.time.Clock;
import app.time.TransportModules;
import app.upload.Uploader;
import app.upload.UploaderFactory;
import app.widget.RemoteViewsHelper;

public final class RuntimeFactory implements Provider {
    public final int caseIndex;

    /**
     * Case 0: first and second come from TransportModules and are cast to Clock in get; the other
     * three slots hold the event store, scheduler and scheduler config providers.
     */
    public RuntimeFactory(RuntimeFactory eventStoreFactory, SchedulerProvider schedulerProvider, EventStoreProvider eventStoreProvider) {
        caseIndex = 0;
        StatisticsQuery client = TransportModules.statisticsQuery;
        RemoteViewsHelper workInitializer = TransportModules.remoteViewsHelper;
        this.first = client;
        this.second = workInitializer;
        this.third = eventStoreFactory;
        this.fourth = schedulerProvider;
        this.fifth = eventStoreProvider;
    }

    public RuntimeFactory(Provider eventStoreProvider, Provider clockProvider2,
                          EventStoreProvider schedulerProvider, Provider guardProvider, Provider retryProvider) {
        caseIndex = 1;
        // Slots are used by position in get, not by parameter name: first is cast to Executor,
        // second to Uploader, third to Dispatcher, fourth to Guard and fifth to Retry.
        this.first = eventStoreProvider;
        this.second = clockProvider2;
        this.third = schedulerProvider;
        this.fourth = guardProvider;
        this.fifth = retryProvider;
    }

    public RuntimeFactory(UploaderFactory uploaderFactory, Provider executorProvider) {
        caseIndex = 2;
        StatisticsQuery client = TransportModules.statisticsQuery;
        RemoteViewsHelper workInitializer = TransportModules.remoteViewsHelper;
        // Case 2: third is StoreDefaults.defaultSupplier, cast to Migrations in get, and fourth,
        // the uploaderFactory, is cast to SqliteClient.
        DefaultSupplier config = StoreDefaults.defaultSupplier;
        this.first = client;
        this.second = workInitializer;
        this.third = config;
        this.fourth = uploaderFactory;
        this.fifth = executorProvider;
    }

    public final Provider first;

    public final Provider second;

    public final Provider third;
    public final Provider fourth;
    public final Provider fifth;

    @Override
    public final Object get() {
        // A provider whose result is not of the cast type makes get throw ClassCastException.
        switch (caseIndex) {
            case 0: {
                return new TransportRuntime(
                        (Clock) first.get(),
                        (Clock) second.get(),
                        (EventStore) third.get(),
                        (Scheduler) fourth.get(),
                        (SchedulerConfig) fifth.get());
            }
            case 1: {
                return new DefaultScheduler(
                        (Executor) first.get(),
                        (Uploader) second.get(),
                        (Dispatcher) third.get(),
                        (Guard) (fourth.get()),
                        (Retry) (fifth.get()));
            }
            default: {
                Clock wallClock = (Clock) first.get();
                Clock wallClock1 = (Clock) second.get();
                Migrations migrations = (Migrations) third.get();
                SqliteClient client = (SqliteClient) fourth.get();
                // fifth is passed as a Provider, not resolved, so get calls only four providers in
                // this case.
                return new SqlEventStore(wallClock, wallClock1, migrations, client, fifth);
            }
        }
    }
}
