package app.eventbus;

import com.rk.meldaro.util.annotation.EventHandlerMethod;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * An event bus: instance serves the whole app, and each LoaderActivity holds its own. post(event)
 * calls, on the posting thread, every registered subscriber's public @EventHandlerMethod method
 * whose single parameter accepts the event.
 */
public final class EventBus {

	public static final EventBus instance = new EventBus();

	/** Subscribers register through here: instance.registry.register(subscriber, sticky). */
	public final EventBus registry = this;

	public final ArrayList<Object> subscribers = new ArrayList<Object>();
	/** The last event posted of each class, for sticky registrations. */
	public final Map<Class<?>, Object> lastEvents = new HashMap<Class<?>, Object>();

	/**
	 * Adds the subscriber once; with sticky, it at once receives the last posted event of each
	 * type it handles.
	 */
	public void register(final Object subscriber, final boolean sticky) {
		final ArrayList<Object> last;
		synchronized (this) {
			if (subscribers.contains(subscriber)) {
				return;
			}
			subscribers.add(subscriber);
			last = new ArrayList<Object>(lastEvents.values());
		}
		if (sticky) {
			for (final Object event : last) {
				deliver(subscriber, event);
			}
		}
	}

	public synchronized void unregister(final Object subscriber) {
		subscribers.remove(subscriber);
	}

	public void post(final Object event) {
		final ArrayList<Object> targets;
		synchronized (this) {
			lastEvents.put(event.getClass(), event);
			targets = new ArrayList<Object>(subscribers);
		}
		for (final Object subscriber : targets) {
			deliver(subscriber, event);
		}
	}

	public static void deliver(final Object subscriber, final Object event) {
		for (final Method method : subscriber.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandlerMethod.class)
					&& method.getParameterTypes().length == 1
					&& method.getParameterTypes()[0].isInstance(event)) {
				try {
					method.setAccessible(true);
					method.invoke(subscriber, event);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e.getCause());
				}
			}
		}
	}
}
