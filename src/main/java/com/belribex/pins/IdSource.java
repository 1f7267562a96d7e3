/*
 * Tracks one kind of device identifier named by key. Subclasses fetch the raw value. updateId
 * normalizes it and, when it differs from the stored id, raises a change counter and appends an
 * IdRecord to a history capped at ten entries. loadFrom seeds the state and matching history from
 * an IdStore, so it should run before updateId for changes to be compared against persisted
 * values.
 */
package com.belribex.pins;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class IdSource {

    final String key;
    IdState lastRecord;

    List<IdRecord> history;
    private final int maxAttempts = 20;
    private final int maxHistory = 10;

    public IdSource(String key) {
        this.key = key;
    }

    public final boolean isWithinLimit() {
        IdState record = lastRecord;
        // No stored state counts as within the limit; 20 changes still pass, the 21st does not.
        return record == null || record.attempts <= maxAttempts;
    }

    /**
     * Returns true only when a usable id differs from the stored one; otherwise nothing is
     * touched.
     */
    boolean updateId() {
        IdState record = lastRecord;
        String oldId = (record == null) ? null : record.id;
        int attempts = (record == null) ? 0 : record.attempts;
        String newId = normalizeId(fetchId());
        if (newId != null && !newId.equals(oldId)) {
            if (record == null) {
                record = new IdState();
            }
            record.id = newId;
            record.setTimestamp(System.currentTimeMillis());
            // Example: stored "a" with attempts 3, fetched "b" gives attempts 4; fetching "a"
            // again returns false.
            record.setAttempts(attempts + 1);

            IdRecord logEntry = new IdRecord();
            logEntry.key = key;
            logEntry.newId = newId;
            logEntry.oldId = oldId;
            logEntry.setTimestamp(record.timestamp);

            if (history == null) {
                history = new ArrayList<IdRecord>(2);
            }
            history.add(logEntry);
            // Adding an 11th entry drops the oldest, keeping at most 10.
            if (history.size() > maxHistory) {
                history.remove(0);
            }
            lastRecord = record;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps null, blank, "0" and any case of "unknown" to null so placeholders never count as an
     * id; other values come back trimmed.
     */
    private static String normalizeId(String raw) {
        if (raw == null) {
            return null;
        }
        String trimmed = raw.trim();
        if (trimmed.length() == 0) {
            return null;
        }
        if ("0".equals(trimmed)) {
            return null;
        }
        if ("unknown".equals(trimmed.toLowerCase(Locale.US))) {
            return null;
        }
        return trimmed;
    }

    public abstract String fetchId();

    public final void loadFrom(IdStore storage) {
        lastRecord = storage.states.get(key);

        List<IdRecord> records = storage.records;
        if (records != null && records.size() > 0) {
            if (history == null) {
                history = new ArrayList<IdRecord>();
            }
            // Appends matching records without clearing history, so entries already present stay.
            for (IdRecord record : records) {
                if (key.equals(record.key)) {
                    history.add(record);
                }
            }
        }
    }
}
