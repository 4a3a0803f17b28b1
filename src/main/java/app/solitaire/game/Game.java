package app.solitaire.game;

import app.cards.GameActivity;
import app.cards.engine.GameHost;
import app.cards.CardRenderer;
import app.cards.engine.Clock;
import app.cards.engine.Pile;
import app.cards.engine.Screen;
import app.cards.engine.actions.Action;
import app.cards.engine.actions.ActionQueue;
import app.cards.engine.actions.moves.Layout;
import app.cards.engine.actions.moves.Move;
import app.cards.engine.actions.moves.WideLayout;
import app.cards.focus.DPadStackDragStrategy;
import app.cards.focus.FocusState;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A card shuffling solitaire screen
 */
public class Game extends Screen {
    public int tableWidth;
    public final WastePile wastePile;
    public final StockPile stockPile;
    public final FoundationPile[] foundations;
    public final TableauPile[] stacks;
    public final Pile[] piles;
    public final int drawCount;
    public int scoringType;
    public boolean scoreBonuses;
    public boolean allowRescue;
    public final GameHost context;
    public PileInputHandler stockFocusHandler;
    public FocusState focusNavigator;
    public DPadStackDragStrategy pileFocusHandler;
    public boolean finished;  // animating=true and finish=true => final answer scatter
    public int pileOffset;
    public int score;
    public boolean fancyStrategy;
    public int activeColumn = 0;
    public boolean wideLayout;
    public Layout strategy;
    public boolean strategyStale; // if there's different rendering then we need a new strategy
    public Action lastMove;
    public boolean animating;
    public boolean vegas;
    public int lastTime;
    public Move pendingMove;

    /**
     * Creates a new Solitaire game with the specified deal type
     */
    public Game(GameHost context, int cardWidth, int cardHeight,
                int width, int height,
                boolean animateResize,
                boolean keepScore, int gameType,
                int drawCount, boolean verticalLayout,
                boolean useWasteSlot, boolean autoMoveCards,
                boolean fancyStrategy) {
        // The shared action queue is cleared and pointed at this screen before any pile exists.
        ActionQueue.getInstance().reset();
        ActionQueue.getInstance().screen = this;

        this.context = context;
        tableWidth = width;
        scoreBonuses = keepScore;
        this.scoringType = gameType;
        this.animating = false;
        wideLayout = useWasteSlot;
        this.drawCount = drawCount;
        allowRescue = autoMoveCards;
        this.fancyStrategy = fancyStrategy;

        // compute dimensions
        int spacingX = width / 7;
        // Worked example: width 700 gives columns of 100 and a margin of 10, so cards fit into 90.
        int margin = width / 64;
        if (margin < 4) {
            margin = 4;  // minimum of 4px margin
        }
        int fitWidth = spacingX - margin;
        float scaleX = 1.0f;

        // Cards shrink when they are wider than a column. When animateResize is false they are
        // always scaled to fit, up or down. fitWidth 90 with cardWidth 120 gives a scale of 0.75.
        if (fitWidth < cardWidth || !animateResize) {
            scaleX = (float) fitWidth / cardWidth;  // fractional display cards are allowed
        }
        scale = scaleX;

        int scaledWidth = (int) (cardWidth * scaleX);
        int scaledHeight = (int) (cardHeight * scaleX);
        boolean portrait = height > width;

        // Centres each card in its column: (100 - 90) / 2 = 5 on either side.
        int divider = (spacingX - scaledWidth) / 2;
        int left = divider;

        // top of the stock, waste and foundation row
        int top = divider;
        // Portrait or vertical layouts put the top row a fifth of a card height down instead of at
        // the divider.
        if (portrait || verticalLayout) {
            top = scaledHeight / 5;
        }

        // top of the tableau
        int stackTop = top + scaledHeight + (portrait ? divider * 3
                : verticalLayout ? divider * 2 : divider);

        // the farthest bottom effective edge
        int bottomY = height - divider;

        // How far each tableau card sits below the one under it: a fifth of a card height in
        // portrait, a sixth in vertical layout, otherwise a seventh.
        int stackOffset = portrait
                ? scaledHeight / 5
                : verticalLayout
                ? scaledHeight / 6
                : scaledHeight / 7;
        pileOffset = stackOffset;

        stacks = new TableauPile[7];
        for (int i = 0; i < stacks.length; i++) {
            int overlap = portrait
                    ? scaledHeight / 8
                    : scaledHeight / 16;
            // Each tableau column is given five card heights and may not extend below bottomY.
            stacks[i] = new TableauPile(
                    left + spacingX * i, stackTop,
                    scaledWidth, scaledHeight * 5,
                    pileOffset, overlap,
                    bottomY);
        }

        // vegas limits the number of restocks
        int buffer = gameType == 1
                ? drawCount - 1
                : Integer.MAX_VALUE;

        foundations = new FoundationPile[4];
        if (this.wideLayout) {
            // custom layout for WIDE layout
            int shift = 0;
            int size = 0;
            // A one-card draw needs a single card width; larger draws widen the waste by 8/5 to
            // fit the fan, so 90 becomes 144.
            if (drawCount == 1) {
                shift = stacks[5].bounds.left;
            } else {
                shift = scaledWidth / 2 + stacks[4].bounds.left;
            }
            size = drawCount == 1 ? scaledWidth : scaledWidth * 8 / 5;
            wastePile = new WastePile(
                    shift, top, size,
                    scaledHeight, scaledWidth / 5);
            // In the wide layout the stock sits over the last column, nudged left by a twentieth
            // of a card width.
            stockPile = new StockPile(
                    stacks[6].bounds.left - scaledWidth / 20,
                    top,
                    scaledWidth,
                    scaledHeight,
                    wastePile, buffer, this.drawCount);
            // The wide layout puts the foundations over tableau columns 0 to 3.
            for (int i = 0; i < foundations.length; i++) {
                foundations[i] =
                        new FoundationPile(stacks[i].bounds.left, top,
                                scaledWidth, scaledHeight,
                                height - scaledHeight,
                                this.wideLayout);
            }
        } else {
            // traditional layout
            if (drawCount == 1) {
                wastePile = new WastePile(
                        stacks[1].bounds.left, top,
                        scaledWidth,
                        scaledHeight,
                        scaledWidth / 5);
            } else {
                wastePile = new WastePile(
                        stacks[1].bounds.left, top,
                        scaledWidth * 8 / 5,
                        scaledHeight,
                        scaledWidth / 5);
            }
            // For gameType 1 the recycle allowance is drawCount - 1, so a three-card draw gives 2
            // restocks; every other type passes Integer.MAX_VALUE.
            stockPile = new StockPile(
                    stacks[0].bounds.left, top,
                    scaledWidth,
                    scaledHeight,
                    wastePile, buffer, this.drawCount);

            // The traditional layout has the stock over column 0, the waste over column 1 and the
            // foundations over columns 3 to 6.
            for (int i = 0; i < foundations.length; i++) {
                foundations[i] =
                        new FoundationPile(stacks[i + 3].bounds.left, top,
                                scaledWidth, scaledHeight,
                                height - scaledHeight,
                                this.wideLayout);
            }
        }

        // The order fixes the indices in piles: tableau 0 to 6, stock 7, waste 8, foundations 9 to
        // 12.
        List<Pile> allPiles = new ArrayList<Pile>(12);
        for (int i = 0; i < stacks.length; i++) {
            allPiles.add(stacks[i]);
        }

        allPiles.add(stockPile);
        allPiles.add(wastePile);

        for (int i = 0; i < foundations.length; i++) {
            allPiles.add(foundations[i]);
        }

        this.piles = new Pile[allPiles.size()];
        for (int i = 0; i < piles.length; i++) {
            piles[i] = allPiles.get(i);
        }
    }

    /**
     * If restore is true, tries to continue the saved game. If there is no
     * valid saved game (52 cards in total), a new game is dealt
     */
    @Override
    public void startGame(boolean restore) {
        dirty = true;
        startTime = Clock.accumulated;

        // Clears any previous game state before a restore or a new deal.
        reset();  // a clean starting state

        timeOffset = 1000;  // reset time to 1 second
        if (restore) {
            timeOffset =
                    ((GameActivity) context).getIntSetting("timer", 0);
            lastTime =
                    ((GameActivity) context).getIntSetting("last_time", 0);
            finished =
                    ((GameActivity) context).getIntSetting("finished", 0) == 1;
            score =
                    ((GameActivity) context).getIntSetting(
                            scoringType == 1 && vegas
                                    ? "vegas_score"
                                    : "score", 0);  // restore score

            // Each restoreState returns how many cards it loaded, and the total must come to
            // exactly 52 for the save to be kept.
            int count = 0;

            // restore top piles
            wastePile.clear();
            count += wastePile.restoreState(
                    ((GameActivity) context).getStringSetting("dealer", null));
            stockPile.clear();
            count += stockPile.restoreState(
                    ((GameActivity) context).getStringSetting("dealer_back", null));
            for (int i = 0; i < foundations.length; i++) {
                foundations[i].clear();
                count += foundations[i].restoreState(
                        ((GameActivity) context).getStringSetting("top_" + i, null));
            }

            // restore tableau piles
            for (int i = 0; i < stacks.length; i++) {
                stacks[i].clear();
                count += stacks[i].restoreState(
                        ((GameActivity) context).getStringSetting("stack_" + i, null));
            }
            restore = count == 52;  // bogus save state if doesn't equal 52 cards total

            // check the restored state for a win
            checkWin();

            if (restore) {  // successful load
                return;
            }

            // A rejected save is cleared again, including any finished flag checkWin set, before a
            // fresh deal.
            reset();
        }

        // load a new game, with the time and restocks of a new one even after a dropped save
        timeOffset = 1000;
        stockPile.recyclesLeft = stockPile.recycles;
        // initialize score
        switch (this.scoringType) {
        // Starting score by mode. Mode 1 opens at -52, carried over from the stored score when
        // vegas is set. Any other mode gets -100000, which makes addScore ignore every change.
        case 0:
            score = 0;
            break;
        case 1:
            score = -52;
            if (vegas) {
                score = ((GameActivity) context).getIntSetting("vegas_score", 0) - 52;
            }
            break;
        default:
            score = -100000;
            break;
        }

        // the full deck
        List<Integer> compose = new ArrayList<Integer>();
        // Copies the deck so that removing dealt cards never touches ALL_CARDS.
        for (int idx = 0; idx < CardRenderer.ALL_CARDS.length; idx++) {
            compose.add(CardRenderer.ALL_CARDS[idx]);
        }

        // set up tableau
        Random random = new Random();

        // allocate the cards
        for (int idx = 0; idx < stacks.length; idx++) {
            stacks[idx].clear();
            // Column idx gets idx + 1 cards, 28 in total, which leaves 24 for the stock.
            for (int pos = 0; pos <= idx; pos++) {
                int nth = random.nextInt(compose.size());  // get a random number
                int cardId = compose.get(nth);
                compose.remove(nth);  // take it away
                stacks[idx].addCard(cardId);
            }

            // cursor is set to idx, the index of the last card dealt to that column.
            stacks[idx].cursor = idx;
        }

        // all the remaining cards, pick a random card
        stockPile.clear();
        while (compose.size() > 0) {
            int nth = random.nextInt(compose.size());  // get a random number
            int cardId = compose.get(nth);
            compose.remove(nth);  // take it away
            stockPile.addCard(cardId);
        }

        wastePile.clear();
        for (int idx = 0; idx < foundations.length; idx++) {
            foundations[idx].clear();
        }
    }

    /**
     * Gets the layout, creating a new one when there is none or it is stale
     */
    @Override
    public Layout getLayout() {
        // The stale flag is cleared on read, so one staleness causes exactly one rebuild.
        if (strategy != null) {
            boolean stale = this.strategyStale;
            this.strategyStale = false;
            if (!stale) {
                return strategy;
            }
        }
        strategy = fancyStrategy
                ? new WideLayout(this, tableWidth * 2, pileOffset)
                : new Layout(this);
        return strategy;
    }

    /**
     * Bounces the foundation piles one after another once the game is won
     */
    @Override
    public boolean animate() {
        if (finished) {
            // Only the first animated frame starts pile 0; after that each pile starts the next
            // one when it comes to rest.
            if (!animating) {
                foundations[0].scatterCards();
                activeColumn = 0;
            }
            animating = true;

            FoundationPile pile = foundations[activeColumn];
            pile.scatterX += pile.scatterSpeedX;
            int speedY = pile.scatterSpeedY;
            pile.scatterY += speedY;
            if (pile.scatterY >= pile.scatterFloor) {
                // bounce off the floor, losing some speed
                pile.scatterY = pile.scatterFloor;
                // Each bounce keeps 90% of the speed, reversed: a speed of 20 becomes -18.
                pile.scatterSpeedY = -speedY * 9 / 10;
            }
            pile.scatterSpeedY++;  // gravity
            // A pile rests on the floor once its speed is within 1. The next foundation starts
            // after it, wrapping from the last back to the first.
            if (Math.abs(pile.scatterSpeedY) <= 1 && pile.scatterY >= pile.scatterFloor) {
                // this pile came to rest, start the next one
                activeColumn = (activeColumn + 1) % foundations.length;
                foundations[activeColumn].scatterCards();
            }

            int empty = 0;
            for (int i = 0; i < foundations.length; i++) {
                if (foundations[i].size() == 0) {
                    empty++;
                }
            }
            // The animation goes on until every foundation reports size 0.
            animating = empty < foundations.length;
            return animating;
        }

        return super.animate();
    }

    @Override
    public void saveState() {
        GameActivity persist = (GameActivity) context;
        // A fresh editor is opened, filled and committed for every save, then dropped.
        persist.prefsEditor = persist.prefs.edit();
        persist.putIntSetting("timer", getElapsedTime());
        persist.putIntSetting("last_time", lastTime);
        persist.putIntSetting(scoringType == 1 && vegas ? "vegas_score" : "score", score);
        persist.putIntSetting("finished", finished ? 1 : 0);

        int[] moving = null;
        Pile source = null;
        // The cards of a pending move, or of a drag in state 2, are passed together with their
        // source pile to every serialize call.
        if (pendingMove != null) {
            moving = pendingMove.cards;
            source = pendingMove.source;
        } else if (pileFocusHandler != null && pileFocusHandler.state == 2) {
            // save a drag in progress too
            moving = pileFocusHandler.draggedCards;
            source = pileFocusHandler.dragSource.stack;
        }

        // These keys must match the ones startGame reads back.
        String data = wastePile.saveState(source, moving);
        persist.putStringSetting("dealer", data);

        data = stockPile.saveState(source, moving);
        persist.putStringSetting("dealer_back", data);

        for (int i = 0; i < foundations.length; i++) {
            data = foundations[i].saveState(source, moving);
            persist.putStringSetting("top_" + i, data);
        }
        for (int i = 0; i < stacks.length; i++) {
            data = stacks[i].saveState(source, moving);
            persist.putStringSetting("stack_" + i, data);
        }

        persist.prefsEditor.commit();
        persist.prefsEditor = null;
    }

    /**
     * Remembers the specified move and moves the focus to its target
     */
    public final void setLastMove(final Action move) {
        // presentation things
        CardRenderer.instance.playSound();

        if (focusNavigator != null) {
            focusNavigator.setFocused(
                    move.target.getFocusable(),
                    true);
        }

        lastMove = move;
    }

    /**
     * Disables or clears the focus; returns true if it changed
     */
    public final boolean clearFocus(boolean disable) {
        boolean focusMoved = false;
        if (focusNavigator != null && focusNavigator.enabled) {
            if (disable) {
                focusNavigator.setEnabled(false);
                focusMoved = true;
            } else {
                if (focusNavigator.enabled && focusNavigator.focused != null) {
                    focusNavigator.clear();
                    focusMoved = true;
                }
            }

            if (pileFocusHandler != null) {
                pileFocusHandler.reset();
            }
        }

        return focusMoved;
    }

    /**
     * Move cards from a pile to the first available foundation card bank
     */
    public final boolean moveToFoundation(Pile source) {
        // 0 means the source has no card to offer.
        int topCardId = source.getTopCard();
        if (topCardId == 0) {
            return false;
        }
        int cardVal = CardRenderer.getRank(topCardId);

        // aces and twos always move; otherwise only move if next in value
        if (cardVal > 2) {
            // A card above 2 moves only when it is exactly one above the lowest foundation top and
            // no foundation is more than one below it. An empty foundation counts as 0, so a 5
            // stays put while any foundation is under 4.
            int lowest = 13;  // minimum value of all the bases

            // figure out what remains to be won
            for (int i = 0; i < foundations.length; i++) {
                Pile target = foundations[i];
                int topRank = 0;
                if (!target.isEmpty()) {
                    int topIndex = target.size() - 1;
                    int topCard = target.cardIds.get(topIndex);
                    topRank = topCard & 15;  // rank is in the low 4 bits
                }

                if (cardVal > topRank + 1) {
                    return false;
                }

                if (topRank < lowest) {
                    lowest = topRank;
                }
            }

            // only the next card on the lowest foundation
            if (cardVal != lowest + 1) {
                return false;
            }
        }

        int[] moving = new int[]{topCardId};
        Pile dest = null;
        // The first foundation that accepts the card gets it.
        for (int i = 0; i < foundations.length; i++) {
            if (foundations[i].canAccept(moving)) {
                dest = foundations[i];
                break;
            }
        }

        if (dest != null) {
            // The move goes through the layout and the action queue rather than changing the piles
            // directly.
            Action intent = getLayout().createMove(moving, source, dest);
            ActionQueue.getInstance().add(intent);
            return true;
        }

        return false;
    }

    /**
     * Checks to see if the game has been completed and adds score if necessary
     */
    public void checkWin() {
        // A won game is not checked again, so the win bonus is added only once.
        if (finished) {
            return;
        }

        int progress = 0;
        for (int page = 0; page < foundations.length; page++) {
            FoundationPile pile = foundations[page];
            progress += pile.size();
            if (progress == 52) {
                finished = true;
                if (scoreBonuses) {
                    switch (scoringType) {
                        case 0:
                            // add time bonus (if > 30 seconds)
                            int elapsed = getElapsedTime() / 1000;
                            if (elapsed > 30) {
                                // Worked example: 140 seconds gives 700000 / 140 = 5000; 333
                                // seconds gives 2102, rounded down to 2100.
                                addScore(700000 / elapsed / 100 * 100);
                            }
                            break;
                        case 1:
                            addScore(100);
                            break;
                    }
                }

                return;
            }
        }

        // Every 10 seconds since lastTime costs 2 points, but only in mode 0 with scoring on;
        // lastTime moves up either way.
        int elapsed = getElapsedTime() - lastTime;
        if (elapsed >= 10000) {  // 10 seconds
            // time penalty of -2 points per 10 sec
            if (scoreBonuses && scoringType == 0) {
                addScore(-2);
            }

            lastTime = getElapsedTime();
        }
    }

    /**
     * Deep reset function
     */
    public final void reset() {
        animating = false;
        pendingMove = null;
        focusNavigator = null;
        pileFocusHandler = null;
        ActionQueue.getInstance().reset();  // fresh state
        lastTime = 0;
        finished = false;
        lastMove = null;
    }

    /**
     * Plays the sound, applies the score penalty and tries an automatic move
     */
    public void onRestock() {
        CardRenderer.instance.playSound();

        // The 100-point penalty applies only to mode 0 with a one-card draw.
        if (this.scoringType == 0 && drawCount == 1) {
            addScore(-100);
        }

        tryAutoMove(null);
    }

    public final void addScore(int delta) {
        // don't apply any score changes if in non standard game mode
        if (score == -100000 ||
                this.scoringType == 2 ||
                delta == 0) {
            return;
        }

        score += delta;
        // Only mode 1 can go below zero; the other modes stop at 0.
        if (scoringType != 1 &&
                score < 0) {
            score = 0;
        }
    }

    public final boolean tryAutoMove(Pile source) {
        if (!allowRescue) {
            return false;
        }

        // our auto rescue: drop all cards in foundations if possible
        for (int i = 0; i < stacks.length; i++) {
            TableauPile pile = stacks[i];
            // The pile a move just came from is skipped, and the first successful move ends the
            // call, so at most one card moves per call.
            if (pile != source &&
                    moveToFoundation(pile)) {
                return true;
            }
        }

        // then the top card of the waste pile
        Pile pile = wastePile;
        return pile != source && moveToFoundation(pile);
    }
}
