/*
 * Keeps one bitmap and repaints every box into it on each draw, making a new bitmap only when the
 * board's pixel size changes. The box size in pixels comes from the 30dp base, the display density
 * and the scale. findBox and the two findPoint methods use that same size to map between bitmap
 * pixels and grid positions, so after a scale change they match the bitmap on screen only once
 * draw has run again. Rows are indexed by Position.down and columns by Position.across.
 */
package net.melvitia.tts.view.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import net.melvitia.tts.engine.Box;
import net.melvitia.tts.engine.TTSBoard;

/**
 * Draws a TTSBoard into a bitmap. A box is 30dp times the scale: blocks black, boxes white with a
 * thin border, the current word light blue and the highlighted box orange; wrong letters are red
 * while the board shows errors.
 */
public class TTSBoardRenderer {
    /**
     * Edge of a box in density-independent pixels, multiplied by density and scale in boxSize.
     */
    private static final float BOX_SIZE_DP = 30f;

    private final TTSBoard board;
    private final float density;
    /**
     * At 1, boxes are 30dp; setScale and fitTo change it, and draw picks it up on its next call.
     */
    private float scale = 1.0f;
    /**
     * Reused while the size is unchanged; the same object is returned each time, so a caller
     * holding it sees it repainted on the next draw.
     */
    private Bitmap bitmap;

    private final Paint blockPaint = new Paint();
    private final Paint boxPaint = new Paint();
    private final Paint wordPaint = new Paint();
    private final Paint highlightPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint errorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TTSBoardRenderer(TTSBoard board, DisplayMetrics metrics, boolean unused) {
        this.board = board;
        this.density = metrics.density;

        blockPaint.setColor(Color.BLACK);
        boxPaint.setColor(Color.WHITE);
        wordPaint.setColor(Color.rgb(179, 217, 255));
        highlightPaint.setColor(Color.rgb(255, 183, 77));
        borderPaint.setColor(Color.GRAY);
        borderPaint.setStyle(Paint.Style.STROKE);
        numberPaint.setColor(Color.BLACK);
        letterPaint.setColor(Color.BLACK);
        letterPaint.setTextAlign(Paint.Align.CENTER);
        errorPaint.setColor(Color.RED);
        errorPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Sets and returns the scale at which the board is widthPx pixels wide.
     */
    public float fitTo(int widthPx) {
        // Example: 15 columns at density 2 make 900 pixels at scale 1, so a width of 450 gives
        // 0.5. The column count comes from the first row only.
        scale = widthPx / (board.getBoxes()[0].length * BOX_SIZE_DP * density);
        return scale;
    }

    /**
     * Redraws the whole board and returns the bitmap; the previous word is not needed for that.
     */
    public Bitmap draw(TTSBoard.Word previousWord) {
        Box[][] boxes = board.getBoxes();
        int size = boxSize();
        int width = boxes[0].length * size;
        int height = boxes.length * size;
        // The old pixels can be painted over because every box, block or not, is filled on each
        // draw.
        if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);

        // Text sizes follow the box size: a 60-pixel box gets 18-pixel numbers and 36-pixel
        // letters.
        numberPaint.setTextSize(size * 0.3f);
        letterPaint.setTextSize(size * 0.6f);
        errorPaint.setTextSize(size * 0.6f);
        // Ascent is negative, so size minus ascent minus descent, halved, is the baseline that
        // centres the letter's ascent-to-descent span in the box.
        float letterBaseline = (size - letterPaint.ascent() - letterPaint.descent()) / 2f;

        // Read once per draw, so the whole bitmap reflects one moment of the board.
        TTSBoard.Word word = board.getCurrentWord();
        TTSBoard.Position highlight = board.getHighlightLetter();

        for (int row = 0; row < boxes.length; row++) {
            for (int col = 0; col < boxes[row].length; col++) {
                int left = col * size;
                int top = row * size;
                Box box = boxes[row][col];
                // A null box is a block, drawn solid with no border or text.
                if (box == null) {
                    canvas.drawRect(left, top, left + size, top + size, blockPaint);
                    continue;
                }

                Paint fill = boxPaint;
                // The highlight colour wins when the box is also in the current word.
                if (highlight.across == col && highlight.down == row) {
                    fill = highlightPaint;
                } else if (inWord(word, col, row)) {
                    fill = wordPaint;
                }
                canvas.drawRect(left, top, left + size, top + size, fill);
                // The border stays within the box's own pixels: for a 60-pixel box at 0, its lines
                // fall on 0 and 59, and the next box starts at 60.
                canvas.drawRect(left, top, left + size - 1, top + size - 1, borderPaint);

                // Zero means the box carries no clue number.
                if (box.getNomorClue() != 0) {
                    // Subtracting the negative ascent lowers the baseline so the digits start just
                    // inside the top-left corner.
                    canvas.drawText(Integer.toString(box.getNomorClue()), left + size * 0.06f,
                            top - numberPaint.ascent() + size * 0.02f, numberPaint);
                }

                // A space response is an empty box and draws no letter.
                if (box.getRespon() != ' ') {
                    // A letter that differs from the solution turns red only while the board shows
                    // errors.
                    Paint paint = board.isShowErrors() && box.getRespon() != box.getSolusi()
                            ? errorPaint : letterPaint;
                    canvas.drawText(String.valueOf(box.getRespon()), left + size / 2f,
                            top + letterBaseline, paint);
                }
            }
        }
        return bitmap;
    }

    /**
     * The box under a bitmap point, with row and column kept inside the grid.
     */
    public TTSBoard.Position findBox(ScrollingImageView.Point p) {
        Box[][] boxes = board.getBoxes();
        int size = boxSize();
        // Integer division picks the box: with 60-pixel boxes, x 130 is column 2. Points past the
        // edges are held to the first or last column or row.
        int col = Math.max(0, Math.min(p.x / size, boxes[0].length - 1));
        int row = Math.max(0, Math.min(p.y / size, boxes.length - 1));
        return new TTSBoard.Position(col, row);
    }

    public ScrollingImageView.Point findPointTopLeft(TTSBoard.Position p) {
        int size = boxSize();
        return new ScrollingImageView.Point(p.across * size, p.down * size);
    }

    public ScrollingImageView.Point findPointBottomRight(TTSBoard.Position p) {
        int size = boxSize();
        // Inclusive last pixel: column 2 with 60-pixel boxes spans pixels 120 to 179.
        return new ScrollingImageView.Point((p.across + 1) * size - 1, (p.down + 1) * size - 1);
    }

    /**
     * Box size in pixels, at least one.
     */
    private int boxSize() {
        // Truncated to whole pixels, so density 2 at scale 0.33 gives 19 pixels, not 19.8. The
        // minimum of one keeps findBox from dividing by zero at tiny scales.
        return Math.max(1, (int) (BOX_SIZE_DP * density * scale));
    }

    private static boolean inWord(TTSBoard.Word word, int col, int row) {
        if (word.across) {
            // An across word covers length boxes along its start row from its start column; a down
            // word does the same down its start column. Example: across from column 3 with length
            // 4 covers columns 3 to 6.
            return row == word.start.down && col >= word.start.across && col < word.start.across + word.length;
        }
        return col == word.start.across && row >= word.start.down && row < word.start.down + word.length;
    }
}
