/*
 * Boots the mod once through the example host, then drives it with the input lines a game would
 * produce (chat lines, sounds, armor stands, commands, ticks) and checks what it writes to chat,
 * draws on its two HUDs and saves to the PB file. Every handle call ends with one tick, so tick
 * counts follow from how many lines a test sends. The sample run is replayed whole or in slices
 * with play and said, with its waits removed so that time passes only at a test's own "wait"
 * lines. reset puts every test back on the same footing, and restartedPbs loads PbStorage anew to
 * check what the file holds.
 */
package me.vallero.truesplits

import com.google.gson.Gson
import com.odtheking.odin.clickgui.HudManager
import com.odtheking.odin.clickgui.settings.impl.BooleanSetting
import com.odtheking.odin.clickgui.settings.impl.NumberSetting
import com.odtheking.odin.features.ModuleManager
import example.chat
import example.drawHuds
import example.handle
import example.mc
import example.setting
import example.start
import me.vallero.truesplits.data.PbStorage
import me.vallero.truesplits.features.impl.dungeons.TrueSplitsModule
import me.vallero.truesplits.util.TimeUtils
import net.minecraft.class_124
import net.minecraft.class_2558
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import java.io.File
import java.net.URLClassLoader

/** The mod started and driven as the game does it, through the example's host. */
class TrueSplitsTest {
    companion object {
        @JvmStatic @BeforeAll fun boot() = start()

        /** The sample run without its waits. */
        val run = File("example/sample-run.txt").readLines().filterNot { it.startsWith("wait") }
        /**
         * run/config is the config directory the FabricLoader stub gives, relative to the working
         * directory, like the sample run's path above.
         */
        val pbFile = File("run/config/truesplits_pbs.json")
        /**
         * Makes the host play this sound, which reaches the module through SoundManagerMixin.
         */
        const val witherDeath = "sound minecraft:entity.wither.death"
    }

    /**
     * Settings come first and the module is switched on before the reset lines are handled. esc
     * closes the HUD editor so that HUDs draw real lines, and a bare stand empties the world's
     * entities so that no key alert carries over.
     */
    @BeforeEach fun reset() {
        listOf("Splits", "Breakdown", "Key Alerts", "Debug Messages").forEach { (setting(it) as BooleanSetting).value = true }
        (setting("Breakdown Scroll Length") as NumberSetting).value = 6
        (setting("Breakdown Scroll Delay") as NumberSetting).value = 5
        TrueSplitsModule.enabled = true
        listOf("esc", "stand", "click Reset Current Run", "/ts resetpbs").forEach(::handle)
    }

    /** The chat lines the given input adds, § codes stripped. */
    private fun said(vararg lines: String): List<String> {
        // chat is one global list that grows over all tests, so counting from its current size
        // keeps only this call's lines.
        val before = chat.messages.size
        lines.forEach(::handle)
        // The stripper gives null only for a null input, so the !! cannot fail here.
        return chat.messages.drop(before).map { class_124.method_539(it.string)!! }
    }

    /** Plays the sample run from the line that contains [from] to the one that contains [to]. */
    private fun play(to: String, from: String = "Mort") =
        said(*run.subList(run.indexOfFirst { from in it }, run.indexOfFirst { to in it } + 1).toTypedArray())

    /**
     * Empty when the HUD was not drawn, which happens when the module is off and the editor is
     * closed.
     */
    private fun hud(name: String) = drawHuds()[name].orEmpty()

    /** The breakdown HUD's lines without codes and times. */
    private fun breakdownLabels() = hud("Breakdown HUD").map { class_124.method_539(it)!!.substringBefore(" >") }

    /** PbStorage as a restarted game loads it from the file. */
    private fun restartedPbs(key: String, ms: Long): Boolean {
        // The loader sees only PbStorage's, Gson's and the Kotlin runtime's code sources over the
        // platform loader, so PbStorage is loaded and initialized again and reads the file as at
        // game start, apart from this test's in-memory copy.
        val jars = listOf(PbStorage::class.java, Gson::class.java, Unit::class.java).map { it.protectionDomain.codeSource.location }
        // The class is loaded from the new loader by name, since PbStorage::class refers to the
        // copy already in use.
        val storage = URLClassLoader(jars.toTypedArray(), ClassLoader.getPlatformClassLoader()).loadClass(PbStorage::class.java.name)
        // Long::class.java and Boolean::class.java are the primitive long and boolean, which match
        // the Kotlin Long and Boolean parameters.
        return storage.getMethod("isPb", String::class.java, Long::class.java, Boolean::class.java)
            .invoke(storage.getField("INSTANCE").get(null), key, ms, false) as Boolean
    }

    @Test fun `start registers the command, the module under TrueSplits json and its tick hook`() {
        assertEquals(listOf(TrueSplitsModule), ModuleManager.configs.single { it.fileName == "TrueSplits.json" }.modules)
        // Both command names must give the same help.
        assertEquals(said("/ts"), said("/truesplits"))
        // A new world wipes the run on the next tick, so the main HUD is empty afterwards even
        // though Mort started Blood Open.
        play("Mort")
        handle("world")
        assertEquals(emptyList<String>(), TrueSplitsModule.buildMainHudLines())
    }

    @Test fun `bare command prints the help`() {
        val help = said("/truesplits")
        // The help has four lines, and the breakdown usage is the last of them.
        assertEquals(4, help.size)
        assertTrue(help[3].endsWith("/truesplits breakdown <maxor|storm|goldor|necron|dragons> - print saved breakdown"))
    }

    @Test fun `hud opens the HUD editor, where both HUDs show sample lines`() {
        // With the editor open, drawHuds draws every HUD of every module with its sample lines.
        handle("/truesplits hud")
        assertEquals(HudManager, mc.field_1755)
        assertEquals("§5Maxor§6 > §64.33s §7(4.10s)", hud("Main Splits HUD").last())
        assertEquals("§bSecond Pillar Kill §6> §a4.09s", hud("Breakdown HUD").last())
    }

    @Test fun `resetpbs clears the PBs and the file`() {
        // reset cleared the PBs, so the first time for r1 is stored.
        PbStorage.isPb("r1", 5000)
        assertTrue("r1" in pbFile.readText())
        assertEquals(listOf("Odin » TrueSplits PBs reset."), said("/truesplits resetpbs"))
        assertEquals("{}", pbFile.readText())
        // With the record gone, 9000 ms is a PB again.
        assertTrue(PbStorage.isPb("r1", 9000, false))
    }

    @Test fun `breakdown prints a boss, and each wrong use has its error line`() {
        // Playing up to Storm's opening line gives Maxor's breakdown its lines.
        play("Storm: Pathetic")
        val maxor = said("/ts breakdown MAXOR")
        assertEquals("Odin » MAXOR BREAKDOWN", maxor[1])
        assertTrue(maxor[2].startsWith("Odin » Crystals > ") && maxor[3].startsWith("Odin » Maxor Kill > "))
        assertEquals(listOf("Odin » Unknown breakdown. Use: maxor, storm, goldor, necron, dragons"), said("/ts breakdown bonzo"))
        // A missing boss and an unknown subcommand give the same error line.
        assertEquals(listOf("Odin » Unknown subcommand."), said("/ts breakdown"))
        assertEquals(listOf("Odin » Unknown subcommand."), said("/ts splits"))
    }

    @Test fun `a run from chat ends with five clickable breakdown lines`() {
        val lines = said(*run.toTypedArray())
        assertTrue("Odin » [TrueSplits] Started stage: Dragons" in lines)
        assertTrue("Odin » [TrueSplits] Run finished." in lines)
        val links = chat.messages.filter { "View breakdown stats" in it.string }.takeLast(5)
        // Each link's click is a RunCommand, which is then typed back in through said.
        val commands = links.map { (it.style.click as class_2558.class_10609).command }
        assertEquals(listOf("maxor", "storm", "goldor", "necron", "dragons").map { "/truesplits breakdown $it" }, commands)
        assertEquals("Odin » DRAGONS BREAKDOWN", said(commands.last())[1])
        (setting("Debug Messages") as BooleanSetting).value = false
        // With debug off, run[1] adds only its own line to chat.
        assertEquals(listOf(run[1]), said(run[1]))
    }

    @Test fun `boss breakdowns follow their trigger lines`() {
        play("Goldor: Who dares")
        // These gate, terminal and device lines, in this order, take Goldor through Sections 1 to
        // 4, which are checked in the labels below.
        said("The gate has been destroyed!", "Bob activated a terminal! (7/7)", "Bob completed a device! (8/8)",
            "The gate has been destroyed!", "The gate has been destroyed!", "Bob activated a terminal! (7/7)",
            "Bob activated a terminal! (7/7)", "The gate has been destroyed!")
        // Picks the sample run up again at the core entrance and plays it to the Wither King's
        // first line.
        play("Wither King: My soul", from = "Core entrance")
        said("[BOSS] Wither King: Oh, this one hurts!", "[BOSS] Wither King: I have more of those.")
        val labels = breakdownLabels().filterNot { "BREAKDOWN" in it }
        assertEquals(listOf("Crystals", "Maxor Kill", "First Pillar Kill", "Second Pillar Kill", "Section 1", "Section 2", "Section 3",
            "Section 4", "Goldor Kill", "Necron Kill", "Relics", "Third Dragon Kill", "Fourth Dragon Kill", "Fifth Dragon Kill"), labels)
        // After the fifth dragon, another kill line finishes nothing.
        assertFalse(said("[BOSS] Wither King: Oh, this one hurts!").any { "Finished breakdown" in it })
    }

    @Test fun `relic sounds count only in the Dragons stage, and the fifth starts the third dragon`() {
        // Sounds during the Necron stage are ignored.
        assertFalse(play("Necron: All this").any { "Relic sound" in it })
        val sounds = said(*Array(5) { witherDeath })
        assertEquals((1..5).map { "Odin » [TrueSplits] Relic sound: $it/5" }, sounds.filter { "Relic sound" in it })
        // Index 5 is the line after the five counts.
        assertTrue(sounds[5].startsWith("Odin » [TrueSplits] Finished breakdown: Relics in "))
        assertEquals("Odin » [TrueSplits] Started breakdown: Third Dragon Kill", sounds.last())
    }

    @Test fun `a PB shows gold, is saved and survives a restart`() {
        // The wait between the two lines makes Blood Open last at least 1.1 s of real time.
        said(run[1], "wait 1100", run[2])
        val (blood, watcher) = TrueSplitsModule.buildMainHudLines()
        assertTrue(blood.startsWith("§bBlood Open§6 > §61."), blood)
        assertTrue(watcher.startsWith("§b§nWatcher§6 > §a"), watcher)
        // Gson reads JSON numbers into a Map as Double.
        val saved = Gson().fromJson(pbFile.readText(), Map::class.java)["r1"] as Double
        assertTrue(saved >= 1100)
        // The saved value is the PB in ms; a restarted game takes it as a PB and refuses one ms
        // more.
        assertTrue(restartedPbs("r1", saved.toLong()) && !restartedPbs("r1", saved.toLong() + 1))
    }

    @Test fun `each tick resets the run in a new world, and a key alert holds 1200 ms after the stand is gone`() {
        play("Mort")
        handle("stand §6Wither Key")
        val (alert, blood) = hud("Main Splits HUD")
        assertEquals("§0WITHER KEY ON GROUND", alert)
        // Two ticks have passed since Mort, one for the Mort line and one for the stand line,
        // giving 2 × 50 ms = 0.10s.
        assertTrue(blood.startsWith("§b§nBlood Open§6 > §a") && blood.endsWith("§7(0.10s)"), blood)
        handle("world")
        // The new world resets the run, but the key alert stays.
        assertEquals(listOf("§0WITHER KEY ON GROUND"), hud("Main Splits HUD"))
        handle("stand Blood Key")
        assertEquals(listOf("§4BLOOD KEY ON GROUND"), hud("Main Splits HUD"))
        handle("stand")
        // Each wait of 50 ms sleeps and ticks once, so 1250 gives 25 ticks, past the 1200 ms hold
        // that began when the stand was removed.
        handle("wait 1250")
        assertEquals(emptyList<String>(), hud("Main Splits HUD"))
    }

    @Test fun `main HUD shows each started stage with real and tick time`() {
        play("Watcher: Ah")
        handle("wait 100")
        val (blood, watcher) = hud("Main Splits HUD")
        // Blood Open ended one tick after it began, 0.05s. Watcher has had four ticks: one for its
        // own line, two in the wait and one after the wait, 0.20s, while real time is just over
        // the 100 ms slept.
        assertTrue(blood.matches(Regex("§bBlood Open§6 > §6\\d\\.\\d\\ds §7\\(0\\.05s\\)")), blood)
        assertTrue(watcher.matches(Regex("§b§nWatcher§6 > §a0\\.1\\ds §7\\(0\\.20s\\)")), watcher)
    }

    @Test fun `breakdown HUD groups its lines and scrolls to the first unfinished group`() {
        play("Goldor: Who dares")
        val all = breakdownLabels()
        assertEquals(listOf("MAXOR BREAKDOWN", "STORM BREAKDOWN", "GOLDOR BREAKDOWN"), all.filter { "BREAKDOWN" in it })
        // Three headers, Crystals, Maxor Kill, two pillar kills and Section 1 make 8 lines.
        assertEquals(8, all.size)
        handle("set Breakdown Scroll Delay 0")
        assertEquals(all.subList(2, 8), breakdownLabels())
    }

    @Test fun `settings are the click GUI's, and the module off ignores chat, sounds and ticks`() {
        assertEquals(listOf("Splits", "Breakdown", "Key Alerts", "Debug Messages", "Breakdown Scroll Length", "Breakdown Scroll Delay",
            "Open HUD Editor", "Reset Current Run", "Main Splits HUD", "Breakdown HUD"), TrueSplitsModule.settings.map { it.name })
        handle("set Breakdown Scroll Length 20")
        // NumberSetting clamps 20 to its max of 12.
        assertEquals(12, (setting("Breakdown Scroll Length") as NumberSetting).value)
        handle("click Open HUD Editor")
        assertEquals(HudManager, mc.field_1755)
        play("Necron: All this")
        // Turns the module off.
        handle("click TrueSplits")
        val off = said(*Array(5) { witherDeath }, "[BOSS] Wither King: Oh, this one hurts!", "stand Blood Key")
        // Only the Wither King line, echoed as plain chat, comes through; the sounds and the stand
        // change nothing.
        assertEquals(listOf("[BOSS] Wither King: Oh, this one hurts!"), off)
        // The HUD keeps the nine lines it had when the module went off.
        assertEquals(9, TrueSplitsModule.buildMainHudLines().size)
        assertTrue(TrueSplitsModule.buildBreakdownHudLines().last().startsWith("§bRelics"))
        handle("stand")
        handle("click TrueSplits")
        assertEquals(listOf("Odin » TrueSplits run reset."), said("click Reset Current Run"))
        assertEquals(emptyList<String>(), TrueSplitsModule.buildMainHudLines())
    }

    // The rules under what a user does.

    @Test fun `PbStorage keeps the fastest time over 1000 ms, and a malformed file loads empty`() {
        // Times at or below 1000 ms count as PBs but are not stored: 1000 leaves no record, 2000
        // is stored and ties, 2001 fails, 1500 is stored, and 900 passes without replacing 1500.
        assertTrue(PbStorage.isPb("k", 1000))
        assertTrue(PbStorage.isPb("k", 2000))
        assertTrue(PbStorage.isPb("k", 2000))
        assertFalse(PbStorage.isPb("k", 2001))
        assertTrue(PbStorage.isPb("k", 1500) && PbStorage.isPb("k", 900))
        assertTrue(restartedPbs("k", 1500) && !restartedPbs("k", 1501))
        pbFile.writeText("{ not json")
        // The malformed file loads as empty, so any time is a PB.
        assertTrue(restartedPbs("k", 99999))
    }

    @Test fun `Goldor sections need the gate and a tracked last terminal`() {
        play("Goldor: Who dares")
        said("The gate has been destroyed!", "Bob activated a terminal! (6/7)", "Bob completed a device! (7/8)")
        // Only one Section line appears here, but two after the two 8/8 device lines.
        assertEquals(1, hud("Breakdown HUD").count { "Section" in it })
        said("Bob completed a device! (8/8)", "Bob completed a device! (8/8)")
        assertEquals(2, hud("Breakdown HUD").count { "Section" in it })
    }

    @Test fun `Necron's line during Terminals finishes Terminals and skips Goldor`() {
        play("Goldor: Who dares")
        said("[BOSS] Necron: You went further than any human before, congratulations.")
        val lines = TrueSplitsModule.buildMainHudLines()
        // Index 5 is the Terminals stage, closed here, and index 6 is Necron, now current, with no
        // Goldor line between them.
        assertTrue(lines[5].startsWith("§bTerminals§6 > §6"), lines[5])
        assertTrue(lines[6].startsWith("§b§nNecron"), lines[6])
    }

    @Test fun `a dragon kill line closes Relics when sounds are missed, and later sounds change nothing`() {
        play("Necron: All this")
        said(witherDeath, "[BOSS] Wither King: Oh, this one hurts!")
        val after = said(*Array(4) { witherDeath })
        // The relic count keeps rising past five, but the breakdown does not change.
        assertEquals("Odin » [TrueSplits] Relic sound: 9/5", after.last())
        assertEquals(listOf("Relics", "Third Dragon Kill"), breakdownLabels().takeLast(2))
    }

    @Test fun `breakdown window shows all lines when they fit, and the top when all is finished`() {
        handle("set Breakdown Scroll Delay 0")
        handle("set Breakdown Scroll Length 12")
        play("Goldor: Who dares")
        // With a length of 12 all 8 lines fit, so no window is cut.
        assertEquals(8, hud("Breakdown HUD").size)
        handle("set Breakdown Scroll Length 6")
        said(*run.drop(run.indexOfFirst { "Goldor: Who dares" in it } + 1).toTypedArray())
        val window = hud("Breakdown HUD")
        // Once the run is over, the window shows the top six lines, starting with the Maxor
        // header.
        assertEquals(listOf(6, "§7§n§lMAXOR BREAKDOWN"), listOf(window.size, window.first()))
    }

    @Test fun `TimeUtils clamps negatives and rounds to hundredths`() {
        assertEquals("0.00", TimeUtils.formatMs(-5))
        // 6446 ms rounds to 6.45.
        assertEquals("6.45", TimeUtils.formatMs(6446))
        assertEquals("0.00", TimeUtils.formatTicks(-1))
        // 130 ticks × 50 ms = 6500 ms, shown as 6.50.
        assertEquals("6.50", TimeUtils.formatTicks(130))
    }

    @Test fun `the mod's own and Odin's lines are never splits`() {
        // Lines that carry the mod's own tag or Odin's prefix must not start a split.
        said("[TrueSplits] ${run[1]}", "Odin » ${run[1]}")
        assertEquals(emptyList<String>(), TrueSplitsModule.buildMainHudLines())
    }
}
