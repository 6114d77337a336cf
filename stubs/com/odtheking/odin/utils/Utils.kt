// Stand-in for Odin's chat utilities: a line in chat behind Odin's prefix.
package com.odtheking.odin.utils

import com.odtheking.odin.OdinMod
import net.minecraft.class_2561

fun modMessage(message: String) = modMessage(class_2561.method_43470(message))

/** The text keeps its style, and so its click and hover events. */
fun modMessage(message: class_2561) =
    OdinMod.mc.field_1705.method_1743().method_1812(class_2561.method_43470("§3Odin §8» §r${message.string}").method_27694 { message.style })
