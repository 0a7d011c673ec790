/*
 * Holds a JSONObject unchanged as the payload of a Wombat error event.
 */
package com.tortavik.lens.helpers.events

import org.json.JSONObject

class LensWombatErrorEvent(val json: JSONObject)
