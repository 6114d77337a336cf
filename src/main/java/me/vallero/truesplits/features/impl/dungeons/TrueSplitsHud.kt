/*
 * Draws the main split lines stacked from the top-left corner and returns the width and height
 * they cover. Example mode shows four fixed sample splits instead of the module's lines.
 */
package me.vallero.truesplits.features.impl.dungeons

import com.odtheking.odin.OdinMod
import com.odtheking.odin.utils.render.textDim
import net.minecraft.class_332

object TrueSplitsHud {
    fun render(context: class_332, module: TrueSplitsModule, example: Boolean): Pair<Int, Int> {
        val splits = if (example) {
            listOf(
                "§2Blood Open§6 > §a4.21s §7(4.00s)",
                "§bWatcher§6 > §a6.18s §7(5.95s)",
                "§dPortal§6 > §a2.10s §7(2.05s)",
                "§5Maxor§6 > §64.33s §7(4.10s)"
            )
        } else {
            module.buildMainHudLines()
        }

        val x = 0
        val font = OdinMod.mc.field_1772
        var yOffset = 0
        var width = 0
        var height = 0

        for (line in splits) {
            val lineColor = 0xFFFFFF

            context.method_51433(font, line, x, yOffset, lineColor, true)
            // yOffset and height grow together, so three lines of 9 pixels each end at height 27.
            val dim = context.textDim(line, x, yOffset)
            width = maxOf(width, dim.first)
            yOffset += dim.second
            height += dim.second
        }

        return width to height
    }
}
