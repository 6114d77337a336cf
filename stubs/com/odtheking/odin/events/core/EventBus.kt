// Stand-in for Odin's EventBus: listeners are kept under their subscriber's class and called, by
// priority, for the events posted while that subscriber is subscribed.
package com.odtheking.odin.events.core

object EventBus {
    private class Listener(val event: Class<*>, val priority: Int, val run: (Any) -> Unit)

    private val listeners = mutableMapOf<Class<*>, MutableList<Listener>>()
    private val subscribed = mutableSetOf<Class<*>>()

    fun subscribe(subscriber: Any) {
        subscribed += subscriber.javaClass
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> registerListener(subscriber: Class<*>, event: Class<T>, priority: Int, ignoreCancelled: Boolean, run: (T) -> Unit) {
        listeners.getOrPut(subscriber) { mutableListOf() } += Listener(event, priority, run as (Any) -> Unit)
    }

    fun post(event: Any) {
        subscribed.flatMap { listeners[it].orEmpty() }.filter { it.event.isInstance(event) }
            .sortedByDescending { it.priority }.forEach { it.run(event) }
    }
}
