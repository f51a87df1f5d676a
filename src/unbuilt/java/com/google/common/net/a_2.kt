/*
 * Implements many library callback interfaces in one class, with the constructor value a choosing
 * the behaviour of the methods that switch on it. then yields 403 for a = 2 and -1 for any other
 * a. apply handles 0 and 1 specially and treats input for any other a as a
 * MessagingClientEventExtension to encode into bytes. onFailure and b ignore a.
 */
package com.google.common.net

import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.google.android.datatransport.Transformer
import com.google.android.gms.maps.OnMapsSdkInitializedCallback
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.common.base.Function
import com.google.common.collect.ImmutableMultiset
import com.google.firebase.encoders.proto.ProtobufEncoder
import com.google.firebase.messaging.ProtoEncoderDoNotUse
import com.google.firebase.messaging.reporting.MessagingClientEventExtension
import com.rnmaps.fabric.event.OnUserLocationChangeEvent
import com.rnmaps.maps.MapView

import `in`.dortarix.hyperqr.QRCodeAnalyzer

import io.sentry.IScope
import io.sentry.ScopeCallback
import io.sentry.Sentry
import io.sentry.SentryOptions
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.protocol.SentryId
import io.sentry.transport.ICurrentDateProvider

import java.io.ByteArrayOutputStream
import java.io.IOException

class a_2(@JvmField val a: Int) : Function<Any?, Any?>, Continuation<Any?, Any?>,
    Transformer<Any?, Any?>, OnMapsSdkInitializedCallback, MapView.EventCreator,
    OnFailureListener, ICurrentDateProvider, Sentry.OptionsConfiguration<SentryOptions>,
    ScopeCallback {
    override fun h(scope: IScope) {
        when (a) {
            10 -> {
                scope.e(SentryId.b)
            }

            else -> scope.m()
        }
    }

    override fun a(options: SentryOptions) {
        val androidOptions = (options as SentryAndroidOptions)
    }

    override fun then(task: Task<Any?>): Any? {
        when (a) {
            2 -> return 403
        }
        return -1
    }

    override fun onFailure(exception: Exception) {
        QRCodeAnalyzer.b(exception)
    }

    override fun b(surfaceId: Int, viewId: Int, payload: WritableMap): Event<*> =
        OnUserLocationChangeEvent(surfaceId, viewId, payload)

    override fun apply(x: Any?): Any? {
        when (a) {
            1 -> return ImmutableMultiset.m(x as Collection<*>)
            0 -> {
                // Quotes the value, escaping CR, backslash and double quote, unless it is a non-empty token
                val s = x as String
                // An empty string always takes the quoting branch and becomes two quote
                // characters; a value such as a"b, when quoted, becomes "a\"b" with the inner
                // quote escaped.
                return if (!MediaType.g.n(s) || s.isEmpty()) {
                    // A capacity of length plus 16 leaves room for the two quotes and some
                    // escapes, and the builder grows if more are needed.
                    StringBuilder(s.length + 16).let { sb ->
                        sb.append('"')
                        for (i in 0 until s.length) {
                            val c: Char = s[i]
                            // Only these three characters get a backslash; every other character,
                            // including a line feed, is copied unchanged.
                            if (c == '\r' || c == '\\' || c == '"') {
                                sb.append('\\')
                            }
                            sb.append(c)
                        }
                        sb.append('"').toString()
                    }
                } else {
                    s
                }
            }
        }
        // Any a other than 0 or 1 reaches here, so x must be a MessagingClientEventExtension or
        // the cast throws.
        val extension = x as MessagingClientEventExtension
        val encoder: ProtobufEncoder = ProtoEncoderDoNotUse.a
        val stream = ByteArrayOutputStream()
        try {
            encoder.a(extension, stream)
        } catch (e: IOException) {
        }
        // The result is the bytes written into the in-memory stream by the encode call above.
        return stream.toByteArray()
    }
}
