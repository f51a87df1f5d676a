package android.media;

import android.annotation.NonNull;

import java.io.IOException;

/**
 * Extracts & progressively parses media containers.
 * <p> A MediaParser instance is obtained by calling {@link #create(OutputConsumer, String...)}.
 *
 * <p> The client provides input through a {@link SeekableInputReader} passed to
 * {@link #advance(SeekableInputReader)}.
 */
public final class MediaParser {

    // Stub class: loading it always fails.
    static {
        // A static initializer must be able to complete normally, so an unconditional throw would
        // not compile. The always-true condition satisfies that rule while still throwing on every
        // load.
        if (true) {
            // An Error is not wrapped in ExceptionInInitializerError, so the first use of the
            // class sees this NoClassDefFoundError directly. Later uses fail the same way, and the
            // native methods are never reached.
            throw new NoClassDefFoundError();
        }
    }

    /**
     * Creates a parser that reports to the given {@link OutputConsumer}.
     *
     * @param outputConsumer The consumer to notify of parsed data.
     * @param parserName The names of the parsers that may be used.
     */
    @NonNull
    public static native MediaParser create(
            @NonNull OutputConsumer outputConsumer, @NonNull String... parserName);

    /**
     * Seeks to the specified {@link SeekPoint}.
     */
    public native void seek(@NonNull SeekPoint position);

    /**
     * Advances parsing of the provided {@link SeekableInputReader}.
     *
     * @param seekableInputReader The {@link SeekableInputReader} from which to obtain the media to parse.
     */
    public native boolean advance(@NonNull SeekableInputReader seekableInputReader)
            throws IOException;

    /**
     * Sets a parser parameter.
     */
    @NonNull
    public native MediaParser setParameter(@NonNull String name, @NonNull Object value);

    /**
     * Returns the name of the parser.
     */
    @NonNull
    public native String getParserName();
}
