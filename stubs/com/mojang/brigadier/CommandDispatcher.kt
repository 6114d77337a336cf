// Stand-in for Brigadier's CommandDispatcher: commands registered by name, typed input run through them.
package com.mojang.brigadier

class CommandDispatcher {
    private val commands = mutableMapOf<String, (String) -> Unit>()

    /** [command] gets what follows the name, or an empty string. */
    fun register(name: String, command: (String) -> Unit) {
        commands[name] = command
    }

    fun execute(input: String): Int {
        val name = input.substringBefore(' ')
        val command = commands[name] ?: throw IllegalArgumentException("Unknown command: $name")
        command(input.substringAfter(' ', ""))
        return 1
    }
}
