/*
 * Maps client identifiers to Base64 strings. HybridEncryptor decodes these with NO_WRAP and parses
 * them as X.509-encoded RSA public keys. Each value must therefore stay one unbroken Base64
 * string; the concatenated pieces only split it across lines.
 */
package com.amazon.android.apay.commonlibrary.instrumentationlib.constants

internal object PublicKeys {

    /**
     * Three entries are defined; a clientId not found here makes encryptData fail at its non-null
     * assertion, which surfaces as its wrapped Exception.
     */
    val clientPublicKeys: Map<String, String> = mapOf(
        "5a19174c-d4dc-436e-867c-866e396b4904" to
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAp6ZlgWNKom5mmPTN7Hckph84/" +
            "L8hq0ec6Xbw7IUcZ/hhxPMseDicU3MBNVQ/oAs3i8eIHPgG0sS6CEU5rPKY3AhStyzCGNUSU4As7txNnXWHl0vh3nr8FUkee+" +
            "65IY00FCiBFDj8Tf1gl62azQEbBHNsijmXJD6QhnjhwqlzxOlxwHG5puClLicPhrXT+1AhBxd8oiaGOnBqrsTTOGytox8qKqcMB" +
            "+nHNH60zTrJJTGlhweeF4SHEc7Qtt/sj2MdSclPt7vJl1ZJ1iiTEcaLRp5R8ZFwyRw+A8SzK0Vfc6uyZkpaa0lnXpV4++LdA" +
            "rUWRqe7CM6z8WTkR2qXYOI6KQIDAQAB",

        "f6feefbb-ec15-40fc-a95d-920d767d36f0" to
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA8CDwZQKMbA3uzofCmrRU/y0A1NMu9s" +
            "8CK1dxccSDMBWzhtyK32kgTC5OiGwlxXDbCb8OrA4BNOL+1+OT2ZDa9LH9te+UqSpfD8d2ZGCnEEF" +
            "rzhZSwGU+RJ+XdN+4KAfJkKAzxftXTeK4QYMGZhanntQCCqFyYJMt415uU8CsM93cyME+sl" +
            "zg3I/c9Esx7TAKVv2leTvk5/A9WV0NdijFpLwvYzdzg2Vo+bSFZ4rj7LtJcsQCEvZFlTZYulKa" +
            "/i9eeHSDlVJD32eZ2vnB+iZWDkNtKGx6xN4i4XKQJtg/Cb2YQmEdUR0I6yuVDfFxGO81R013ZcbiUC" +
            "E9rIqMPTpVQQIDAQAB",

        "66342e6a-221b-4be7-acdf-953a00dabf02" to
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmHqeYAAErDJ4U2srkiFOiQ9" +
            "quTW6dJPJLUUpYA6YmcxRn0dMlKfDHfSUcKiCrLdqlENEJ7uT8x3ph/qLNdKGUVBT2zwLRNHdV/KLD0Zocspo" +
            "D9gyfXI8SWXANmcQySeCEioSkISwzXOzgV6ILfHp7rIXDIQjuPpGfiZxRkWYXa3OFBigr0TDFQOSZAhlXrV3o7d" +
            "HP/e2V+Po0UVNXYIF7iRJ78T3fNweX1vgWs7f5mnj21YIY7KoyneOXbuV+cmIrD6/NQP/oZWhL6qaDdqBftrCc0GN2WGQ" +
            "6cB1jLV2uS4Xs25Xfirj0FHZOcFyCRY4BgKDnn" +
            "/d0VIK7MiGd7gsUwIDAQAB",
    )
}
