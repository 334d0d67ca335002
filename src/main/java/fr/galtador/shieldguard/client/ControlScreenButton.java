/*
 * Adds up to three buttons to the shield control screen once it has finished building: a
 * visibility toggle, plus a style toggle and a shape toggle when the server has the appearance
 * channel. Only the shield's owner or a player with admin permission gets them. Clicking never
 * changes local state; each click sends a payload with the shield position to the server. Each
 * button re-reads the synced duck values on every render, so its label follows the server's
 * answer. Failures are caught so the screen still opens: a linkage failure switches the feature
 * off through ShieldGuard.TOGGLE_OK, and other runtime failures are logged once.
 */
package fr.galtador.shieldguard.client;

import com.munur35.modum.block.entity.KalkanBlockEntity;
import com.munur35.modum.client.screen.ShieldControlScreen;
import com.munur35.modum.shield.ShieldShapeMode;

import fr.galtador.shieldguard.ClientConfig;
import fr.galtador.shieldguard.ShieldGuard;
import fr.galtador.shieldguard.duck.ShieldGuardKalkan;
import fr.galtador.shieldguard.visibility.SetAppearancePayload;
import fr.galtador.shieldguard.visibility.ToggleVisibilityPayload;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Visibility, style and shape buttons on the shield control GUI, owner/admin only. */
public final class ControlScreenButton {

    private static final int W = 96;
    private static final int H = 20;
    private static final int W_STYLE = 104;
    private static final int W_SHAPE = 84;
    private static final int GAP = 2;
    /**
     * Permission level passed to hasPermissions; level 2 or above counts as admin for seeing the
     * buttons.
     */
    private static final int CLIENT_ADMIN_LEVEL = 2;

    /**
     * Set after the first runtime failure is logged, so later failures on other screen opens stay
     * silent; unlike TOGGLE_OK it does not stop later attempts.
     */
    private static boolean errorLogged = false;

    private ControlScreenButton() {
    }

    public static void onScreenInit(ScreenEvent.Init.Post event) {
        // Cleared by the LinkageError handler below, so after one mismatch no later screen gets
        // buttons for the rest of the session.
        if (!ShieldGuard.TOGGLE_OK) return;
        try {
            if (!(event.getScreen() instanceof ShieldControlScreen screen)) return;

            KalkanBlockEntity shield = screen.getMenu().getShield();
            LocalPlayer player = Minecraft.getInstance().player;
            if (shield == null || player == null) return;
            ShieldGuardKalkan duck = (ShieldGuardKalkan) shield;

            boolean allowed = Objects.equals(duck.shieldguard$ownerUuid(), player.getUUID())
                    || player.hasPermissions(CLIENT_ADMIN_LEVEL);
            if (!allowed) return;

            // Default spot is right-aligned with the GUI's right edge, one button height plus GAP
            // above it.
            int x = screen.getGuiLeft() + screen.getXSize() - W;
            int y = screen.getGuiTop() - H - GAP;
            // With no room above, the button moves beside the GUI: to the right with a 4 px
            // margin, or to the left if that would overflow. E.g. guiLeft 100, xSize 176, guiTop
            // 10 gives y = -12, so x = 280; on a 350-wide screen 280 + 96 > 350, so x = 0 and y =
            // 10.
            if (y < 0) {
                x = screen.getGuiLeft() + screen.getXSize() + 4;
                if (x + W > screen.width) x = screen.getGuiLeft() - W - 4;
                y = screen.getGuiTop();
            }

            // The click asks the server for the opposite of the current hidden flag; the label
            // changes only once the synced flag does.
            Button btn = new Button(x, y, W, H, label(duck.shieldguard$isHidden()), b ->
                    PacketDistributor.sendToServer(new ToggleVisibilityPayload(
                            screen.getMenu().getShieldPos(),
                            !duck.shieldguard$isHidden())),
                    supplier -> supplier.get()) {
                @Override
                protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
                    setMessage(label(duck.shieldguard$isHidden()));
                    super.renderWidget(g, mx, my, pt);
                }
            };
            btn.setTooltip(Tooltip.create(Component.translatable("shieldguard.button.tooltip")));
            event.addListener(btn);

            ClientPacketListener conn = Minecraft.getInstance().getConnection();
            // Style and shape buttons need the server to accept SetAppearancePayload; without that
            // channel only the visibility button is added.
            if (conn == null || !conn.hasChannel(SetAppearancePayload.TYPE)) return;
            // Same test as the y < 0 branch, so this layout matches where the visibility button
            // went. Above the GUI they form a row leftward, e.g. x = 280 puts shape at 194 and
            // style at 88; beside it they stack below it, each W wide.
            boolean above = screen.getGuiTop() - H - GAP >= 0;
            int xShape = above ? x - GAP - W_SHAPE : x;
            int yShape = above ? y : y + H + GAP;
            int xStyle = above ? xShape - GAP - W_STYLE : x;
            int yStyle = above ? y : yShape + H + GAP;
            int wShape = above ? W_SHAPE : W;
            int wStyle = above ? W_STYLE : W;

            Button styleBtn = new Button(xStyle, yStyle, wStyle, H, styleLabel(duck), b -> {
                // A current value of 1 becomes 0 and any other value becomes 1; the current shape
                // is sent too, so only the style changes.
                int next = currentStyle(duck) == 1 ? 0 : 1;
                PacketDistributor.sendToServer(new SetAppearancePayload(
                        screen.getMenu().getShieldPos(),
                        (byte) next, (byte) currentShape(duck)));
            }, supplier -> supplier.get()) {
                @Override
                protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
                    setMessage(styleLabel(duck));
                    super.renderWidget(g, mx, my, pt);
                }
            };
            styleBtn.setTooltip(Tooltip.create(Component.translatable("shieldguard.button.style.tooltip")));
            event.addListener(styleBtn);

            Button shapeBtn = new Button(xShape, yShape, wShape, H, shapeLabel(duck), b -> {
                // Mirrors the style toggle, resending the current style so only the shape changes.
                int next = currentShape(duck) == 1 ? 0 : 1;
                PacketDistributor.sendToServer(new SetAppearancePayload(
                        screen.getMenu().getShieldPos(),
                        (byte) currentStyle(duck), (byte) next));
            }, supplier -> supplier.get()) {
                @Override
                protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
                    // Re-checked each frame, so the button is disabled whenever the shield's shape
                    // mode is HULL.
                    active = shield.getShapeMode() != ShieldShapeMode.HULL;
                    setMessage(shapeLabel(duck));
                    super.renderWidget(g, mx, my, pt);
                }
            };
            shapeBtn.setTooltip(Tooltip.create(Component.translatable("shieldguard.button.shape.tooltip")));
            event.addListener(shapeBtn);
        } catch (LinkageError le) {
            ShieldGuard.TOGGLE_OK = false;
            ShieldGuard.LOGGER.error("ShieldGuard: control screen button disabled (ShieldGrid API mismatch)", le);
        } catch (RuntimeException re) {
            if (!errorLogged) {
                errorLogged = true;
                ShieldGuard.LOGGER.error("ShieldGuard: control screen button failed", re);
            }
        }
    }

    /** A negative synced value means the client default applies. */
    private static int currentStyle(ShieldGuardKalkan duck) {
        // 1 means classic and 0 steampunk, as styleLabel reads it; a negative value gives 1 for
        // CLASSIC in the client config and 0 for any other style.
        int v = duck.shieldguard$style();
        return v >= 0 ? v : (ClientConfig.BUBBLE_STYLE.get() == ClientConfig.BubbleStyle.CLASSIC ? 1 : 0);
    }

    private static int currentShape(ShieldGuardKalkan duck) {
        // Same scheme: 1 is sphere and 0 box, and a negative value falls back to BUBBLE_SHAPE.
        int v = duck.shieldguard$shape();
        return v >= 0 ? v : (ClientConfig.BUBBLE_SHAPE.get() == ClientConfig.BubbleShape.SPHERE ? 1 : 0);
    }

    private static Component styleLabel(ShieldGuardKalkan duck) {
        boolean classic = currentStyle(duck) == 1;
        return Component.translatable(classic ? "shieldguard.button.style.classic"
                : "shieldguard.button.style.steampunk");
    }

    private static Component shapeLabel(ShieldGuardKalkan duck) {
        boolean sphere = currentShape(duck) == 1;
        return Component.translatable(sphere ? "shieldguard.button.shape.sphere"
                : "shieldguard.button.shape.box");
    }

    private static Component label(boolean hidden) {
        return Component.translatable(hidden
                ? "shieldguard.button.hidden"
                : "shieldguard.button.visible");
    }
}
