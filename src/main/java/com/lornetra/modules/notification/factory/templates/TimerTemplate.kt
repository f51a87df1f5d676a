/*
 * Member of the sealed BaseTemplate hierarchy; it declares no properties or methods.
 */
package com.lornetra.modules.notification.factory.templates

class TimerTemplate : BaseTemplate {
}
