/*
 * Applies a mixin to class_310 that adds no injections or members.
 */
package me.vallero.truesplits.mixin;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_310.class)
public abstract class MinecraftMixin {
}
