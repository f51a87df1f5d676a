/*
 * Generic immutable pair; as a data class it gets equality, hashCode, copy and destructuring.
 */
package com.prirador.loginpage.util

data class Tuple<F, S>(val first: F, val second: S)
