/*
 * Draws a 3x3 pattern lock and turns a touch gesture into a string of dot numbers, either
 * recording a new pattern or checking one against the saved one. onWindowFocusChanged builds the
 * dot list from the laid-out image views. onTouch then selects dots, appends their numbers to
 * savedPattern in setup mode or to enteredPattern otherwise, and adds connecting lines, which
 * onDraw paints along with a segment to the finger. On lift, a check reports a match or a mismatch
 * to the listener and resets, while setup rejects patterns under four dots or passes the result to
 * onPatternComplete.
 */
package com.oblario.diary.pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tpc.diamond.lock.secret.diary.R;

import java.util.ArrayList;

public class MyPatternLayout extends RelativeLayout implements View.OnTouchListener {

    /**
     * Nine dot images in row-major order: dotView1 to dotView3 form the top row and dotView7 to
     * dotView9 the bottom row.
     */
    private ImageView dotView1, dotView2, dotView3, dotView4, dotView5, dotView6, dotView7, dotView8, dotView9;
    private Context context;
    private Paint paint;
    /**
     * startX and startY hold the center of the last selected dot and currentX and currentY the
     * finger; onDraw treats a start of 0 as no active segment.
     */
    private int imageWidth, imageHeight, startX, startY, currentX, currentY;
    private ArrayList<PatternDot> dots;
    private PatternListener listener;

    private ArrayList<PatternLine> lines;
    private boolean drawing = false;
    /**
     * savedPattern is the reference pattern and also where setup-mode gestures accumulate; an
     * empty value in check mode forces setup on the next touch.
     */
    private String savedPattern = "";
    private String enteredPattern = "";
    /**
     * Chooses which string a gesture writes to: savedPattern when true, enteredPattern when false.
     */
    private boolean settingPassword = false;
    private PatternDot lastDot;
    Path path = new Path();

    public MyPatternLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setWillNotDraw(false);
        setOnTouchListener(this);

        LayoutInflater.from(context).inflate(R.layout.my_pattern_layout, this);

        dotView1 = findViewById(R.id.img1);
        dotView2 = findViewById(R.id.img2);
        dotView3 = findViewById(R.id.img3);
        dotView4 = findViewById(R.id.img4);
        dotView5 = findViewById(R.id.img5);
        dotView6 = findViewById(R.id.img6);
        dotView7 = findViewById(R.id.img7);
        dotView8 = findViewById(R.id.img8);
        dotView9 = findViewById(R.id.img9);

        dots = new ArrayList<PatternDot>();
        lines = new ArrayList<PatternLine>();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke width is 8 density-independent pixels, for example 16 pixels at a density of
        // 2.0.
        paint.setStrokeWidth(8 * context.getResources().getDisplayMetrics().density);

        currentX = currentY = startX = startY = 0;
        path.lineTo(0, 0);
    }

    /**
     * Selects the middle dot when the gesture jumps two rows within one column: from dot 2 at row
     * 1 to dot 8 at row 3, the difference is 2, so the unselected dot at row 2, column 2, which is
     * dot 5, is selected and appended before dot 8.
     */
    private void addSkippedDotInColumn(float x, float y, float lastDotRow, float lastDotColumn) {

        if (Math.abs(x - lastDotRow) > 1) {

            for (PatternDot dot : dots) {

                if (dot.getRow() == Math.abs(x - lastDotRow) && dot.getColumn() == y && !dot.isSelected()) {
                    dot.select();
                    if (settingPassword) savedPattern += dot.getNumber();
                    else enteredPattern += dot.getNumber();
                }
            }
        }
    }

    /**
     * Handles both diagonals through the center: only when row and column each differ by 2, as
     * from dot 1 at (1,1) to dot 9 at (3,3) or from dot 3 to dot 7, is dot 5 at (2,2) selected.
     */
    private void addDiagonalSegment(int x, int y, int lastDotRow, int lastDotColumn) {

        if (Math.abs(x - lastDotRow) > 1) {
            if (Math.abs(y - lastDotColumn) > 1) {

                for (PatternDot dot : dots) {

                    if (dot.getRow() == Math.abs(x - lastDotRow) && dot.getColumn() == Math.abs(y - lastDotColumn) && !dot.isSelected()) {
                        dot.select();
                        if (settingPassword) {
                            savedPattern += dot.getNumber();
                        } else {
                            enteredPattern += dot.getNumber();
                        }
                    }
                }
            }
        }
    }

    /**
     * Row counterpart of the column case: from dot 4 at (2,1) to dot 6 at (2,3), the column
     * difference of 2 picks dot 5 in the same row.
     */
    private void addSkippedDotInRow(float x, float y, float lastDotRow, float lastDotColumn) {
        if (Math.abs(y - lastDotColumn) > 1) {

            for (PatternDot dot : dots) {

                if (dot.getRow() == x && dot.getColumn() == Math.abs(y - lastDotColumn) && !dot.isSelected()) {
                    dot.select();
                    if (settingPassword) savedPattern += dot.getNumber();
                    else enteredPattern += dot.getNumber();
                }
            }
        }
    }

    /**
     * Must run after layout, since it reads each image's position and size; the centers use
     * dotView1's size for all nine. Rebuilding the list gives fresh, deselected dots but leaves
     * lines and pattern strings as they were.
     */
    public void createDots() {

        imageWidth = dotView1.getWidth();
        imageHeight = dotView1.getHeight();

        dots = new ArrayList<PatternDot>();
        // The dot number equals (row - 1) * 3 + column, so row 2, column 3 gives 6.
        dots.add(new PatternDot(1, dotView1, dotView1.getX() + imageWidth / 2, dotView1.getY() + imageHeight / 2, 1, 1, context));
        dots.add(new PatternDot(2, dotView2, dotView2.getX() + imageWidth / 2, dotView2.getY() + imageHeight / 2, 1, 2, context));
        dots.add(new PatternDot(3, dotView3, dotView3.getX() + imageWidth / 2, dotView3.getY() + imageHeight / 2, 1, 3, context));
        dots.add(new PatternDot(4, dotView4, dotView4.getX() + imageWidth / 2, dotView4.getY() + imageHeight / 2, 2, 1, context));
        dots.add(new PatternDot(5, dotView5, dotView5.getX() + imageWidth / 2, dotView5.getY() + imageHeight / 2, 2, 2, context));
        dots.add(new PatternDot(6, dotView6, dotView6.getX() + imageWidth / 2, dotView6.getY() + imageHeight / 2, 2, 3, context));
        dots.add(new PatternDot(7, dotView7, dotView7.getX() + imageWidth / 2, dotView7.getY() + imageHeight / 2, 3, 1, context));
        dots.add(new PatternDot(8, dotView8, dotView8.getX() + imageWidth / 2, dotView8.getY() + imageHeight / 2, 3, 2, context));
        dots.add(new PatternDot(9, dotView9, dotView9.getX() + imageWidth / 2, dotView9.getY() + imageHeight / 2, 3, 3, context));
    }

    /**
     * Clears the drawing and the dot selection but not savedPattern, enteredPattern or the mode.
     */
    public void reset() {
        startX = startY = currentX = currentY = 0;

        for (PatternDot node : dots) node.deselect();

        lastDot = null;

        lines.clear();
        drawing = false;
    }

    /**
     * Also leaves setup mode, so the next gesture is checked against savedPattern.
     */
    public void resetEnteredPattern() {
        enteredPattern = "";
        settingPassword = false;
    }

    public void startPasswordSetup() {
        savedPattern = "";
        settingPassword = true;
    }

    public void setLineColor(int color) {
        paint.setColor(color);
    }

    /**
     * Paint.setColor also sets alpha, so call this after setLineColor or the alpha is overwritten.
     */
    public void setLineAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    public void setSavedPattern(String savedPattern) {
        this.savedPattern = savedPattern;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        setBackgroundColor(Color.TRANSPARENT);

        for (PatternLine line : lines)
            canvas.drawLine(line.getStartX(), line.getStartY(), line.getEndX(), line.getEndY(), paint);

        // The segment from the last dot to the finger is drawn only while a start point is set; a
        // start at 0 means no dot has been selected.
        if (startX != 0 && startY != 0) canvas.drawLine(startX, startY, currentX, currentY, paint);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        float eventX = event.getX();
        float eventY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // Each gesture starts a fresh entered pattern and, in setup mode, a fresh saved one.
                enteredPattern = "";
                if (settingPassword) savedPattern = "";

                // Checking with no saved pattern is refused: the gesture is dropped and the view
                // switches to setup mode, so the next touch records a pattern.
                if (!settingPassword && savedPattern.equals("")) {
                    Toast.makeText(context, "PLEASE SET PASSWORD FIRST", Toast.LENGTH_SHORT).show();
                    reset();
                    startPasswordSetup();
                } else {

                    for (PatternDot node : dots) {
                        // isHit also selects the dot it reports, so a dot already in the pattern
                        // cannot be hit again until reset; the half-size passed here is halved
                        // again inside, which gives a box of plus or minus 30 px for a 120 px
                        // image.
                        if (node.isHit(eventX, eventY, imageWidth / 2, imageHeight / 2)) {
                            startX = (int) node.getCenterX();
                            startY = (int) node.getCenterY();
                            currentX = (int) node.getCenterX();
                            currentY = (int) node.getCenterY();

                            if (!settingPassword) {
                                enteredPattern += node.getNumber();
                            } else if (settingPassword) {
                                savedPattern = "";
                                savedPattern += node.getNumber();
                            }

                            lastDot = node;
                            drawing = true;
                        }
                    }
                }

                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:

                float deltaX = Math.abs(eventX - currentX);
                float deltaY = Math.abs(eventY - currentY);

                // Moves under 4 px on both axes are ignored, so small jitters neither move the
                // segment nor test dots.
                if (deltaX >= 4 || deltaY >= 4) {
                    currentX = (int) event.getX();
                    currentY = (int) event.getY();

                    for (PatternDot node : dots) {
                        if (node.isHit(currentX, currentY, imageWidth / 2, imageHeight / 2)) {

                            // When the gesture began off any dot, drawing is false, so the first
                            // dot reached gets a zero-length line and starts the pattern.
                            if (drawing) {
                                lines.add(new PatternLine(startX, startY, node.getCenterX(), node.getCenterY()));
                            } else {
                                lines.add(new PatternLine(node.getCenterX(), node.getCenterY(), node.getCenterX(), node.getCenterY()));
                                drawing = true;
                            }


                            // Before this dot is appended, any dot skipped in a straight row,
                            // column or diagonal is added, so the string lists dots in the order
                            // they were crossed.
                            if (lastDot != null) {
                                if (node.getRow() == lastDot.getRow() && node.getColumn() != lastDot.getColumn()) {

                                    addSkippedDotInRow(node.getRow(), node.getColumn(), lastDot.getRow(), lastDot.getColumn());

                                } else if (node.getRow() != lastDot.getRow() && node.getColumn() == lastDot.getColumn()) {

                                    addSkippedDotInColumn(node.getRow(), node.getColumn(), lastDot.getRow(), lastDot.getColumn());

                                } else if (node.getRow() == node.getColumn() && lastDot.getRow() == lastDot.getColumn()) {

                                    addDiagonalSegment(node.getRow(), node.getColumn(), lastDot.getRow(), lastDot.getColumn());

                                } else if (node.getRow() == lastDot.getColumn() && lastDot.getRow() == node.getColumn()) {

                                    addDiagonalSegment(node.getRow(), node.getColumn(), lastDot.getRow(), lastDot.getColumn());
                                }
                            }


                            if (!settingPassword) {
                                enteredPattern += node.getNumber();
                            } else { //is settingPassword
                                savedPattern += node.getNumber();
                            }

                            // The new dot becomes the start of the next segment and the reference
                            // for skipped-dot checks.
                            startX = (int) node.getCenterX();
                            startY = (int) node.getCenterY();
                            lastDot = node;
                        }
                    }
                }

                invalidate();
                break;

            case MotionEvent.ACTION_UP:

                if (!settingPassword) {
                    // Strings are compared exactly, so the same dots in a different order count as
                    // a mismatch.
                    if (savedPattern.equals(enteredPattern)) {
                        if (listener != null) listener.onPatternMatch();
                    } else {
                        if (listener != null) listener.onPatternMismatch();
                    }
                    reset();
                } else {
                    // Setting Password
                    if (savedPattern.length() < 4) {
                        // Each selected dot adds one digit, so under four characters means under
                        // four dots: a pattern "123" is discarded and setup restarts.
                        savedPattern = "";
                        startPasswordSetup();
                        // The warning shows only when at least one line was drawn, not after a
                        // bare tap.
                        if (lines.size() > 0)
                            Toast.makeText(context, "PLEASE CONNECT AL LEAST 4 DOTS", Toast.LENGTH_SHORT).show();
                        reset();
                    } else {
                        if (listener != null) listener.onPatternComplete(savedPattern);
                        // Only the coordinates are cleared, so the accepted pattern's dots and
                        // lines stay on screen.
                        currentX = currentY = startX = startY = 0;
                    }
                }
                invalidate();
                break;
        }

        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Focus arrives after layout, so the positions read in createDots are real; before the
        // first focus the dot list is empty and touches hit nothing.
        if (hasWindowFocus) createDots();
    }

    public void setColorTheme(int color) {

        dotView1.setColorFilter(color);
        dotView2.setColorFilter(color);
        dotView3.setColorFilter(color);
        dotView4.setColorFilter(color);
        dotView5.setColorFilter(color);
        dotView6.setColorFilter(color);
        dotView7.setColorFilter(color);
        dotView8.setColorFilter(color);
        dotView9.setColorFilter(color);
    }

    public void setListener(PatternListener listener) {
        this.listener = listener;
    }


}
