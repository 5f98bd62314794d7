/*
 * Turns picker TradeEntry rows into a TradeOdds pool by copying each id, emerald range and roll
 * into a RolledRow, then delegating with the offer counts and duplicates flag; a null or empty
 * list yields Pool.EMPTY.
 */
package dev.dalmeto.villagerreroller.picker;

import dev.dalmeto.villagerreroller.odds.TradeOdds;

import java.util.ArrayList;
import java.util.List;

public final class TradePools {
	private TradePools() {
	}

	public static TradeOdds.Pool from(List<TradeEntry> entries, int[] offerCounts, boolean duplicates) {
		if (entries == null || entries.isEmpty()) {
			return TradeOdds.Pool.EMPTY;
		}
		List<TradeOdds.RolledRow> rows = new ArrayList<>(entries.size());
		for (TradeEntry entry : entries) {
			rows.add(new TradeOdds.RolledRow(entry.id, entry.emeraldMin, entry.emeraldMax, entry.roll));
		}
		return TradeOdds.pool(rows, offerCounts, duplicates);
	}
}
