/*
 * A marker interface with no members, giving template classes a common type.
 */
package com.rendatra.notification.factory.templates

interface BaseTemplate
