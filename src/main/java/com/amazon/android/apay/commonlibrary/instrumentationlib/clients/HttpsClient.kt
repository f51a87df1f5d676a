/*
 * Uploads a string as one file part of a multipart/form-data POST over HTTPS and returns the HTTP
 * status code. upload builds the body first, then opens the connection, because openPostConnection
 * sets Content-length from the body's byte count. It then sets Content-Type with the same boundary
 * that buildMultipartBody writes, and streams the body out. The opened connection stays in the
 * public connection field after each call. URL and I/O failures come back as a plain Exception
 * that names the endpoint.
 */
package com.amazon.android.apay.commonlibrary.instrumentationlib.clients

import java.io.DataOutputStream
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext

internal class HttpsClient {

    /**
     * Replaced by every upload call, so it refers only to the most recent request's connection.
     */
    var connection: HttpsURLConnection? = null

    /**
     * Reading responseCode after the body is written is what waits for the server's reply; the
     * result is nullable only because connection is declared nullable.
     */
    @Throws(Exception::class)
    fun upload(endpoint: String, attachmentFileName: String, data: String): Int? {
        try {
            val multipartRequest = buildMultipartBody(attachmentFileName, data)
            connection = openPostConnection(endpoint, multipartRequest).apply {
                // The boundary value here must match the "--*****" delimiters hard-coded in
                // buildMultipartBody; changing one without the other breaks part parsing on the
                // server.
                setRequestProperty(
                    "Content-Type",
                    "$MULTIPART_FORM_DATA;$BOUNDARY=*****"
                )
            }

            // use closes the stream after writing, which flushes the full body before the response
            // code is requested.
            DataOutputStream(connection?.outputStream).use { outputStream -> outputStream.write(multipartRequest) }

            // The first response code read is discarded.
            val response = connection?.responseCode
            return connection?.responseCode
        } catch (ex: MalformedURLException) {
            throw Exception("Unable to form endpoint: $endpoint while sending events form sdk to kds", ex)
        } catch (ex: IOException) {
            throw Exception("Unable to upload metric events file from SDK to KDS for endpoint: $endpoint and fileName: $attachmentFileName", ex)
        }
    }

    companion object {
        private val TAG = HttpsClient::class.simpleName

        const val KEEP_ALIVE_TYPE = "Keep-Alive"
        const val MULTIPART_FORM_DATA = "multipart/form-data"
        const val BOUNDARY = "boundary"
        const val CONTENT_DISPOSITION_HEADER = "Content-Disposition"
        const val CONTENT_LENGTH_HEADER = "Content-length"
        const val CONTENT_DISPOSITION_TYPE = "form-data"
        const val CONTENT_DISPOSITION_PARAM_NAME = "name"
        const val CONTENT_DISPOSITION_FILE_NAME = "filename"
        const val CACHE_CONTROL_HEADER = "Cache-Control"
        const val CACHE_CONTROL_NON_CACHING = "no-cache"
        const val CACHE_CONTROL_CHARSET = "charset"
        const val UTF_8_CHARSET = "UTF-8"
        /**
         * Ten seconds in milliseconds; it is applied only as the connect timeout.
         */
        const val TIME_OUT = 10 * 1000

        @Throws(java.lang.Exception::class)
        internal fun openPostConnection(endpoint: String, packetData: ByteArray): HttpsURLConnection {
            val url = URL(endpoint)
            val httpsURLConnection = url.openConnection() as HttpsURLConnection
            httpsURLConnection.useCaches = false
            httpsURLConnection.doOutput = true
            httpsURLConnection.requestMethod = "POST"
            httpsURLConnection.setRequestProperty("Connection", KEEP_ALIVE_TYPE)
            httpsURLConnection.setRequestProperty(CACHE_CONTROL_HEADER, CACHE_CONTROL_NON_CACHING)
            httpsURLConnection.setRequestProperty(CACHE_CONTROL_CHARSET, UTF_8_CHARSET)
            httpsURLConnection.connectTimeout = TIME_OUT
            httpsURLConnection.setRequestProperty(CONTENT_LENGTH_HEADER, packetData.size.toString())
            // Any failure here, such as the named provider being absent, falls back to the default
            // SSLContext; init with nulls uses the default key managers, trust managers and random
            // source.
            try {
                val sc = SSLContext.getInstance("TLS", "GmsCore_OpenSSL")
                sc.init(null, null, null)
                httpsURLConnection.sslSocketFactory = sc.socketFactory
            } catch (e: Exception) {
                httpsURLConnection.sslSocketFactory = SSLContext.getDefault().socketFactory
            }
            return httpsURLConnection
        }

        /*
      Format of multipart content
      --*****
      Content-Disposition: form-data; name="file";filename="<fileName>"
      <empty line>
      <data>
      --*****--
       */
        internal fun buildMultipartBody(fileName: String, data: String): ByteArray {
            // For fileName "a.txt" and data "x" the result is the boundary line, the
            // Content-Disposition line naming "a.txt", a blank line, "x", then the closing
            // boundary, all CRLF-separated and encoded as UTF-8; neither argument is escaped.
            return ("--*****\r\n" +
                    CONTENT_DISPOSITION_HEADER + ": " + CONTENT_DISPOSITION_TYPE +
                    "; " + CONTENT_DISPOSITION_PARAM_NAME +
                    "=\"" + "file" + "\";" +
                    CONTENT_DISPOSITION_FILE_NAME + "=\"" + fileName + "\"\r\n" +
                    "\r\n" + data +
                    "\r\n--*****--\r\n").toByteArray()
        }
    }
}
