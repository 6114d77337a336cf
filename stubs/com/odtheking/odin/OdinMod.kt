// Stand-in for Odin (com.odtheking.odin), a small working replacement of the parts TrueSplits calls.
package com.odtheking.odin

import net.minecraft.class_310

object OdinMod {
    val mc: class_310 get() = class_310.method_1551()
}
