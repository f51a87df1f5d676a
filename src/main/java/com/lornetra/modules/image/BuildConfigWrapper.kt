/*
 * Declares an empty class with no body, properties or methods.
 */
package com.lornetra.modules.image

class BuildConfigWrapper
