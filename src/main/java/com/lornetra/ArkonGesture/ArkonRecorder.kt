/*
 * Declares an internal ArkonRecorder class with an empty companion object and no members.
 */
package com.lornetra.ArkonGesture

internal class ArkonRecorder {

    companion object
}
