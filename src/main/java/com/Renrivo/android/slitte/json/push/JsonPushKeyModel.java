package com.Renrivo.android.slitte.json.push;

/**
 * The JSON of a push message that a notification hands to the main screen in its "jsonPush" extra.
 */
public class JsonPushKeyModel {
}
