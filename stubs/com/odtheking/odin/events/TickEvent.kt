// Stand-in for Odin's client tick events.
package com.odtheking.odin.events

sealed class TickEvent {
    object End : TickEvent()
}
