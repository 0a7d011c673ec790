/*
 * Holds a JSONObject unchanged as the payload of a Wombat end event.
 */
package com.tortavik.lens.helpers.events

import org.json.JSONObject

class LensWombatEndEvent(val json: JSONObject)
