/*
 * Keeps one shared pair of listener lists and hands each reply to them in registration order.
 * Registration is synchronized and ignores duplicates, and each notification pass works on a copy
 * of the list.
 */
package com.wiyun.game.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each reply to the EventListeners, then (after the client's bookkeeping) to the
 * ActionListeners, in the order they registered, until one clears propagate.
 */
public final class EventBus {
	private static final EventBus INSTANCE = new EventBus();

	private final List<EventListener> eventListeners = new ArrayList<EventListener>();
	private final List<ActionListener> actionListeners = new ArrayList<ActionListener>();

	public static EventBus getInstance() {
		return INSTANCE;
	}

	public synchronized void addEventListener(EventListener l) {
		if (!eventListeners.contains(l))
			eventListeners.add(l);
	}

	public synchronized void removeEventListener(EventListener l) {
		eventListeners.remove(l);
	}

	public synchronized void addActionListener(ActionListener l) {
		if (!actionListeners.contains(l))
			actionListeners.add(l);
	}

	public synchronized void removeActionListener(ActionListener l) {
		actionListeners.remove(l);
	}

	public void notifyEventListeners(ApiResponse response) {
		List<EventListener> copy;
		synchronized (this) {
			// The list is copied under the lock and the listeners are called outside it, so a
			// listener may add or remove listeners without changing the current pass.
			copy = new ArrayList<EventListener>(eventListeners);
		}
		for (EventListener l : copy) {
			// Checked before each call, so a listener that clears propagate stops all later ones;
			// if propagate is already false on entry, no listener is called.
			if (!response.propagate)
				return;
			l.onServerEvent(response);
		}
	}

	public void notifyActionListeners(ApiResponse response) {
		List<ActionListener> copy;
		synchronized (this) {
			copy = new ArrayList<ActionListener>(actionListeners);
		}
		for (ActionListener l : copy) {
			if (!response.propagate)
				return;
			l.onServerEventDone(response);
		}
	}
}
