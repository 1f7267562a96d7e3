/*
 * Callback through which LocationHelper hands over each converted location result.
 */
package com.belribex.pins;

public interface LocationCallback {
	void onLocated(LocationInfo location);
}
