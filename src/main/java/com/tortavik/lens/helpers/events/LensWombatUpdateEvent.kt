/*
 * Holds a JSONObject unchanged as the payload of a Wombat update event.
 */
package com.tortavik.lens.helpers.events

import org.json.JSONObject

class LensWombatUpdateEvent(val json: JSONObject)
