/*
 * Declares Platform as an empty class with no members.
 */
package com.garvario.horizon.utils

class Platform
