package me.vallero.truesplits.mixin;

import me.vallero.truesplits.features.impl.dungeons.TrueSplitsModule;

import net.minecraft.class_1113;
import net.minecraft.class_1144;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1144.class)
public abstract class SoundManagerMixin {
    /**
     * Injected at the head of play, so every sound the client plays reaches the module by its id.
     */
    @Inject(method = "method_4873(Lnet/minecraft/class_1113;)V", at = @At("HEAD"))
    private void truesplits$onPlaySound(class_1113 sound, CallbackInfo ci) {
        TrueSplitsModule.INSTANCE.onSoundPlayed(sound.method_4775().toString());
    }
}
