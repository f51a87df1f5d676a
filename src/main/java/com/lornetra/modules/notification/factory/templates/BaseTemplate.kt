/*
 * Sealed marker shared by the template classes; it declares no members.
 */
package com.lornetra.modules.notification.factory.templates

sealed interface BaseTemplate
