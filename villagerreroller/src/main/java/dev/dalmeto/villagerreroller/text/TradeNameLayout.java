package dev.dalmeto.villagerreroller.text;

/**
 * Horizontal layout math for one trade row in the viewer's trade panel, free of a Minecraft render
 * context.
 */
public final class TradeNameLayout {
    /** Offset, px, of the name from the row's left edge. */
    public static final int NAME_LEFT = 36;

    /** Gap, px, between the name's right edge and the price text. */
    public static final int PRICE_GAP = 8;

    /** Where the price text ends, px from the row's right edge. */
    public static final int PRICE_RIGHT = 16;

    private TradeNameLayout() {
    }

    /**
     * Left edge where {@code priceWidth} px of price text right-aligns ending {@link #PRICE_RIGHT} px
     * inside a {@code rowWidth}-wide row starting at {@code rowLeft}.
     */
    public static int priceX(int rowLeft, int rowWidth, int priceWidth) {
        // For example, rowLeft 10, rowWidth 200 and priceWidth 30 give 10 + 200 - 16 - 30 = 164.
        return rowLeft + rowWidth - PRICE_RIGHT - priceWidth;
    }

    /** Left edge of the name, {@link #NAME_LEFT} px into a row starting at {@code rowLeft}. */
    public static int nameLeft(int rowLeft) {
        return rowLeft + NAME_LEFT;
    }

    /** Right edge of the name, {@link #PRICE_GAP} px before price text starting at {@code priceX}. */
    public static int nameRight(int priceX) {
        return priceX - PRICE_GAP;
    }

    /** Horizontal span for the name: from {@link #NAME_LEFT} to the gap before {@code priceWidth} px of price. */
    public static int availableWidth(int rowWidth, int priceWidth) {
        // With the row placed at 0 the result is a width. For rowWidth 200 and price 30, priceX is
        // 154, nameRight is 146, and 146 - 36 = 110. A wide price can make it negative.
        return nameRight(priceX(0, rowWidth, priceWidth)) - NAME_LEFT;
    }

    /**
     * Right edge of a name scrolled {@code offset} px left, clipped so it never passes {@code nameRight}.
     */
    public static int clippedRight(int nameLeft, int nameRight, int textWidth, int offset) {
        // A negative offset counts as 0, so the name never moves right. With nameLeft 36, width
        // 150 and offset 20, the edge is 166 before clipping.
        int advanceRight = nameLeft + textWidth - Math.max(0, offset);
        return Math.min(advanceRight, nameRight);
    }
}
