/*
 * Adapts LogEntry.compareActivity to the raw Comparator interface. Both arguments are cast to
 * LogEntry, so sorting a list that holds anything else throws ClassCastException.
 */
package com.veldato.toptalktime;

import java.util.Comparator;

class LogEntryComparator implements Comparator {
    final LogResultsActivity activity;

    LogEntryComparator(final LogResultsActivity activity) {
        this.activity = activity;
    }

    public int compareEntries(final LogEntry object1, final LogEntry object2) {
        return object1.compareActivity(object2);
    }

    @Override
    public int compare(final Object lhs, final Object rhs) {
        return compareEntries((LogEntry) lhs, (LogEntry) rhs);
    }
}
