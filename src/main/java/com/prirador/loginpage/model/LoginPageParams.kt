/*
 * Login page options; defaults are a 2000 wait time, no extra query params and no loading URL.
 */
package com.prirador.loginpage.model

data class LoginPageParams(
    val waitTime: Long = 2000L,
    val extraQueryParams: Map<String, String> = emptyMap<String, String>(),
    val customTabParam: CustomTabParam = CustomTabParam(),
    val loadingUrl: String? = null
)
