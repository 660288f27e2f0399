/*
 * Wraps a value with a fixed expiry, so callers check isValid before trusting getValue.
 */
package nl.sellavik.apiModelling.clt;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import lombok.AccessLevel;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE)
class CacheEntry<T> {
    /**
     * Set once when the entry is built, so it expires five minutes after creation.
     */
    final Instant validUntil = Instant.now().plus(5, ChronoUnit.MINUTES);
    T value;

    public CacheEntry(T value) {
        this.value = value;
    }

    public boolean isValid() {
        return Instant.now().isBefore(validUntil);
    }

    public T getValue() {
        return value;
    }
}
