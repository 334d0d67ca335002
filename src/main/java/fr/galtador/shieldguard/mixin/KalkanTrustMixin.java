/*
 * Lets FTB Teams members and allies of a shield's owner pass through it. The mixin injects at the
 * head of canEntityPass and forces true when FtbTeamsCompat reports them friendly; every other
 * case falls through to the block entity's own check.
 */
package fr.galtador.shieldguard.mixin;

import com.munur35.modum.block.entity.KalkanBlockEntity;

import fr.galtador.shieldguard.ServerConfig;
import fr.galtador.shieldguard.ShieldGuard;
import fr.galtador.shieldguard.compat.FtbTeamsCompat;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = KalkanBlockEntity.class, remap = false)
public abstract class KalkanTrustMixin {

    @Shadow private UUID ownerUuid;

    @Inject(method = "canEntityPass", at = @At("HEAD"), cancellable = true)
    private void shieldguard$ftbTrust(Player player, CallbackInfoReturnable<Boolean> cir) {
        try {
            // SelfCheck sets both flags false together, so a failed self-check turns this hook
            // off.
            if (!ShieldGuard.ALERT_OK && !ShieldGuard.RENDER_OK) return;
            if (!FtbTeamsCompat.LOADED || ownerUuid == null) return;
            // Only server players qualify, so client-side calls keep the original result.
            if (!(player instanceof ServerPlayer sp)) return;
            if (!ServerConfig.SPEC.isLoaded()
                    || !ServerConfig.FTB_TEAMS_TRUST.get()) return;
            // A negative answer or any exception never denies passage; it only declines to grant
            // it.
            if (FtbTeamsCompat.friendly(ownerUuid, sp.getUUID())) {
                cir.setReturnValue(true);
            }
        } catch (Throwable ignored) {}
    }
}
