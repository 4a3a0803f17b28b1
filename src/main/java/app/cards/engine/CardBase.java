/*
 * Defines the integer card encoding and the abstract rendering hook that the engine draws through.
 * ALL_CARDS holds one value per suit and rank. Static helpers read rank, suit, colour and short
 * names from a value. instance holds the active implementation, which CardRenderer sets in its
 * constructor.
 */
package app.cards.engine;

// Card values: rank in the low 4 bits, suit in 0xf0 (192 clubs, 208 diamonds, 224 hearts, 240 spades).
public abstract class CardBase {
    public static CardBase instance;
    public static final int[] ALL_CARDS = new int[52];

    public abstract void playSound();
    public abstract void drawCard(final int card, final Object canvas, final int x, final int y);

    static {
        int index = 0;

        // Four suits of 13 ranks fill all 52 entries, from 193 (rank 1 of suit 192) to 253 (rank
        // 13 of suit 240).
        for (int suit = 192; suit <= 240; suit += 16) {
            for (int i = 1; i <= 13; ++i) {
                ALL_CARDS[index++] = suit | i;
            }
        }

    }

    public static int getRank(final int card) {
        return card & 0xf;
    }

    public static boolean hasSuit(final int card) {
        int type = card & 0xf0;
        return type == 240
            || type == 192
            || type == 224
            || type == 208;
    }

    public static boolean oppositeColors(final int card1,
                                         final int card2) {
        int t1 = card1 & 0xf0;
        int t2 = card2 & 0xf0;
        // Only the four suit values count; black1 == red2 holds when one card is black and the
        // other red, e.g. 193 and 225 give true, while 193 and 241 give false.
        boolean black1 = t1 == 240 || t1 == 192;
        boolean red2 = t2 == 224 || t2 == 208;
        return black1 == red2;
    }

    public static String cardName(final int card) {
        int rank = card & 0xf;
        String str;
        switch (rank) {
            case 1:
                str = "A";
                break;
            case 11:
                str = "J";
                break;
            case 12:
                str = "Q";
                break;
            case 13:
                str = "K";
                break;
            default:
                // Other ranks print as numbers, e.g. rank 10 gives 10.
                str = rank + "";
        }
        
        // A name reads rank, then o, then the suit letter, e.g. 225 gives AoH.
        str = str + "o";
        rank = card & 0xf0;
        StringBuilder sb;
        switch (rank) {
            case 192:
                sb = new StringBuilder();
                str = sb.append(str).append("C")
                    .toString();
                break;
            case 224:
                sb = new StringBuilder();
                str = sb.append(str).append("H")
                    .toString();
                break;
            case 240:
                sb = new StringBuilder();
                str = sb.append(str).append("S")
                    .toString();
                break;
            case 208:
                sb = new StringBuilder();
                str = sb.append(str).append("D")
                    .toString();
                break;
            default:
                // Any value outside the four suits throws, even though its rank alone would
                // format.
                throw new AssertionError(
                    "Unknown card type: " + rank);
        }

        return str;
    }

    public static String cardNames(final int[] cards) {
        StringBuilder sb = new StringBuilder(6 * cards.length);

        // Every name is followed by a comma and a space, the last one included.
        for (final int card : cards) {
            sb.append(cardName(card));
            sb.append(", ");
        }

        return sb.toString();
    }
}
