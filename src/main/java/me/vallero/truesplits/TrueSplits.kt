/*
 * Client entry point: it hooks the truesplits command into the client command tree, subscribes
 * this object to the event bus, registers the dungeon module with its own TrueSplits.json config,
 * and then calls the module's bootstrap step.
 */
package me.vallero.truesplits

import com.odtheking.odin.config.ModuleConfig
import com.odtheking.odin.events.core.EventBus
import com.odtheking.odin.features.ModuleManager

import me.vallero.truesplits.commands.trueSplitsCommand
import me.vallero.truesplits.features.impl.dungeons.TrueSplitsModule

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback

object TrueSplits : ClientModInitializer {
    override fun onInitializeClient() {
        println("TrueSplits initialized!")
        // The callback runs when Fabric builds the client command tree, not during this method, so
        // the command becomes usable only after that point.
        ClientCommandRegistrationCallback.EVENT.register { dispatcher, _ ->
            arrayOf(trueSplitsCommand).forEach {
                it.register(dispatcher)
            }
        }
        listOf(this).forEach {
            EventBus.subscribe(it)
        }
        ModuleManager.registerModules(
            ModuleConfig("TrueSplits.json"),
            TrueSplitsModule
        )
        TrueSplitsModule.bootstrap()
    }
}
