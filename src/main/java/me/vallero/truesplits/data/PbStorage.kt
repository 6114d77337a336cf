/*
 * Keeps personal-best times in milliseconds, keyed by string. They are loaded once from a JSON
 * file in the Fabric config directory into an in-memory map. Lookups read only that map, and each
 * stored update or reset rewrites the whole file.
 */
package me.vallero.truesplits.data

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import java.nio.file.Files

import kotlin.io.path.readText
import kotlin.io.path.writeText

import net.fabricmc.loader.api.FabricLoader

object PbStorage {
    private val gson = GsonBuilder().setPrettyPrinting().create()
    private val file = FabricLoader.getInstance().configDir.resolve("truesplits_pbs.json")
    /**
     * Declared after gson and file because property initializers run in order, and load depends on
     * both.
     */
    private var pbs: MutableMap<String, Long> = load()

    private fun load(): MutableMap<String, Long> =
        try {
            // A missing file is created empty. Any read or parse failure silently yields an empty
            // map.
            if (!Files.exists(file)) {
                save(emptyMap())
                mutableMapOf()
            } else file.readText().let {
                gson.fromJson<MutableMap<String, Long>>(it, object : TypeToken<MutableMap<String, Long>>() {}.type) ?: mutableMapOf()
            }
        } catch (_: Exception) {
            mutableMapOf()
        }

    /**
     * Write errors are swallowed, so the in-memory map can differ from the file.
     */
    private fun save(map: Map<String, Long> = pbs) {
        try {
            Files.createDirectories(file.parent)
            file.writeText(gson.toJson(map))
        } catch (_: Exception) {
        }
    }

    /** Returns true if [valueMs] is a new PB (first attempt, or not slower than the stored time). */
    fun isPb(key: String, valueMs: Long, overwrite: Boolean = true): Boolean {
        val current = pbs[key]
        if (current == null) {
            // Times of 1000 ms or less are never stored, yet a first attempt still reports true.
            // For example, 800 ms with no entry returns true but leaves the key unset.
            if (overwrite && valueMs > 1000) {
                pbs[key] = valueMs
                save()
            }
            return true
        }
        // Ties count as a PB: with 60000 stored, a new 60000 returns true and rewrites the same
        // value. With overwrite false this only compares.
        val ok = valueMs <= current
        if (ok && overwrite && valueMs > 1000) {
            pbs[key] = valueMs
            save()
        }
        return ok
    }

    fun reset() {
        pbs.clear()
        save()
    }
}
