package com.garvario.horizon.utils

/**
 * Empty marker interface; DefaultLogger implements it to act as a logger.
 */
interface CustomLogger
