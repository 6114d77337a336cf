/*
 * Defines the truesplits command, with ts as an alias. With no argument it prints help. Otherwise
 * the whole trimmed remainder is matched case-insensitively against subcommands that open the HUD
 * editor, clear stored personal bests, or print a saved breakdown for a named boss.
 */
package me.vallero.truesplits.commands

import com.github.stivais.commodore.Commodore
import com.github.stivais.commodore.utils.GreedyString
import com.odtheking.odin.OdinMod
import com.odtheking.odin.clickgui.HudManager
import com.odtheking.odin.utils.modMessage

import me.vallero.truesplits.data.PbStorage
import me.vallero.truesplits.features.impl.dungeons.TrueSplitsModule

val trueSplitsCommand = Commodore("truesplits", "ts") {
    runs {
        modMessage("§bTrueSplits§7 commands:")
        modMessage("§3/truesplits hud §7- open HUD editor")
        modMessage("§3/truesplits resetpbs §7- clear saved PBs")
        modMessage("§3/truesplits breakdown <maxor|storm|goldor|necron|dragons> §7- print saved breakdown")
    }

    runs { greedy: GreedyString ->
        val arg = greedy.string.trim()

        when {
            arg.equals("hud", ignoreCase = true) -> {
                // Hands the HUD manager to the game client to show it as the current screen.
                OdinMod.mc.method_1507(HudManager)
            }

            arg.equals("resetpbs", ignoreCase = true) -> {
                PbStorage.reset()
                modMessage("§aTrueSplits PBs reset.")
            }

            // Because the argument was trimmed first, a bare "breakdown" with no boss name fails
            // this prefix test and falls through to the unknown-subcommand message.
            arg.startsWith("breakdown ", ignoreCase = true) -> {
                // For example, "BREAKDOWN  Maxor " gives "Maxor". A false return means the lookup
                // found no matching group.
                val boss = arg.substring("breakdown ".length).trim()
                if (!TrueSplitsModule.printBreakdownByName(boss)) {
                    modMessage("§cUnknown breakdown. Use: maxor, storm, goldor, necron, dragons")
                }
            }

            else -> modMessage("§cUnknown subcommand.")
        }
    }
}
