// Stand-in for ShieldGrid's shield block entity (Kalkan): owner, trusted names, energy and jamming state.
package com.munur35.modum.block.entity;

import com.munur35.modum.shield.ActiveShield;
import com.munur35.modum.shield.ShieldRegistry;
import com.munur35.modum.shield.ShieldShape;
import com.munur35.modum.shield.ShieldShapeMode;
import com.munur35.modum.shield.ShieldZone;
import com.munur35.modum.shield.VoxelHullShieldShape;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class KalkanBlockEntity extends BlockEntity {
    // Effect colours; index 0 is ShieldGrid's default cyan.
    private static final int[] COLORS = {0x55FFFF, 0xFF5555, 0x55FF55, 0xAA55FF};

    private UUID ownerUuid;
    private final Set<String> trustedPlayers = new HashSet<>();
    private boolean active = true;
    private boolean offlineDepleted;
    private boolean radarJammed;
    private int durability;
    private int maxDurability;
    private int shieldSize;
    private int effectColorIndex;
    private float rechargeSeconds;
    private float jamSeconds;
    @Nullable private VoxelHullShieldShape hull;

    public KalkanBlockEntity(BlockPos pos, int shieldSize, int maxDurability) {
        super(ModBlockEntities.KALKAN.get(), pos, new BlockState());
        this.shieldSize = shieldSize;
        this.maxDurability = maxDurability;
        this.durability = maxDurability;
    }

    public void setOwner(UUID owner) {
        ownerUuid = owner;
    }

    public void trust(String name) {
        trustedPlayers.add(name.toLowerCase(Locale.ROOT));
    }

    // Energy left; at 0 the shield goes down until it recharges.
    public void setDurability(int durability, float rechargeSeconds) {
        this.durability = durability;
        this.rechargeSeconds = rechargeSeconds;
        offlineDepleted = durability <= 0;
        active = !offlineDepleted;
        refresh();
    }

    // Jammed by a radar jammer for the given seconds; 0 ends the jamming.
    public void jam(float seconds) {
        jamSeconds = seconds;
        radarJammed = seconds > 0;
        refresh();
    }

    // Switched on or off at its controller.
    public void setActive(boolean active) {
        this.active = active;
        refresh();
    }

    public void setHull(VoxelHullShieldShape hull) {
        this.hull = hull;
        refresh();
    }

    // An active, unjammed shield is in the registry; any other leaves it.
    private void refresh() {
        if (level == null) {
            return;
        }
        if (active && !radarJammed && !isRemoved()) {
            ShieldRegistry.register(level, new ActiveShield(this, getBlockPos(), shape()));
        } else {
            ShieldRegistry.unregister(level, getBlockPos());
        }
    }

    private ShieldShape shape() {
        return hull != null ? hull : new ShieldZone(ShieldZone.getBounds(Vec3.atCenterOf(getBlockPos()), shieldSize));
    }

    @Override
    public void setLevel(Level level) {
        super.setLevel(level);
        refresh();
    }

    public boolean isShieldActive() {
        return active;
    }

    public boolean isOfflineDepleted() {
        return offlineDepleted;
    }

    public boolean isRadarJammed() {
        return radarJammed;
    }

    public int getDurability() {
        return durability;
    }

    public int getMaxDurability() {
        return maxDurability;
    }

    public float getRechargeSecondsRemaining(float partialTick) {
        return rechargeSeconds;
    }

    public float getRadarJamSecondsRemaining(float partialTick) {
        return jamSeconds;
    }

    public int getShieldSize() {
        return shieldSize;
    }

    public ShieldShapeMode getShapeMode() {
        return hull != null ? ShieldShapeMode.HULL : ShieldShapeMode.BOX;
    }

    public int getEffectColorIndex() {
        return effectColorIndex;
    }

    public int getEffectColorRgb() {
        return COLORS[effectColorIndex];
    }

    // The owner and trusted players pass the barrier.
    public boolean canEntityPass(Player player) {
        return player.getUUID().equals(ownerUuid)
                || trustedPlayers.contains(player.getGameProfile().getName().toLowerCase(Locale.ROOT));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        if (ownerUuid != null) {
            tag.putUUID("Owner", ownerUuid);
        }
        tag.putString("Trusted", String.join(",", trustedPlayers));
        tag.putBoolean("Active", active);
        tag.putBoolean("Depleted", offlineDepleted);
        tag.putBoolean("Jammed", radarJammed);
        tag.putInt("Durability", durability);
        tag.putInt("MaxDurability", maxDurability);
        tag.putInt("Size", shieldSize);
        tag.putInt("Color", effectColorIndex);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        ownerUuid = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        trustedPlayers.clear();
        Arrays.stream(tag.getString("Trusted").split(",")).filter(s -> !s.isEmpty()).forEach(trustedPlayers::add);
        active = tag.getBoolean("Active");
        offlineDepleted = tag.getBoolean("Depleted");
        radarJammed = tag.getBoolean("Jammed");
        durability = tag.getInt("Durability");
        maxDurability = tag.getInt("MaxDurability");
        shieldSize = tag.getInt("Size");
        effectColorIndex = tag.getInt("Color");
        refresh();
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        loadAdditional(tag, registries);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        refresh();
    }
}
