/*
 * Internal marker interface with no members, so it declares nothing to implement.
 */
package com.prirador.loginpage.main

internal interface PriradorCellularNetwork
