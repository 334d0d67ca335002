// Stand-in for ShieldGrid's shield control menu: the shield it controls.
package com.munur35.modum.menu;

import com.munur35.modum.block.entity.KalkanBlockEntity;

import net.minecraft.core.BlockPos;

public record ShieldControlMenu(KalkanBlockEntity getShield) {
    public BlockPos getShieldPos() {
        return getShield.getBlockPos();
    }
}
