/*
 * Parses a dotted major.minor.patch string and orders versions numerically field by field, so
 * 1.10.0 sorts after 1.9.5. Fewer than three parts or a non-numeric part throws on construction,
 * and any parts past the third are ignored.
 */
package com.lornetra.modules.configservice

class SemVer(
    version: String,
) : Comparable<SemVer> {
    val major: Int = version.split(".")[0].toInt()
    val minor: Int = version.split(".")[1].toInt()
    val patch: Int = version.split(".")[2].toInt()

    override fun compareTo(other: SemVer): Int {
        return compareValuesBy(this, other, SemVer::major, SemVer::minor, SemVer::patch)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SemVer) return false
        return major == other.major && minor == other.minor && patch == other.patch
    }

    override fun hashCode(): Int =
        (major.hashCode() * 31 + minor.hashCode()) * 31 + patch.hashCode()

    override fun toString(): String = "SemVer(major=$major, minor=$minor, patch=$patch)"

}
