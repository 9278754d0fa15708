/*
 * Holds the clocks, event store and scheduler used to send events, and turns an event into a
 * WorkRequestBuilder. One shared component of type FontThreadFactory is kept in instance.
 * initialize builds it once, and getInstance asks its runtimeProvider for a TransportRuntime, so
 * initialize must run first or getInstance throws IllegalStateException.
 */
package app.transport;

import android.content.Context;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Set;

import app.billing2.WorkRequestBuilder;
import app.dispatch.Scheduler;
import app.dispatch.SchedulerConfig;
import app.proto.ProtoEvent;
import app.scheduling.EventStore;
import app.tasks.DispatchRunnable;
import app.time.Clock;
import transport.Encoding;

public final class TransportRuntime {
    //region Singleton
    public static volatile FontThreadFactory instance = null;

    /**
     * Each call goes through the component's runtimeProvider, so whether the same TransportRuntime
     * comes back depends on that provider.
     */
    public static TransportRuntime getInstance() {
        FontThreadFactory component = instance;
        if (component != null) return (TransportRuntime) component.runtimeProvider.get();
        throw new IllegalStateException("Not initialized!");
    }

    /**
     * Builds the shared component on first use. Once it is set, every call to {@link #getInstance()}
     * uses the same component.
     */
    public static void initialize(Context applicationContext) {
        // instance is volatile, so this double-checked lock sees a fully built component; only a
        // caller that still finds it null inside the lock builds one.
        if (instance == null) {
            synchronized (TransportRuntime.class) {
                if (instance == null) {
                    TransportComponentBuilder builder = new TransportComponentBuilder();
                    builder.applicationContext = applicationContext;
                    instance = builder.build();
                }
            }
        }
    }

    //endregion

    public TransportRuntime(
            Clock wallClock,
            Clock uptimeClock,
            EventStore eventStore,
            Scheduler scheduler,
            SchedulerConfig config) {
        this.wallClock = wallClock;
        this.uptimeClock = uptimeClock;
        this.eventStore = eventStore;
        this.scheduler = scheduler;

        // Hands the config to a background task on the config's own executor.
        DispatchRunnable initTask = new DispatchRunnable(3, config);
        config.executor.execute(initTask);
    }

    /**
     * Creates a new {@link WorkRequestBuilder} for the given event.
     */
    public final WorkRequestBuilder newTransport(Event event) {
        // A non-null event gets the unmodifiable SUPPORTED_ENCODINGS set.
        Set<Encoding> encodings;
        if (event instanceof Event) {
            encodings = Collections.unmodifiableSet(ProtoEvent.SUPPORTED_ENCODINGS);
        } else {
            encodings = Collections.singleton(new Encoding("proto"));
        }
        WorkRequestBuilder transportContextBuilder = EntryState.builder();
        // The backend name is fixed to cct for every event.
        transportContextBuilder.backendName = "cct";

        ProtoEvent assoc = (ProtoEvent)event;
        byte[] bytes = null;
        // Extras are built only when key or data is set; null data becomes empty, while a null key
        // is joined as the text null. Key a with data b gives 1$a\b in UTF-8; with neither set,
        // extras stays null.
        if(assoc.key != null || assoc.data != null) {
            String key = assoc.key;
            String data = assoc.data;
            if (data == null) {
                data = "";
            }

            bytes = ("1$" + key + '\\' + data).getBytes(Charset.forName("UTF-8"));
        }
        transportContextBuilder.extras = bytes;
        // The builder carries the encodings, the built transport context and this runtime.
        return new WorkRequestBuilder(encodings, transportContextBuilder.build(), this);
    }

    public final Clock wallClock;
    public final Clock uptimeClock;
    public final EventStore eventStore;
    public final Scheduler scheduler;
}
