/*
 * Draws the boss breakdown lines stacked from the top-left corner and returns the width and height
 * they cover. In example mode it uses fixed sample lines; otherwise it asks the module for live
 * lines.
 */
package me.vallero.truesplits.features.impl.dungeons

import com.odtheking.odin.OdinMod
import com.odtheking.odin.utils.render.textDim
import net.minecraft.class_332

object BreakDownHud {
    fun render(context: class_332, module: TrueSplitsModule, example: Boolean): Pair<Int, Int> {
        val breakdownLines = if (example) {
            listOf(
                "§7§n§lMAXOR BREAKDOWN",
                "§bCrystals §6> §a6.44s",
                "§bMaxor Kill §6> §a2.31s",
                "§7§n§lSTORM BREAKDOWN",
                "§bFirst Pillar Kill §6> §a3.22s",
                "§bSecond Pillar Kill §6> §a4.09s"
            )
        } else {
            module.buildBreakdownHudLines()
        }

        val x = 0
        val font = OdinMod.mc.field_1772
        var yOffset = 0
        var width = 0
        var height = 0

        // Each line starts where the previous one ended, width keeps the widest line, and an empty
        // list returns 0 to 0.
        for (line in breakdownLines) {
            val lineColor = 0xFFFFFF

            context.method_51433(font, line, x, yOffset, lineColor, true)
            val dim = context.textDim(line, x, yOffset)
            width = maxOf(width, dim.first)
            yOffset += dim.second
            height += dim.second
        }

        return width to height
    }
}
