// Stand-in: MoEngage core's error for a request made while the account or SDK is disabled.
package com.moengage.core.internal.exception

class NetworkRequestDisabledException : Exception("Account or SDK disabled")
