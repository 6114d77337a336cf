// Stand-in for Fabric API's Event: keeps the callbacks registered on it for the host to fire.
package net.fabricmc.fabric.api.event

class Event<T> {
    val listeners = mutableListOf<T>()

    fun register(listener: T) {
        listeners += listener
    }
}
