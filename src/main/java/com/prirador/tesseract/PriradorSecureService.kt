/*
 * Marker interface that declares no members of its own.
 */
package com.prirador.tesseract

interface PriradorSecureService
