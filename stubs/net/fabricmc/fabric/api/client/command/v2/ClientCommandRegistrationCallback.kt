// Stand-in for Fabric API's ClientCommandRegistrationCallback: the host hands the command dispatcher to it.
package net.fabricmc.fabric.api.client.command.v2

import com.mojang.brigadier.CommandDispatcher
import net.fabricmc.fabric.api.event.Event

fun interface ClientCommandRegistrationCallback {
    fun register(dispatcher: CommandDispatcher, registryAccess: Any?)

    companion object {
        @JvmField val EVENT = Event<ClientCommandRegistrationCallback>()
    }
}
