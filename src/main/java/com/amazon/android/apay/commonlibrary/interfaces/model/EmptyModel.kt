package com.amazon.android.apay.commonlibrary.interfaces.model

/**
 * Empty placeholder class.
 */
class EmptyModel
