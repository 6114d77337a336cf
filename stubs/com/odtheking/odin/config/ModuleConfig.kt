// Stand-in for Odin's ModuleConfig: the file a group of modules is registered under.
package com.odtheking.odin.config

import com.odtheking.odin.features.Module

class ModuleConfig(val fileName: String) {
    val modules = mutableListOf<Module>()
}
