/*
 * Renaming a constant breaks JavaScript callers that pass its old name.
 */
package com.lornetra.AppServiceStarter

/**
 * JavaScript names a service by the constant name.
 */
enum class ServiceType {
  ORDER_CLEANUP,
  POIA
}
