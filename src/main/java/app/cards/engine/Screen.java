/*
 * Handles per-frame drawing and animation stepping for a game screen. While animating, draw
 * renders only the active foundation pile. Otherwise it renders all piles, then the stack being
 * dragged by touch, the d-pad drag preview and the current queued action's animation. animate runs
 * finished actions from the shared ActionQueue and reports whether another frame is needed.
 * getElapsedTime turns the shared Clock into game time.
 */
package app.cards.engine;

import app.cards.engine.actions.Action;
import app.cards.engine.actions.ActionQueue;
import app.cards.engine.actions.moves.Layout;
import app.cards.engine.actions.moves.Move;
import app.cards.focus.DPadStackDragStrategy;
import app.solitaire.game.Game;
import app.geom.Bounds;
import app.geom.Point2;

/**
 * Draw and animation logic. Both cast this to Game, so only Game subclasses can use them.
 */
public abstract class Screen {
    /**
     * animate returns true while this is set, and both branches of draw clear it.
     */
    public boolean dirty;
    public int timeOffset;
    public long startTime;
    public float scale;
    public abstract Layout getLayout();
    public abstract void saveState();
    public abstract void startGame(boolean restore);

    public final Bounds draw(Object canvas) {
        if (((Game) this).animating) {
            // Only the pile at foundations[activeColumn] is rendered, and its bounds are returned.
            Pile pile = ((Game) this).foundations[((Game) this).activeColumn];
            Bounds bounds = pile.render(canvas);
            this.dirty = false;
            return bounds;
        } else {
            for (Pile pile : ((Game) this).piles) {
                pile.render(canvas);
            }

            if (((Game) this).pendingMove != null) {
                Move move;
                int[] activeCard = (move = ((Game) this).pendingMove).cards;
                int index = 0;
                // Card positions are current minus grabOffset. Each further card moves down by
                // move.spacing.
                int y = move.current.y - move.grabOffset.y;

                // For example, current (100,200), grabOffset (10,20) and spacing 30 put the first
                // card at (90,180) and the next at (90,210).
                for (int count = activeCard.length; index < count; ++index) {
                    CardBase.instance.drawCard(activeCard[index], canvas, move.current.x - move.grabOffset.x, y);
                    y += move.spacing;
                }
            }

            // The preview is drawn only in handler state 2 and with at least one dragged card.
            if (((Game) this).pileFocusHandler != null
                && ((Game) this).pileFocusHandler.state == 2) {
                DPadStackDragStrategy drag;
                int[] cards = (drag = ((Game) this).pileFocusHandler).draggedCards;
                if (cards != null && cards.length != 0) {
                    int spacing = drag.cardSpacing();
                    Pile stack = drag.dropTarget.stack;

                    for (int i = 0;
                        i < drag.draggedCards.length;
                    ++i) {
                        // Each card is drawn where it would land on the drop target, at index
                        // size()+i, shifted down by cardSpacing; card 8449 is then drawn over it
                        // at the same spot.
                        Point2 p = stack
                            .getCardPoint(stack.size() + i);
                        CardBase.instance.drawCard(drag.draggedCards[i],
                            canvas, p.x, p.y + spacing);
                        CardBase.instance
                            .drawCard(8449, canvas, p.x, p.y + spacing);
                    }
                }
            }

            ActionQueue actionQueue = ActionQueue
                .getInstance();
            boolean active;
            // When redraw is set, the queue forces one render pass. That pass then clears the flag.
            if (!actionQueue.redraw) {
                Action current = actionQueue.current;
                active = current != null && current.isAnimating();
            } else {
                active = true;
            }

            // The second isAnimating check keeps a forced redraw from rendering an action that is
            // not animating.
            if (active) {
                actionQueue = ActionQueue.getInstance();
                if (actionQueue.current != null && actionQueue.current.isAnimating()) {
                    actionQueue.current.render(canvas);
                }

                actionQueue.redraw = false;
            }

            // The full-redraw branch returns the shared empty bounds.
            Bounds bounds = Bounds.EMPTY;
            this.dirty = false;
            return bounds;
        }
    }

    /**
     * For example, accumulated 65000, startTime 5000 and timeOffset 1000 give 61000.
     */
    public int getElapsedTime() {
        // Clock time since start, plus the carried-over timeOffset, truncated to int.
        return (int)(Clock.accumulated - this.startTime)
            + this.timeOffset;
    }

    public boolean animate() {
        if (ActionQueue.getInstance() != null) {
            ActionQueue queue = ActionQueue.getInstance();
            // Runs finished actions one after another within a single call, taking the next
            // pending one whenever current is empty; it stops at the first unfinished action or
            // when nothing is left.
            while(queue.pending.size() != 0
                || queue.current != null) {
                if (queue.current == null) {
                    queue.current = queue.pending.poll();
                }

                if (queue.current == null
                    || !queue.current.isFinished()) {
                    break;
                }

                Action current = queue.current;
                queue.current = null;
                queue.execute(current);
            }
        }

        // Another frame is needed when dirty, when a redraw is forced, or while the current action
        // animates.
        if (this.dirty) {
            return true;
        } else {
            ActionQueue queue = ActionQueue
                .getInstance();
            boolean result;
            if (!queue.redraw) {
                Action current = queue.current;
                result = current != null && current.isAnimating();
            } else {
                result = true;
            }

            return result;
        }
    }
}
