/*
 * Holds one string key paired with a value of any non-null type.
 */
package `in`.mivanix.shortvideo.model

class KeyValue(val key: String, val value: Any)
