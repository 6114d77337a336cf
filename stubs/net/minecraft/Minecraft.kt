// Stand-in for Minecraft 1.21.5, the host game: a plain replacement, under its intermediary names, of
// the classes and members that TrueSplits and the example call. Nothing is rendered or played.
package net.minecraft

/** MinecraftClient: the world, the font, the in-game HUD and the open screen. */
class class_310(val field_1705: class_329) {
    var field_1687: class_638? = null
    val field_1772 = class_327()
    var field_1755: class_437? = null

    init { instance = this }

    fun method_1507(screen: class_437?) { field_1755 = screen }

    companion object {
        private lateinit var instance: class_310
        @JvmStatic fun method_1551() = instance
    }
}

/** InGameHud, which holds the chat. */
class class_329(private val chat: class_338) {
    fun method_1743() = chat
}

/** ChatHud: keeps each added line and prints it, with the command its click runs. */
open class class_338 {
    val messages = mutableListOf<class_2561>()

    open fun method_1812(message: class_2561) {
        messages += message
        val click = (message.style.click as? class_2558.class_10609)?.let { "  [click: ${it.command}]" } ?: ""
        println("[CHAT] ${class_124.method_539(message.string)}$click")
    }
}

/** Formatting: strips § codes. */
object class_124 {
    @JvmStatic fun method_539(text: String?) = text?.replace(Regex("§."), "")
}

/** Text. */
open class class_2561(val string: String, var style: class_2583 = class_2583()) {
    companion object {
        @JvmStatic fun method_43470(text: String) = class_5250(text)
    }
}

/** MutableText. */
class class_5250(text: String) : class_2561(text) {
    fun method_27694(styler: (class_2583) -> class_2583) = apply { style = styler(style) }
}

/** Style. */
data class class_2583(val click: class_2558? = null, val hover: class_2568? = null) {
    fun method_10958(event: class_2558?) = copy(click = event)
    fun method_10949(event: class_2568?) = copy(hover = event)
}

/** ClickEvent, and its RunCommand. */
interface class_2558 {
    class class_10609(val command: String) : class_2558
}

/** HoverEvent, and its ShowText. */
interface class_2568 {
    class class_10613(val text: class_2561) : class_2568
}

/** TextRenderer: six pixels a character, nine a line. */
class class_327 {
    val field_2000 = 9
    fun method_1727(text: String) = class_124.method_539(text)!!.length * 6
}

/** DrawContext: keeps the strings drawn on it. */
class class_332 {
    val drawn = mutableListOf<String>()

    fun method_51433(font: class_327, text: String, x: Int, y: Int, color: Int, shadow: Boolean): Int {
        drawn += text
        return x + font.method_1727(text)
    }
}

/** Screen. */
open class class_437

/** ClientWorld: its time in ticks and its entities. */
class class_638 {
    var time = 0L
    val entities = mutableListOf<class_1297>()
    fun method_8510() = time
    fun method_18112(): Iterable<class_1297> = entities
}

/** Entity. */
open class class_1297(private val displayName: class_2561?) {
    fun method_5476() = displayName
}

/** ArmorStandEntity. */
class class_1531(displayName: class_2561?) : class_1297(displayName)

/** SoundManager. */
open class class_1144 {
    open fun method_4873(sound: class_1113) {}
}

/** SoundInstance. */
fun interface class_1113 {
    fun method_4775(): class_2960
}

/** Identifier, such as minecraft:entity.wither.death. */
class class_2960(private val id: String) {
    override fun toString() = id
}
