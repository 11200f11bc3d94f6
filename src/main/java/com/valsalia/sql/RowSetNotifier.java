/*
 * Each notify method builds one event, with the row set given at construction as its source, and
 * hands it to every listener in the order they were added. Null listeners are ignored. Because the
 * list copies on write, listeners may be added or removed during a notification, which still runs
 * over the list as it stood when it began.
 */
package com.valsalia.sql;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sql.RowSet;
import javax.sql.RowSetEvent;
import javax.sql.RowSetListener;

/**
 * Tells a RowSet's listeners when its cursor moves, a row changes or the whole row set changes.
 */
class RowSetNotifier {
	private final RowSet rowSet;
	private final List<RowSetListener> listeners = new CopyOnWriteArrayList<>();

	RowSetNotifier(RowSet rowSet) {
		this.rowSet = rowSet;
	}

	void addListener(RowSetListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	void removeListener(RowSetListener listener) {
		listeners.remove(listener);
	}

	void cursorMoved() {
		RowSetEvent event = new RowSetEvent(rowSet);
		listeners.forEach(listener -> listener.cursorMoved(event));
	}

	void rowChanged() {
		RowSetEvent event = new RowSetEvent(rowSet);
		listeners.forEach(listener -> listener.rowChanged(event));
	}

	void executed() {
		RowSetEvent event = new RowSetEvent(rowSet);
		listeners.forEach(listener -> listener.rowSetChanged(event));
	}
}
