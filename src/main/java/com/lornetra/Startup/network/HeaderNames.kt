/*
 * Declares an empty class with no members, carrying only its name.
 */
package com.lornetra.Startup.network

class HeaderNames
