/*
 * Hands out ids 1 to 0xffffff from a shared atomic counter, wrapping to 1, retrying
 * compare-and-set under contention.
 */
package com.belribex.pins;

import java.util.concurrent.atomic.AtomicInteger;

public final class IdGenerator {
	private static final AtomicInteger counter = new AtomicInteger(1);

	public static int nextId() {
		int id, nextId;
		do {
			id = counter.get();
			nextId = id + 1;
			if (nextId > 0xffffff) {
				nextId = 1;
			}
		} while (!counter.compareAndSet(id, nextId));
		return id;
	}

}
