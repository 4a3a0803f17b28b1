/*
 * Draws a solitaire screen into an Android view and turns raw touch events into game input. Frames
 * go either straight to the view's canvas or into an off-screen RGB_565 bitmap that is then copied
 * onto the view. The clearCanvas and useCache flags pick the path, and rebuildCache keeps the
 * bitmap matched to the view size. onTouchEvent detects double taps by timing, then does one of
 * three things: it advances a drag held in the game's pendingMove, sends a double-tapped card to a
 * foundation, or passes taps to the touched pile. Work goes onto the shared ActionQueue, and
 * touches are swallowed while no screen has been set.
 */
package net.garvavex.solitaire;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.cards.CardRenderer;
import app.cards.engine.CardBase;
import app.cards.engine.Pile;
import app.cards.engine.Screen;
import app.cards.engine.actions.Action;
import app.cards.engine.actions.ActionQueue;
import app.cards.engine.actions.moves.Layout;
import app.cards.engine.actions.moves.Move;
import app.solitaire.game.Game;
import app.solitaire.game.StockPile;
import app.solitaire.game.FoundationPile;
import app.geom.Bounds;
import app.geom.Point2;

import java.util.ArrayList;

public class GameCanvas extends View  {
	/**
	 * Screen drawn each frame and cast to Game for touch handling; while it is null, draws skip it
	 * and touches do nothing.
	 */
	public Screen game;

	/**
	 * Off-screen frame used when clearCanvas is false or useCache is true; it stays null outside
	 * those modes or when creation failed.
	 */
	public Bitmap cacheBitmap;
	public Paint paint;
	public boolean clearCanvas = true;
	public boolean useCache = false;
	/**
	 * Set by invalidateCanvas and onSizeChanged, and cleared at the end of every draw.
	 */
	public boolean needsRedraw = false;
	
	// Taps and double taps are detected manually. DOWN starts a touch, MOVE is used
	// when the player drags the card, UP or CANCEL end the touch.
	public long lastTapTime;
	public Point lastTouchPoint;
	/**
	 * True when the latest DOWN completed a double tap; it is read on UP, and it also stops a
	 * third quick tap from counting as another double tap.
	 */
	public boolean doubleTap;

	/** Create the View */
	public GameCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Bitmap copies are drawn 1:1, so filtering, anti-aliasing and dithering are all turned
		// off.
		paint = new Paint();
		paint.setFilterBitmap(false);
		paint.setAntiAlias(false);
		paint.setDither(false);
		
		setDrawingCacheEnabled(false);
	}
	
	/**
	 * Marks a redraw as wanted and asks the view system for one; draw resets the flag.
	 */
	public void invalidateCanvas() {
		needsRedraw = true;
		super.invalidate();
	}
		
	/**
	 * Only acts when the bitmap is missing, recycled or a different size, so an existing bitmap of
	 * the right size keeps its contents even with drawAll. Sizes outside 1..4096 or a failed
	 * allocation leave cacheBitmap null, and draw then falls back to the view canvas. With
	 * drawAll, a new bitmap gets the green table and a full game frame.
	 */
	public final void rebuildCache(int width, int height, boolean drawAll) {
		if(cacheBitmap == null || cacheBitmap.isRecycled() || cacheBitmap.getWidth() != width || cacheBitmap.getHeight() != height) {
			if(cacheBitmap != null) { cacheBitmap.recycle(); }

			cacheBitmap = null;
			if(!clearCanvas || useCache) {
				if(width <= 0 || height <= 0 || width > 4096 || height > 4096) { return; }
				try {
					cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
				} catch(Exception ex) {
					ex.printStackTrace();
					return;
				}
				
				if(drawAll) {
					Canvas canvas = new Canvas(cacheBitmap);
					canvas.drawColor(Color.rgb(0, 128, 0));
					game.draw(canvas);
				}
			}
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if(canvas == null) { return; }
		
		Canvas workingCanvas;
		
		// Direct mode: each frame is cleared and drawn straight onto the view.
		if(clearCanvas && !useCache) {
			workingCanvas = canvas;
		} else {
			if(cacheBitmap == null) {
				// Recreate the cache if it is missing
				rebuildCache(getWidth(), getHeight(), false);
			}
			// Without a cache (no size, over 4096, or no memory) the frame goes straight to the view.
			workingCanvas = cacheBitmap != null ? new Canvas(cacheBitmap) : canvas;
		}
		
		// With clearCanvas false, the previous frame stays in the bitmap and the game draws over
		// it.
		if(clearCanvas) { workingCanvas.drawColor(Color.rgb(0, 128, 0)); }
		if(game != null) { game.draw(workingCanvas); }
		// The view's canvas keeps nothing between frames, so the bitmap is copied to it on every
		// draw, requested or not. The request flag is reset below.
		if((!clearCanvas || useCache) && cacheBitmap != null) {
			canvas.drawBitmap(cacheBitmap, 0, 0, paint);
		}

		needsRedraw = false;
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		rebuildCache(w, h, true);

		needsRedraw = true;
		// Created here so the double-tap distance check has a point to compare against.
		lastTouchPoint = new Point(0, 0);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(game != null) {
			boolean isDoubleTap;
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				// Do only simple double tap detection here, complex gestures are not used
				long now = System.currentTimeMillis();
				// A second DOWN is a double tap when it comes within 500 ms and less than 50
				// pixels on each axis of the first, e.g. (100,200) then (130,190) 300 ms later.
				// lastTapTime is then zeroed so a third tap starts fresh.
				if(now - lastTapTime <= 500 && Math.abs(lastTouchPoint.x - event.getX()) < 50 && Math.abs(lastTouchPoint.y - event.getY()) < 50 && !doubleTap) {
					lastTapTime = 0;
					isDoubleTap = true;
				} else {
					lastTapTime = now;
					lastTouchPoint.x = (int)event.getX();
					lastTouchPoint.y = (int)event.getY();
					isDoubleTap = false;
				}
				doubleTap = isDoubleTap;
			} else if(event.getAction() == MotionEvent.ACTION_UP) {
				// Also remember if last UP event was double tap or not
				isDoubleTap = doubleTap;
			} else {
				// MOVE and any other actions never count as double taps.
				isDoubleTap = false;
			}

			int x = (int)event.getX();
			int y = (int)event.getY();
			boolean down = event.getAction() == MotionEvent.ACTION_DOWN;
			boolean up = (event.getAction() == MotionEvent.ACTION_CANCEL) || (event.getAction() == MotionEvent.ACTION_UP);

			Game solitaire = (Game)game;
			// Advances running animations before input is handled; its result seeds whether a
			// redraw is needed.
			boolean changed = solitaire.animate();
			boolean redraw = true;

			// New touches are ignored while queued actions are still running
			if(!down || !ActionQueue.getInstance().isBusy()) {
				// Breaking out of this block skips the remaining handlers and leaves redraw true.
				touch: {
					Move move = solitaire.pendingMove;
					if(move != null) {
						// Card is being dragged
						changed = Math.abs(x - move.current.x) > 0 || Math.abs(y - move.current.y) > 0;
						move.current.x = x;
						move.current.y = y;
						// Release ends the drag. The squared distance from the start is compared
						// with move.threshold, e.g. a move of (3,4) gives 25, which counts as a
						// real drag only if the threshold is at most 25.
						if(up) {
							boolean dropped;
							int dx = move.current.x - move.start.x;
							int dy = move.current.y - move.start.y;
							if(dx * dx + dy * dy >= move.threshold) {
								// Find a pile overlapping the dragged cards which accepts them
								int left = move.current.x - move.grabOffset.x;
								int top = move.current.y - move.grabOffset.y;
								CardRenderer renderer = (CardRenderer)CardBase.instance;
								int width = renderer.cardWidth;
								int height = renderer.cardHeight;
								for(Pile pile : solitaire.piles) {
									if(pile != move.source) {
										Bounds bounds = pile.bounds;
										// Rectangle overlap test between the pile bounds and a
										// card-sized box at the dragged cards' top-left corner;
										// the first accepting pile other than the source wins, in
										// piles order.
										boolean overlaps = bounds.left <= width + left && bounds.top <= height + top
												&& bounds.left + bounds.width >= left && bounds.top + bounds.height >= top;
										if(overlaps && pile.canAccept(move.cards)) {
											move.target = pile;
											break;
										}
									}
								}
								dropped = move.target != null;
							} else {
								// Too short to be a drag, the cards go back to their pile
								move.source.addCards(move.cards);
								move.cancelled = true;
								dropped = false;
							}

							// A successful drop saves the game state and clears pending actions
							// before the move is queued.
							if(dropped) {
								solitaire.saveState();
								ActionQueue.getInstance().reset();
							}

							move = solitaire.pendingMove;
							Action action;
							if(move.cancelled) {
								action = null;
							} else {
								// The action is built once and reused: with a target it moves the
								// cards there, without one it returns them to the source from
								// where they were let go.
								if(move.action == null) {
									Point2 offset = new Point2(move.current.x - move.grabOffset.x, move.current.y - move.grabOffset.y);
									move.action = move.target != null
											? move.layout.createMove(move.cards, move.source, move.target, offset)
											: move.layout.createReturn(move.cards, move.source, offset);
								}
								action = move.action;
							}
							if(action != null) {
								ActionQueue.getInstance().add(action);
							}

							// Only a cancelled short drag falls through to the tap handling below,
							// so a brief press on a card is still treated as a tap.
							boolean cancelled = solitaire.pendingMove.cancelled;
							solitaire.pendingMove = null;
							if(!cancelled) {
								break touch;
							}
							changed = true;
						}
					}

					if(isDoubleTap && up) {
						// Double tap sends the touched card to the first pile accepting it
						for(Pile pile : solitaire.piles) {
							if(pile.containsPoint(x, y)) {
								// Zero is skipped as no card under the point.
								int card = pile.getCardAt(x, y);
								if(card != 0) {
									int[] cards = {card};
									for(FoundationPile target : solitaire.foundations) {
										if(target.canAccept(cards)) {
											solitaire.saveState();
											ActionQueue.getInstance().reset();
											ActionQueue queue = ActionQueue.getInstance();
											Layout layout = solitaire.getLayout();
											queue.add(layout.createMove(new int[]{card}, pile, target));
											break touch;
										}
									}
								}
								// Only the first pile under the finger is tried, whether or not a
								// foundation accepted its card.
								break;
							}
						}
					}

					// A single DOWN or UP (a cancel counts as UP) goes to the first pile
					// containing the point; the stock pile saves state before it is touched.
					if(!isDoubleTap && (up || down)) {
						ArrayList<Integer> selected = new ArrayList<>();
						for(Pile pile : solitaire.piles) {
							if(pile.containsPoint(x, y)) {
								if(pile instanceof StockPile) {
									solitaire.saveState();
								}
								Point2 grabOffset = new Point2(0, 0);
								int result = pile.onTouch(x, y, down, up, grabOffset, selected);
								// Result codes: 0 means nothing happened, 2 is a draw, 3 a
								// restock, 4 starts a drag. Other values stop the
								// search without marking a change.
								if(result != 0) {
									if(result == 2) {
										CardBase.instance.playSound();
										solitaire.tryAutoMove(null);
									} else if(result == 3) {
										solitaire.onRestock();
									} else if(result == 4) {
										// Start dragging the selected cards
										Move drag = new Move(solitaire.getLayout(), solitaire.pileOffset);
										solitaire.pendingMove = drag;
										drag.source = pile;
										// Copies the card values the pile collected into selected,
										// keeping their order.
										drag.cards = new int[selected.size()];
										for(int n = 0; n < drag.cards.length; n++) {
											drag.cards[n] = selected.get(n);
										}
										drag.current = new Point2(x, y);
										drag.start = new Point2(x, y);
										drag.grabOffset = new Point2(grabOffset.x, grabOffset.y);
										drag.cancelled = false;
										drag.target = null;
										drag.action = null;
									} else {
										break;
									}
									changed = true;
									break;
								}
							}
						}
					}

					redraw = changed;
				}
			}

			if(redraw) {
				// On release, animations advance once more before the redraw is requested.
				if((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
					game.animate();
				}
				
				invalidateCanvas();
			}
		}
		
		// Every event is consumed, so the view keeps receiving the MOVE and UP events of a
		// gesture.
		return true;
	}

	public void setClearCanvas(boolean clearCanvas) {
		if(clearCanvas == this.clearCanvas) { return; }
		
		this.clearCanvas = clearCanvas;
		// Changing the mode calls rebuildCache, which creates a bitmap only if one is now needed
		// and none of the right size exists.
		rebuildCache(getWidth(), getHeight(), true);
	}
	
	public void setUseCache(boolean useCache) {
		if(useCache == this.useCache) { return; }
		
		this.useCache = useCache;
		rebuildCache(getWidth(), getHeight(), true);
	}
	
	public void setGame(Screen game) {
		this.game = game;
	}
}
