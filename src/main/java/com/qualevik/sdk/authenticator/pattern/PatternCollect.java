/*
 * Draws a square grid of dots, collects the cells a touch stroke passes over and, when the finger
 * lifts, hands the sequence to submit. startCapture must come first: until a mode and passcode
 * manager are set, touches are refused and submissions ignored. In AUTHENTICATE mode the manager
 * validates the encoded pattern; in ENROLL mode a valid first drawing is held in firstEnrolment
 * and the next drawing must equal it before the manager stores it. Every outcome reaches the
 * receiver as a PatternCollectResult with the mode and a Status.
 */
package com.qualevik.sdk.authenticator.pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of points the user joins with one stroke. Enrolment takes the pattern twice; the
 * pattern is the touched cell indexes joined by commas (row by row from the top left).
 */
public class PatternCollect extends View {

    public enum Mode {
        ENROLL,
        AUTHENTICATE
    }

    public enum Status {
        ENROLLED,
        FIRST_ENROLLMENT_COMPLETE,
        INVALID_CONFIRMATION_ENROLLMENT,
        INVALID_ENROLMENT_MIN_SIZE,
        INVALID_ENROLMENT_MAX_SIZE,
        INVALID_ENROLMENT_WEAK_PATTERN,
        VERIFIED,
        NOT_VERIFIED,
        CANCELLED,
        ERROR
    }

    public static class PatternCollectResult {
        private final Mode mode;
        private final Status status;

        public PatternCollectResult(Mode mode, Status status) {
            this.mode = mode;
            this.status = status;
        }

        public Mode getMode() {
            return mode;
        }

        public Status getStatus() {
            return status;
        }
    }

    public interface PatternCollectResultReceiver {
        void onPatternCollectResult(PatternCollectResult result);
    }

    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Defaults apply until setParameters or startCapture replace them, so the view can draw before
     * capture starts.
     */
    private PatternParameters parameters = new PatternParameters();
    private Mode mode;
    private PatternCollectResultReceiver receiver;
    private IPasscodeManager manager;
    /**
     * Encoded first drawing while enrolment waits for its confirmation; null when the next drawing
     * counts as a first drawing.
     */
    private String firstEnrolment;
    /**
     * Cells of the stroke in progress, each at most once, in touch order.
     */
    private final List<Integer> cells = new ArrayList<Integer>();
    private float touchX;
    private float touchY;

    public PatternCollect(Context context, AttributeSet attrs) {
        super(context, attrs);
        pointPaint.setColor(Color.GRAY);
        linePaint.setColor(Color.DKGRAY);
        linePaint.setStrokeWidth(8f);
    }

    public void setParameters(PatternParameters parameters) {
        this.parameters = parameters;
        invalidate();
    }

    /**
     * Drops any half-finished enrolment and the current stroke, so a new capture always begins
     * with a first drawing.
     */
    public void startCapture(Mode mode, PatternCollectResultReceiver receiver, PatternParameters parameters, IPasscodeManager manager) {
        this.mode = mode;
        this.receiver = receiver;
        this.parameters = parameters;
        this.manager = manager;
        this.firstEnrolment = null;
        cells.clear();
        setEnabled(true);
        invalidate();
    }

    /** The user left the capture. */
    public void cancel() {
        // Goes through deliver, so nothing is reported without a receiver, and the result carries
        // whatever mode was last set.
        deliver(Status.CANCELLED);
    }

    /**
     * Handles one drawn pattern and reports the outcome.
     *
     * @param pattern touched cell indexes in order.
     */
    public void submit(List<Integer> pattern) {
        if (mode == null || manager == null) {
            return;
        }
        // Encoded once and then validated, held or compared, so both drawings of an enrolment must
        // visit the same cells in the same order.
        String code = encode(pattern);
        try {
            if (mode == Mode.AUTHENTICATE) {
                deliver(manager.validate(code) ? Status.VERIFIED : Status.NOT_VERIFIED);
                return;
            }
            if (firstEnrolment == null) {
                // Size and weakness checks run only on the first drawing; the confirmation just
                // has to match it exactly.
                if (pattern.size() < parameters.getMinNumberOfTouchPoints()) {
                    deliver(Status.INVALID_ENROLMENT_MIN_SIZE);
                } else if (pattern.size() > parameters.getMaxNumberOfTouchPoints()) {
                    deliver(Status.INVALID_ENROLMENT_MAX_SIZE);
                } else if (isWeak(pattern, parameters.getGridSize())) {
                    deliver(Status.INVALID_ENROLMENT_WEAK_PATTERN);
                } else {
                    firstEnrolment = code;
                    deliver(Status.FIRST_ENROLLMENT_COMPLETE);
                }
            } else if (firstEnrolment.equals(code)) {
                // Cleared before store, so even if store throws the next drawing is treated as a
                // new first drawing.
                firstEnrolment = null;
                manager.store(code);
                deliver(Status.ENROLLED);
            } else {
                // A mismatch starts enrolment over instead of allowing another confirmation
                // attempt.
                firstEnrolment = null;
                deliver(Status.INVALID_CONFIRMATION_ENROLLMENT);
            }
        } catch (RuntimeException e) {
            // Exceptions from the manager are reported as ERROR instead of reaching the touch
            // handler.
            deliver(Status.ERROR);
        }
    }

    /**
     * Joins the indexes with commas and no spaces; for example [0, 4, 8] becomes "0,4,8".
     */
    static String encode(List<Integer> pattern) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pattern.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(pattern.get(i));
        }
        return sb.toString();
    }

    /** A pattern that runs along one straight line of the grid (a row, column or diagonal). */
    static boolean isWeak(List<Integer> pattern, int gridSize) {
        // Fewer than two cells counts as weak; with exactly two the loop below never runs, so
        // every two-cell pattern is weak too.
        if (pattern.size() < 2) {
            return true;
        }
        // Row and column step of the first move; each later move must repeat it exactly for the
        // pattern to be weak. In a 3-wide grid 0,4,8 repeats (1,1) and 2,1,0 repeats (0,-1), both
        // weak, while 0,1,4 moves (0,1) then (1,0) and is not.
        int dr = pattern.get(1) / gridSize - pattern.get(0) / gridSize;
        int dc = pattern.get(1) % gridSize - pattern.get(0) % gridSize;
        for (int i = 2; i < pattern.size(); i++) {
            int r = pattern.get(i) / gridSize - pattern.get(i - 1) / gridSize;
            int c = pattern.get(i) % gridSize - pattern.get(i - 1) % gridSize;
            if (r != dr || c != dc) {
                return false;
            }
        }
        return true;
    }

    private void deliver(Status status) {
        if (receiver != null) {
            receiver.onPatternCollectResult(new PatternCollectResult(mode, status));
        }
    }

    private float cellSize() {
        // The smaller side keeps cells square, so the grid sits in the view's top-left square;
        // before layout the size is 0.
        return Math.min(getWidth(), getHeight()) / (float) parameters.getGridSize();
    }

    private int cellAt(float x, float y) {
        float size = cellSize();
        if (size <= 0) {
            return -1;
        }
        int col = (int) (x / size);
        int row = (int) (y / size);
        int n = parameters.getGridSize();
        if (col < 0 || row < 0 || col >= n || row >= n) {
            return -1;
        }
        // Distance is measured from the cell centre; with 300-pixel cells a touch counts only
        // within 100 pixels of it.
        float cx = (col + 0.5f) * size;
        float cy = (row + 0.5f) * size;
        // Only the inner part of a cell counts, so a stroke can pass between points.
        if (Math.hypot(x - cx, y - cy) > size / 3) {
            return -1;
        }
        // Cells are numbered row by row; in a 3-wide grid row 1, column 2 is cell 5.
        return row * n + col;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false before startCapture lets the touch go to other views.
        if (!isEnabled() || mode == null) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke always starts empty, dropping cells left from an earlier gesture.
                cells.clear();
                addCell(cellAt(touchX, touchY));
                break;
            case MotionEvent.ACTION_MOVE:
                addCell(cellAt(touchX, touchY));
                break;
            case MotionEvent.ACTION_UP:
                // The stroke is copied and cleared before submit, so what the receiver does cannot
                // change the submitted list; a stroke that hit no cell is dropped without a
                // result.
                List<Integer> pattern = new ArrayList<Integer>(cells);
                cells.clear();
                if (!pattern.isEmpty()) {
                    submit(pattern);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture discards the stroke without a result.
                cells.clear();
                break;
            default:
                break;
        }
        invalidate();
        // Returning true for ACTION_DOWN keeps the rest of the gesture coming to this view.
        return true;
    }

    private void addCell(int cell) {
        // Misses (-1) and revisits are ignored, so a stroke never lists a cell twice.
        if (cell >= 0 && !cells.contains(cell)) {
            cells.add(cell);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = parameters.getGridSize();
        float size = cellSize();
        for (int i = 0; i < n * n; i++) {
            // Each dot sits at a cell centre with a radius of a tenth of a cell.
            canvas.drawCircle((i % n + 0.5f) * size, (i / n + 0.5f) * size, size / 10, pointPaint);
        }
        for (int i = 1; i < cells.size(); i++) {
            int a = cells.get(i - 1);
            int b = cells.get(i);
            canvas.drawLine((a % n + 0.5f) * size, (a / n + 0.5f) * size,
                    (b % n + 0.5f) * size, (b / n + 0.5f) * size, linePaint);
        }
        if (!cells.isEmpty()) {
            int last = cells.get(cells.size() - 1);
            // During a stroke a line follows the finger from the last cell; after ACTION_UP the
            // list is empty, so it is no longer drawn.
            canvas.drawLine((last % n + 0.5f) * size, (last / n + 0.5f) * size, touchX, touchY, linePaint);
        }
    }
}
