/*
 * Draws a small top-left overlay while TradeHall reports a run as active, registered once as a HUD
 * element that calls draw each frame. Its text comes from TradeHall's title, detail and counts
 * lines, with repeats removed, and the box is sized to fit the widest line.
 */
package dev.dalmeto.villagerreroller.picker;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * The small overlay in the top-left corner shown while the Trading Hall runs.
 */
public final class TradeHallHud {
	private TradeHallHud() {
	}

	public static void register() {
		HudElementRegistry.addLast(
				Identifier.fromNamespaceAndPath("villager_reroller", "hall"),
				(graphics, delta) -> draw(graphics));
	}

	private static List<Component> lines() {
		if (!TradeHall.isActive()) {
			return List.of();
		}
		// Title, current slot, current activity and the running tally; duplicate lines are left out.
		final List<Component> lines = new ArrayList<>();
		lines.add(Component.translatable("text.villager_reroller.hall.title"));
		lines.add(TradeHall.hudTitle());
		final Component detail = TradeHall.hudDetail();
		// In COOLDOWN, hudTitle and hudDetail both return countsLine, so the detail is dropped
		// here and the counts below are dropped too, leaving only two lines.
		if (!detail.getString().isEmpty() && !detail.getString().equals(lines.get(1).getString())) {
			lines.add(detail);
		}
		final Component counts = TradeHall.countsLine();
		if (!counts.getString().equals(lines.get(lines.size() - 1).getString())) {
			lines.add(counts);
		}
		return lines;
	}

	/** Draw the overlay's background and text. */
	public static void draw(final GuiGraphicsExtractor graphics) {
		final List<Component> lines = lines();
		if (lines.isEmpty()) {
			return;
		}
		final Minecraft client = Minecraft.getInstance();
		final Font font = client.font;
		if (font == null) {
			return;
		}

		// Width starts at 8 so the box keeps a minimum size even if every line measures narrower.
		int width = 8;
		for (final Component line : lines) {
			width = Math.max(width, font.width(line));
		}
		final int x = 4;
		final int y = 4;
		final int lineHeight = 11;
		// The box adds 4 pixels of padding on each side; for example, three lines give a height of
		// 3 * 11 + 6 = 39.
		graphics.fill(x, y, x + width + 8, y + lines.size() * lineHeight + 6, 0xC0101010);
		int row = y + 4;
		for (final Component line : lines) {
			graphics.text(font, line, x + 4, row, 0xFFFFFFFF, true);
			row += lineHeight;
		}
	}
}
