// Stand-in for Odin's module settings: each holds its value, belongs to the module it is declared in
// with `by`, and is read through it.
package com.odtheking.odin.clickgui.settings.impl

import com.odtheking.odin.features.Module
import net.minecraft.class_332
import kotlin.reflect.KProperty

abstract class Setting<T>(val name: String, val description: String) {
    abstract val value: T

    operator fun provideDelegate(thisRef: Module, property: KProperty<*>) = apply { thisRef.settings += this }

    operator fun getValue(thisRef: Module, property: KProperty<*>) = value
}

class BooleanSetting(name: String, default: Boolean = false, desc: String = "") : Setting<Boolean>(name, desc) {
    override var value = default
}

class NumberSetting(name: String, default: Int, val min: Int, val max: Int, desc: String = "") : Setting<Int>(name, desc) {
    override var value = default
        set(value) { field = value.coerceIn(min, max) }
}

class ActionSetting(name: String, desc: String = "", val action: () -> Unit) : Setting<() -> Unit>(name, desc) {
    override val value get() = action
}

/** [render] draws the element, or its sample lines when given true, and returns its width and height. */
class HudElement(
    name: String, desc: String, var x: Int, var y: Int, var scale: Float, val render: class_332.(Boolean) -> Pair<Int, Int>
) : Setting<HudElement>(name, desc) {
    override val value get() = this
}
