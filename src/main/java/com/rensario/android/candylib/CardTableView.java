package com.rensario.android.candylib;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * Implements both GestureDetector listeners, of which only onLongPress and onScroll change any
 * state; SurfaceHolder.Callback, so that the surface's lifetime starts and stops the game thread;
 * and Runnable, as that thread's body.
 */
public final class CardTableView extends SurfaceView
                                 implements GestureDetector.OnDoubleTapListener,
                                            GestureDetector.OnGestureListener,
                                            SurfaceHolder.Callback, Runnable {

    /**
     * Board scale for the layout used when LastOneLib.orientation equals baseOrientation, computed
     * by surfaceChanged from the surface size as reported. The offsets and the centred, left-edge
     * and right-edge x values belong to the same layout, and a board slide switches between those
     * three x positions.
     */
    private float fitScale;
    private int fitOffsetX, fitOffsetY, fitCenteredX, fitLeftEdgeX, fitRightEdgeX;
    /**
     * The same layout values for the other orientation, computed with the surface width and height
     * swapped. When orientationChanged is set, updateGame copies one set or the other into
     * baseScale, boardX, boardY and the three slide positions without recomputing anything.
     */
    private float altScale;
    private int altSurfaceW, altSurfaceH, altOffsetX, altOffsetY;
    private int altCenteredX, altLeftEdgeX, altRightEdgeX;
    /**
     * Surface size exactly as passed to surfaceChanged; the rotated layout uses these two values
     * transposed.
     */
    private int surfaceW, surfaceH;
    
    private GestureDetector gestureDetector;

    private SurfaceHolder surfaceHolder;
    /**
     * Thread running run(). surfaceDestroyed sets it to null after joining it, and run's loop
     * condition also ends the loop once it is null.
     */
    private Thread gameThread;
    /**
     * DismissDialogRunnable, posted once after loading finishes and run on the handler 5000 ms
     * later.
     */
    private Runnable delayedTask;

    /**
     * Only run clears resetFlag. blinkTick counts 0..70 and wraps, one count per game step.
     * twoCardsLeft is 1 once the seat whose turn it is has declared with two cards left, either
     * through the turn button or inside a takeCard method. State 6 shows the declaration and then
     * clears it, and drawing a card also clears it.
     */
    private int resetFlag, blinkTick, twoCardsLeft;
    /**
     * drawResult becomes 0 when refillFromPlayed finds nothing to recycle, and canSwitch becomes 0
     * when a seat lays its last card; state 7 ends the round on either one. extraDraws grows by 2
     * for each rank 0 card and by 4 for each rank 2 card, and the next seat that draws takes all
     * of them at once. animStep counts the 28 steps of the deal animation.
     */
    private int drawResult, canSwitch, extraDraws, animStep;
    /**
     * Draw pile holding cards 0..51 twice over. It is kept packed from slot 0 with 99 in the tail,
     * so deck[0] is always the next card drawn.
     */
    private int[] deck = new int[104];
    /**
     * Hands for seats 0..3, where seat 0 is the touch player. Since 99 sorts after every card, a
     * sorted hand keeps its cards at the front.
     */
    private int[][] hands = new int[4][104];
    /**
     * Discard pile. insertCard pushes each played card into slot 0, so slot 0 is the top card that
     * trumpSuit and trumpRank come from.
     */
    private int[] playedCards = new int[104];
    /**
     * currentSeat is the seat to play (0..3). trumpSuit and trumpRank are what the next card must
     * match. seatStep is +1 or -1 and flips on rank 10. pickedCard is the card that state 6 lays
     * on the pile.
     */
    private int currentSeat, trumpSuit, trumpRank, seatStep, pickedCard;
    /**
     * Result of computeRoundPayouts per seat: index 0 is the player and index i+1 is the opponent
     * using chipIndices[i]. State 9 zeroes the array again after paying it out.
     */
    private int[] roundPayouts = new int[4];
    /**
     * For opponent seat k+1, the slot of LastOneLib.playerChips that holds its total. The same
     * value selects its chip image column, its sound and its card-choosing strategy in state 4.
     */
    private int[] chipIndices = new int[3];
    /**
     * Number of cards each seat holds, recounted by states 3, 5, 6 and 8 before drawHandCounts
     * shows them.
     */
    private int[] handCounts = new int[4];
    /**
     * Sprite sheets decoded by startRound without density scaling, so the pixel rectangles in the
     * draw helpers address them directly.
     */
    private Bitmap textSheet, cardSheet, chipSheetLarge, chipSheetSmall, tableBitmap;
    /**
     * Hit box of the top deck card as last laid out by layoutDeck; handleTap tests taps against
     * it.
     */
    private Rect deckRect;
    /**
     * deckCount is the number of layers layoutDeck drew, 0 for an empty deck. turnSide is 1 after
     * the player pressed the turn button holding two cards. state and subState select the step
     * updateGame runs.
     */
    private int deckCount, turnSide, state, subState;
    /**
     * Off-screen 600x400 board that every draw helper paints into through frameCanvas; updateGame
     * scales a window of it onto the surface.
     */
    private Bitmap boardBitmap = null;
    /**
     * Second board bitmap; startRound paints the table onto it through backCanvas.
     */
    private Bitmap boardBackBitmap = null;
    private Canvas frameCanvas, backCanvas;
    /**
     * Time in ms before which updateGame skips its state step unless a tap is pending;
     * setFrameDelay sets it.
     */
    private long nextFrameTime;
    /**
     * Set to 1 by the drawing helpers and reset to 0 once the frame is posted. It is volatile
     * because surfaceDestroyed spins on it from another thread.
     */
    private volatile int dirty;
    /**
     * suitMenuOpen is 1 while the player's rank 6 suit menu waits for a tap. messageTicks is the
     * number of posted frames the message box still shows: showMessage and showMessages set it to
     * 20, and any tap resets it to 0.
     */
    private int suitMenuOpen=0, messageTicks=0;
    private String messageLine1=" ", messageLine2=" ";
    /**
     * Scratch array for panMatrix's values, read by the pinch handler in onTouchEvent.
     */
    private float[] matrixValues = new float[9];
    /**
     * onTouchEvent copies panMatrix into savedMatrix when a gesture starts and copies it back on
     * each pinch move; the scale entry of panMatrix limits the pinch ratio.
     */
    private Matrix savedMatrix = new Matrix();
    private Matrix panMatrix = new Matrix();
    /**
     * downPoint stores the finger position of a one-finger touch, and midPoint the point halfway
     * between two pinching fingers.
     */
    private PointF downPoint = new PointF();
    private PointF midPoint = new PointF();
    /**
     * 1 during a one-finger touch and 2 during a pinch, set only when the orientation differs from
     * baseOrientation; lifting a finger resets it to 0.
     */
    private int touchMode=0;
    /**
     * Distance between the two fingers when the pinch started; each later span is divided by it.
     */
    private float startSpan=1.0f;
    /**
     * Extra zoom applied in the rotated orientation only, kept within 1..maxZoom and multiplied
     * into baseScale; a change of orientation resets it to 1.
     */
    private float zoom=1.0f;
    /**
     * For both button arrays, index 0 is drawn when zoom sits at that button's limit, index 1
     * normally and index 2 while the button is held.
     */
    private Bitmap[] minusButtons = new Bitmap[3];
    private Bitmap[] plusButtons = new Bitmap[3];
    /**
     * minusHeld and plusHeld are 1 while a finger stays on that zoom button. buttonTimer is the
     * number of frames the buttons stay visible: 40 after a long press or a pinch, and 30 again on
     * every step while a button is held.
     */
    private int minusHeld=0, plusHeld=0, buttonTimer=0;
    /**
     * In the rotated orientation, panBaseX/Y is half the extra size the zoom adds and panMinX/Y is
     * the scroll offset from onScroll, which updateGame clamps on every frame. handleTouch uses
     * both to map screen touches back onto the board.
     */
    private int panBaseX=0, panBaseY=0, panMinX=0, panMinY=0;
    /**
     * effectiveZoom is baseScale, multiplied by zoom in the rotated orientation; both the frame
     * drawing and handleTouch divide by it. maxZoom caps zoom for the buttons and for the pinch.
     */
    private float effectiveZoom=1.0f, maxZoom=5.0f;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the view; the delayed task posted from the game thread runs there.
     */
    private Handler handler = new Handler();
    /**
     * density is the display's scale factor. baseScale is the board scale, which starts at density
     * until surfaceChanged installs fitScale or altScale.
     */
    private float baseScale = 1.0f, density = 1.0f;
    /**
     * 0 until run's first pass has loaded resources and started the round; run checks it to choose
     * between loading and stepping.
     */
    private int loadStage = 0;
    /**
     * 1 while run is loading or inside updateGame. surfaceDestroyed waits for it to return to 0
     * before joining the thread.
     */
    private volatile int drawingFlag = 0;
    /**
     * Nine effect bitmaps, each with a timer and a position. drawEffects uses only slot 4 (press)
     * and slot 5 (release), and their timers count posted frames.
     */
    private Bitmap[] effectBitmaps = new Bitmap[9];
    private int[] effectTimers = new int[9];
    private int[] effectX = new int[9];
    private int[] effectY = new int[9];
    /**
     * Size of the drawing space; in the rotated orientation this is the surface's height and width
     * swapped.
     */
    private int viewWidth, viewHeight;
    /**
     * boardX and boardY are where the scaled board's top-left corner lands. The other three are
     * the x positions for a centred board and for a board slid to show its left or right edge.
     */
    private int boardX, boardY, centeredBoardX, leftEdgeBoardX, rightEdgeBoardX;
    /**
     * slideTicks counts the steps until a slid board returns to the centre. leftBound and
     * rightBound are the board x values (200 and 400) that separate the side margins in handleTap.
     */
    private int slideTicks, leftBound, rightBound;
    /**
     * Latest raw touch recorded by onTouchEvent: touchAction is a MotionEvent action constant
     * (-999 until the first touch), and touchX and touchY are screen coordinates.
     */
    private int touchAction = -999, touchX = 0, touchY = 0;
    /**
     * gestureState is 1 between a published press and its release. gestureLocked is 1 once a drag
     * has followed a press, so further drag events in that gesture publish nothing.
     */
    private int gestureState, gestureLocked;
    /**
     * Round multiplier indexed by LastOneLib.rateIndex. With rateIndex in 1..5, as startRound
     * enforces, the multiplier is 1, 2, 10, 30 or 100.
     */
    private int[] payoutTable = { 1, 1, 2, 10, 30, 100 };
    /**
     * scoreFlashTicks is the number of posted frames left for the floating gain text, and lastGain
     * is the player's payout that the text shows.
     */
    private int scoreFlashTicks = 0;
    private int lastGain = 0;

    //////////////////////////////////////
    //initialize
    //////////////////////////////////////
    public CardTableView (Context context) {
        super (context);

        // run loads resources and starts the round while loadStage is 0.
        loadStage = 0;
        // surfaceChanged overwrites these with the real surface size before any drawing uses them.
        viewWidth = 200;
        viewHeight = 200;

        density = context.getResources().getDisplayMetrics().density;
        baseScale = density;

        gestureState = 0;
        gestureLocked = 0;

        // The view is its own gesture listener; onTouchEvent passes every event to this detector
        // after its own handling.
        gestureDetector = new GestureDetector(context, this);

        surfaceHolder = getHolder();
        // Registering as the callback makes surfaceCreated start the game thread and
        // surfaceDestroyed stop it.
        surfaceHolder.addCallback(this);
        surfaceHolder.setFixedSize(getWidth(), getHeight());
    }

    //////////////////////////////////////
    //zoom gesture
    //////////////////////////////////////
    private static float pointerSpan (MotionEvent event) {
        // Distance in pixels between the first two pointers, or 0 with one finger down; e.g.
        // pointers at (0, 0) and (30, 40) give 50.
        float span = 0.0f;
        
        if (event.getPointerCount() > 1) {
            float a1 = event.getX(1) - event.getX(0);
            float a2 = event.getY(1) - event.getY(0);
            span = FloatMath.sqrt((a1*a1)+(a2*a2));
        }
        return span;
    }

    //////////////////////////////////////////////////////////////////////
    //change the contents based on the touch coordinates
    //////////////////////////////////////////////////////////////////////
    private int handleTap (int x, int y) {
        // Turns a tap in board coordinates into a game action and returns a slide direction. In
        // base orientation a tap the game did not consume returns 1 in the left margin and 3 in
        // the right margin; any other tap returns 2. In the rotated orientation it always returns
        // 0. xBuffer holds the card spacing of each hand row and stepBuffer the x of each row's
        // slot 0.
        int[] xBuffer = new int[4];
        int[] stepBuffer = new int[4];
        int i, j, k, result=0;

        // hide the message
        messageTicks = 0;

        // default delay until next frame is drawn
        setFrameDelay(1);

        // set when the tap was handled by the game
        boolean dragFlag = false;

        // check if on title screen clicked anywhere to begin
        if (hitTest(x, y, new Rect(0, 0, 600, 400)) == 1) {
            // The rectangle covers the whole 600x400 board, so any tap in state 1 starts the game.
            // updateGame only calls this in the title's second phase; taps in the first phase go
            // to resumeState instead.
            if (state == 1) {
                subState = 0;
                state = 2;
                dragFlag = true;
            }
        }

        // check if anything in area around the deck is clicked
        if (state == 4 && currentSeat == 0) {
            // if turn button was clicked //
            if (hitTest(x, y, new Rect(309, 365, 392, 365+25)) == 1) {
                // Reached only on the player's turn while state 4 waits for a choice. The pressed
                // face is drawn here, and refreshTurnButton restores the idle face when the finger
                // lifts.
                if (turnSide == 0) drawTurnButton(1, 309, 365);
                else             drawTurnButton(3, 309, 365);
                // The declaration only counts when exactly two cards are held; e.g. with three
                // cards the press draws the button but turnSide stays 0, and reaching one card
                // later leads to the penalty in state 8.
                i = 0;
                for (j=0; j<104; j++) {
                    if (hands[0][j] != 99) i++;
                }
                if (i == 2) {
                    turnSide = 1;
                    twoCardsLeft = 1;
                }
                dragFlag = true;
            }
            // if deck was clicked //
            if (deckCount != 0) {
                // layoutDeck leaves a card-sized deckRect at its starting point even for an empty
                // deck, so this count check is what stops taps there from starting a draw.
                if (hitTest(x, y, deckRect) == 1) {
                    // State 5 then draws one card, or all pending extraDraws at once, over its
                    // next steps.
                    state = 5;
                    dragFlag = true;
                }
            }
            // if hand was clicked //
            k = 0;
            // Rebuilds drawHand's layout for hit testing. Slot s lies in row s/26 at y
            // 257-29*(s/26), and a row with n cards spaces them 364/n px apart, so slot s sits at
            // x 140+spacing*(n-1)-spacing*(s%26). E.g. seven cards in slots 0..6 are 52 px apart:
            // slot 0 at x 452 and slot 6 at x 140, matching drawHand's output for a sorted hand.
            for (j=0; j<4; j++) {
                xBuffer[j] = 0;
                i = 0;
                for (int a=0; a<26; a++) {
                    if (hands[0][k] != 99) i++;
                    k++;
                }
                if (i != 0) {
                    xBuffer[j] = 364/i;
                    stepBuffer[j] = (xBuffer[j]*(i-1))+140;
                }
            }
            // Slots are tested from 0 upward and the loop stops at the first hit. drawHand paints
            // each row from its highest slot down, so lower slots lie on top and the visible card
            // wins where cards overlap by 21 px.
            for (i=0; i<104; i++) {
                if (hands[0][i] != 99) {
                    j = stepBuffer[i/26]-(xBuffer[i/26]*(i%26));
                    k = 257-((i/26)*29);
                    if (hitTest(x, y, new Rect(j+0, k+0, j+0+73, k+104)) == 1) {
                        // isPlayable may set canSwitch to 0 when this is the last card. Removing
                        // the card leaves a 99 gap in the hand, which the sortCards call in state
                        // 6 moves to the end.
                        if (isPlayable(hands[0][i]) == 1) {
                            pickedCard = hands[0][i];
                            hands[0][i] = 99;
                            state = 6;
                        } else {
                            // A refused card only shows the message; state stays 4, so the player
                            // can pick another card or tap the deck.
                            showMessage((String)getResources().getText(R.string.cannot_play));
                        }
                        dragFlag = true;
                        break;
                    }
                }
            }
        }

        // suit selection after the player played an eight
        if ((state == 6) && (subState == 1) && (suitMenuOpen == 1) && (currentSeat == 0)) {
            // While the suit menu is open, the four cards that updateGame draws at x 20, 120, 220
            // and 320 select suits 0 to 3. subState 2 then shows the caption and ends the turn.
            if (hitTest(x, y, new Rect(20, 100, 20+73, 100+104)) == 1) {
                trumpSuit = 0;
                subState = 2;
                dragFlag = true;
            }
            if (hitTest(x, y, new Rect(120, 100, 120+73, 100+104)) == 1) {
                trumpSuit = 1;
                subState = 2;
                dragFlag = true;
            }
            if (hitTest(x, y, new Rect(220, 100, 220+73, 100+104)) == 1) {
                trumpSuit = 2;
                subState = 2;
                dragFlag = true;
            }
            if (hitTest(x, y, new Rect(320, 100, 320+73, 100+104)) == 1) {
                trumpSuit = 3;
                subState = 2;
                dragFlag = true;
            }
        }

        // check for tapping in the "margins" left and right sides of
        // the screen
        if (LastOneLib.orientation == LastOneLib.baseOrientation) {
            // Margin taps matter only in base orientation. For example, an unconsumed tap at board
            // x 150 returns 1, and updateGame then slides the board to show its left edge.
            if (!dragFlag) {
                if (leftBound > x) return 1;
                if (rightBound < x) return 3;
            }
            result = 2;
        }

        return result;
    }

    //////////////////////////////////////////////////////////////////////
    //  returns 1 if coordinate is in specified rect
    //////////////////////////////////////////////////////////////////////
    private static int hitTest (int x, int y, Rect rect) {
        // Left and top edges are exclusive, right and bottom edges inclusive: for Rect(309, 365,
        // 392, 390), x 309 misses and x 392 hits.
        return (((x > rect.left) && (x <= rect.right)) && ((y > rect.top) && (y <= rect.bottom))) ? 1 : 0;
    }

    //////////////////////////////////////////////////////////////////////
    //reset context at startup
    //////////////////////////////////////////////////////////////////////
    private void startRound () {
        // Called once by run after both board bitmaps exist, since it paints through frameCanvas
        // and backCanvas. It also forces LastOneLib.rateIndex into 1..5 before any payout lookup,
        // repairs the stored totals, builds the deck and decodes the sprite sheets.
        int i;
        
        dirty = 0; LastOneLib.eventFlag = 0;
        // Initial deck hit box, at the position used by layoutDeck(410, 30).
        deckRect = new Rect(410, 30, 410+73, 30+104);
        deckCount = 0;
        subState = 0; state = 0;
        for (i=0; i<4; i++) {
            handCounts[i] = 0;
        }
        blinkTick = 0;
        LastOneLib.loadingDialog.incrementProgressBy(10);

        // keep the rate index in range
        if ((LastOneLib.rateIndex <= 0) || (LastOneLib.rateIndex > 5)) LastOneLib.rateIndex = 1;

        // tamper checks
        if (LastOneLib.moneyCheck != LastOneLib.checksum(LastOneLib.money)) {
            // Each stored value has a companion check that must equal LastOneLib.checksum of the
            // value. A mismatch resets the value, and every assignment here recomputes its check
            // at once so the next comparison holds; a money mismatch also resets reserve.
            LastOneLib.money = 0;
            LastOneLib.moneyCheck = LastOneLib.checksum(LastOneLib.money);
            LastOneLib.reserve = 500000;
            LastOneLib.reserveCheck = LastOneLib.checksum(LastOneLib.reserve);
        }

        // After this block reserve leaves startRound at 500000 or more, because the later blocks
        // only set it to 500000 or cap it at 999999999.
        if (LastOneLib.reserve < 500000) {
            LastOneLib.reserve = 500000;
            LastOneLib.reserveCheck = LastOneLib.checksum(LastOneLib.reserve);
        }

        // A mismatched round counter starts again from 0.
        if (LastOneLib.roundCountCheck != LastOneLib.checksum(LastOneLib.roundCount)) {
            LastOneLib.roundCount = 0;
            LastOneLib.roundCountCheck = LastOneLib.checksum(LastOneLib.roundCount);
        }
        
        if (LastOneLib.reserveCheck != LastOneLib.checksum(LastOneLib.reserve)) {
            LastOneLib.reserve = 500000;
            LastOneLib.reserveCheck = LastOneLib.checksum(LastOneLib.reserve);
        }

        // An extraValue mismatch resets reserve, money and extraValue together, each with a fresh
        // check.
        if (LastOneLib.extraValueCheck != LastOneLib.checksum(LastOneLib.extraValue)) {
            LastOneLib.reserve = 500000;
            LastOneLib.reserveCheck = LastOneLib.checksum(LastOneLib.reserve);
            LastOneLib.money = 0;
            LastOneLib.moneyCheck = LastOneLib.checksum(LastOneLib.money);
            LastOneLib.extraValue = 0;
            LastOneLib.extraValueCheck = LastOneLib.checksum(LastOneLib.extraValue);
        }

        // The caps keep the stored totals within the nine digits that drawScore can show.
        if (LastOneLib.reserve > 999999999) {
            LastOneLib.reserve = 999999999;
            LastOneLib.reserveCheck = LastOneLib.checksum(LastOneLib.reserve);
        }

        if (LastOneLib.money > 999999999) {
            LastOneLib.money = 999999999;
            LastOneLib.moneyCheck = LastOneLib.checksum(LastOneLib.money);
        }

        // move the pool into an empty player slot
        if (LastOneLib.pool > 0) {
            // Only the first slot holding no chips receives the pool, and the pool is then
            // emptied; if every slot has chips, the pool waits for a later round.
            for (i=0; i<6; i++) {
                if (LastOneLib.playerChips[i] <= 0) {
                    LastOneLib.playerChips[i] = LastOneLib.pool;
                    LastOneLib.pool = 0;
                    break;
                }
            }
        }
        
        // set up deck
        resetDeck();
        // Builds a fresh deck: two copies of 0..51 and an empty pile from resetDeck, empty hands,
        // then a shuffle, a cut and packing out any 99 gaps.
        clearHands();
        shuffleDeck();
        cutDeck();
        compactDeck(deck);

        // load graphics resources
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Resources rs = getResources();

        tableBitmap = BitmapFactory.decodeResource(rs, R.drawable.table, options);
        LastOneLib.loadingDialog.incrementProgressBy(4);
        textSheet = BitmapFactory.decodeResource(rs, R.drawable.glyphs, options);
        LastOneLib.loadingDialog.incrementProgressBy(4);
        cardSheet = BitmapFactory.decodeResource(rs, R.drawable.cards, options);
        LastOneLib.loadingDialog.incrementProgressBy(4);
        chipSheetLarge = BitmapFactory.decodeResource(rs, R.drawable.chips_large, options);
        LastOneLib.loadingDialog.incrementProgressBy(4);
        chipSheetSmall = BitmapFactory.decodeResource(rs, R.drawable.chips_small, options);
        LastOneLib.loadingDialog.incrementProgressBy(4);

        // Both board bitmaps start as the plain table.
        frameCanvas.drawBitmap(tableBitmap, new Rect(0, 0, 600, 400),
                               new Rect(0, 0, 600, 400), null);
        backCanvas.drawBitmap(tableBitmap, new Rect(0, 0, 600, 400),
                              new Rect(0, 0, 600, 400), null);

        // Button images are decoded once here and chosen by the zoom limits and held flags when
        // updateGame draws the buttons.
        minusButtons[0] = BitmapFactory.decodeResource(rs, R.drawable.zoom_minus_min, options);
        minusButtons[1] = BitmapFactory.decodeResource(rs, R.drawable.zoom_minus, options);
        minusButtons[2] = BitmapFactory.decodeResource(rs, R.drawable.zoom_minus_held, options);
        plusButtons[0] = BitmapFactory.decodeResource(rs, R.drawable.zoom_plus_max, options);
        plusButtons[1] = BitmapFactory.decodeResource(rs, R.drawable.zoom_plus, options);
        plusButtons[2] = BitmapFactory.decodeResource(rs, R.drawable.zoom_plus_held, options);

        // prepare the screen
        if (boardBitmap != null) {
            // Puts the board on screen at once, with the same placement rules as the frame code in
            // updateGame. The rotated orientation turns the canvas 90 degrees about (0,
            // viewHeight) and shifts x by -viewHeight.
            Canvas canvas = surfaceHolder.lockCanvas();
            canvas.drawColor(Color.rgb(51, 102, 51));
            if (LastOneLib.orientation != LastOneLib.baseOrientation) canvas.rotate(90, 0, viewHeight);
            if (baseScale == 1.0f) {
                Rect src  = new Rect(0, 0,   600, 400);
                Rect dest = null;
                if (LastOneLib.orientation == LastOneLib.baseOrientation) dest = new Rect(boardX, boardY, boardX+600, boardY+400);
                else                          dest = new Rect(boardX-viewHeight, boardY, boardX-viewHeight+600, boardY+400);
                canvas.drawBitmap(boardBitmap, src, dest, null);
            } else {
                // Scaling works in whole percent: e.g. baseScale 1.734 becomes 173, so the board
                // is 1038 x 692 pixels.
                int tmpHeight = (int)(100*baseScale)*400/100;
                int tmpWidth = (int)(100*baseScale)*600/100;
                Bitmap bmpScaled = Bitmap.createScaledBitmap(boardBitmap, tmpWidth, tmpHeight, true);
                if (LastOneLib.orientation == LastOneLib.baseOrientation) canvas.drawBitmap(bmpScaled, boardX, boardY, null);
                else                          canvas.drawBitmap(bmpScaled, boardX-viewHeight, boardY, null);
            }
            surfaceHolder.unlockCanvasAndPost(canvas);
        }

        // 5000/60 is 83 ms, the same delay that setFrameDelay(5) gives.
        nextFrameTime = System.currentTimeMillis() + 5000 / 60;
        // Clearing paused lets run start calling updateGame on its next pass.
        LastOneLib.paused = false;
        LastOneLib.loadingDialog.incrementProgressBy(10);
    }

    //////////////////////////////////////////////////////////////////////
    //play sound effect
    //////////////////////////////////////////////////////////////////////
    private static void playSound (int se) {
        // Sound indices as used here: 0..5 are opponent chip indices, 6 plays when the player ends
        // a round with no cards, 7 accompanies card moves and 8 a last-card declaration. Indices
        // of 9 or more are dropped.
        if (LastOneLib.soundOn == 1) {
            if (se < 9) LastOneLib.playSound(se);
        }
    }

    //////////////////////////////////////////////////////////////////////
    //touch event
    //coordinate translation
    //wrap around board in vertical mode case in screen rotation
    //////////////////////////////////////////////////////////////////////
    private void handleTouch (int dir, int touchX, int touchY) {
        // Called by run on every pass with the last recorded action and screen position. It
        // converts the position to board coordinates and publishes a press or release through
        // LastOneLib.tapX, tapY and tapAction for updateGame to consume. It also starts the touch
        // marker effects.
        int frameX=0, frameY=0;

        // In base orientation: board = (screen - board offset) * 100 / zoom percent; e.g. boardX
        // 121 at 173% maps screen x 467 to (346*100)/173 = 200.
        if (LastOneLib.orientation == LastOneLib.baseOrientation) {
            if (effectiveZoom == 1.0f) {
                frameX = touchX-boardX;
                frameY = touchY-boardY;
            } else {
                frameX = ((touchX-boardX)*100)/(int)(effectiveZoom*100);
                frameY = ((touchY-boardY)*100)/(int)(effectiveZoom*100);
            }
        } else {
            // The surface is drawn rotated 90 degrees, so board x follows screen y and board y
            // follows viewHeight minus screen x. Each is offset by the board position and the pan
            // (panBase minus panMin) before dividing by the zoom.
            frameX = (((touchY-(boardX-panBaseX+panMinX))*100)/(int)(effectiveZoom*100));
            frameY = ((viewHeight-touchX-(boardY-panBaseY+panMinY))*100)/(int)(effectiveZoom*100);
            // The marker position is turned the same way into the rotated canvas space that
            // drawEffects paints in, where x carries the -viewHeight shift.
            int tt;
            tt = touchY-viewHeight;
            touchY = viewHeight-touchX;
            touchX = tt;
        }

        // run repeats the same action on every pass until a new event arrives, so gestureState
        // makes a held press publish only once.
        if (dir == 0) {                 // touch
            if (gestureState == 0) {
                LastOneLib.tapX = frameX; LastOneLib.tapY = frameY; LastOneLib.tapAction = dir;
            }
            gestureState = 1;
            for (int tmp=0; tmp<9; tmp++) {
                effectTimers[tmp] = 0;
            }
            effectTimers[4] = 3;
            effectX[4] = touchX;
            effectY[4] = touchY;
        } else if (dir == 2) {          // drag
            // A move after a published press locks the gesture. A move with nothing pending is
            // published as a new press, e.g. after ACTION_POINTER_UP has reset the state while
            // another finger stays down.
            if (gestureState == 1) gestureLocked = 1;
            else if (gestureLocked == 0) {
                LastOneLib.tapX = frameX; LastOneLib.tapY = frameY; LastOneLib.tapAction = 0;
                gestureState = 1;
                for (int tmp=0; tmp<9; tmp++) {
                    effectTimers[tmp] = 0;
                }
                effectTimers[4] = 3;
                effectX[4] = touchX;
                effectY[4] = touchY;
            }
        }
        // A release is published only if its press was, and then both flags clear so the next
        // press starts fresh.
        if (dir == 1) {                 // untouch
            if (gestureState == 1) {
                LastOneLib.tapX = frameX; LastOneLib.tapY = frameY; LastOneLib.tapAction = dir;
                effectTimers[4] = 0;
                effectTimers[5] = 3;
                effectX[5] = touchX;
                effectY[5] = touchY;
            }
            gestureState = 0;
            gestureLocked = 0;
        }
    }

    //////////////////////////////////////////////////////////////////////
    //draw the score
    //int score : score value
    //int px, py : coordinate
    //int style : label drawn before the digits (0 none)
    //int isNeg : 1 for the negative digit row
    //////////////////////////////////////////////////////////////////////
    private void drawScore (int score, int px, int py, int style, int isNeg) {
        // Draws the value as nine 10 px glyphs from textSheet (digit d at x d*10, blank at x 100)
        // after an optional label. Leading zeros become blanks but the last digit always shows:
        // e.g. 4050 gives five blanks then 4, 0, 5, 0, and 0 gives eight blanks then 0. Only the
        // lowest nine digits are kept.
        Rect src, dest;
        int nonZeroSeen, i;
        int[] digits = new int[9];
        int[] shown = new int[9];
        int yOffset = 0;

        // isNeg 1 reads the glyph row 13 px lower for the digits and for the style 1 and 2 labels;
        // the style 3 label always comes from the top row.
        if (isNeg == 1) yOffset = 13;

        // Fills the digits from the right: the last digit lands in slot 8.
        for (i=0; i<9; i++) {
            digits[8-i] = score%10;
            score = score/10;
        }
        nonZeroSeen = 0;
        for (i=0; i<8; i++) {
            if (digits[i] == 0) {
                if (nonZeroSeen == 0) shown[i] = 0;
                else            shown[i] = 1;
            } else {
                shown[i] = 1;
                nonZeroSeen = 1;
            }
        }
        shown[8] = 1;

        if (style == 1) {
            src = new Rect(120, 0+yOffset, 160, 13+yOffset);
            dest = new Rect(px, py, px+40, py+13);
            frameCanvas.drawBitmap(textSheet, src, dest, null);
        } else if (style == 2) {
            src = new Rect(160, 0+yOffset, 231, 13+yOffset);
            dest = new Rect(px, py, px+71, py+13);
            frameCanvas.drawBitmap(textSheet, src, dest, null);
        } else if (style == 3) {
            src = new Rect(231, 0, 271, 13);
            dest = new Rect(px, py, px+40, py+13);
            frameCanvas.drawBitmap(textSheet, src, dest, null);
        }

        for (i=0; i<9; i++) {
            if (shown[i] == 1) {
                src = new Rect(digits[i]*10, 0+yOffset, digits[i]*10+10, 13+yOffset);
            } else {
                src = new Rect(100, 0+yOffset, 110, 13+yOffset);
            }
            // Digits start after the label width: 71 px for style 2 and 40 px for every other
            // style, including style 0, which draws no label.
            if (style == 2) {
                dest = new Rect(px+71+(i*10), py, px+71+13+(i*10), py+13);
            } else {
                dest = new Rect(px+40+(i*10), py, px+40+13+(i*10), py+13);
            }
            frameCanvas.drawBitmap(textSheet, src, dest, null);
        }

        // Tells updateGame that boardBitmap changed and a frame needs posting.
        dirty = 1;
    }

    //////////////////////////////////////////////////////////////////////
    //draw effects
    //////////////////////////////////////////////////////////////////////
    private void drawEffects(Canvas canvas) {
        // Each touch marker stays for the 3 frames that handleTouch sets, and this method counts
        // those frames down once per posted frame. Each marker is drawn 35 px left of and above
        // the recorded point.
        int slot, firstSlot;

        firstSlot = 4;     // touch effects use slots 4 and 5

        for (slot=firstSlot; slot<firstSlot+2; slot++) {
            if (effectTimers[slot] > 0) {
                effectTimers[slot] = effectTimers[slot] - 1;
                canvas.drawBitmap(effectBitmaps[slot], effectX[slot]-35, effectY[slot]-35, null);
            }
        }
    }

    //////////////////////////////////////////////////////////////////////
    //show oneline message
    //////////////////////////////////////////////////////////////////////
    private void showMessage (String message) {
        // The box shows for 20 posted frames, starting with the next frame updateGame posts; a tap
        // clears it early by zeroing messageTicks.
        messageTicks = 20;
        messageLine1 = message;
        messageLine2 = " ";
    }

    //////////////////////////////////////////////////////////////////////
    //show twoline message
    //////////////////////////////////////////////////////////////////////
    private void showMessages (String message1, String message2) {
        // Same lifetime as showMessage, with a second line of text.
        messageTicks = 20;
        messageLine1 = message1;
        messageLine2 = message2;
    }

    //////////////////////////////////////////////////////////////////////
    //draw cards from card array
    //////////////////////////////////////////////////////////////////////
    private void drawHand (int[] array) {
        // Draws the 104 slots as four rows of 26, starting from the last slot: slots 103..78 at y
        // 170 down to slots 25..0 at y 257. Each row starts at x 140 and spaces its cards 364 px
        // divided by that row's card count. The lower slots are painted later and therefore lie on
        // top, which handleTap relies on.
        int i, j, k;
        int[] xBuffer = new int[4];
        int x, y;

        k = 103;
        for (i = 0; i < 4; i++) {
            xBuffer[i] = 0;
            j = 0;
            for (int a=0; a<26; a++) {
                if (array[k] != 99) j++;
                k--;
            }
            // An empty row keeps spacing 0 and draws nothing, which also avoids dividing by zero.
            if (j != 0) xBuffer[i] = 364/j;
        }
        y = 170;
        k = 103;
        for (i = 0; i < 4; i++) {
            x = 140;
            for (j = 0; j < 26; j++) {
                if (array[k] != 99) {
                    drawCard(array[k], x, y);
                    x += xBuffer[i];
                }
                k--;
            }
            y += 29;
        }
    }

    //////////////////////////////////////////////////////////////////////
    //insert card into the beginning of the array
    //////////////////////////////////////////////////////////////////////
    private static void insertCard (int[] array, int card) {
        // Shifts every slot right by one, dropping slot 103, and stores the card in slot 0; e.g.
        // [5, 9, 99, ...] with 3 becomes [3, 5, 9, 99, ...]. Hands are re-sorted afterwards, while
        // the pile keeps this newest-first order.
        int j;

        for (j=0; j<103; j++) {
            array[103-j] = array[102-j];
        }
        array[0] = card;
    }

    //////////////////////////////////////////////////////////////////////
    //calculate wins and penalties of the round
    //////////////////////////////////////////////////////////////////////
    private void computeRoundPayouts (int[][] phand, int[] pwinArray) {
        // Each seat scores the cards it still holds: 50 points for ranks 0, 1, 2, 6, 9 and 10, the
        // ranks with effects in applyCardEffect, and 5 points for any other rank.
        int i, total;

        for (i=0; i<4; i++) pwinArray[i] = 0;
        total = 0;
        for (i=0; i<4; i++) {
            for (int j=0; j<104; j++) {
                if (phand[i][j] != 99) {
                    if ((phand[i][j]%13 == 0) ||
                        (phand[i][j]%13 == 1) ||
                        (phand[i][j]%13 == 2) ||
                        (phand[i][j]%13 == 6) ||
                        (phand[i][j]%13 == 9) ||
                        (phand[i][j]%13 == 10)) {
                        pwinArray[i] += 50;
                    } else {
                        pwinArray[i] += 5;
                    }
                }
            }
        }

        // If the player still holds cards, each opponent with an empty hand plays its own sound;
        // if the player's hand is empty, sound 6 plays.
        if (pwinArray[0] != 0) {
            for (i=1; i<4; i++) {
                if (pwinArray[i] == 0) playSound(chipIndices[i-1]);
            }
        } else {
            playSound(6);
        }

        // Applies the table multiplier chosen by rateIndex.
        for (i=0; i<4; i++) {
            pwinArray[i] *= payoutTable[LastOneLib.rateIndex];
        }
        
        // Seats with empty hands receive the sum of all points, and the others pay their own
        // points. E.g. points 0, 55, 100 and 5 at multiplier 10 become 1600, -550, -1000 and -50.
        // Two empty hands would each receive the full total, and when no hand is empty every seat
        // pays.
        total = 0;
        for (i=0; i<4; i++) {
            total = total+pwinArray[i];
        }
        for (i=0; i<4; i++) {
            if (pwinArray[i] == 0) pwinArray[i] = total;
            else                 pwinArray[i] = -pwinArray[i];
        }
    }

    //////////////////////////////////////////////////////////////////////
    //return a random int between parameters (inclusive)
    //////////////////////////////////////////////////////////////////////
    private static int randomInRange (int lower, int upper) {
        // num is the number of values in the range; e.g. (10, 90) gives 81 values starting at 10.
        // If upper is below lower, lower is returned.
        int num;

        num = (upper-lower)+1;
        if (num > 0) return lower+RandomUtil.nextInt(num);
        else         return lower;
    }

    //////////////////////////////////////////////////////////////////////
    //update data per frame
    //////////////////////////////////////////////////////////////////////
    private void updateGame () {
        // One pass of the game thread. It first applies a pending reset or orientation change.
        // Then, if the frame time has passed or a tap is pending, it runs one state step that
        // repaints boardBitmap. Finally it posts boardBitmap to the surface whenever dirty is set.
        Rect board;
        Paint paintFrame;
        int i, j, k, m;
        // Large chip positions on the board for seats 1, 2 and 3, indexed by seat minus 1: left,
        // top and right.
        int[] seatX = { 10,  320, 530 };
        int[] seatY =  { 150,  10, 150 };

        // if reset dialog has been decided
        if (LastOneLib.resetRequested == 1) {
            // A decided reset returns to state 0 with the chosen rate, and the rest of this pass
            // is skipped.
            subState = 0; state = 0;
            LastOneLib.rateIndex = LastOneLib.nextRateIndex;
            LastOneLib.resetRequested = 0;
        } else {
            // if orientation has changed
            if (LastOneLib.orientationChanged == 1) {
                // Copies the layout precomputed by surfaceChanged for the new orientation; zoom
                // goes back to 1.
                zoom = 1;
                if (LastOneLib.orientation == LastOneLib.baseOrientation) {
                    viewWidth = surfaceW;
                    viewHeight = surfaceH;
                    baseScale = fitScale;
                    boardX = fitOffsetX;
                    boardY = fitOffsetY;
                    centeredBoardX = fitCenteredX;
                    leftEdgeBoardX = fitLeftEdgeX;
                    rightEdgeBoardX = fitRightEdgeX;
                } else {
                    viewWidth = altSurfaceW;
                    viewHeight = altSurfaceH;
                    baseScale = altScale;
                    boardX = altOffsetX;
                    boardY = altOffsetY;
                    centeredBoardX = altCenteredX;
                    leftEdgeBoardX = altLeftEdgeX;
                    rightEdgeBoardX = altRightEdgeX;
                }
                LastOneLib.orientationChanged = 0;
            }
        
            // if next frame is not ready and no touch is pending wait for 10 ms
            if ((System.currentTimeMillis() > nextFrameTime) || (LastOneLib.tapAction == 0) || (LastOneLib.tapAction == 2) || (LastOneLib.tapAction == 1)) {
                // default delay until next frame is drawn
                setFrameDelay(5);

                // handle zoom buttons while the buttons are onscreen
                if (LastOneLib.orientation != LastOneLib.baseOrientation) {
                    // Zoom buttons exist only in the rotated orientation. While they are shown, a
                    // finger still inside the held button's box changes zoom by 0.1 per step,
                    // clamped to 1..maxZoom, and keeps the buttons up for 30 more frames. The
                    // boxes use raw screen coordinates; moving out of a box releases its button.
                    if (buttonTimer > 0) {
                        if (minusHeld == 1) {
                            if (hitTest(touchX, touchY, new Rect(12, (viewWidth/2)-80, 60, (viewWidth/2)-80+79)) == 1) {
                                zoom = zoom-0.1f;
                                if (zoom < 1.0f) zoom = 1.0f;
                                buttonTimer = 30;
                            } else {
                                minusHeld = 0;
                            }
                        }
                        if (plusHeld == 1) {
                            if (hitTest(touchX, touchY, new Rect(12, (viewWidth/2)+1, 60, (viewWidth/2)+1+79)) == 1) {
                                zoom = zoom+0.1f;
                                if (zoom > maxZoom) zoom = maxZoom;
                                buttonTimer = 30;
                            } else {
                                plusHeld = 0;
                            }
                        }
                    } else {
                        plusHeld = 0;
                        minusHeld = 0;
                    }
                } else {
                    plusHeld = 0;
                    minusHeld = 0;
                }

                // return the board to its position after a slide
                if (slideTicks > 0) {
                    // After a slide, slideTicks counts steps until the board snaps back to the
                    // centre: 40 steps after a margin tap and 2 steps after a page request.
                    slideTicks = slideTicks - 1;

                    if(slideTicks == 0) {
                        boardX = centeredBoardX;
                    }
                }

                blinkTick++;
                if (blinkTick > 70) {
                    blinkTick = 0;
                }

                // slide the board on request
                if (LastOneLib.pageRequest == 1) {
                    // LastOneLib.pageRequest 1 or 3 shows the left or right edge for two steps. A
                    // value of 2 lets the side of a margin tap choose the slide below.
                    boardX = leftEdgeBoardX;
                    slideTicks = 2;
                } else if (LastOneLib.pageRequest == 3) {
                    boardX = rightEdgeBoardX;
                    slideTicks = 2;
                }

                // if touch begin //
                if (LastOneLib.tapAction == 0) {
                    // In the title's first phase a tap goes to resumeState, which only rebuilds
                    // the title. In the second phase the tap goes to handleTap, which starts the
                    // game.
                    if ((state == 1) && (subState == 0)) {
                        resumeState();
                    } else {
                        i = handleTap(LastOneLib.tapX, LastOneLib.tapY);

                        // slide the board depending on which side was tapped
                        if (LastOneLib.pageRequest == 2) {
                            if (i == 1) {
                                boardX = leftEdgeBoardX;
                                slideTicks = 40;
                            } else if (i == 2) {
                                boardX = centeredBoardX;
                                slideTicks = 0;
                            } else if (i == 3) {
                                boardX = rightEdgeBoardX;
                                slideTicks = 40;
                            }
                        }
                    }
                    // -999 marks the published tap as consumed, so it is handled exactly once.
                    LastOneLib.tapAction = -999;
                }

                // if touch //
                if (LastOneLib.tapAction == 2) {
                    i = LastOneLib.tapX;
                    j = LastOneLib.tapY;
                    LastOneLib.tapAction = -999;
                }

                // if untouch //
                if (LastOneLib.tapAction == 1) {
                    // A release restores the idle turn button face that handleTap drew pressed.
                    i = LastOneLib.tapX;
                    j = LastOneLib.tapY;
                    refreshTurnButton();
                    LastOneLib.tapAction = -999;
                }

                if (LastOneLib.eventFlag == 1) {
                    LastOneLib.eventFlag = 0;
                }

                paintFrame = new Paint();
                // Each case draws its own view of the table into boardBitmap and sets the delay
                // before the next step. Most cases repaint the table bitmap first, so nothing from
                // the previous step remains.
                switch (state) {
                // if draw initial screen //
                case 0:
                    // State 0: money at or below 0 is topped up to 2000. The deck is rebuilt and
                    // the table redrawn with the six chip tallies, and state 1 shows the title.
                    if (LastOneLib.money <= 0) {
                        LastOneLib.money = 2000;
                        LastOneLib.moneyCheck = LastOneLib.checksum(LastOneLib.money);
                        showMessage((String)getResources().getText(R.string.money_topped_up));

                        // move the pool into an empty player slot
                        if (LastOneLib.pool > 0) {
                            for (i=0; i<6; i++) {
                                if (LastOneLib.playerChips[i] <= 0) {
                                    LastOneLib.playerChips[i] = LastOneLib.pool;
                                    LastOneLib.pool = 0;
                                    break;
                                }
                            }
                        }
                    }
                    resetDeck();
                    clearHands();
                    shuffleDeck();
                    cutDeck();
                    compactDeck(deck);
                    board = new Rect(0, 0, 600, 400);
                    frameCanvas.drawBitmap(tableBitmap, board, board, null);
                    drawPlayerTallies(0);
                    layoutDeck(410, 30);
                    drawPile(490, 30);
                    drawScore(LastOneLib.money, 409, 370, 2, 0);
                    drawScore(LastOneLib.roundCount, 20, 370, 3, 0);
                    subState = 0; state = 1;
                    break;

                // if draw title //
                case 1:
                    // Title: every 333 ms the tallies are redrawn with subState alternating
                    // between 0 and 1. drawPlayerTallies adds this to the chip image row, so the
                    // chips blink.
                    setFrameDelay(20);
                    drawPlayerTallies(subState);
                    drawScore(LastOneLib.money, 409, 370, 2, 0);
                    drawScore(LastOneLib.roundCount, 20, 370, 3, 0);
                    subState += 1;
                    if (subState > 1) subState = 0;
                    break;

                // if game //
                case 2:
                    switch (subState) {
                    // subState: if new round //
                    case 0:
                        // A round needs three opponents with chips; with fewer, the message shows
                        // and state 0 rebuilds the title.
                        i = 0;
                        for (k=0; k<6; k++) {
                            if (LastOneLib.playerChips[k] > 0) i++;
                        }
                        if (i < 3) {
                            showMessages((String)getResources().getText(R.string.few_opponents1),
                                         (String)getResources().getText(R.string.few_opponents2));
                            state = 0;
                            subState = 0;
                            break;
                        }

                        // Takes the first three slots that hold chips, in slot order; the three
                        // random swaps below then mix their seating.
                        for (k=0, j=0; k<6; k++) {
                            if (LastOneLib.playerChips[k] > 0) {
                                chipIndices[j++] = k;
                                if (j > 2) break;
                            }
                        }
                        if (randomInRange(0, 1) == 1) {
                            j = chipIndices[1];
                            chipIndices[1] = chipIndices[0];
                            chipIndices[0] = j;
                        }
                        if (randomInRange(0, 1) == 1) {
                            j = chipIndices[2];
                            chipIndices[2] = chipIndices[1];
                            chipIndices[1] = j;
                        }
                        if (randomInRange(0, 1) == 1) {
                            j = chipIndices[2];
                            chipIndices[2] = chipIndices[0];
                            chipIndices[0] = j;
                        }

                        LastOneLib.roundCount++;

                        // The count wraps back by 999999999 so that it stays within nine digits;
                        // e.g. 1000000000 becomes 1.
                        if (LastOneLib.roundCount > 999999999) {
                            LastOneLib.roundCount = LastOneLib.roundCount-999999999;
                        }

                        board = new Rect(0, 0, 600, 400);
                        frameCanvas.drawBitmap(tableBitmap, board, board, null);
                        layoutDeck(410, 30);
                        drawPile(490, 30);
                        drawScore(LastOneLib.money, 409, 370, 2, 0);
                        drawScore(LastOneLib.roundCount, 20, 370, 3, 0);
                        drawChipBar();
                        animStep = 0;
                        // The table shows for one second (60 ticks) before dealing starts.
                        setFrameDelay(60);
                        subState = 1;
                        break;

                    // subState: deal animation //
                    case 1:
                        // Deal animation, alternating with subState 2. animStep%4 selects the
                        // seat: 0 the player, 1 to 3 the left, top and right positions. The
                        // player's step also writes card 54 into slots 6, 5, 4 and so on, so
                        // drawHand shows the hand growing by one card per trip around the table.
                        board = new Rect(0, 0, 600, 400);
                        frameCanvas.drawBitmap(tableBitmap, board, board, null);
                        layoutDeck(410, 30);
                        drawPile(490, 30);
                        drawScore(LastOneLib.money, 409, 370, 2, 0);
                        drawScore(LastOneLib.roundCount, 20, 370, 3, 0);
                        drawHand(hands[0]);
                        if ((animStep%4) == 0) {
                            drawCard(54, 406+((animStep/4)*14), 30+227);
                            hands[0][6-(animStep/4)] = 54;
                        } else if ((animStep%4) == 1) {
                            drawCard(54, -30, 150);
                        } else if ((animStep%4) == 2) {
                            drawCard(54, 300, -40);
                        } else {
                            drawCard(54, 560, 150);
                        }
                        playSound(7);
                        subState = 2;
                        break;

                    // subState: advance deal animation //
                    case 2:
                        board = new Rect(0, 0, 600, 400);
                        frameCanvas.drawBitmap(tableBitmap, board, board, null);
                        layoutDeck(410, 30);
                        drawPile(490, 30);
                        drawScore(LastOneLib.money, 409, 370, 2, 0);
                        drawScore(LastOneLib.roundCount, 20, 370, 3, 0);
                        drawHand(hands[0]);
                        animStep++;
                        // 28 steps animate seven cards for each of four seats before the real
                        // deal.
                        if (animStep < (7*4)) subState = 1;
                        else                subState = 3;
                        break;

                    // subState: deal hands //
                    case 3:
                        // Removes the seven animation images before dealHands fills slots 0..6
                        // with real cards.
                        for (i=0; i<7; i++) {
                            hands[0][i] = 99;
                        }
                        board = new Rect(0, 0, 600, 400);
                        frameCanvas.drawBitmap(tableBitmap, board, board, null);
                        layoutDeck(410, 30);
                        drawPile(490, 30);
                        drawScore(LastOneLib.money, 409, 370, 2, 0);
                        drawScore(LastOneLib.roundCount, 20, 370, 3, 0);
                        // dealHands fills slots 0..6 of every hand, and the sorts below put each
                        // hand in ascending order.
                        dealHands();
                        currentSeat = 0;
                        seatStep = 1;
                        extraDraws = 0;
                        twoCardsLeft = 0;
                        turnSide = 0;
                        drawResult = 1;
                        canSwitch = 1;
                        sortCards(hands[0]);
                        sortCards(hands[1]);
                        sortCards(hands[2]);
                        sortCards(hands[3]);
                        drawHand(hands[0]);
                        if (turnSide == 0) {
                            drawTurnButton(0, 309, 365);
                        } else {
                            drawTurnButton(2, 309, 365);
                        }
                        subState = 4;
                        break;

                    // subState: if starting card //
                    case 4:
                        board = new Rect(0, 0, 600, 400);
                        frameCanvas.drawBitmap(tableBitmap, board, board, null);

                        // Turns the top deck card onto the empty pile; it is the first card to
                        // match.
                        i = removeFirstCard(deck);
                        insertCard(playedCards, i);
                        trumpSuit = playedCards[0]/13;
                        trumpRank = playedCards[0]%13;
                        layoutDeck(410, 30);
                        drawPile(490, 30);
                        drawScore(LastOneLib.money, 409, 370, 2, 0);
                        drawScore(LastOneLib.roundCount, 20, 370, 3, 0);
                        drawHand(hands[0]);
                        if (turnSide == 0) {
                            drawTurnButton(0, 309, 365);
                        } else {
                            drawTurnButton(2, 309, 365);
                        }
                        playSound(7);
                        // A starting card of an effect rank stays under a new one: subState 4
                        // repeats after one second and turns another card, until a plain rank
                        // opens play. A random seat then starts in state 3.
                        if ((playedCards[0]%13 == 0) ||
                            (playedCards[0]%13 == 1) ||
                            (playedCards[0]%13 == 2) ||
                            (playedCards[0]%13 == 6) ||
                            (playedCards[0]%13 == 9) ||
                            (playedCards[0]%13 == 10)) {
                            setFrameDelay(60);
                        } else {
                            subState = 0; state = 3;
                            currentSeat = randomInRange(0, 3);
                            setFrameDelay(60);
                        }
                        break;
                  }
                  break;

                // if round-running state //
                case 3:
                    // State 3 prepares the turn of currentSeat: it recounts the hands and redraws,
                    // with an opponent's chip in row 0. A player who reached one card without
                    // declaring (turnSide 0) goes to the penalty in state 8; everyone else goes to
                    // state 4.
                    for (i=0; i<4; i++) {
                        handCounts[i] = 0;
                        for (k=0; k<104; k++) {
                            if (hands[i][k] != 99) handCounts[i] += 1;
                        }
                    }
                    board = new Rect(0, 0, 600, 400);
                    frameCanvas.drawBitmap(tableBitmap, board, board, null);
                    if (currentSeat != 0) {
                        drawChip(chipIndices[currentSeat-1], 0, seatX[currentSeat-1], seatY[currentSeat-1], 0);
                    }
                    layoutDeck(410, 30);
                    drawPile(490, 30);
                    drawScore(LastOneLib.money, 409, 370, 2, 0);
                    drawScore(LastOneLib.roundCount, 20, 370, 3, 0);
                    drawHandCounts();
                    if (currentSeat == 0) {
                        drawHand(hands[0]);
                        if (turnSide == 0) {
                            drawTurnButton(0, 309, 365);
                        } else {
                            drawTurnButton(2, 309, 365);
                        }
                    }
                    if ((currentSeat == 0) && (handCounts[0] == 1) && (turnSide == 0)) {
                        subState = 0; state = 8;
                    } else {
                        subState = 0; state = 4;
                    }
                    setFrameDelay(30);
                    break;

                // if waiting for cpu play to happen //
                case 4:
                    // State 4: an opponent picks a card with the strategy its chip index selects,
                    // flipping a coin between two variants on each turn. On the player's turn this
                    // state does nothing, and handleTap moves to state 5 or 6.
                    if (currentSeat != 0) {
                        if (currentSeat != 0) {
                            // pick a strategy by the opponent's chip index
                            j = chipIndices[currentSeat-1];
                            if (j == 0) {
                                if (randomInRange(0, 1) != 1) {
                                    pickedCard = takeCardSuitThenRank(hands[currentSeat]);
                                } else {
                                    pickedCard = takeCardSuitFirst(hands[currentSeat]);
                                }
                            } else if (j == 1) {
                                if (randomInRange(0, 1) == 1) {
                                    pickedCard = takeCardSuitThenRankReversed(hands[currentSeat]);
                                } else {
                                    pickedCard = takeCardSuitThenRank(hands[currentSeat]);
                                }
                            } else if (j == 2) {
                                if (randomInRange(0, 1) == 1) {
                                    pickedCard = takeCardRankFirstReversed(hands[currentSeat]);
                                } else {
                                    pickedCard = takeCardRankFirst(hands[currentSeat]);
                                }
                            } else if (j == 3) {
                                if (randomInRange(0, 1) == 1) {
                                    pickedCard = takeCardSuitFirstReversed(hands[currentSeat]);
                                } else {
                                    pickedCard = takeCardSuitFirst(hands[currentSeat]);
                                }
                            } else {
                                pickedCard = takeCardSuitFirst(hands[currentSeat]);
                            }
                        } else {
                            pickedCard = takeCardSuitFirst(hands[currentSeat]);
                        }
                        // 99 means no card fits: the seat draws in state 5, and any declaration
                        // its takeCard method made while counting is withdrawn.
                        if (pickedCard == 99) {
                            twoCardsLeft = 0;
                            subState = 0; state = 5;
                        } else {
                            i = currentSeat;
                            subState = 0; state = 6;
                        }
                    }
                    break;

                // if drawing cards //
                case 5:
                    // State 5: one step shows the draw caption, and the next step draws.
                    switch (subState) {
                    // subState: show the draw caption //
                    case 0:
                        // Drawing cancels a declaration, so the player must press the turn button
                        // again on reaching two cards.
                        if (currentSeat == 0) turnSide = 0;
                        twoCardsLeft = 0;
                        paintFrame.setAntiAlias(true);
                        paintFrame.setStyle(Paint.Style.FILL);
                        paintFrame.setTextSize(36);
                        paintFrame.setColor(Color.YELLOW);
                        frameCanvas.drawText((String)getResources().getText(R.string.draw_card), 150, 30+4, paintFrame);
                        setFrameDelay(30);
                        subState = 1;
                        break;

                    // subState: if drawing //
                    case 1:
                        // A pending penalty is drawn in full in place of the single card; e.g. two
                        // stacked rank 0 cards give extraDraws 4 and four cards. refillFromPlayed
                        // runs after every single draw so an emptied deck is rebuilt before the
                        // next one. It returns 0 once nothing is left to recycle, which ends the
                        // round in state 7.
                        if (extraDraws != 0) {
                            for (i=0; i<extraDraws; i++) {
                                j = removeFirstCard(deck);
                                insertCard(hands[currentSeat], j);
                                drawResult = refillFromPlayed();
                            }
                            extraDraws = 0;
                        } else {
                            m = removeFirstCard(deck);
                            insertCard(hands[currentSeat], m);
                            drawResult = refillFromPlayed();
                        }
                        for (i=0; i<4; i++) {
                            handCounts[i] = 0;
                            for (k=0; k<104; k++) {
                                if (hands[i][k] != 99) {
                                    handCounts[i] = handCounts[i]+1;
                                }
                            }
                        }
                        board = new Rect(0, 0, 600, 400);
                        frameCanvas.drawBitmap(tableBitmap, board, board, null);
                        if (currentSeat != 0) {
                            drawChip(chipIndices[currentSeat-1], 4, seatX[currentSeat-1], seatY[currentSeat-1], 0);
                        }
                        layoutDeck(410, 30);
                        drawPile(490, 30);
                        drawScore(LastOneLib.money, 409, 370, 2, 0);
                        drawScore(LastOneLib.roundCount, 20, 370, 3, 0);
                        drawHandCounts();
                        if (currentSeat == 0) {
                            drawHand(hands[0]);
                            if (turnSide == 0) {
                                drawTurnButton(0, 309, 365);
                            } else {
                                drawTurnButton(2, 309, 365);
                            }
                            setFrameDelay(60);
                        } else {
                            setFrameDelay(30);
                        }
                        playSound(7);
                        // Sorting moves the drawn cards from slot 0 into order, with 99 gaps last.
                        sortCards(hands[currentSeat]);
                        subState = 0; state = 7;
                        break;
                    }
                    break;

                // if placing card //
                case 6:
                    // State 6: subState 0 lays pickedCard on the pile, subState 1 applies its
                    // effect, and subState 2 shows any caption.
                    switch (subState) {
                    // subState: place card //
                    case 0:
                        for (i=0; i<4; i++) {
                            handCounts[i] = 0;
                            for (k=0; k<104; k++) {
                                if (hands[i][k] != 99) {
                                    handCounts[i] = handCounts[i]+1;
                                }
                            }
                        }
                        // The new top card sets what the next seat must match. For rank 6 the suit
                        // is then replaced by the opponent's choice in applyCardEffect or by the
                        // player's pick from the suit menu.
                        insertCard(playedCards, pickedCard);
                        trumpSuit = playedCards[0]/13;
                        trumpRank = playedCards[0]%13;
                        board = new Rect(0, 0, 600, 400);
                        frameCanvas.drawBitmap(tableBitmap, board, board, null);
                        if (currentSeat != 0) {
                            drawChip(chipIndices[currentSeat-1], 1, seatX[currentSeat-1], seatY[currentSeat-1], 0);
                        }
                        layoutDeck(410, 30);
                        drawPile(490, 30);
                        drawScore(LastOneLib.money, 409, 370, 2, 0);
                        drawScore(LastOneLib.roundCount, 20, 370, 3, 0);
                        drawHandCounts();
                        if (currentSeat == 0) {
                            drawHand(hands[0]);
                            if (turnSide == 0) {
                                drawTurnButton(0, 309, 365);
                            } else {
                                drawTurnButton(2, 309, 365);
                            }
                            // After the player's rank 6 the next step comes in 166 ms (10 ticks),
                            // so the suit menu opens sooner; otherwise the wait is 333 ms (20
                            // ticks).
                            if (trumpRank == 6) {
                                setFrameDelay(10);
                            } else {
                                setFrameDelay(20);
                            }
                        } else {
                            setFrameDelay(20);
                        }
                        playSound(7);
                        // Cleared here so that subState 1 applies the card's effect exactly once.
                        suitMenuOpen = 0;
                        sortCards(hands[currentSeat]);
                        subState = 1;
                        break;

                    // subState: wait for a bit //
                    case 1:
                        board = new Rect(0, 0, 600, 400);
                        frameCanvas.drawBitmap(tableBitmap, board, board, null);
                        layoutDeck(410, 30);
                        drawPile(490, 30);
                        drawScore(LastOneLib.money, 409, 370, 2, 0);
                        drawScore(LastOneLib.roundCount, 20, 370, 3, 0);
                        drawHandCounts();
                        if (currentSeat == 0) {
                            drawHand(hands[0]);
                            if (turnSide == 0) {
                                drawTurnButton(0, 309, 365);
                            } else {
                                drawTurnButton(2, 309, 365);
                            }
                        }
                        if (currentSeat != 0) drawChip(chipIndices[currentSeat-1], 1, seatX[currentSeat-1], seatY[currentSeat-1], 0);
                        // applyCardEffect runs once per played card. Cards other than the player's
                        // rank 6 leave this subState in the same pass. The player's rank 6 sets
                        // suitMenuOpen to 1, and later passes skip the call, so the effect is
                        // never applied twice while the menu waits.
                        if (suitMenuOpen == 0) applyCardEffect();
                        // Dims the board with translucent black and shows cards 6, 19, 32 and 45,
                        // which are rank 6 in suits 0 to 3. The break keeps subState at 1, so this
                        // frame repeats until handleTap picks a suit.
                        if (suitMenuOpen == 1) {
                            board = new Rect(0, 0, 600, 400);
                            paintFrame.setAntiAlias(true);
                            paintFrame.setStyle(Paint.Style.FILL);
                            paintFrame.setColor(Color.argb(170,0,0,0));
                            frameCanvas.drawRect(board, paintFrame);
                            drawCard(6, 20, 100);
                            drawCard(19, 120, 100);
                            drawCard(32, 220, 100);
                            drawCard(45, 320, 100);
                            paintFrame.setAntiAlias(true);
                            paintFrame.setStyle(Paint.Style.FILL);
                            paintFrame.setTextSize(24);
                            paintFrame.setColor(Color.YELLOW);
                            frameCanvas.drawText((String)getResources().getText(R.string.choose_suit),
                                                 30, 100+132+12, paintFrame);
                            break;
                        }
                        // An opponent shows chip row 3 when it declared or laid rank 0, 1, 2, 6 or
                        // 10; rank 9 gets a caption but keeps the playing chip.
                        if ((currentSeat != 0) && ((twoCardsLeft == 1) || (playedCards[0]%13 == 0) || (playedCards[0]%13 == 1) ||
                                          (playedCards[0]%13 == 2) || (playedCards[0]%13 == 6) || (playedCards[0]%13 == 10))) {
                            drawChip(chipIndices[currentSeat-1], 3, seatX[currentSeat-1], seatY[currentSeat-1], 0);
                        }
                        // Declarations and effect ranks get a caption in subState 2 after 83 ms; a
                        // plain card ends the turn after 333 ms.
                        if ((twoCardsLeft == 1) || (playedCards[0]%13 == 0) || (playedCards[0]%13 == 1) ||
                            (playedCards[0]%13 == 2) || (playedCards[0]%13 == 6) || (playedCards[0]%13 == 9) || (playedCards[0]%13 == 10)) {
                            setFrameDelay(5);
                            subState = 2;
                        } else {
                            setFrameDelay(20);
                            subState = 0; state = 7;
                        }
                        break;

                    // subState: if card effect //
                    case 2:
                        paintFrame.setAntiAlias(true);
                        paintFrame.setStyle(Paint.Style.FILL);
                        paintFrame.setTextSize(36);
                        paintFrame.setColor(Color.YELLOW);
                        if (playedCards[0]%13 == 0) {
                            frameCanvas.drawText((String)getResources().getText(R.string.caption_rank0), 170, 30+4, paintFrame);
                        } else if (playedCards[0]%13 == 1) {
                            frameCanvas.drawText((String)getResources().getText(R.string.caption_rank1), 170, 30+4, paintFrame);
                        } else if (playedCards[0]%13 == 2) {
                            frameCanvas.drawText((String)getResources().getText(R.string.caption_rank2), 170, 30+4, paintFrame);
                        } else if (playedCards[0]%13 == 6) {
                            frameCanvas.drawText((String)getResources().getText(R.string.caption_rank6), 170, 30+4, paintFrame);
                        } else if (playedCards[0]%13 == 9) {
                            frameCanvas.drawText((String)getResources().getText(R.string.caption_rank9), 170, 30+4, paintFrame);
                        } else if (playedCards[0]%13 == 10) {
                            frameCanvas.drawText((String)getResources().getText(R.string.caption_rank10), 170, 30+4, paintFrame);
                        }
                        // A declaration shows in red under the caption with sound 8 and is then
                        // cleared, so it appears once. Otherwise an opponent's effect card plays
                        // that opponent's own sound.
                        if (twoCardsLeft == 1) {
                            paintFrame.setAntiAlias(true);
                            paintFrame.setStyle(Paint.Style.FILL);
                            paintFrame.setTextSize(36);
                            paintFrame.setColor(Color.RED);
                            frameCanvas.drawText((String)getResources().getText(R.string.last_card_declared), 170, 80+4, paintFrame);
                            playSound(8);
                            twoCardsLeft = 0;
                        } else if ((currentSeat != 0) && ((playedCards[0]%13 == 0) || (playedCards[0]%13 == 1) || (playedCards[0]%13 == 2) ||
                                   (playedCards[0]%13 == 6) || (playedCards[0]%13 == 10))) {
                            playSound(chipIndices[currentSeat-1]);
                        }
                        setFrameDelay(40);
                        subState = 0; state = 7;
                      break;
                    }
                    break;

                // if waiting for next turn //
                case 7:
                    // State 7: the round ends when the deck could not be refilled or a seat laid
                    // its last card. Otherwise play moves by seatStep with wraparound: e.g. seat 3
                    // with step 1 goes to seat 0, and seat 0 with step -1 goes to seat 3.
                    if (drawResult == 0) {
                        subState = 0; state = 9;
                    } else if (canSwitch == 0) {
                        subState = 0; state = 9;
                    } else {
                        currentSeat = currentSeat+seatStep;
                        if (currentSeat > 3) currentSeat = 0;
                        else if (currentSeat < 0) currentSeat = 3;
                        subState = 0; state = 3;
                    }
                    break;

                // if the player reached one card without pressing the turn button //
                case 8:
                    // State 8: the player reached one card without declaring, so after the caption
                    // they draw any pending extraDraws and then five more cards. The same refill
                    // rules as state 5 apply.
                    switch (subState) {
                    // subState: show the penalty caption //
                    case 0:
                        if (currentSeat == 0) turnSide = 0;
                        twoCardsLeft = 0;
                        paintFrame.setAntiAlias(true);
                        paintFrame.setStyle(Paint.Style.FILL);
                        paintFrame.setTextSize(36);
                        paintFrame.setColor(Color.YELLOW);
                        frameCanvas.drawText((String)getResources().getText(R.string.last_card_penalty),
                                             150, 30+4, paintFrame);
                        setFrameDelay(30);
                        subState = 1;
                        break;

                    // subState: if drawing //
                    case 1:
                        if (extraDraws != 0) {
                            for (i=0; i<extraDraws; i++) {
                                j = removeFirstCard(deck);
                                insertCard(hands[currentSeat], j);
                                drawResult = refillFromPlayed();
                            }
                            extraDraws = 0;
                        }
                        for (i=0; i<5; i++) {
                            j = removeFirstCard(deck);
                            insertCard(hands[currentSeat], j);
                            drawResult = refillFromPlayed();
                        }
                        for (i=0; i<4; i++) {
                            handCounts[i] = 0;
                            for (k=0; k<104; k++) {
                                if (hands[i][k] != 99) {
                                    handCounts[i] = handCounts[i]+1;
                                }
                            }
                        }
                        board = new Rect(0, 0, 600, 400);
                        frameCanvas.drawBitmap(tableBitmap, board, board, null);
                        if (currentSeat != 0) {
                            drawChip(chipIndices[currentSeat-1], 4, seatX[currentSeat-1], seatY[currentSeat-1], 0);
                        }
                        layoutDeck(410, 30);
                        drawPile(490, 30);
                        drawScore(LastOneLib.money, 409, 370, 2, 0);
                        drawScore(LastOneLib.roundCount, 20, 370, 3, 0);
                        drawHandCounts();
                        if (currentSeat == 0) {
                            drawHand(hands[0]);
                            if (turnSide == 0) {
                                drawTurnButton(0, 309, 365);
                            } else {
                                drawTurnButton(2, 309, 365);
                            }
                            setFrameDelay(60);
                        } else {
                            setFrameDelay(30);
                        }
                        playSound(7);
                        sortCards(hands[currentSeat]);
                        subState = 0; state = 7;
                        break;
                    }
                    break;

                // if round over //
                case 9:
                    // State 9: the caption shows first. One second later the payouts are scored
                    // and shown, and two seconds after that they are paid and play returns to
                    // state 0.
                    switch (subState) {
                    // subState: round over caption //
                    case 0:
                        paintFrame.setAntiAlias(true);
                        paintFrame.setStyle(Paint.Style.FILL);
                        paintFrame.setTextSize(36);
                        paintFrame.setColor(Color.YELLOW);
                        frameCanvas.drawText((String)getResources().getText(R.string.round_over),
                                             120, 80+4, paintFrame);
                        setFrameDelay(60);
                        subState = 1;
                        break;

                    // subState: score calculation and display //
                    case 1:
                        // computeRoundPayouts also plays the round-end sounds, so those sounds
                        // come with this step.
                        computeRoundPayouts(hands, roundPayouts);
                        board = new Rect(0, 0, 600, 400);
                        frameCanvas.drawBitmap(tableBitmap, board, board, null);
                        layoutDeck(410, 30);
                        drawPile(490, 30);
                        drawScore(LastOneLib.money, 409, 370, 2, 0);
                        drawScore(LastOneLib.roundCount, 20, 370, 3, 0);
                        drawHandCounts();
                        drawChipBar();
                        drawPayouts();
                        setFrameDelay(120);
                        subState = 2;
                        break;

                    // subState: payout calculation and round end //
                    case 2:
                        // Opponent i+1's payout goes to its playerChips slot, and the player's
                        // payout goes to money; both are clamped to 0..999999999.
                        for (i=0; i<3; i++) {
                            LastOneLib.playerChips[chipIndices[i]] = LastOneLib.playerChips[chipIndices[i]]+roundPayouts[i+1];
                            if (LastOneLib.playerChips[chipIndices[i]] > 999999999) LastOneLib.playerChips[chipIndices[i]] = 999999999;
                            if (LastOneLib.playerChips[chipIndices[i]] < 0) LastOneLib.playerChips[chipIndices[i]] = 0;
                        }
                        LastOneLib.money = LastOneLib.money+roundPayouts[0];
                        if (LastOneLib.money > 999999999) LastOneLib.money = 999999999;
                        if (LastOneLib.money < 0) LastOneLib.money = 0;
                       
                        // Starts the floating gain text, which the frame code draws over the next
                        // ten posted frames.
                        lastGain = roundPayouts[0];
                        scoreFlashTicks = 10;

                        // When no hand is empty, every payout is negative and the pool gains the
                        // total paid; e.g. -50, -100, -10 and -40 add 200.
                        if ((roundPayouts[0] < 0) &&
                            (roundPayouts[1] < 0) &&
                            (roundPayouts[2] < 0) &&
                            (roundPayouts[3] < 0)) {
                            LastOneLib.pool = LastOneLib.pool-roundPayouts[0]-roundPayouts[1]-roundPayouts[2]-roundPayouts[3];
                        }
                        if (LastOneLib.pool > 999999999) LastOneLib.pool = 999999999;

                        for (j=0; j<4; j++) roundPayouts[j] = 0;
                        board = new Rect(0, 0, 600, 400);
                        frameCanvas.drawBitmap(tableBitmap, board, board, null);
                        layoutDeck(410, 30);
                        drawPile(490, 30);
                        drawScore(LastOneLib.money, 409, 370, 2, 0);
                        drawScore(LastOneLib.roundCount, 20, 370, 3, 0);
                        drawHandCounts();
                        drawChipBar();
                        setFrameDelay(120);
                        subState = 0; state = 0;
                        break;
                    }
                    break;
                }
                // Every state step leaves a frame to post.
                dirty = 1;
            } else {
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                }
            }

            // if need to draw to frame buffer then flip
            if (dirty == 1) {
                Paint paintScreen = new Paint();
                // The message box (grey shadow, red border, white fill, black text) is painted
                // into boardBitmap itself on each posted frame until messageTicks runs out.
                if (messageTicks > 0) {
                    paintScreen.setAntiAlias(true);
                    paintScreen.setStyle(Paint.Style.FILL);
                    paintScreen.setTextSize(16);
                    paintScreen.setColor(Color.GRAY);
                    frameCanvas.drawRect(new Rect(21, 176, 291, 231), paintScreen);
                    paintScreen.setColor(Color.RED);
                    frameCanvas.drawRect(new Rect(20, 175, 290, 230), paintScreen);
                    paintScreen.setColor(Color.WHITE);
                    frameCanvas.drawRect(new Rect(21, 176, 288, 228), paintScreen);
                    paintScreen.setColor(Color.BLACK);
                    frameCanvas.drawText(messageLine1, 35, 200, paintScreen);
                    frameCanvas.drawText(messageLine2, 35, 220, paintScreen);
                    messageTicks--;
                }

                try {
                    // The canvas is locked while holding the holder's lock, and any exception from
                    // locking, drawing or posting is caught. The frame is then skipped, and the
                    // loop goes on.
                    synchronized(surfaceHolder) {
                        Canvas canvas = surfaceHolder.lockCanvas();
                        if (canvas != null) {
                            canvas.drawColor(Color.rgb(51, 102, 51));
                            // The rotated orientation turns the canvas 90 degrees about (0,
                            // viewHeight) and adds the user zoom on top of baseScale.
                            if (LastOneLib.orientation != LastOneLib.baseOrientation) {
                                canvas.rotate(90, 0, viewHeight);
                                effectiveZoom = baseScale*zoom;
                            } else {
                                effectiveZoom = baseScale;
                            }
                            // Board size on screen in whole-percent scaling; e.g. effectiveZoom
                            // 2.38 gives 1428 x 952.
                            int tmpHeight = (int)(100*effectiveZoom)*400/100;
                            int tmpWidth = (int)(100*effectiveZoom)*600/100;
                            // in rotated mode draw a scaled segment of the board
                            // based on the pan settings
                            if (LastOneLib.orientation == LastOneLib.baseOrientation) {
                                // Base orientation has no pan, so the pan values are reset for
                                // handleTouch.
                                panBaseX = 0;
                                panBaseY = 0;
                                panMinX = 0;
                                panMinY = 0;
                                Matrix mxScaled = new Matrix();
                                float mxLenX  = 1.0f;
                                float mxLenY  = 1.0f;
                                // exp(log(s)) returns s, so both axes scale by baseScale.
                                mxLenX = (float)Math.exp(Math.log(baseScale));
                                mxLenY = (float)Math.exp(Math.log(baseScale));
                                mxScaled.postScale(mxLenX, mxLenY);
                                // When the board is wider than the view, boardX is negative and
                                // only the visible part is scaled. mxWndX is the first visible
                                // board column, and mxWndY, passed as the width, is the view width
                                // in board units, capped at the columns left. E.g. boardX -100 at
                                // 200% starts at column 50, and a 1000 px view takes 500 columns,
                                // drawn at x 0.
                                int mxWndX = -((boardX*100)/(int)(100*baseScale));
                                int mxWndY = ((viewWidth)*100)/(int)(100*baseScale);
                                if (mxWndX < 0) mxWndX = 0;
                                if (mxWndY > 600-mxWndX) mxWndY = 600-mxWndX;
                                Bitmap bmpCanvasScaled = Bitmap.createBitmap(boardBitmap, mxWndX, 0, mxWndY, 400, mxScaled, true);
                                if (mxWndX == 0) {
                                    canvas.drawBitmap(bmpCanvasScaled, boardX, boardY, null);
                                } else {
                                    canvas.drawBitmap(bmpCanvasScaled, 0, boardY, null);
                                }
                            } else {
                                // In the rotated orientation panBaseX/Y is half the extra size the
                                // zoom adds, which keeps the zoom centred; e.g. a base width of
                                // 714 zoomed to 1428 gives panBaseX 357. The board is recentred in
                                // the view and never placed left of or above 0.
                                int mxWdtCalcX = (int)(100*baseScale)*600/100;
                                int mxWdtCalcY = (int)(100*baseScale)*400/100;
                                panBaseX = (tmpWidth-mxWdtCalcX)/2;
                                panBaseY = (tmpHeight-mxWdtCalcY)/2;
                                boardX = (viewWidth-tmpWidth)/2;
                                if (boardX < 0) boardX = 0;
                                boardY = (viewHeight-tmpHeight)/2;
                                if (boardY < 0) boardY = 0;
                                // panMinX, moved by onScroll, is first raised to at least
                                // viewWidth minus the base width minus panBaseX, then lowered to
                                // at most panBaseX. The window start below is therefore never
                                // negative before its own clamp; the y values follow the same
                                // rule.
                                if ((-(mxWdtCalcX-viewWidth)-panBaseX) > panMinX) {
                                    panMinX = (-(mxWdtCalcX-viewWidth)-panBaseX);
                                }
                                if (panBaseX < panMinX) panMinX = panBaseX;
                                if ((-(mxWdtCalcY-viewHeight)-panBaseY) > panMinY) {
                                    panMinY = (-(mxWdtCalcY-viewHeight)-panBaseY);
                                }
                                if (panBaseY < panMinY) panMinY = panBaseY;

                                Matrix mxScaled = new Matrix();
                                float mxLenX  = 1.0f;
                                float mxLenY  = 1.0f;
                                mxLenX = (float)Math.exp(Math.log(effectiveZoom));
                                mxLenY = (float)Math.exp(Math.log(effectiveZoom));
                                mxScaled.postScale(mxLenX, mxLenY);
                                // The source window starts at panBase minus panMin, converted from
                                // zoomed pixels to board units, and spans the view size in board
                                // units, clipped to the 600x400 board; e.g. 357 at 238% is column
                                // 150.
                                int mxWndX = (panBaseX-panMinX)*100/(int)(100*effectiveZoom);
                                int mxWndY = (panBaseY-panMinY)*100/(int)(100*effectiveZoom);
                                int mxSrcW = (viewWidth)*100/(int)(100*effectiveZoom);
                                int mxSrcH = (viewHeight)*100/(int)(100*effectiveZoom);
                                if (mxWndX < 0) mxWndX = 0;
                                if (mxWndY < 0) mxWndY = 0;
                                if (mxSrcW > 600-mxWndX) mxSrcW = 600-mxWndX;
                                if (mxSrcH > 400-mxWndY) mxSrcH = 400-mxWndY;
                                Bitmap bmpCanvasScaled = Bitmap.createBitmap(boardBitmap, mxWndX, mxWndY, mxSrcW, mxSrcH, mxScaled, true);
                                // Subtracting viewHeight offsets the rotation pivot at (0,
                                // viewHeight), so the board lands on screen.
                                canvas.drawBitmap(bmpCanvasScaled, boardX-viewHeight, boardY, null);
                            }
                            int tt;
                            if (LastOneLib.orientation != LastOneLib.baseOrientation) {
                                // The zoom buttons show while buttonTimer runs, counting down once
                                // per posted frame, side by side around viewWidth/2 and 60 px from
                                // the drawing space's bottom.
                                if (buttonTimer > 0) {
                                    buttonTimer -= 1;
                                    int dtX1 = viewWidth/2-80-viewHeight;
                                    int dtX2 = viewWidth/2+1-viewHeight;
                                    tt = viewHeight-60;
                                    Rect pattern = new Rect(0, 0, 79, 48);
                                    Rect dest1 = new Rect(dtX1, tt, dtX1+79, tt+48);
                                    Rect dest2 = new Rect(dtX2, tt, dtX2+79, tt+48);
                                    if (zoom <= 1.0f) {
                                        canvas.drawBitmap(minusButtons[0], pattern, dest1, null);
                                    } else if (minusHeld == 0) {
                                        canvas.drawBitmap(minusButtons[1], pattern, dest1, null);
                                    } else {
                                        canvas.drawBitmap(minusButtons[2], pattern, dest1, null);
                                    }
                                    if (zoom < maxZoom) {
                                        if (plusHeld == 0) {
                                            canvas.drawBitmap(plusButtons[1], pattern, dest2, null);
                                        } else {
                                            canvas.drawBitmap(plusButtons[2], pattern, dest2, null);
                                        }
                                    } else {
                                        canvas.drawBitmap(plusButtons[0], pattern, dest2, null);
                                    }
                                }
                            }

                            // Touch markers are drawn over the board and buttons.
                            drawEffects(canvas);

                            // The gain text rises 30 board px per frame from y 350 and grows 3 px
                            // in size per frame, jittering 50..75 board px from the board's left
                            // edge. E.g. on the first frame scoreFlashTicks becomes 9 and y is
                            // 320, scaled by baseScale.
                            if (scoreFlashTicks > 0) {
                                scoreFlashTicks -= 1;

                                int x1 = 0, y1 = 0;
                                if (LastOneLib.orientation == LastOneLib.baseOrientation) {
                                    x1 = boardX;
                                    x1 += (randomInRange(0, 25)+50)*(int)(100*baseScale)/100;
                                    y1 = boardY;
                                    y1 += ((350-((10-scoreFlashTicks)*30))*(int)(100*baseScale))/100;
                                } else {
                                    x1 = centeredBoardX;
                                    x1 += ((randomInRange(0, 25)+50)*(int)(100*baseScale))/100;
                                    x1 -= viewHeight;
                                    y1 = boardY;
                                    y1 += ((350-((10-scoreFlashTicks)*30))*(int)(100*baseScale))/100;
                                }

                                // Four black copies offset 1 px diagonally outline the magenta
                                // text drawn on top.
                                paintScreen.setAntiAlias(true);
                                paintScreen.setStyle(Paint.Style.FILL);
                                paintScreen.setTextSize(getResources().getDimension(R.dimen.gain_text) + (int)((10-scoreFlashTicks)*3));
                                paintScreen.setColor(Color.BLACK);
                                canvas.drawText(String.valueOf(lastGain), x1-1, y1-1, paintScreen);
                                canvas.drawText(String.valueOf(lastGain), x1+1, y1-1, paintScreen);
                                canvas.drawText(String.valueOf(lastGain), x1-1, y1+1, paintScreen);
                                canvas.drawText(String.valueOf(lastGain), x1+1, y1+1, paintScreen);

                                paintScreen.setColor(Color.MAGENTA);
                                canvas.drawText(String.valueOf(lastGain), x1, y1, paintScreen);
                            }
                        }
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                } catch (Exception e) {
                }
                // Cleared even after a caught exception, so surfaceDestroyed's wait on dirty can
                // end.
                dirty = 0;
            }
        }
    }

    //////////////////////////////////////////////////////////////////////
    //draw player chip tallies
    //////////////////////////////////////////////////////////////////////
    private void drawPlayerTallies (int t) {
        // Draws the six playerChips totals down the left side, 40 px apart from y 20. The small
        // chip row is 4 for an empty slot, 0 or 1 for up to 5000000 chips and 2 or 3 above that. t
        // adds 0 or 1 to blink the title.
        int j, k;

        j = 20;
        for (int i=0; i<6; i++) {
            if (LastOneLib.playerChips[i] <= 0) {
                k = 4;
            } else if (LastOneLib.playerChips[i] <= 5000000) {
                k = 0+t;
            } else {
                k = 2+t;
            }
            drawChip(i, k, 20, j, 1);
            drawScore(LastOneLib.playerChips[i], 60, j+15, 1, 0);
            j += 40;
        }
    }

    //////////////////////////////////////////////////////////////////////
    //draw one card
    //////////////////////////////////////////////////////////////////////
    private void drawCard (int card, int x, int y) {
        // Cards 0..51 sit in a sheet with two rows per suit: row suit*2 + rank/7 and column
        // rank%7, cells stepped 72 by 103 px and cut 73 by 104 px. E.g. card 22 (suit 1, rank 9)
        // is row 3, column 2. Values from 52 use column 6 of the odd rows, which is free because a
        // suit's second row holds six ranks; 54 gives row 5.
        int i, j;
        Rect src, dest;

        if (card < 52) {
            i = (((card/13)<<1)+((card%13)/7));
            j = ((card%13)%7);
        } else {
            i = ((card-52)<<1)+1;
            j = 6;
        }
        src = new Rect((j*72)+0, (i*103)+0, (j*72)+73, (i*103)+104);
        dest = new Rect(x+0, y+0, x+73, y+104);
        frameCanvas.drawBitmap(cardSheet, src, dest, null);

        dirty = 1;
    }

    //////////////////////////////////////////////////////////////////////
    //draw a counter
    //int score : counter value
    //int px, py : coordinate (px is not used)
    //int style : 1 also draws the label
    //int isNeg : not used
    //////////////////////////////////////////////////////////////////////
    private void drawCounter (int score, int px, int py, int style, int isNeg) {
        // Same glyph rules as drawScore with three digits: e.g. 7 shows two blanks and then 7, and
        // counts above 999 keep only their lowest three digits.
        Rect src, dest;
        int nonZeroSeen, i;
        int[] digits = new int[3];
        int[] shown = new int[3];

        for (i=0; i<3; i++) {
            digits[2-i] = score%10;
            score = score/10;
        }
        nonZeroSeen = 0;
        for (i=0; i<2; i++) {
            if (digits[i] == 0) {
                if (nonZeroSeen == 0) shown[i] = 0;
                else            shown[i] = 1;
            } else {
                shown[i] = 1;
                nonZeroSeen = 1;
            }
        }
        shown[2] = 1;

        if (style == 1) {
            src = new Rect(0, 76, 36, 89);
            dest = new Rect(15, py, 15+36, py+13);
            frameCanvas.drawBitmap(textSheet, src, dest, null);
        }

        for (i=0; i<3; i++) {
            if (shown[i] == 1) {
                src = new Rect(digits[i]*10, 0, digits[i]*10+10, 13);
            } else {
                src = new Rect(100, 0, 110, 13);
            }
            dest = new Rect(55+(i*10), py, 55+(i*10)+13, py+13);
            frameCanvas.drawBitmap(textSheet, src, dest, null);
        }

        dirty = 1;
    }

    //////////////////////////////////////////////////////////////////////
    //compact deck array
    //////////////////////////////////////////////////////////////////////
    private static void compactDeck (int[] array) {
        // Stable packing: non-99 values move to the front in their order and the tail fills with
        // 99; e.g. [3, 99, 7, ...] becomes [3, 7, 99, ...].
        int i, j;

        j = 0;
        for (i = 0; i < 104; i++) {
            if (array[i] != 99) {
                array[j] = array[i];
                j += 1;
            }
        }
        for (i = j; i < 104; i++) array[i] = 99;
    }

    //////////////////////////////////////////////////////////////////////
    //whether a card from the player's hand can be played
    //////////////////////////////////////////////////////////////////////
    private int isPlayable (int cardToCheck) {
        // Play rules for the player's card, matching the opponents' takeCard methods. A last card
        // of an effect rank may not be laid. With draws pending after rank 0 or 2, only the same
        // rank may answer; otherwise suit, rank or rank 6 matches. Laying one's last card sets
        // canSwitch to 0, which ends the round in state 7.
        int i, j;
        
        // The card is still in the hand, so i == 1 means it is the last one.
        i = 0;
        for (j=0; j<104; j++) {
            if (hands[0][j] != 99) i++;
        }
        if ((i == 1) && ((cardToCheck%13 == 0) ||
                         (cardToCheck%13 == 1) ||
                         (cardToCheck%13 == 2) ||
                         (cardToCheck%13 == 6) ||
                         (cardToCheck%13 == 9) ||
                         (cardToCheck%13 == 10))) {
            return 0;
        } else if (((trumpRank == 0) || (trumpRank == 2)) && (extraDraws != 0)) {
            if (cardToCheck%13 == trumpRank) {
                if (i == 1) {
                    canSwitch = 0;
                }
                return 1;
            } else {
                return 0;
            }
        } else if ((cardToCheck/13) == trumpSuit) {
            if (i == 1) {
                canSwitch = 0;
            }
            return 1;
        } else if ((cardToCheck%13) == trumpRank) {
            if (i == 1) {
                canSwitch = 0;
            }
            return 1;
        } else if ((cardToCheck%13) == 6){
            if (i == 1) {
                canSwitch = 0;
            }
            return 1;
        } else {
            return 0;
        }
    }

    //////////////////////////////////////////////////////////////////////
    //remove the first card from the array and return the value of
    //the removed card
    //////////////////////////////////////////////////////////////////////
    private static int removeFirstCard (int[] array) {
        // Returns slot 0 and packs the remaining values forward. On an empty array slot 0 already
        // holds 99, and that 99 is what comes back.
        int i, j;
        int c;

        c = array[0];
        array[0] = 99;

        j = 0;
        for (i = 0; i < 104; i++) {
            if (array[i] != 99) {
                array[j] = array[i];
                j++;
            }
        }
        for (i = j; i < 104; i++) {
            array[i] = 99;
        }
        return c;
    }

    //////////////////////////////////////////////////////////////////////
    //leave the title screen
    //////////////////////////////////////////////////////////////////////
    private void resumeState () {
        // Both branches lead to state 0, which redraws the table and goes back to the title.
        if (state == 1) {
            subState = 1; state = 0;
        } else {
            subState = 0; state = 0;
        }
    }

    //////////////////////////////////////////////////////////////////////
    //layout deck
    //////////////////////////////////////////////////////////////////////
    private void layoutDeck (int x, int y) {
        // Draws one card image per layer, each 2 px further up and left, with the stack height
        // capped: up to 3 cards draw that many layers, and more cards draw count/14 + 3. E.g. 104
        // cards give 10 layers and 20 cards give 4. deckRect ends on the top layer and deckCount
        // holds the layer count.
        int i, j;

        i = 0;
        for (j=0; j<104; j++) {
            if (deck[j] != 99) i++;
        }
        if (i != 0) {
            if (i > 3) i = (i/14)+3;
        }
        for (j=0; j<i; j++) {
            drawCard(54, x, y);
            x -= 2; y -= 2;
        }
        deckRect = new Rect(x, y, x+73, y+104);
        deckCount = i;
    }

    //////////////////////////////////////////////////////////////////////
    //draw turn button
    //////////////////////////////////////////////////////////////////////
    private void drawTurnButton (int face, int px, int py) {
        // Faces 0 and 1 are the idle and pressed button before declaring, and faces 2 and 3 after
        // (turnSide 1). The destination is always (309, 365), whatever px and py are.
        Rect src, dest;

        if (face == 0) {
            src = new Rect(0, 326-300, 83, 51);
        } else if (face == 1) {
            src = new Rect(83, 326-300, 166, 51);
        } else if (face == 2) {
            src = new Rect(0, 51, 83, 76);
        } else {
            src = new Rect(83, 51, 166, 76);
        }
        dest = new Rect(309, 365, 392, 390);
        frameCanvas.drawBitmap(textSheet, src, dest, null);

        dirty = 1;
    }

    //////////////////////////////////////////////////////////////////////
    //draw chip in big and small mode
    //////////////////////////////////////////////////////////////////////
    private void drawChip (int index, int row, int px, int py, int flag) {
        Rect src, dest;

        // flag 1 picks 30 px cells from the small sheet, otherwise 60 px cells from the large one.
        // index is the column and row the row. Rows used here: 0 idle, 1 playing, 3 special
        // card, 4 drawing or out of chips.
        if (flag == 1) {
            src = new Rect((index*30)+0, (row*30)+0, (index*30)+30, (row*30)+30);
            dest = new Rect(px+0, py+0, px+30, py+30);
            frameCanvas.drawBitmap(chipSheetSmall, src, dest, null);
        } else {
            src = new Rect((index*60)+0, (row*60)+0, (index*60)+60, (row*60)+60);
            dest = new Rect(px+0, py+0, px+60, py+60);
            frameCanvas.drawBitmap(chipSheetLarge, src, dest, null);
        }

        dirty = 1;
    }

    //////////////////////////////////////////////////////////////////////
    //redraw the turn button on the player's turn
    //////////////////////////////////////////////////////////////////////
    private void refreshTurnButton () {
        // Redraws the idle face only on the player's turn in state 4, undoing the pressed face
        // drawn by handleTap.
        if (state == 4) {
            if (currentSeat == 0) {
                if (turnSide == 0) drawTurnButton(0, 309, 365);
                else             drawTurnButton(2, 309, 365);
            }
        }
    }

    //////////////////////////////////////////////////////////////////////
    //delay until next frame is drawn
    //////////////////////////////////////////////////////////////////////
    private void setFrameDelay (int gap) {
        // gap is counted in 1/60 s ticks, converted as gap*50/3 ms; e.g. 60 gives 1000 ms and 5
        // gives 83 ms.
        nextFrameTime = System.currentTimeMillis()+(gap*50/3);
    }

    //////////////////////////////////////////////////////////////////////
    //draw pile of played cards
    //////////////////////////////////////////////////////////////////////
    private void drawPile (int x, int y) {
        // Stacks the pile like layoutDeck, with the top card on every layer. Callers always pass
        // (490, 30), and the second branch starts from those same values.
        int i, j, k;
        
        j = 0;
        for (i=0; i<104; i++) {
            if (playedCards[i] != 99) j += 1;
        }
        if (j != 0) {
            if (j > 3) j = (j/14)+3;
        }
        if (j != 0) {
            // A rank 6 on top is drawn as rank 6 of trumpSuit, so the chosen suit shows; e.g. suit
            // 2 draws card 32.
            if (playedCards[0]%13 == 6) {
                for (i=0; i<j; i++) {
                    drawCard(13*trumpSuit+6, x, y);
                    x -= 2; y -= 2;
                }
            } else {
                for (i=0, k=30, x=490; i<j; i++) {
                    drawCard(playedCards[0], x, k);
                    x -= 2; k -= 2;
                }
            }
        }
    }

    //////////////////////////////////////////////////////////////////////
    //sort array
    //////////////////////////////////////////////////////////////////////
    private static void sortCards (int[] array) {
        // Ascending sort that swaps the first out-of-order pair and then restarts from slot 0. 99
        // sorts after all cards, so held cards collect at the front; e.g. [9, 99, 4, ...] becomes
        // [4, 9, 99, ...].
        int i, temp1;

        i = 0;
        do {
            if (array[i] > array[i+1]) {
                temp1 = array[i];
                array[i] = array[i+1];
                array[++i] = temp1;
                i = 0;
            } else {
                i++;
            }
        } while (i < 103);
    }

    //////////////////////////////////////////////////////////////////////
    //take a card of the current suit, else of the current rank, else an eight
    //////////////////////////////////////////////////////////////////////
    private int takeCardSuitFirst (int[] array) {
        // Opponent choice under the same rules as isPlayable. It counts the hand, declares at two
        // cards, refuses a last effect card, and answers pending draws only with the same rank.
        // Otherwise it prefers the first non-6 card of the trump suit, then the first non-6 card
        // of the trump rank, then any rank 6. The chosen card is removed and returned, or 99 when
        // nothing fits.
        int i, j, k;
        
        i = 0;
        for (j=0; j<104; j++) {
            if (array[j] != 99) i += 1;
        }
        // The declaration is made before picking, and state 4 withdraws it if the seat ends up
        // drawing.
        if (i == 2) twoCardsLeft = 1;
        // Checking array[0] works because a sorted hand keeps a single card in slot 0.
        if ((i == 1) && ((array[0]%13 == 0) ||
                         (array[0]%13 == 1) ||
                         (array[0]%13 == 2) ||
                         (array[0]%13 == 6) ||
                         (array[0]%13 == 9) ||
                         (array[0]%13 == 10))) {
            return 99;
        } else if (((trumpRank == 0) || (trumpRank == 2)) && (extraDraws != 0)) {
            for (j=0; j<104; j++) {
                if ((array[j]%13 == trumpRank) && (array[j] != 99)) {
                    k = array[j];
                    array[j] = 99;
                    if (i == 1) canSwitch = 0;
                    return k;
                }
            }
            return 99;
        } else {
            for (j=0; j<104; j++) {
                if (array[j] != 99) {
                    if ((array[j]/13 == trumpSuit) && (array[j]%13 != 6)) {
                        k = array[j];
                        array[j] = 99;
                        if (i == 1) {
                            canSwitch = 0;
                        }
                        return k;
                    }
                }
            }
            for (j=0; j<104; j++) {
                if (array[j] != 99) {
                    if ((array[j]%13 == trumpRank) && (array[j]%13 != 6)) {
                        k = array[j];
                        array[j] = 99;
                        if (i == 1) {
                            canSwitch = 0;
                        }
                        return k;
                    }
                }
            }
            for (j=0; j<104; j++) {
                if ((array[j]%13 == 6) && (array[j] != 99)) {
                    k = array[j];
                    array[j] = 99;
                    if (i == 1) {
                        canSwitch = 0;
                    }
                    return k;
                }
            }
            return 99;
        }
    }

    //////////////////////////////////////////////////////////////////////
    //draw chip bar of the opponents
    //////////////////////////////////////////////////////////////////////
    private void drawChipBar () {
        // The three opponents' small chips and chip totals in seat order, 40 px apart from y 230.
        int i, y;

        y = 230;
        for (i=0; i<3; i++) {
            drawChip(chipIndices[i], 0, 400, y, 1);
            drawScore(LastOneLib.playerChips[chipIndices[i]], 440, y+15, 1, 0);
            y += 40;
        }
    }

    //////////////////////////////////////////////////////////////////////
    //draw payout
    //////////////////////////////////////////////////////////////////////
    private void drawPayouts () {
        // Payouts for seats 1..3 and then the player, 40 px apart from y 215. A negative payout is
        // drawn as its magnitude in the negative digit row (isNeg 1).
        int i, y;

        y = 175+40;
        for (i=0; i<3; i++) {
            if (roundPayouts[i+1] < 0) {
                drawScore(-roundPayouts[i+1], 410+30, y+15, 0, 1);
            } else {
                drawScore(roundPayouts[i+1], 410+30, y+15, 0, 0);
            }
            y += 40;
        }
        if (roundPayouts[0] < 0) {
            drawScore(-roundPayouts[0], 410+30, y+15, 0, 1);
        } else {
            drawScore(roundPayouts[0], 410+30, y+15, 0, 0);
        }
    }

    //////////////////////////////////////////////////////////////////////
    //like takeCardSuitFirst, searching from the end of the hand
    //////////////////////////////////////////////////////////////////////
    private int takeCardSuitFirstReversed (int[] array) {
        // Same priorities as takeCardSuitFirst, but the suit, rank and rank 6 searches scan from
        // slot 103 down, so the highest-valued match in a sorted hand goes first. The answer to
        // pending draws still scans from the front.
        int i, j, k;
        
        i = 0;
        for (j=0; j<104; j++) {
            if (array[j] != 99) i += 1;
        }
        if (i == 2) twoCardsLeft = 1;
        if ((i == 1) && ((array[0]%13 == 0) ||
                         (array[0]%13 == 1) ||
                         (array[0]%13 == 2) ||
                         (array[0]%13 == 6) ||
                         (array[0]%13 == 9) ||
                         (array[0]%13 == 10))) {
            return 99;
        } else if (((trumpRank == 0) || (trumpRank == 2)) && (extraDraws != 0)) {
            for (j=0; j<104; j++) {
                if ((array[j]%13 == trumpRank) && (array[j] != 99)) {
                    k = array[j];
                    array[j] = 99;
                    if (i == 1) canSwitch = 0;
                    return k;
                }
            }
            return 99;
        } else {
            for (j=0; j<104; j++) {
                if (array[103-j] != 99) {
                    if ((array[103-j]/13 == trumpSuit) && (array[103-j]%13 != 6)) {
                        k = array[103-j];
                        array[103-j] = 99;
                        if (i == 1) {
                            canSwitch = 0;
                        }
                        return k;
                    }
                }
            }
            for (j=0; j<104; j++) {
                if (array[103-j] != 99) {
                    if ((array[103-j]%13 == trumpRank) && (array[103-j]%13 != 6)) {
                        k = array[103-j];
                        array[103-j] = 99;
                        if (i == 1) {
                            canSwitch = 0;
                        }
                        return k;
                    }
                }
            }
            for (j=0; j<104; j++) {
                if ((array[103-j]%13 == 6) && (array[103-j] != 99)) {
                    k = array[103-j];
                    array[103-j] = 99;
                    if (i == 1) {
                        canSwitch = 0;
                    }
                    return k;
                }
            }
            return 99;
        }
    }

    //////////////////////////////////////////////////////////////////////
    //draw hand counts
    //////////////////////////////////////////////////////////////////////
    private void drawHandCounts() {
        // Opponent counts with their small chips at y 15, 50 and 85, then the player's count with
        // its label at y 125.
        int i, y;

        y = 15;
        for (i=0; i<3; i++) {
            drawCounter(handCounts[i+1], 15, y+5, 0, 0);
            drawChip(chipIndices[i], 0, 15, y, 1);
            y += 35;
        }
        drawCounter(handCounts[0], 15, 125, 1, 0);
    }

    //////////////////////////////////////////////////////////////////////
    //take a card of the current rank, else of the current suit, else an eight
    //////////////////////////////////////////////////////////////////////
    private int takeCardRankFirst (int[] array) {
        // Like takeCardSuitFirst with the first two searches swapped: a non-6 card of the trump
        // rank comes before a non-6 card of the trump suit, and any rank 6 comes last.
        int i, j, k;
        
        i = 0;
        for (j=0; j<104; j++) {
            if (array[j] != 99) i += 1;
        }
        if (i == 2) twoCardsLeft = 1;
        if ((i == 1) && ((array[0]%13 == 0) ||
                         (array[0]%13 == 1) ||
                         (array[0]%13 == 2) ||
                         (array[0]%13 == 6) ||
                         (array[0]%13 == 9) ||
                         (array[0]%13 == 10))) {
            return 99;
        } else if (((trumpRank == 0) || (trumpRank == 2)) && (extraDraws != 0)) { 
            for (j=0; j<104; j++) {
                if ((array[j]%13 == trumpRank) && (array[j] != 99)) {
                    k = array[j];
                    array[j] = 99;
                    if (i == 1) canSwitch = 0;
                    return k;
                }
            }
            return 99;
        } else {
            for (j=0; j<104; j++) {
                if ((array[j]%13 == trumpRank) && (array[j] != 99)) {
                    if (array[j]%13 != 6) {
                        k = array[j];
                        array[j] = 99;
                        if (i == 1) {
                            canSwitch = 0;
                        }
                        return k;
                    }
                }
            }
            for (j=0; j<104; j++) {
                if (array[j] != 99) {
                    if ((array[j]/13 == trumpSuit) && (array[j]%13 != 6)) {
                        k = array[j];
                        array[j] = 99;
                        if (i == 1) {
                            canSwitch = 0;
                        }
                        return k;
                    }
                }
            }
            for (j=0; j<104; j++) {
                if ((array[j]%13 == 6) && (array[j] != 99)) {
                    k = array[j];
                    array[j] = 99;
                    if (i == 1) {
                        canSwitch = 0;
                    }
                    return k;
                }
            }
            return 99;
        }
    }

    //////////////////////////////////////////////////////////////////////
    //reset deck array
    //////////////////////////////////////////////////////////////////////
    private void resetDeck () {
        // Fills the deck with two copies of 0..51 in order and empties the pile; shuffleDeck and
        // cutDeck then mix the deck.
        int i;

        for (i = 0; i < 52; i++) deck[i] = i;
        for (i = 52; i < 104; i++) deck[i] = i-52;
        for (i = 0; i < 104; i++) playedCards[i] = 99;
    }

    //////////////////////////////////////////////////////////////////////
    //like takeCardRankFirst, searching from the end of the hand
    //////////////////////////////////////////////////////////////////////
    private int takeCardRankFirstReversed (int[] array) {
        // Same priorities as takeCardRankFirst, with every search, including the answer to pending
        // draws, scanning from slot 103 down.
        int i, j, k;
        
        i = 0;
        for (j=0; j<104; j++) if (array[j] != 99) i++;
        if (i == 2) twoCardsLeft = 1;
        if ((i == 1) && ((array[0]%13 == 0) ||
                         (array[0]%13 == 1) ||
                         (array[0]%13 == 2) ||
                         (array[0]%13 == 6) ||
                         (array[0]%13 == 9) ||
                         (array[0]%13 == 10))) {
            return 99;
        } else if (((trumpRank == 0) || (trumpRank == 2)) && (extraDraws != 0)) {
            for (j=0; j<104; j++) {
                if ((array[103-j]%13 == trumpRank) && (array[103-j] != 99)) {
                    k = array[103-j];
                    array[103-j] = 99;
                    if (i == 1) canSwitch = 0;
                    return k;
                }
            }
            return 99;
        } else {
            for (j=0; j<104; j++) {
                if ((array[103-j]%13 == trumpRank) && (array[103-j] != 99)) {
                    if (array[103-j]%13 != 6) {
                        k = array[103-j];
                        array[103-j] = 99;
                        if (i == 1) {
                            canSwitch = 0;
                        }
                        return k;
                    }
                }
            }
            for (j=0; j<104; j++) {
                if (array[103-j] != 99) {
                    if ((array[103-j]/13 == trumpSuit) && (array[103-j]%13 != 6)) {
                        k = array[103-j];
                        array[103-j] = 99;
                        if (i == 1) {
                            canSwitch = 0;
                        }
                        return k;
                    }
                }
            }
            for (j=0; j<104; j++) {
                if ((array[103-j]%13 == 6) && (array[103-j] != 99)) {
                    k = array[103-j];
                    array[103-j] = 99;
                    if (i == 1) {
                        canSwitch = 0;
                    }
                    return k;
                }
            }
            return 99;
        }
    }

    //////////////////////////////////////////////////////////////////////
    //clear hands array
    //////////////////////////////////////////////////////////////////////
    private void clearHands () {
        // Marks all 104 slots of every seat empty, so dealHands and the deal animation start from
        // empty hands.
        int i, j;

        for (i = 0; i < 4; ++i)
        {
            for (j = 0; j < 104; j++) hands[i][j] = 99;
        }
    }

    //////////////////////////////////////////////////////////////////////
    //take a card of the current suit, else of the current rank
    //////////////////////////////////////////////////////////////////////
    private int takeCardSuitThenRank (int[] array) {
        // Suit first, then rank, with no separate search for rank 6. A rank 6 is therefore laid
        // only when it matches the trump suit or rank, and this strategy never plays a rank 6 of
        // another suit unless trumpRank is 6.
        int i, j, k;
        
        i = 0;
        for (j=0; j<104; j++) if (array[j] != 99) i++;
        if (i == 2) twoCardsLeft = 1;
        if ((i == 1) && ((array[0]%13 == 0) ||
                         (array[0]%13 == 1) ||
                         (array[0]%13 == 2) ||
                         (array[0]%13 == 6) ||
                         (array[0]%13 == 9) ||
                         (array[0]%13 == 10))) {
            return 99;
        } else if (((trumpRank == 0) || (trumpRank == 2)) && (extraDraws != 0)) {
            for (j=0; j<104; j++) {
                if ((array[j]%13 == trumpRank) && (array[j] != 99)) {
                    k = array[j];
                    array[j] = 99;
                    if (i == 1) canSwitch = 0;
                    return k;
                }
            }
            return 99;
        } else {
            for (j=0; j<104; j++) {
                if (array[j] != 99) {
                    if (array[j]/13 == trumpSuit) {
                        k = array[j];
                        array[j] = 99;
                        if (i == 1) {
                            canSwitch = 0;
                        }
                        return k;
                    }
                }
            }
            for (j=0; j<104; j++) {
                if ((array[j]%13 == trumpRank) && (array[j] != 99)) {
                    k = array[j];
                    array[j] = 99;
                    if (i == 1) {
                        canSwitch = 0;
                    }
                    return k;
                }
            }
            return 99;
        }
    }

    //////////////////////////////////////////////////////////////////////
    //like takeCardSuitThenRank, searching from the end of the hand
    //////////////////////////////////////////////////////////////////////
    private int takeCardSuitThenRankReversed (int[] array) {
        // Same choices as takeCardSuitThenRank, with every search, including the answer to pending
        // draws, scanning from slot 103 down.
        int i, j, k;
        
        i = 0;
        for (j=0; j<104; j++) if (array[j] != 99) i++;
        if (i == 2) twoCardsLeft = 1;
        if ((i == 1) && ((array[0]%13 == 0) ||
                         (array[0]%13 == 1) ||
                         (array[0]%13 == 2) ||
                         (array[0]%13 == 6) ||
                         (array[0]%13 == 9) ||
                         (array[0]%13 == 10))) {
            return 99;
        } else if (((trumpRank == 0) || (trumpRank == 2)) && (extraDraws != 0)) {
            for (j=0; j<104; j++) {
                if ((array[103-j]%13 == trumpRank) && (array[103-j] != 99)) {
                    k = array[103-j];
                    array[103-j] = 99;
                    if (i == 1) canSwitch = 0;
                    return k;
                }
            }
            return 99;
        } else {
            for (j=0; j<104; j++) {
                if (array[103-j] != 99) {
                    if (array[103-j]/13 == trumpSuit) {
                        k = array[103-j];
                        array[103-j] = 99;
                        if (i == 1) {
                            canSwitch = 0;
                        }
                        return k;
                    }
                }
            }
            for (j=0; j<104; j++) {
                if (array[103-j] != 99) {
                    if (array[103-j]%13 == trumpRank) {
                        k = array[103-j];
                        array[103-j] = 99;
                        if (i == 1) {
                            canSwitch = 0;
                        }
                        return k;
                    }
                }
            }
            return 99;
        }
    }

    //////////////////////////////////////////////////////////////////////
    //shuffle deck array
    //////////////////////////////////////////////////////////////////////
    private void shuffleDeck () {
        // Performs 500 to 600 swaps of two random slots over all 104 positions, 99 gaps included;
        // the callers pack the deck with compactDeck afterwards.
        int i, j, k, l;

        l = randomInRange(0, 100);
        l += 500;

        for (i = 0; i < l; i++) {
            j = randomInRange(0, 103);
            k = randomInRange(0, 103);
            int t = deck[j];
            deck[j] = deck[k];
            deck[k] = t;
        }
    }

    //////////////////////////////////////////////////////////////////////
    //cut deck array
    //////////////////////////////////////////////////////////////////////
    private void cutDeck () {
        // Rotates the deck left by a random k in 10..90: slots k..103 move to the front, followed
        // by slots 0..k-1. E.g. k 30 puts the old slot 30 first.
        int i, j, k;
        int[] array2 = new int[104];

        for (i = 0; i < 104; i++)
            array2[i] = deck[i];

        k = randomInRange(10, 90);
        j = 0;
        for (i = k; i < 104; i++) {
            deck[j] = array2[i];
            j += 1;
        }
        for (i = 0; i < k; i++) {
            deck[j] = array2[i];
            j += 1;
        }
    }

    //////////////////////////////////////////////////////////////////////
    //deal hands
    //////////////////////////////////////////////////////////////////////
    private void dealHands () {
        // Deals one card at a time around the four seats for seven rounds, putting round i's card
        // in slot i of each hand; the dealer wraps from 3 to 0. In total 28 cards come off the
        // front of the deck.
        int i, j, k, dealer;
        
        dealer = 0;
        for (i = 0; i < 7; i++) {            // 7 cards
            for (j = 0; j < 4; j++) {        // 4 players
                k = removeFirstCard(deck);
                hands[dealer][i] = k;
                dealer += 1;
                if (dealer > 3) dealer = 0;
            }
        }
    }

    //////////////////////////////////////////////////////////////////////
    //apply effect for the card played
    //////////////////////////////////////////////////////////////////////
    private void applyCardEffect () {
        // Applies the effect of the top pile card. Rank 0 adds 2 and rank 2 adds 4 pending draws;
        // rank 1 makes the seat that played before draw three cards now; rank 6 sets the suit;
        // rank 9 skips a seat; rank 10 reverses the direction.
        int i, j;
        int[] seatX = { 10,  320, 530 };
        int[] seatY =  { 150,  10, 150 };

        if (playedCards[0]%13 == 0) {
            extraDraws += 2;
        } else if (playedCards[0]%13 == 1) {
            // The seat before the current one in play order, with wraparound; e.g. seat 0 with
            // step 1 gives seat 3.
            i = currentSeat-seatStep;
            if (i > 3) i = 0;
            else if (i < 0) i = 3;
            if (i != 0) {
                drawChip(chipIndices[i-1], 4, seatX[i-1], seatY[i-1], 0);
            }
            j = removeFirstCard(deck);
            insertCard(hands[i], j);
            drawResult = refillFromPlayed();
            j = removeFirstCard(deck);
            insertCard(hands[i], j);
            drawResult = refillFromPlayed();
            j = removeFirstCard(deck);
            insertCard(hands[i], j);
            drawResult = refillFromPlayed();
            // If the player drew, any declaration is cancelled.
            if (i == 0) turnSide = 0;
        } else if (playedCards[0]%13 == 2) {
            extraDraws += 4;
        } else if (playedCards[0]%13 == 6) {
            // An opponent picks the suit at once, while the player's choice waits for the menu.
            if (currentSeat != 0) {
                // opponents choose the suit they hold most
                int[] hand = hands[currentSeat];
                int[] suitCounts = new int[4];
                int[] suits = new int[4];
                for (i=0; i<4; i++) {
                    suitCounts[i] = 0;
                    suits[i] = i;
                }
                // Count cards per suit in the opponent's hand, then sort the counts in descending
                // order while carrying the suit numbers in suits. Ties keep the lower suit first
                // because the swap needs a strictly smaller count. E.g. counts {2,0,3,1} give the
                // order 2,0,3,1 and trumpSuit 2.
                for (i=0; i<104; i++) {
                    if (hand[i] != 99) {
                        suitCounts[hand[i]/13] += 1;
                    }
                }
                i = 0;
                do {
                    if (suitCounts[i] < suitCounts[i+1]) {
                        j = suitCounts[i];
                        suitCounts[i] = suitCounts[i+1];
                        suitCounts[++i] = j;
                        j = suits[i-1];
                        suits[i-1] = suits[i];
                        suits[i] = j;
                        i = 0;
                    } else {
                        i++;
                    }
                } while (i < 3);
                trumpSuit = suits[0];
            } else {
                // updateGame sees the flag, keeps showing the suit menu and skips this method
                // until handleTap picks a suit.
                suitMenuOpen = 1;
            }
        } else if (playedCards[0]%13 == 9) {
            // This extra step combines with state 7's usual step, so one seat is passed over; e.g.
            // seat 1 with step 1 lets seat 3 play next.
            currentSeat = currentSeat+seatStep;
            if (currentSeat > 3) currentSeat = 0;
            else if (currentSeat < 0) currentSeat = 3;
        } else if (playedCards[0]%13 == 10) {
            // Flips the direction in which state 7 moves currentSeat.
            if (seatStep == -1) seatStep = 1;
            else                seatStep = -1;
        }
    }

    //////////////////////////////////////////////////////////////////////
    //refill deck from the played cards
    //////////////////////////////////////////////////////////////////////
    private int refillFromPlayed () {
        // When the deck is empty, every pile card under the top card moves into the deck and the
        // pile keeps only its top card; the deck is then shuffled, cut and packed. Returns 0 when
        // nothing lay under the top card, and 1 otherwise, including when the deck still had
        // cards.
        int i, j;

        i = 0;
        for (j=0; j<104; j++) {
            if (deck[j] != 99) i += 1;
        }
        if (i == 0) {
            for (j=0; j<104; j++) {
                deck[j] = 99;
            }
            j = 0;
            // The card in pile slot i+1 goes to deck slot i; the deck was cleared first, so no
            // card is overwritten.
            for (i=0; i<103; i++) {
                if (playedCards[i+1] != 99) {
                    j++;
                    deck[i] = playedCards[i+1];
                    playedCards[i+1] = 99;
                }
            }
            // With nothing under the top card the deck stays empty, and 0 makes state 7 end the
            // round.
            if (j == 0) {
                return 0;
            }

            shuffleDeck();
            cutDeck();
            compactDeck(deck);
        }
        return 1;
    }
 
    //////////////////////////////////////////////////////////////////////
    //gesture and key callbacks
    //////////////////////////////////////////////////////////////////////
    @Override
    public final boolean onDoubleTap (MotionEvent e) {
        // Returning false leaves these gestures unhandled; of the gesture callbacks, only
        // onLongPress and onScroll change any state.
        return false;
    }
    
    @Override
    public final boolean onDoubleTapEvent (MotionEvent e) {
        return false;
    }

    @Override
    public final boolean onDown (MotionEvent e) {
        return false;
    }

    @Override
    public final boolean onFling (MotionEvent e1, MotionEvent e2,
            float velocityX, float velocityY) {
        return false;
    }

    @Override
    public final boolean onKeyDown (int keyCode, KeyEvent event) {
        // Key events get the default View handling.
        return   super.onKeyDown(keyCode, event);
    }
    
    @Override
    public final boolean onKeyUp (int keyCode, KeyEvent event) {
        return   super.onKeyUp(keyCode, event);
    }
    
    @Override
    public final void onLongPress (MotionEvent e) {
        // A long press shows the zoom buttons for 40 frames.
        buttonTimer = 40;
    }

    @Override
    public final boolean onScroll (MotionEvent e1, MotionEvent e2,
            float distanceX, float distanceY) {
        // On the rotated board, screen y maps to board x and screen x to board y, so vertical
        // finger motion pans horizontally and horizontal motion pans vertically, both scaled by
        // zoom. updateGame clamps the result on its next frame.
        panMinX = panMinX-(int)(zoom*distanceY);
        panMinY = panMinY+(int)(zoom*distanceX);
        return false;
    }

    @Override
    public final void    onShowPress (MotionEvent e) {
    }

    @Override
    public final boolean onSingleTapConfirmed (MotionEvent e) {
        return false;
    }

    @Override
    public final boolean onSingleTapUp (MotionEvent e) {
        return false;
    }

    //////////////////////////////////////////////////////////////////////
    //event handler executed on surface touch
    //////////////////////////////////////////////////////////////////////
    @Override
    public final boolean onTouchEvent (MotionEvent event) {
        
        // Runs on the UI thread and only stores the latest raw position and action and updates the
        // zoom state; the game thread reads these on its next pass. Every event also goes to
        // gestureDetector at the end.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // A press hides LastOneLib.hiddenOnTouchView and shows
                // LastOneLib.shownOnTouchView.
                if (LastOneLib.hiddenOnTouchView.getVisibility() == View.VISIBLE) LastOneLib.hiddenOnTouchView.setVisibility(View.INVISIBLE);
                LastOneLib.shownOnTouchView.setVisibility(View.VISIBLE);
                touchX = (int)event.getX();
                touchY = (int)event.getY();
                touchAction = MotionEvent.ACTION_DOWN;
                // A press on a visible zoom button marks it held. updateGame repeats the zoom step
                // while the finger stays on it, and run stops passing touches to the board
                // meanwhile.
                if (buttonTimer > 0) {
                    if (hitTest(touchX, touchY, new Rect(12, (viewWidth/2)-80, 60, (viewWidth/2)-80+79)) == 1) {
                        minusHeld = 1;
                    } else {
                        minusHeld = 0;
                    }
                    if (hitTest(touchX, touchY, new Rect(12, (viewWidth/2)+1, 60, (viewWidth/2)+1+79)) == 1) {
                        plusHeld = 1;
                    } else {
                        plusHeld = 0;
                    }
                } else {
                    plusHeld = 0;
                    minusHeld = 0;
                }
                // Pan and pinch tracking happen only in the rotated orientation.
                if (((event.getPointerCount() == 1) && (LastOneLib.orientation != LastOneLib.baseOrientation))) {
                    touchMode = 1;
                    downPoint.set (event.getX(), event.getY());
                    savedMatrix.set(panMatrix);
                }
                if (((event.getPointerCount() == 2) && (LastOneLib.orientation != LastOneLib.baseOrientation))) {
                    startSpan = pointerSpan(event);
                    // Fingers closer than 30 px together do not start a pinch.
                    if (startSpan > 30.0f) {
                        savedMatrix.set(panMatrix);
                        touchMode = 2;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                touchX = (int)event.getX();
                touchY = (int)event.getY();
                touchAction = MotionEvent.ACTION_UP;
                // Any lifted finger releases both buttons and ends the touch mode.
                plusHeld = 0;
                minusHeld = 0;
                if (LastOneLib.orientation != LastOneLib.baseOrientation) touchMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = (int)event.getX();
                touchY = (int)event.getY();
                touchAction = MotionEvent.ACTION_MOVE;
                if (LastOneLib.orientation != LastOneLib.baseOrientation) {
                    switch (touchMode) {
                        case 2:
                            if(touchMode == 2) {
                                // pinch gesture
                                float newSpan = pointerSpan(event);
                                PointF midPoint = this.midPoint;
                                if (event.getPointerCount() > 1) {
                                    midPoint.set ((event.getX(0)+event.getX(1))/2, (event.getY(0)+event.getY(1))/2);
                                } else {
                                    midPoint.set (event.getX(), event.getY());
                                }
                                this.midPoint = midPoint;
                                // zoom becomes the span ratio since the pinch started; e.g.
                                // fingers moving from 100 px to 250 px apart give 2.5. The ratio
                                // is first limited so that panMatrix's scale times it stays within
                                // 0.3..5, and zoom is then clamped to 1..maxZoom.
                                if (newSpan > 30.0f) {
                                    panMatrix.set(savedMatrix);
                                    Matrix mxScaled = panMatrix;
                                    float mxLenX = newSpan/startSpan;
                                    mxScaled.getValues(matrixValues);
                                    if (matrixValues[0]*mxLenX > 5.0f) {
                                        mxLenX = 5.0f/matrixValues[0];
                                    } else if (matrixValues[0]*mxLenX < 0.3f) {
                                        mxLenX = 0.3f/matrixValues[0];
                                    }
                                    zoom = mxLenX;
                                    if (zoom < 1) zoom = 1;
                                    if (zoom > maxZoom) zoom = maxZoom;
                                    // Keeps the zoom buttons visible while pinching.
                                    buttonTimer = 40;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
        }
        gestureDetector.onTouchEvent(event);

        return true;
    }

    //////////////////////////////////////////////////////////////////////
    //main loop
    //////////////////////////////////////////////////////////////////////
    @Override
    public final void run() {
        // Runs until LastOneLib.stopped is set or gameThread is cleared. The first pass loads
        // resources and starts the round, and later passes pass the latest touch on and step
        // updateGame unless paused.
        while (LastOneLib.stopped != true && gameThread != null) {
            if (loadStage == 0) {
                // drawingFlag stays 1 for the whole load, so surfaceDestroyed waits for loading to
                // finish.
                drawingFlag = 1;
                touchAction = -999;
                resetFlag = 0;
                gestureState = 0;
                gestureLocked = 0;

                if (boardBitmap == null) {
                    // The null checks skip re-creation when the bitmaps already exist. RGB_565
                    // bitmaps have no alpha channel.
                    boardBitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.RGB_565);
                    frameCanvas = new Canvas(boardBitmap);
                    frameCanvas.setBitmap(boardBitmap);
                    frameCanvas.drawColor(Color.WHITE);
                }
                LastOneLib.loadingDialog.incrementProgressBy(10);

                if (boardBackBitmap == null) {
                    boardBackBitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.RGB_565);
                    backCanvas = new Canvas(boardBackBitmap);
                    backCanvas.setBitmap(boardBackBitmap);
                    backCanvas.drawColor(Color.WHITE);
                }
                LastOneLib.loadingDialog.incrementProgressBy(10);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inScaled = false;
                Resources rs = getResources();
                effectBitmaps[0] = BitmapFactory.decodeResource(rs, R.drawable.effect0, options);
                LastOneLib.loadingDialog.incrementProgressBy(3);
                effectBitmaps[1] = BitmapFactory.decodeResource(rs, R.drawable.effect1, options);
                LastOneLib.loadingDialog.incrementProgressBy(3);
                effectBitmaps[2] = BitmapFactory.decodeResource(rs, R.drawable.effect2, options);
                LastOneLib.loadingDialog.incrementProgressBy(3);
                effectBitmaps[3] = BitmapFactory.decodeResource(rs, R.drawable.effect3, options);
                LastOneLib.loadingDialog.incrementProgressBy(3);
                effectBitmaps[4] = BitmapFactory.decodeResource(rs, R.drawable.effect4, options);
                LastOneLib.loadingDialog.incrementProgressBy(3);
                effectBitmaps[5] = BitmapFactory.decodeResource(rs, R.drawable.effect5, options);
                LastOneLib.loadingDialog.incrementProgressBy(3);
                effectBitmaps[6] = BitmapFactory.decodeResource(rs, R.drawable.effect6, options);
                LastOneLib.loadingDialog.incrementProgressBy(3);
                effectBitmaps[7] = BitmapFactory.decodeResource(rs, R.drawable.effect7, options);
                LastOneLib.loadingDialog.incrementProgressBy(3);
                effectBitmaps[8] = BitmapFactory.decodeResource(rs, R.drawable.effect8, options);
                LastOneLib.loadingDialog.incrementProgressBy(3);
                // Clears every effect slot so no marker from before loading is drawn.
                for (int i=0; i<9; i++) {
                    effectTimers[i] = 0;
                    effectX[i] = 0;
                    effectY[i] = 0;
                }
                gestureState = 0;
                gestureLocked = 0;

                // ask for garbage collection
                System.gc();

                // start round
                startRound();

                // finish loading
                loadStage = 1;

                // run the delayed task after 5 seconds
                delayedTask = new DismissDialogRunnable(this);
                // The task runs on the handler's thread 5000 ms after loading ends.
                handler.postDelayed(delayedTask, 5000);

                drawingFlag = 0;
            } else {
                // if no zoom button is held pass the touch on
                if (minusHeld != 1) {
                    // While a zoom button is held, touches are not passed on, so holding a button
                    // never taps the board.
                    if (plusHeld != 1) {
                        handleTouch(touchAction, touchX, touchY);
                    }
                }
                
                // Steps only while not paused; surfaceDestroyed sets paused, and startRound clears
                // it.
                if (LastOneLib.paused == false) {
                    drawingFlag = 1;
                    updateGame();
                    drawingFlag = 0;
                }
            }
        }
    }

    //////////////////////////////////////////////////////////////////////
    //Callback method for the surface
    //////////////////////////////////////////////////////////////////////
    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Computes both layouts from the new size and then installs the one for the current
        // orientation; updateGame later swaps between them without recomputing.
        surfaceW = width; surfaceH = height;
        altSurfaceW = height; altSurfaceH = width;

        viewWidth = surfaceW; viewHeight = surfaceH;
        fitScale = density;

        // scale for the unrotated layout
        if (viewHeight < 1100) {
            // Heights of 1100 or more reserve 90 px before fitting the 400 px board height. E.g. a
            // 1280x720 surface gives 720/400 = 1.8, and the width cap below then lowers it.
            fitScale = ((float)viewHeight)/400;
        } else {
            fitScale = (((float)viewHeight)-90)/400;
        }
        // Caps the scale at 2220 divided by the width; e.g. 2220/1280 is about 1.734.
        if (fitScale >= ((float)2220)/viewWidth) {
            fitScale = ((float)2220)/viewWidth;
        }

        // since scaling works in integers for board bitmap drawing
        // operations, the offsets will be based on integer values
        fitOffsetX = (viewWidth-((int)(100*fitScale)*600)/100)/2;
        // E.g. scale 1.734 is 173%, giving a board of 1038 x 692 and offsets 121 and 14 on
        // 1280x720.
        fitOffsetY = (viewHeight-((int)(100*fitScale)*400)/100)/2;

        // If the scaled board is wider than the view, three x positions are kept: centeredBoardX
        // (negative), leftEdgeBoardX 0, which shows the left edge, and rightEdgeBoardX (view width
        // minus board width), which shows the right edge. E.g. view 1000 wide, board 1200: -100,
        // 0, -200.
        // If the board fits, all three equal the centred offset.
        int mxWndX = 0, mxWdtCalcX = 0;

        // board positions when the board is wider than the view
        if (fitOffsetX >= 0) {
            fitCenteredX = fitOffsetX;
        } else {
            fitCenteredX = fitOffsetX;

            mxWndX = 0;
            mxWdtCalcX = viewWidth-((int)(100*fitScale)*600)/100;
        }

        if (fitOffsetX >= 0) {
            fitLeftEdgeX = fitOffsetX;
        } else {
            fitLeftEdgeX = mxWndX;
        }

        if (fitOffsetX >= 0) {
            fitRightEdgeX = fitOffsetX;
        } else {
            fitRightEdgeX = mxWndX;
            fitRightEdgeX += mxWdtCalcX;
        }

        // scale for the rotated layout
        viewWidth = altSurfaceW; viewHeight = altSurfaceH;
        // The rotated layout fits 604 x 404 into the swapped size and clamps the scale to 0.4..3.
        // E.g. a 1280x720 surface gives 720/604, about 1.19, so 119%, a board of 714 x 476 and
        // offsets 3 and 402.
        altScale = ((float)viewWidth/604);
        if (altScale > ((float)viewHeight/404)) {
            altScale = ((float)viewHeight/404);
        }
        if (altScale > 3.0f) {
            altScale = 3.0f;
        } else if (altScale < 0.4f){
            altScale = 0.4f;
        }

        altOffsetX = (viewWidth-((int)(100*altScale)*600)/100)/2;
        altOffsetY = (viewHeight-((int)(100*altScale)*400)/100)/2;

        if (altOffsetX >= 0) {
            altCenteredX = altOffsetX;
        } else {
            altCenteredX = altOffsetX;

            mxWndX = 0;
            mxWdtCalcX = viewWidth-((int)(100*altScale)*600)/100;
        }

        if (altOffsetX >= 0) {
            altLeftEdgeX = altOffsetX;
        } else {
            altLeftEdgeX = mxWndX;
        }

        if (altOffsetX >= 0) {
            altRightEdgeX = altOffsetX;
        } else {
            altRightEdgeX = mxWndX;
            altRightEdgeX += mxWdtCalcX;
        }

        // Installs the layout matching the orientation at this moment; any slide in progress is
        // cancelled below.
        if (LastOneLib.orientation == LastOneLib.baseOrientation) {
            viewWidth = surfaceW; viewHeight = surfaceH;
            baseScale = fitScale;
            boardX = fitOffsetX; boardY = fitOffsetY;
            centeredBoardX = fitCenteredX; leftEdgeBoardX = fitLeftEdgeX; rightEdgeBoardX = fitRightEdgeX;
        } else {
            viewWidth = altSurfaceW; viewHeight = altSurfaceH;
            baseScale = altScale;
            boardX = altOffsetX; boardY = altOffsetY;
            centeredBoardX = altCenteredX; leftEdgeBoardX = altLeftEdgeX; rightEdgeBoardX = altRightEdgeX;
        }
        slideTicks = 0;
        // Margin thresholds in board x for handleTap: 200 and 400.
        leftBound = 200; rightBound = 600-leftBound;
        gestureState = 0;
        gestureLocked = 0;

        setFocusable(true);
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        // Starts a new game thread each time the surface appears. loadStage stays 1 after the
        // first load, so a later thread goes straight to stepping, which happens only while
        // LastOneLib.paused is false.
        LastOneLib.stopped = false;
        gameThread = new Thread(this);
        gameThread.start();
        setFocusable(true);
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        // Stops the loop, then spins until dirty and drawingFlag drop to 0 and joins the thread.
        // The stored values below are therefore written only after the game thread has finished
        // its last step.
        LastOneLib.paused = true; LastOneLib.stopped = true;

        while (dirty == 1);    // wait for drawing to finish
        while (drawingFlag == 1);
        try {
            gameThread.join();
        } catch (Exception e) {
        }

        // clamp the stored values and refresh their checksums
        if (LastOneLib.money > 999999999) LastOneLib.money = 999999999;
        // Clamps the saved totals and recomputes every check, so the comparisons in the next
        // startRound hold.
        if (LastOneLib.money < 0) LastOneLib.money = 0;
        if (LastOneLib.reserve > 999999999) LastOneLib.reserve = 999999999;
        // The round count wraps in the same way as in state 2.
        if (LastOneLib.roundCount > 999999999) LastOneLib.roundCount -= 999999999;

        LastOneLib.reserveCheck = LastOneLib.checksum(LastOneLib.reserve);
        LastOneLib.moneyCheck = LastOneLib.checksum(LastOneLib.money);
        LastOneLib.extraValueCheck = LastOneLib.checksum(LastOneLib.extraValue);
        LastOneLib.roundCountCheck = LastOneLib.checksum(LastOneLib.roundCount);
        if ((LastOneLib.rateIndex <= 0) || (LastOneLib.rateIndex > 5)) LastOneLib.rateIndex = 1;
        // Cleared so that a leftover loop ends; surfaceCreated makes a fresh thread next time.
        gameThread = null;
    }
}
