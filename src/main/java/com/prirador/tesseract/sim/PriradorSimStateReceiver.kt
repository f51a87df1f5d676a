/*
 * Records each SIM state change broadcast as a state and timestamp, merges it with the history
 * kept in private SharedPreferences, and writes the merged history back. It then hands the full
 * list to the listener held by PriradorSimStateReceiverApi. Parsing and storage run in an IO
 * coroutine, and the listener call is switched to the main thread.
 */
package com.prirador.tesseract.sim

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.prirador.tesseract.SimStateEntry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PriradorSimStateReceiver : BroadcastReceiver() {
    @SuppressLint("CommitPrefEdits")
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action != "android.intent.action.SIM_STATE_CHANGED") {
            return
        }
        val bundle = intent.extras ?: return
        context?.let { ctx ->
            CoroutineScope(Dispatchers.IO).launch {
                // A missing extra becomes an empty state, which still round-trips because the
                // stored string "-time" splits into two parts.
                val simState = bundle.getString("ss") ?: ""
                val currentSimEntry = SimStateEntry(
                    state = simState,
                    transactionTime = System.currentTimeMillis()
                )
                val sharedPref = ctx.getSharedPreferences(
                    "prirador_shared_pref_store",
                    Context.MODE_PRIVATE
                )
                val aggStatesRaw =
                    sharedPref.getStringSet("prirador_sim_ejection_states_time_key_94", emptySet())
                        ?: emptySet<String>()
                // The new entry goes in first, ahead of all stored entries, so listeners see the
                // latest change at index 0.
                val prevStates = mutableListOf(currentSimEntry)
                // stored entries have the form "state-time"
                aggStatesRaw.forEach {
                    // An entry such as "ABSENT-1000" gives state ABSENT and time 1000. A state
                    // that itself contains a dash gives more than two parts, so that entry is
                    // skipped.
                    val states = it.split("-")
                    if (states.size == 2) {
                        val state = states[0]
                        val time = try {
                            val num = states[1]
                            num.toLong()
                        } catch (e: Exception) {
                            // An unparsable time drops only this entry, and the loop moves on to
                            // the next one.
                            return@forEach
                        }
                        prevStates.add(
                            SimStateEntry(
                                state = state,
                                transactionTime = time
                            )
                        )
                    }

                }
                // Identical state-time pairs collapse into a single string here.
                val newAggSet = LinkedHashSet<String>()
                prevStates.forEach {
                    val strValue = "${it.state}-${it.transactionTime}"
                    newAggSet.add(strValue)
                }

                with(sharedPref.edit()) {
                    putStringSet("prirador_sim_ejection_states_time_key_94", newAggSet)
                    apply()
                }

                val callbacks = mutableListOf<(List<SimStateEntry>) -> Unit>()
                // If the listener was never set or has been garbage collected, no callback runs,
                // but the history has already been saved.
                PriradorSimStateReceiverApi.listenerRef.get()?.let { callbacks.add(it) }
                callbacks.forEach {
                    launch(Dispatchers.Main) {
                        it.invoke(prevStates)
                    }
                }
                val e = System.currentTimeMillis()
            }
        }
    }
}
