// The example: the host's part of a game session, so that TrueSplits runs without Minecraft. It starts
// the mod as Fabric would, then reads one event a line from standard input (see README) and posts one
// client tick after each. The mixins are handed the game's chat lines and sounds as woven ones would be.
package example

import com.google.gson.JsonParser
import com.mojang.brigadier.CommandDispatcher
import com.odtheking.odin.clickgui.HudManager
import com.odtheking.odin.clickgui.settings.impl.ActionSetting
import com.odtheking.odin.clickgui.settings.impl.BooleanSetting
import com.odtheking.odin.clickgui.settings.impl.HudElement
import com.odtheking.odin.clickgui.settings.impl.NumberSetting
import com.odtheking.odin.events.TickEvent
import com.odtheking.odin.events.core.EventBus
import com.odtheking.odin.features.ModuleManager
import me.vallero.truesplits.mixin.ChatComponentMixin
import me.vallero.truesplits.mixin.SoundManagerMixin
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback
import net.minecraft.class_1113
import net.minecraft.class_1144
import net.minecraft.class_124
import net.minecraft.class_1531
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_329
import net.minecraft.class_332
import net.minecraft.class_338
import net.minecraft.class_638
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo

/** Runs a mixin's handler (its one `truesplits$` method) with the target's arguments. */
private fun inject(mixin: Any, vararg args: Any) {
    val handler = mixin.javaClass.superclass.declaredMethods.single { it.name.startsWith("truesplits$") }
    handler.isAccessible = true
    handler.invoke(mixin, *args, CallbackInfo(handler.name, false))
}

/** The chat HUD with ChatComponentMixin woven in at the tail of method_1812. */
class WovenChat : class_338() {
    private val mixin = object : ChatComponentMixin() {}

    override fun method_1812(message: class_2561) {
        super.method_1812(message)
        inject(mixin, message)
    }
}

/** The sound manager with SoundManagerMixin woven in at the head of method_4873. */
class WovenSounds : class_1144() {
    private val mixin = object : SoundManagerMixin() {}

    override fun method_4873(sound: class_1113) {
        inject(mixin, sound)
        super.method_4873(sound)
    }
}

val chat = WovenChat()
val sounds = WovenSounds()
val mc = class_310(class_329(chat))
val dispatcher = CommandDispatcher()

/** Starts the client entrypoint named in fabric.mod.json, hands out the dispatcher and loads a world. */
fun start() {
    val modJson = JsonParser.parseReader(WovenChat::class.java.classLoader.getResourceAsStream("fabric.mod.json")!!.reader()).asJsonObject
    val entrypoint = modJson.getAsJsonObject("entrypoints").getAsJsonArray("client")[0].asJsonObject["value"].asString
    // The Kotlin language adapter takes an object's instance.
    (Class.forName(entrypoint).getField("INSTANCE").get(null) as ClientModInitializer).onInitializeClient()
    ClientCommandRegistrationCallback.EVENT.listeners.forEach { it.register(dispatcher, null) }
    mc.field_1687 = class_638()
}

fun tick() {
    mc.field_1687?.let { it.time++ }
    EventBus.post(TickEvent.End)
}

fun modules() = ModuleManager.configs.flatMap { it.modules }

fun setting(name: String) = modules().flatMap { it.settings }.first { it.name == name }

/** Draws the HUD elements of the enabled modules, or all with sample lines while the HUD editor is open. */
fun drawHuds(): Map<String, List<String>> {
    val editing = mc.field_1755 == HudManager
    return modules().filter { it.enabled || editing }
        .flatMap { it.settings }.filterIsInstance<HudElement>().associate { hud ->
            val context = class_332()
            val (width, height) = hud.render(context, editing)
            println("[HUD ${hud.name}, ${width}x$height]")
            context.drawn.forEach { println("  ${class_124.method_539(it)}") }
            hud.name to context.drawn
        }
}

/** The events of the input, by their first word; a typed command is "/". Each gets the rest of its line. */
val events = mapOf<String, (String) -> Unit>(
    "/" to { dispatcher.execute(it) },
    "sound" to { id -> sounds.method_4873 { class_2960(id) } },
    "stand" to { name -> mc.field_1687!!.entities.apply { clear(); if (name.isNotEmpty()) add(class_1531(class_2561.method_43470(name))) } },
    "world" to { mc.field_1687 = class_638() },
    "wait" to { ms -> repeat(ms.toInt() / 50) { Thread.sleep(50); tick() } },
    "hud" to { drawHuds() },
    "esc" to { mc.method_1507(null) },
    "click" to { name ->
        modules().find { it.name == name }?.let { it.enabled = !it.enabled }
            ?: when (val setting = setting(name)) {
                is BooleanSetting -> setting.value = !setting.value
                is ActionSetting -> setting.action()
                else -> Unit
            }
    },
    "set" to { (setting(it.substringBeforeLast(' ')) as NumberSetting).value = it.substringAfterLast(' ').toInt() }
)

/** Handles one line of input, then ticks. */
fun handle(line: String) {
    val command = line.startsWith("/")
    val event = events[if (command) "/" else line.substringBefore(' ')]
    if (event == null) {
        chat.method_1812(class_2561.method_43470(line))
    } else {
        println("> $line")
        event(if (command) line.drop(1) else line.substringAfter(' ', ""))
    }
    tick()
}

fun main() {
    start()
    generateSequence(::readLine).forEach { line ->
        runCatching { handle(line) }.onFailure { println("! ${it.message}") }
    }
}
