// Stand-in for Fabric Loader's FabricLoader: the config directory is run/config under the working directory.
package net.fabricmc.loader.api

import java.nio.file.Path

class FabricLoader private constructor() {
    val configDir: Path = Path.of("run", "config")

    companion object {
        private val instance = FabricLoader()
        @JvmStatic fun getInstance() = instance
    }
}
