/*
 * Extra state added to the shield block entity: a hidden flag, appearance style and shape indexes,
 * and owner and trusted-name lookups.
 */
package fr.galtador.shieldguard.duck;

import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public interface ShieldGuardKalkan {
    boolean shieldguard$isHidden();
    void shieldguard$setHidden(boolean hidden);

    int shieldguard$style();
    int shieldguard$shape();
    void shieldguard$setAppearance(int style, int shape);

    @Nullable UUID shieldguard$ownerUuid();
    Set<String> shieldguard$trustedNames();

    /**
     * Friendly when the id equals the owner, or when the name, trimmed and lower-cased, is in the
     * trusted set; for example " Alex " matches "alex".
     */
    default boolean shieldguard$isFriend(UUID id, String name) {
        UUID owner = shieldguard$ownerUuid();
        return (owner != null && owner.equals(id))
                || shieldguard$trustedNames().contains(name.trim().toLowerCase(Locale.ROOT));
    }
}
