/*
 * Hooks the end of method_1812 on class_338 and forwards each non-null message it receives, as
 * plain text from getString, to TrueSplitsModule.INSTANCE.onChatMessage.
 */
package me.vallero.truesplits.mixin;

import me.vallero.truesplits.features.impl.dungeons.TrueSplitsModule;

import net.minecraft.class_2561;
import net.minecraft.class_338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_338.class)
public abstract class ChatComponentMixin {
    @Inject(method = "method_1812(Lnet/minecraft/class_2561;)V", at = @At("TAIL"))
    private void truesplits$onAddMessage(class_2561 message, CallbackInfo ci) {
        // Skips null messages so that getString is never called on null.
        if (message == null) return;
        TrueSplitsModule.INSTANCE.onChatMessage(message.getString());
    }
}
