// Stand-in for Commodore (com.github.stivais.commodore), a small working replacement: a command under
// several names, run bare or with the rest of the line.
package com.github.stivais.commodore

import com.github.stivais.commodore.utils.GreedyString
import com.mojang.brigadier.CommandDispatcher

class Commodore(private vararg val names: String, init: Commodore.() -> Unit) {
    private var bare: (() -> Unit)? = null
    private var greedy: ((GreedyString) -> Unit)? = null

    init { init() }

    fun runs(block: () -> Unit) { bare = block }

    /** Generic, so that a lambda with no parameter goes to the other `runs`. */
    @Suppress("UNCHECKED_CAST")
    fun <A : GreedyString> runs(block: (A) -> Unit) { greedy = block as (GreedyString) -> Unit }

    fun register(dispatcher: CommandDispatcher) = names.forEach { name ->
        dispatcher.register(name) { rest -> if (rest.isBlank()) bare?.invoke() else greedy?.invoke(GreedyString(rest)) }
    }
}
