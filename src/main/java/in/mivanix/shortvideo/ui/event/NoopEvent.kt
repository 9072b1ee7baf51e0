/*
 * Empty event type that carries no data and doesn't extend BaseEvent.
 */
package `in`.mivanix.shortvideo.ui.event

class NoopEvent
