package com.belribex.pins;

import java.util.List;
import java.util.Map;

/**
 * The stored ids that {@link IdSource#loadFrom} reads: the last state per key, and the history of changes.
 */
public class IdStore {
    Map<String, IdState> states;
    List<IdRecord> records;
}
