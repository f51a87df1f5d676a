/*
 * Reports whether a response ends with the given two status bytes; a null response or one shorter
 * than two bytes gives false.
 */
package com.lorrerex.card_reader_lib.xutils;

public final class ResponseUtils {
    public static boolean endsWithStatus(byte[] response, byte[] status) {
        return response != null && response.length >= 2 && response[response.length - 2] == status[0] && response[response.length - 1] == status[1];
    }
}
