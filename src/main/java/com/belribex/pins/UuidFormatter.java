/*
 * Formats a UUID as five fixed-width pieces of its two 64-bit halves, 8, 4, 4, 4 and 12 digits
 * wide, joined with no separators.
 */
package com.belribex.pins;

import java.util.UUID;

public final class UuidFormatter {
  public UuidFormatter() {
  }

  private static String formatUuidPart(long input, int hexLength) {
    long mask = 1L << (hexLength << 2);
    // Parsed as mask | (input & (mask - 1)): for hexLength 4 the low 16 bits are kept and bit 16
    // is set, so the first encoded character is always the same and substring(1) drops it.
    long part = mask | input & mask - 1L;
    return NumberEncoder.encode(part, NumberEncoder.DIGITS).substring(1);
  }

  public static String uuidToString(UUID uuid) {
    return formatUuidPart(uuid.getMostSignificantBits() >> 32, 8) + formatUuidPart(uuid
        .getMostSignificantBits() >> 16, 4) + formatUuidPart(uuid
        .getMostSignificantBits(), 4) + formatUuidPart(uuid.getLeastSignificantBits()
        >> 48, 4) + formatUuidPart(uuid.getLeastSignificantBits(), 12);
  }
}
