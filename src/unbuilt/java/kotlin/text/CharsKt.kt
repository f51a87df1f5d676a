/*
 * Compares two characters, with optional case folding that checks both upper- and lower-case
 * forms. Also tests whether a character counts as blank under either the Java whitespace or the
 * Unicode space rules.
 */
@file:JvmMultifileClass
@file:JvmName("CharsKt")

package kotlin.text

public fun a(charA: Char, charB: Char, ignoreCase: Boolean): Boolean {
  if (charA == charB) return true
  if (!ignoreCase) return false
  val upperA = Character.toUpperCase(charA)
  val upperB = Character.toUpperCase(charB)
  if (upperA == upperB) return true
  return Character.toLowerCase(upperA) == Character.toLowerCase(upperB)
}

public fun Char.b(): Boolean = Character.isWhitespace(this) || Character.isSpaceChar(this)
