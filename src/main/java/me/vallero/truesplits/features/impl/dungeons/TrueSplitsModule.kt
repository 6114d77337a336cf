/*
 * Tracks a dungeon run as a chain of nine chat-triggered stages, each timed in wall-clock
 * milliseconds and world ticks, with finer breakdown segments nested inside the boss stages. Chat
 * lines arrive through onChatMessage and drive the stage state machine in handleChat, which opens
 * and closes StageRecords and BreakdownRecords. Sounds count relics, and a tick listener resets
 * the run on a world change and scans for key name tags. The two HUD renderers read this shared
 * state through buildMainHudLines and buildBreakdownHudLines. A finished run stays on screen until
 * the next reset, and clickable chat lines lead to printBreakdownByName.
 */
package me.vallero.truesplits.features.impl.dungeons

import com.odtheking.odin.OdinMod
import com.odtheking.odin.clickgui.HudManager
import com.odtheking.odin.clickgui.settings.impl.ActionSetting
import com.odtheking.odin.clickgui.settings.impl.BooleanSetting
import com.odtheking.odin.clickgui.settings.impl.HudElement
import com.odtheking.odin.clickgui.settings.impl.NumberSetting
import com.odtheking.odin.events.TickEvent
import com.odtheking.odin.events.core.EventBus
import com.odtheking.odin.features.Module
import com.odtheking.odin.utils.modMessage
import me.vallero.truesplits.data.PbStorage
import me.vallero.truesplits.data.SplitData
import me.vallero.truesplits.util.TimeUtils
import net.minecraft.class_124
import net.minecraft.class_1531
import net.minecraft.class_2558
import net.minecraft.class_2561
import net.minecraft.class_2568

object TrueSplitsModule : Module(
    name = "TrueSplits",
    description = "M7 split tracker with breakdown HUD and PB tracking.",
    toggled = true
) {
    private val showMainHud by BooleanSetting("Splits", true, desc = "Show the main splits HUD.")
    private val showBreakdownHud by BooleanSetting("Breakdown", true, desc = "Show the breakdown HUD.")
    private val showKeyAlerts by BooleanSetting("Key Alerts", true, desc = "Show Wither/Blood key alerts.")
    private val debugMessages by BooleanSetting("Debug Messages", true, desc = "Show debug messages for split triggers.")
    /**
     * Window height in lines for the breakdown HUD, between 6 and 12; scrolling starts only when
     * there are more lines than this.
     */
    private val scrollLength by NumberSetting("Breakdown Scroll Length", 6, 6, 12, desc = "How many lines the breakdown HUD shows at once.")
    /**
     * Counted from the start of the first breakdown record, not from the run start.
     */
    private val scrollDelaySeconds by NumberSetting("Breakdown Scroll Delay", 5, 0, 15, desc = "Delay before breakdown HUD starts moving.")

    private val openHudEditor by ActionSetting("Open HUD Editor", desc = "Open Odin's HUD editor.") {
        OdinMod.mc.method_1507(HudManager)
    }
    private val resetRunAction by ActionSetting("Reset Current Run", desc = "Reset the current tracked run.") {
        resetRun()
        modMessage("§aTrueSplits run reset.")
    }

    /**
     * Both HUDs hand the module itself and the example flag to their renderers, which read the
     * build*Lines methods below.
     */
    private val mainHud by HUD("Main Splits HUD", "Shows live M7 split timings.", x = 100, y = 20, scale = 1f) { example ->
        TrueSplitsHud.render(this, TrueSplitsModule, example)
    }

    private val breakdownHud by HUD("Breakdown HUD", "Shows detailed boss-phase breakdown timings.", x = 100, y = 140, scale = 1f) { example ->
        BreakDownHud.render(this, TrueSplitsModule, example)
    }

    /**
     * Must be called once, or handleTick never runs and world changes and key alerts go unnoticed.
     */
    fun bootstrap() {
        EventBus.registerListener(this::class.java, TickEvent.End::class.java, 0, false) {
            if (!enabled) return@registerListener
            handleTick()
        }
    }

    /**
     * Wall-clock time; all start and end fields in the records use this clock, so durations are
     * plain differences.
     */
    private fun now(): Long = System.currentTimeMillis()

    /**
     * World time in ticks, or 0 with no world loaded, so tick durations can be off if the world is
     * missing at a split.
     */
    private fun worldTicks(): Long = mc.field_1687?.method_8510() ?: 0L

    /**
     * Whitespace runs collapse to one space so that triggers still match when spacing differs.
     */
    private fun clean(message: String): String {
        val stripped = class_124.method_539(message) ?: message
        return stripped.replace(Regex("\\s+"), " ").trim()
    }

    /**
     * A substring test, not equality, so a trigger also fires when the line carries a prefix such
     * as a player name.
     */
    private fun lineMatches(message: String, target: String): Boolean {
        return clean(message).contains(clean(target), ignoreCase = true)
    }

    private fun debug(message: String) {
        if (!debugMessages) return
        modMessage("§8[§bTrueSplits§8] §7$message")
    }

    /**
     * Lines from this mod or from Odin are dropped so that debug output quoting a trigger cannot
     * re-trigger a split.
     */
    fun onChatMessage(message: String) {
        if (!enabled) return
        val cleaned = clean(message)
        if (cleaned.contains("[TrueSplits]", true) || cleaned.contains("Odin »", true)) return
        handleChat(cleaned)
    }

    fun onSoundPlayed(soundId: String) {
        if (!enabled || !runStarted) return
        // Both the older and newer sound id spellings count as a relic placement.
        if (soundId.contains("mob.wither.death") || soundId.contains("entity.wither.death")) handleRelicSound()
    }

    /**
     * hashCode serves as the world's identity; leaving to no world (null) also counts as a change.
     * On the first tick the stored value is null, so a loaded world triggers one harmless reset.
     */
    internal fun handleTick() {
        val currentWorld = mc.field_1687
        val identity = currentWorld?.hashCode()
        // A new world instance means the run is over
        if (identity != lastWorldIdentity) {
            lastWorldIdentity = identity
            resetRun()
        }
        if (showKeyAlerts) scanKeys()
    }

    // Looks for key name tags on armor stands near the player
    private fun scanKeys() {
        // Only the first matching armor stand counts, and wither is checked before blood on each
        // entity. A found key keeps the alert alive for 1200 ms after the last sighting, so it
        // persists through brief gaps in detection.
        val level = mc.field_1687 ?: return
        val now = now()
        var keyFound: String? = null
        for (entity in level.method_18112()) {
            if (entity !is class_1531) continue
            val name = entity.method_5476()?.string ?: continue
            val cleaned = clean(name)
            if (cleaned.contains(clean(SplitData.WITHER_KEY_NAME), true)) {
                keyFound = "§0WITHER KEY ON GROUND"; break
            }
            if (cleaned.contains(clean(SplitData.BLOOD_KEY_NAME), true)) {
                keyFound = "§4BLOOD KEY ON GROUND"; break
            }
        }
        if (keyFound != null) {
            lastKeyAlert = keyFound
            keyAlertUntil = now + 1_200L
        } else if (now > keyAlertUntil) lastKeyAlert = null
    }

    /**
     * Before a run, only the first main split line is checked, and it starts a fresh run.
     * Afterwards each stage listens only for its own exit line, so a trigger for a later stage is
     * ignored until the stages before it have closed.
     */
    private fun handleChat(message: String) {
        if (!runStarted) {
            if (lineMatches(message, SplitData.mainSplitStrings[0])) startRun()
            return
        }

        when (currentStage) {
            0 -> if (SplitData.bloodStartMessages.any { lineMatches(message, it) }) { finishStage(0); startStage(1) }
            1 -> if (lineMatches(message, SplitData.mainSplitStrings[2])) { finishStage(1); startStage(2) }
            2 -> {
                if (lineMatches(message, SplitData.mainSplitStrings[3])) { finishStage(2); startStage(3); startBreakdown("Crystals") }
            }
            3 -> {
                // Only the second crystal trigger splits; a third or later only raises the count,
                // because the test is == 2.
                if (lineMatches(message, SplitData.MAXOR_CRYSTAL_TRIGGER)) {
                    maxorCrystalCount++
                    debug("Maxor crystal trigger: $maxorCrystalCount/2")
                    if (maxorCrystalCount == 2) { finishBreakdown(); startBreakdown("Maxor Kill") }
                }
                if (lineMatches(message, SplitData.mainSplitStrings[4])) { finishStage(3); finishBreakdown(); startStage(4); startBreakdown("First Pillar Kill") }
            }
            4 -> {
                // The first enraged trigger switches to the second pillar segment; later ones only
                // count.
                if (lineMatches(message, SplitData.STORM_ENRAGED_TRIGGER)) {
                    stormPillarCount++
                    debug("Storm pillar trigger: $stormPillarCount")
                    if (stormPillarCount == 1) { finishBreakdown(); startBreakdown("Second Pillar Kill") }
                }
                // goldorSection is set to 1 here so that checkAdvanceGoldorSection knows the next
                // segment is Section 2.
                if (lineMatches(message, SplitData.mainSplitStrings[5])) { finishStage(4); finishBreakdown(); startStage(5); startBreakdown("Section 1"); goldorSection = 1 }
            }
            5 -> {
                // handleGoldorBreakdown may itself jump to stage 7 on a Necron line, leaving stage
                // 6 unstarted (startMs 0), which the main HUD then skips.
                handleGoldorBreakdown(message)
                if (lineMatches(message, SplitData.mainSplitStrings[6])) { finishStage(5); startStage(6) }
            }
            6 -> if (lineMatches(message, SplitData.mainSplitStrings[7])) { finishStage(6); finishBreakdown(); startStage(7); startBreakdown("Necron Kill") }
            7 -> if (lineMatches(message, SplitData.mainSplitStrings[8])) { finishStage(7); finishBreakdown(); startStage(8); startBreakdown("Relics") }
            8 -> {
                if (SplitData.dragonKillStrings.any { lineMatches(message, it) }) {
                    // If fewer than five relic sounds were heard, the first dragon line forces the
                    // switch out of Relics. relicCount is set to 5 so that a late relic sound
                    // cannot split again.
                    if (relicCount < 5) {
                        val current = breakdownRecords.lastOrNull()
                        if (current?.label == "Relics") { finishBreakdown(); startBreakdown("Third Dragon Kill"); relicCount = 5 }
                    }
                    handleDragonKill()
                }
                // The last split closes any open dragon segment, records stage 8, posts the
                // clickable breakdown links and stops the run. Records stay until the next reset,
                // so both HUDs still have data to show.
                if (lineMatches(message, SplitData.mainSplitStrings[9])) { finishDragonsIfNeeded(); finishStage(8); sendBreakdownMessages(); debug("Run finished."); runStarted = false }
            }
        }
    }

    /**
     * The gate flag and the last terminal value are tracked apart, and a section advances only
     * once both are set, in either order.
     */
    private fun handleGoldorBreakdown(message: String) {
        if (lineMatches(message, SplitData.GATE_DESTROYED_TRIGGER)) { goldorGateOpen = true; checkAdvanceGoldorSection(); return }
        // Terminal/device progress messages end with "(completed/total)"
        val termMatch = Regex(""".+\((\d)/(\d)\)""").find(message)
        if (termMatch != null && (message.contains(" activated a ", true) || message.contains(" completed a ", true))) {
            val current = termMatch.groupValues[1].toIntOrNull() ?: return
            val total = termMatch.groupValues[2].toIntOrNull() ?: return
            // Only the closing message of a 7- or 8-device section counts, for example "(8/8)".
            // "(7/8)" is ignored because current differs from total.
            val isTracked = (current == 7 || current == 8) && total == current
            if (current > goldorLastTerm && isTracked) { goldorLastTerm = current; checkAdvanceGoldorSection() }
            return
        }
        if (lineMatches(message, SplitData.mainSplitStrings[7])) { finishStage(5); finishBreakdown(); startStage(7); startBreakdown("Necron Kill") }
    }

    /**
     * Both flags clear after each advance, so every section needs its own gate and final device.
     * goldorSection 5 falls through the when, so nothing advances after Goldor Kill opens.
     */
    private fun checkAdvanceGoldorSection() {
        if (goldorGateOpen && (goldorLastTerm == 7 || goldorLastTerm == 8)) {
            goldorGateOpen = false; goldorLastTerm = 0
            when (goldorSection) {
                1 -> { finishBreakdown(); startBreakdown("Section 2"); goldorSection = 2 }
                2 -> { finishBreakdown(); startBreakdown("Section 3"); goldorSection = 3 }
                3 -> { finishBreakdown(); startBreakdown("Section 4"); goldorSection = 4 }
                4 -> { finishBreakdown(); startBreakdown("Goldor Kill"); goldorSection = 5 }
            }
        }
    }

    private fun handleRelicSound() {
        if (currentStage != 8) return
        relicCount++
        debug("Relic sound: $relicCount/5")
        if (relicCount == 5) { finishBreakdown(); startBreakdown("Third Dragon Kill") }
    }

    /**
     * Kill triggers 1 and 2 split nothing. The third and fourth each close the running segment and
     * open the next, and the fifth only closes it.
     */
    private fun handleDragonKill() {
        if (currentStage != 8) return
        dragonCount++
        debug("Dragon kill trigger: $dragonCount")
        when (dragonCount) {
            3 -> { finishBreakdown(); startBreakdown("Fourth Dragon Kill") }
            4 -> { finishBreakdown(); startBreakdown("Fifth Dragon Kill") }
            5 -> finishBreakdown()
        }
    }

    /**
     * Guards against a segment left open if fewer than five dragon triggers arrived before the
     * final line.
     */
    private fun finishDragonsIfNeeded() {
        if (currentStage == 8) {
            val idx = currentBreakdownIndex
            if (idx in breakdownRecords.indices && breakdownRecords[idx].endMs == null) finishBreakdown()
        }
    }

    private fun startRun() { resetRun(); runStarted = true; debug("Run started."); startStage(0) }

    /**
     * Clears every record and counter but keeps lastWorldIdentity and the key alert, so handleTick
     * does not reset again on the next tick.
     */
    internal fun resetRun() {
        runStarted = false
        currentStage = -1
        stages.forEach { it.startMs = 0L; it.endMs = null; it.startTick = 0L; it.endTick = null; it.pb = false }
        breakdownRecords.clear(); currentBreakdownIndex = -1
        maxorCrystalCount = 0; stormPillarCount = 0; goldorGateOpen = false; goldorLastTerm = 0; goldorSection = 0; relicCount = 0; dragonCount = 0
    }

    /**
     * Stage indexes match positions in SplitData.stageLabels, so that list needs at least nine
     * entries for stages 0 to 8.
     */
    private fun startStage(index: Int) { currentStage = index; stages[index].startMs = now(); stages[index].startTick = worldTicks(); debug("Started stage: ${stages[index].label}") }

    private fun finishStage(index: Int) {
        val stage = stages[index]
        // Ignores stages never started or already finished, so a repeated trigger cannot overwrite
        // the first end time or the PB check.
        if (stage.startMs <= 0L || stage.endMs != null) return
        stage.endMs = now(); stage.endTick = worldTicks()
        val duration = stage.endMs!! - stage.startMs
        // The PB key is the 1-based stage number, so stage 0 is checked as "r1". The result is
        // stored so the HUD can colour the time.
        stage.pb = PbStorage.isPb("r${index + 1}", duration, true)
        debug("Finished stage: ${stage.label} in ${TimeUtils.formatMs(duration)}s")
    }

    /**
     * Only the latest record is current; earlier records keep their end times. finishBreakdown
     * closes just the current one.
     */
    private fun startBreakdown(label: String) { breakdownRecords += BreakdownRecord(label, startMs = now()); currentBreakdownIndex = breakdownRecords.lastIndex; debug("Started breakdown: $label") }

    private fun finishBreakdown() {
        val idx = currentBreakdownIndex
        // Does nothing when no segment exists or it already ended, which makes repeated calls from
        // overlapping triggers harmless.
        if (idx !in breakdownRecords.indices || breakdownRecords[idx].endMs != null) return
        breakdownRecords[idx].endMs = now()
        debug("Finished breakdown: ${breakdownRecords[idx].label} in ${TimeUtils.formatMs(breakdownRecords[idx].endMs!! - breakdownRecords[idx].startMs)}s")
    }

    fun buildMainHudLines(): List<String> {
        if (!showMainHud) return emptyList()
        val lines = mutableListOf<String>()
        // The key alert is shown even with no run, until keyAlertUntil passes.
        lastKeyAlert?.takeIf { now() <= keyAlertUntil }?.let { lines += it }
        if (!runStarted) return lines

        stages.forEachIndexed { index, stage ->
            if (stage.startMs <= 0L) return@forEachIndexed
            // A running stage shows its elapsed time up to now, and a finished one its fixed
            // duration; the grey value is the same span in world ticks.
            val realMs = (stage.endMs ?: now()) - stage.startMs
            val tickMs = (stage.endTick ?: worldTicks()) - stage.startTick
            val timeColor = if (stage.endMs != null && stage.pb) "§6" else "§a"
            val underline = if (runStarted && currentStage == index) "§n" else ""
            lines += "§b$underline${stage.label}§6 > $timeColor${TimeUtils.formatMs(realMs)}s §7(${TimeUtils.formatTicks(tickMs)}s)"
        }
        return lines
    }

    fun buildBreakdownHudLines(): List<String> {
        if (!showBreakdownHud || breakdownRecords.isEmpty()) return emptyList()

        val breakdownLines = mutableListOf<String>()
        // Groups and labels follow the order in SplitData.breakdownGroups, not the order records
        // were made. Groups with no recorded label are left out, and each header line is followed
        // by its segments.
        SplitData.breakdownGroups.forEach { (group, labels) ->
            val groupRecords = labels.filter { label -> breakdownRecords.any { it.label == label } }
            if (groupRecords.isEmpty()) return@forEach
            breakdownLines += "§7§n§l$group"
            groupRecords.forEach { label ->
                val record = breakdownRecords.first { it.label == label }
                val realMs = (record.endMs ?: now()) - record.startMs
                breakdownLines += "§b${record.label} §6> §a${TimeUtils.formatMs(realMs)}s"
            }
        }

        // The scroll delay runs from the first segment's start; once past it, a list shorter than
        // the window is still returned whole.
        val shouldScroll = breakdownRecords.isEmpty() || now() - breakdownRecords.first().startMs >= scrollDelaySeconds * 1000L
        if (!shouldScroll || breakdownLines.size <= scrollLength) return breakdownLines

        val maxStart = (breakdownLines.size - scrollLength).coerceAtLeast(0)
        val scrollStart = computeBreakdownScrollStart().coerceIn(0, maxStart)
        return breakdownLines.subList(scrollStart, (scrollStart + scrollLength).coerceAtMost(breakdownLines.size))
    }

    // Line index of the first group that still has an unfinished breakdown
    private fun computeBreakdownScrollStart(): Int {
        var lineIndex = 0
        for ((_, labels) in SplitData.breakdownGroups) {
            val groupRecords = labels.filter { label -> breakdownRecords.any { it.label == label } }
            if (groupRecords.isEmpty()) continue
            if (groupRecords.any { breakdownRecords.first { r -> r.label == it }.endMs == null }) return lineIndex
            lineIndex += 1 + groupRecords.size
        }
        return 0
    }

    fun printBreakdownByName(name: String): Boolean {
        // Short names map to group keys; an unknown name, an absent group or an empty group
        // returns false so the caller can report it.
        val group = when (name.lowercase()) {
            "goldor" -> "GOLDOR BREAKDOWN"; "necron" -> "NECRON BREAKDOWN"; "maxor" -> "MAXOR BREAKDOWN"; "storm" -> "STORM BREAKDOWN"; "dragons" -> "DRAGONS BREAKDOWN"
            else -> return false
        }
        val labels = SplitData.breakdownGroups[group] ?: return false
        if (labels.isEmpty()) return false
        modMessage("§7§m-----------------------------")
        modMessage("§b$group")
        labels.forEach { label ->
            val record = breakdownRecords.firstOrNull { it.label == label }
            // Labels not yet reached in this run are skipped, so a partial run prints only its
            // started segments.
            if (record != null && record.startMs > 0L) {
                val realMs = (record.endMs ?: now()) - record.startMs
                modMessage("§b$label §6> §a${TimeUtils.formatMs(realMs)}s")
            }
        }
        modMessage("§7§m-----------------------------")
        return true
    }

    private fun sendBreakdownMessages() {
        // Each group yields a clickable line running the breakdown command; any group not matched
        // by prefix maps to "dragons". These names are the ones printBreakdownByName accepts.
        SplitData.breakdownGroups.keys.forEach { group ->
            val commandName = when {
                group.startsWith("MAXOR") -> "maxor"; group.startsWith("STORM") -> "storm"; group.startsWith("GOLDOR") -> "goldor"; group.startsWith("NECRON") -> "necron"; else -> "dragons"
            }
            val message = class_2561.method_43470("§bView breakdown stats for §7$group").method_27694 {
                it.method_10958(class_2558.class_10609("/truesplits breakdown $commandName"))
                    .method_10949(class_2568.class_10613(class_2561.method_43470("Click to print breakdown in chat")))
            }
            modMessage(message)
        }
    }

    private var runStarted = false
    private var currentStage = -1
    /**
     * One record per label, reused across runs; resetRun clears them in place rather than
     * rebuilding the list.
     */
    private val stages = SplitData.stageLabels.map { StageRecord(label = it) }.toMutableList()
    private val breakdownRecords = mutableListOf<BreakdownRecord>()
    private var currentBreakdownIndex = -1
    /**
     * Per-run counters for the boss triggers above; all return to zero or false in resetRun.
     */
    private var maxorCrystalCount = 0; private var stormPillarCount = 0; private var goldorGateOpen = false; private var goldorLastTerm = 0;
    private var goldorSection = 0; private var relicCount = 0; private var dragonCount = 0
    private var lastWorldIdentity: Int? = null; private var lastKeyAlert: String? = null; private var keyAlertUntil = 0L

    /**
     * startMs 0 marks a stage not yet started and a null endMs one still running; pb is only
     * meaningful once endMs is set.
     */
    private data class StageRecord(val label: String, var startMs: Long = 0L, var endMs: Long? = null, var startTick: Long = 0L, var endTick: Long? = null, var pb: Boolean = false)
    private data class BreakdownRecord(val label: String, var startMs: Long = 0L, var endMs: Long? = null)
}
