/*
 * Adds a hidden flag and appearance choices to the shield block entity, stores them in its NBT,
 * and keeps the client-side ShieldIndex current. Save and load hook the tail of the entity's own
 * methods, so the extra keys sit beside its data; load and client update tags register the entity
 * with ShieldIndex, and removal unregisters it. The remaining members expose the shadowed owner
 * and trusted-player fields through the interface.
 */
package fr.galtador.shieldguard.mixin;

import com.munur35.modum.block.entity.KalkanBlockEntity;

import fr.galtador.shieldguard.duck.ShieldGuardKalkan;
import fr.galtador.shieldguard.render.ShieldIndex;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = KalkanBlockEntity.class, remap = false)
public abstract class KalkanBlockEntityMixin extends BlockEntity implements ShieldGuardKalkan {

    /**
     * NBT keys; renaming them would make existing saves lose these settings.
     */
    @Unique private static final String SHIELDGUARD$HIDDEN = "ShieldGuardHidden";
    @Unique private static final String SHIELDGUARD$STYLE = "ShieldGuardStyle";
    @Unique private static final String SHIELDGUARD$SHAPE = "ShieldGuardShape";

    @Shadow private UUID ownerUuid;
    @Shadow @Final private Set<String> trustedPlayers;

    @Unique private boolean shieldguard$hidden;
    /**
     * -1 means unset: no key is written, and loading reads it back as -1.
     */
    @Unique private int shieldguard$style = -1;
    @Unique private int shieldguard$shape = -1;

    private KalkanBlockEntityMixin(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Inject(method = "saveAdditional", at = @At("TAIL"))
    private void shieldguard$save(CompoundTag tag, HolderLookup.Provider registries, CallbackInfo ci) {
        tag.putBoolean(SHIELDGUARD$HIDDEN, shieldguard$hidden);
        // Clamping leaves only 0 or 1, so the byte cast loses nothing; unset values are omitted
        // instead of being written as -1.
        if (shieldguard$style >= 0) tag.putByte(SHIELDGUARD$STYLE, (byte) shieldguard$style);
        if (shieldguard$shape >= 0) tag.putByte(SHIELDGUARD$SHAPE, (byte) shieldguard$shape);
    }

    @Inject(method = "loadAdditional", at = @At("TAIL"))
    private void shieldguard$load(CompoundTag tag, HolderLookup.Provider registries, CallbackInfo ci) {
        // getBoolean yields false for a missing key, so a save without the key loads as not
        // hidden.
        shieldguard$hidden = tag.getBoolean(SHIELDGUARD$HIDDEN);
        // An out-of-range stored byte, for example 5, loads as -1, the same as a missing key.
        shieldguard$style = tag.contains(SHIELDGUARD$STYLE) ? clampAppearance(tag.getByte(SHIELDGUARD$STYLE)) : -1;
        shieldguard$shape = tag.contains(SHIELDGUARD$SHAPE) ? clampAppearance(tag.getByte(SHIELDGUARD$SHAPE)) : -1;
        // Runs after the fields are set, so ShieldIndex sees the current values; on the server it
        // does nothing.
        shieldguard$track();
    }

    @Inject(method = "handleUpdateTag", at = @At("TAIL"))
    private void shieldguard$handleUpdate(CompoundTag tag, HolderLookup.Provider registries, CallbackInfo ci) {
        // Tracks the entity again after the base class applies a client update tag.
        shieldguard$track();
    }

    @Inject(method = "setRemoved", at = @At("TAIL"))
    private void shieldguard$removed(CallbackInfo ci) {
        // ShieldIndex is fed only on the client, so removal is mirrored only there.
        if (level != null && level.isClientSide()) {
            ShieldIndex.untrack(this);
        }
    }

    @Unique
    private void shieldguard$track() {
        if (level != null && level.isClientSide()) {
            ShieldIndex.track(this);
        }
    }

    @Override
    public boolean shieldguard$isHidden() {
        return shieldguard$hidden;
    }

    @Override
    public void shieldguard$setHidden(boolean hidden) {
        shieldguard$hidden = hidden;
    }

    @Unique
    private static int clampAppearance(int v) {
        // Any value other than 0 or 1 becomes -1 (unset); for example 2 gives -1.
        return v == 0 || v == 1 ? v : -1;
    }

    @Override
    public int shieldguard$style() {
        return shieldguard$style;
    }

    @Override
    public int shieldguard$shape() {
        return shieldguard$shape;
    }

    @Override
    public void shieldguard$setAppearance(int style, int shape) {
        // Each argument is clamped separately, so (1, 7) stores style 1 and leaves the shape
        // unset.
        shieldguard$style = clampAppearance(style);
        shieldguard$shape = clampAppearance(shape);
    }

    @Override
    public @Nullable UUID shieldguard$ownerUuid() {
        return ownerUuid;
    }

    @Override
    public Set<String> shieldguard$trustedNames() {
        // Returns the shadowed set itself when present, so callers see later changes; a null field
        // gives an empty immutable set.
        return trustedPlayers != null ? trustedPlayers : Set.of();
    }
}
