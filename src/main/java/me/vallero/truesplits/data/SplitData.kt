/*
 * Constant lookup data: exact chat lines, trigger phrases, key item names and display labels.
 * Ordered lists define the main stages and the per-boss breakdown splits.
 */
package me.vallero.truesplits.data

object SplitData {
    val bloodStartMessages = listOf(
        "[BOSS] The Watcher: Congratulations, you made it through the Entrance.",
        "[BOSS] The Watcher: Ah, you've finally arrived.",
        "[BOSS] The Watcher: Ah, we meet again...",
        "[BOSS] The Watcher: So you made it this far... interesting.",
        "[BOSS] The Watcher: You've managed to scratch and claw your way here, eh?",
        "[BOSS] The Watcher: I'm starting to get tired of seeing you around here...",
        "[BOSS] The Watcher: Oh.. hello?",
        "[BOSS] The Watcher: Things feel a little more roomy now, eh?"
    )

    /**
     * Order runs from the dungeon start line to the end-of-run stats line. There are ten entries
     * against nine stage labels.
     */
    val mainSplitStrings = listOf(
        "[NPC] Mort: Here, I found this map when I first entered the dungeon.",
        "see blood start messages lol",
        "[BOSS] The Watcher: You have proven yourself. You may pass.",
        "[BOSS] Maxor: WELL! WELL! WELL! LOOK WHO'S HERE!",
        "[BOSS] Storm: Pathetic Maxor, just like expected.",
        "[BOSS] Goldor: Who dares trespass into my domain?",
        "The Core entrance is opening!",
        "[BOSS] Necron: You went further than any human before, congratulations.",
        "[BOSS] Necron: All this, for nothing...",
        "> EXTRA STATS <"
    )

    /**
     * Three lines, the same count as the Third, Fourth and Fifth Dragon Kill labels in the dragons
     * group.
     */
    val dragonKillStrings = listOf(
        "[BOSS] Wither King: Oh, this one hurts!",
        "[BOSS] Wither King: I have more of those.",
        "[BOSS] Wither King: My soul is disposable."
    )

    val stageLabels = listOf(
        "Blood Open", "Watcher", "Portal", "Maxor", "Storm", "Terminals", "Goldor", "Necron", "Dragons"
    )

    /**
     * A linked map keeps insertion order, so iteration always runs Maxor, Storm, Goldor, Necron,
     * then Dragons.
     */
    val breakdownGroups = linkedMapOf(
        "MAXOR BREAKDOWN" to listOf("Crystals", "Maxor Kill"),
        "STORM BREAKDOWN" to listOf("First Pillar Kill", "Second Pillar Kill"),
        "GOLDOR BREAKDOWN" to listOf("Section 1", "Section 2", "Section 3", "Section 4", "Goldor Kill"),
        "NECRON BREAKDOWN" to listOf("Necron Kill"),
        "DRAGONS BREAKDOWN" to listOf("Relics", "Third Dragon Kill", "Fourth Dragon Kill", "Fifth Dragon Kill")
    )

    /**
     * Flattening in that order gives 14 labels (2+2+5+1+4), from Crystals first to Fifth Dragon
     * Kill last.
     */
    val flatBreakdownLabels = breakdownGroups.values.flatten()

    /**
     * Compile-time constant texts for in-boss triggers and key item names.
     */
    const val MAXOR_CRYSTAL_TRIGGER = "The Energy Laser is charging up!"
    const val STORM_ENRAGED_TRIGGER = "⚠ Storm is enraged! ⚠"
    const val GATE_DESTROYED_TRIGGER = "The gate has been destroyed!"
    const val WITHER_KEY_NAME = "Wither Key"
    const val BLOOD_KEY_NAME = "Blood Key"
}
