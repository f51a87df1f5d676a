/*
 * Empty interface with no members; implementing it adds no methods.
 */
package com.lornetra.modules.event.model.repository

interface BaseRepository {
}
