package com.lornetra.testing

import com.lornetra.NetworkLogger.ApiSpooferController
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONArray
import org.json.JSONObject

/** Points calls to [prefixes] at [server], through the app's own URL rewrite rules. */
fun redirect(server: MockWebServer, vararg prefixes: String) = ApiSpooferController.applyRules(
  JSONArray(prefixes.map { JSONObject().put("from", it).put("to", server.url("/").toString()) }).toString())
