// Stand-in for Odin's render utilities.
package com.odtheking.odin.utils.render

import com.odtheking.odin.OdinMod
import net.minecraft.class_332

/** The width and height of [text] in the client's font. */
fun class_332.textDim(text: String, x: Int, y: Int): Pair<Int, Int> =
    OdinMod.mc.field_1772.let { it.method_1727(text) to it.field_2000 }
