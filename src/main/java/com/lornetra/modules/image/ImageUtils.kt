package com.lornetra.modules.image

object ImageUtils {

    /**
     * Strips quality settings from image URLs, both a q= query parameter and a q- transformation
     * segment. Other URLs come back unchanged.
     */
    fun normalizeImageUrl(inputUrl: String): String {
        var url = inputUrl

        // 1. Only URLs under the image host prefix are normalized
        if (!url.startsWith("https://images.example/cdn-account/production/")) return inputUrl

        // 2. Remove any q= entry from query string (e.g., ?q=80&foo=bar or &q=100)
        if (url.isNotBlank()) {
            // Matches q values 1 to 100 only, so q=0 or q=150 are left in place.
            val qParamRegex = Regex("[?&]q=(?:100|[1-9][0-9]?)(?=&|$)")
            if (qParamRegex.containsMatchIn(url)) {
                url = qParamRegex.replace(url, "")
                // If the pattern was like "...?q=80&other=1" we removed the key and left a leading '&', normalize it
                val hadFirstParamAfter = Regex(".*\\?q=(?:100|[1-9][0-9]?)(?=&|$).*").matches(inputUrl)
                if (hadFirstParamAfter && !url.contains("?")) {
                    val idx = url.indexOf("&")
                    if (idx >= 0) url = url.substring(0, idx) + "?" + url.substring(idx + 1)
                }
                // 3. Clean up any leftover duplicate or trailing separators
                url = url.replace(Regex("&{2,}"), "&")
                // Drops a separator left dangling at the end, e.g. "x?a=1&" becomes "x?a=1".
                url = url.replace(Regex("[?&]$"), "")
            }
        }

        val trIndex = url.indexOf("tr:")
        // 46 is the length of the image host prefix
        if (trIndex == -1 || trIndex < 46) return url

        val afterTr = trIndex + "tr:".length
        val nextSlashIndex = url.indexOf('/', afterTr)
        // The block runs to the next '/', or to the end when nothing follows.
        val transformationEndIndex = if (nextSlashIndex == -1) url.length else nextSlashIndex

        val prefix = url.substring(0, trIndex)
        val transformations = url.substring(afterTr, transformationEndIndex)
        val suffix = url.substring(transformationEndIndex)

        // Contains a q-xxx segment: remove the quality segment
        if (transformations.contains("q-")) {
            val transformParts = transformations.split(',').toMutableList()
            // Only the first q- part is removed; any later one stays.
            val qIndex = transformParts.indexOfFirst { it.startsWith("q-") }
            if (qIndex != -1) {
                transformParts.removeAt(qIndex)
                if (transformParts.isEmpty()) {
                    // No transformations left, remove 'tr:' block
                    val folderPart = prefix.substringBeforeLast('/')
                    url = folderPart + suffix
                } else {
                    // Rebuild url
                    val newTrSegment = "tr:" + transformParts.joinToString(",")
                    url = prefix + newTrSegment + suffix
                }
            }
            return url
        }
        // No quality transformation to remove
        return url
    }

}
