/*
 * Declares the j$ stream operations. Intermediate operations such as filter, map, sorted and limit
 * return a new stream, and terminal ones such as collect, reduce, count and forEach produce a
 * value, an Optional or a side effect. toList is the only method with a body, and it relies on
 * toArray, so every other method is left to implementations.
 */
package j$.util.stream;

import j$.util.Optional;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.BinaryOperator;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;
import java.util.function.ToLongFunction;

public interface Stream<T> extends BaseStream {
	boolean anyMatch(Predicate<? super T> predicate);

	boolean allMatch(Predicate p);

  Stream distinct();

	Stream dropWhile(Predicate p);

  Stream filter(Predicate p);

	Optional findAny();

	Optional findFirst();

	Stream flatMap(Function f);

	DoubleStream flatMapToDouble(Function f);

	IntStream flatMapToInt(Function f);

	LongStream flatMapToLong(Function f);

	void forEach(Consumer c);

	void forEachOrdered(Consumer c);

	Stream limit(long maxSize);

	<R> Stream<R> map(Function<? super T,? extends R> mapper);

	DoubleStream mapToDouble(ToDoubleFunction f);

	IntStream mapToInt(ToIntFunction f);

	LongStream mapToLong(ToLongFunction f);

	Optional max(Comparator c);

	Optional min(Comparator c);

	boolean noneMatch(Predicate p);

	Stream peek(Consumer c);

	Optional reduce(BinaryOperator op);

	Object reduce(Object identity, BiFunction accumulator, BinaryOperator combiner);

	Object reduce(Object identity, BinaryOperator op);

	Stream skip(long n);

	Stream sorted();

	Stream sorted(Comparator comparator);

	Stream takeWhile(Predicate p);

  Object[] toArray();

  Object[] toArray(IntFunction generator);

	/**
	 * Returns an unmodifiable list of this stream's elements.
	 *
	 * @return The unmodifiable List
	 */
	default List toList() {
		// Builds the list on top of toArray. The array is copied into an ArrayList and then
		// wrapped, so the result cannot be changed and does not track the array. Null elements are
		// kept, because neither Arrays.asList nor ArrayList rejects them.
		return Collections.unmodifiableList(new ArrayList<>(Arrays.asList(this.toArray())));
	}

	long count();

	Object collect(Supplier _supplier, BiConsumer _accumulator, BiConsumer _combiner);

	Object collect(Collector collector);
}
