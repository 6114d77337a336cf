// Stand-in for Odin's HUD editor screen.
package com.odtheking.odin.clickgui

import net.minecraft.class_437

object HudManager : class_437()
