/*
 * Calendar-system interface for the j$ time package. Implementations supply ids, date factories,
 * eras, field ranges and date resolution, while from, of, localDateTime and zonedDateTime are
 * shared helpers built on them.
 */
package j$.time.chrono;

import j$.time.DateTimeException;
import j$.time.Instant;
import j$.time.LocalTime;
import j$.time.ZoneId;
import j$.time.format.ResolverStyle;
import j$.time.temporal.ChronoField;
import j$.time.temporal.TemporalAccessor;
import j$.time.temporal.TemporalQueries;
import j$.time.temporal.ValueRange;
import j$.util.Objects;

import java.util.List;
import java.util.Map;

/**
 * Represents a calendar system.
 */
public interface Chronology extends Comparable {
	/**
	 * Gets the chronology of a temporal object, falling back to the ISO chronology.
	 */
	public static Chronology from(TemporalAccessor temporal) {
		Objects.requireNonNull(temporal, "temporal");
		// A temporal that reports no chronology yields null here, and requireNonNullElse turns
		// that null into the ISO chronology.
		Chronology obj = (Chronology) temporal.query(TemporalQueries.chronology());
		return Objects.requireNonNullElse(obj, IsoChronology.INSTANCE);
	}

	public static Chronology of(String id) {
		// Lookup by id is handed to AbstractChronology.of.
		return AbstractChronology.of(id);
	}

	String getId();

	String getCalendarType();

	ChronoLocalDate date(int prolepticYear, int month, int dayOfMonth);

	ChronoLocalDate dateYearDay(int prolepticYear, int dayOfYear);

	ChronoLocalDate dateEpochDay(long epochDay);

	ChronoLocalDate date(TemporalAccessor temporal);

	default ChronoLocalDateTime localDateTime(TemporalAccessor temporal) {
		try {
			// Combines this chronology's date with a LocalTime read from the same temporal. A
			// failure in either step is rethrown with the temporal's class in the message and the
			// original exception as the cause.
			return date(temporal).atTime(LocalTime.from(temporal));
		} catch (DateTimeException e) {
			throw new DateTimeException("Unable to obtain ChronoLocalDateTime from TemporalAccessor: " +
					temporal.getClass(), e);
		}
	}

	default ChronoZonedDateTime zonedDateTime(Instant instant, ZoneId zone) {
		// Conversion is delegated to ChronoZonedDateTimeImpl, with this chronology passed as the
		// calendar to use.
		return ChronoZonedDateTimeImpl.ofInstant(this, instant, zone);
	}

	int prolepticYear(Era era, int yearOfEra);

	Era eraOf(int eraValue);

	List eras();

	ValueRange range(ChronoField field);

	public abstract ChronoLocalDate resolveDate(Map fieldValues, ResolverStyle resolverStyle);

	int compareTo(Chronology other);

	@Override
	boolean equals(Object other);

	@Override
	int hashCode();

	@Override
	String toString();
}
