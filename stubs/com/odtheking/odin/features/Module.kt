// Stand-in for Odin's Module and ModuleManager.
package com.odtheking.odin.features

import com.odtheking.odin.OdinMod
import com.odtheking.odin.clickgui.settings.impl.HudElement
import com.odtheking.odin.clickgui.settings.impl.Setting
import com.odtheking.odin.config.ModuleConfig
import com.odtheking.odin.events.core.EventBus
import net.minecraft.class_332

abstract class Module(val name: String, val description: String = "", toggled: Boolean = false) {
    var enabled = toggled
    val settings = mutableListOf<Setting<*>>()
    val mc get() = OdinMod.mc

    fun HUD(name: String, desc: String, x: Int, y: Int, scale: Float, render: class_332.(Boolean) -> Pair<Int, Int>) =
        HudElement(name, desc, x, y, scale, render)
}

object ModuleManager {
    val configs = mutableListOf<ModuleConfig>()

    fun registerModules(config: ModuleConfig, vararg modules: Module) {
        config.modules += modules
        configs += config
        modules.forEach(EventBus::subscribe)
    }
}
