/*
 * Checks TTSBoard and Puzzle rules on one 6 by 3 grid with 11 letter boxes, four across words and
 * three down words. puzzle builds a Puzzle from row strings with clues set in numbering order, and
 * board wraps it in a TTSBoard with a MovementStrategy. Tests play, delete or reveal letters, then
 * read the highlight through where and the entered letters through respon. Box arrays are indexed
 * by row and then column, while Position and where take the column first. Letters typed in lower
 * case are stored in upper case.
 */
package net.melvitia.tts.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.melvitia.tts.engine.TTSBoard.Position;
import net.melvitia.tts.helper.ImaginaryTimer;

import org.junit.Test;

/** Rules of the crossword engine: numbering, cursor movement, editing, reveal, progress and play time. */
public class BoardRulesTest {
    /*
     * col: 0 1 2 3 4 5    numbers: A=1 across, B=2 down, D=3 across and down,
     * r0:  . . A B . C             F=4 across, G=5 down, J=6 across; C, E, H, K, L none
     * r1:  D E . F G .
     * r2:  H . J K L .
     */
    private static final String[] GRID = {"..AB.C", "DE.FG.", "H.JKL."};

    /** A puzzle whose solution letters are the rows (. is a block), with clues set as EditionManager does. */
    private static Puzzle puzzle(String... rows) {
        // Sized from the first row's length, so every row string must be that long; a '.' leaves a
        // null entry, which is a block.
        Box[][] boxes = new Box[rows.length][rows[0].length()];
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                if (rows[y].charAt(x) != '.') {
                    boxes[y][x] = new Box();
                    boxes[y][x].setSolusi(rows[y].charAt(x));
                }
            }
        }
        Puzzle puzzle = new Puzzle();
        puzzle.setWidth(rows[0].length());
        puzzle.setHeight(rows.length);
        puzzle.setBoxes(boxes);
        // Clue lists are in numbering order, and each lookup array gives the box number of the
        // clue at the same index, so across index 2 is word 4 and down index 1 is word 3.
        puzzle.setAcrossClues(new String[] {"Across 1", "Across 3", "Across 4", "Across 6"});
        puzzle.setAcrossCluesLookup(new Integer[] {1, 3, 4, 6});
        puzzle.setDownClues(new String[] {"Down 2", "Down 3", "Down 5"});
        puzzle.setDownCluesLookup(new Integer[] {2, 3, 5});
        return puzzle;
    }

    private static TTSBoard board(MovementStrategy strategy) {
        return new TTSBoard(puzzle(GRID), strategy);
    }

    private static Position at(int column, int row) {
        return new Position(column, row);
    }

    /** The highlighted box as "column,row". */
    private static String where(TTSBoard board) {
        // The highlight's across field holds the column and down holds the row, matching the order
        // of at.
        return board.getHighlightLetter().across + "," + board.getHighlightLetter().down;
    }

    /**
     * Boxes are read by row and then column, the reverse of the arguments.
     */
    private static char respon(TTSBoard board, int column, int row) {
        return board.getBoxes()[row][column].getRespon();
    }

    @Test
    public void boxesAreNumberedInReadingOrderWhereAcrossOrDownWordsStart() {
        Box[][] boxes = puzzle(GRID).getBoxes();
        // Zero marks an unnumbered box; null entries are blocks and are skipped. C at column 5 of
        // row 0 gets no number, because it has a block or the edge on every side.
        int[][] expected = {{0, 0, 1, 2, 0, 0}, {3, 0, 0, 4, 5, 0}, {0, 0, 6, 0, 0, 0}};
        for (int y = 0; y < expected.length; y++) {
            for (int x = 0; x < expected[y].length; x++) {
                if (boxes[y][x] != null) {
                    assertEquals("number at column " + x + ", row " + y, expected[y][x], boxes[y][x].getNomorClue());
                }
            }
        }
        // The box at (2,0) starts only an across word, (3,0) only a down word, (0,1) both, and
        // (5,0) neither.
        assertTrue(boxes[0][2].isMendatar());
        assertFalse(boxes[0][2].isMenurun());
        assertFalse(boxes[0][3].isMendatar());
        assertTrue(boxes[0][3].isMenurun());
        assertTrue(boxes[1][0].isMendatar());
        assertTrue(boxes[1][0].isMenurun());
        assertFalse(boxes[0][5].isMendatar());
        assertFalse(boxes[0][5].isMenurun());
    }

    @Test
    public void eachMovementStrategyDecidesWhereTheHighlightGoesAfterTheLastLetterOfAWord() {
        // every board starts on word 1 across (columns 2-3 of row 0)
        MovementStrategy[] strategies = {MovementStrategy.MOVE_NEXT_ON_AXIS, MovementStrategy.STOP_ON_END,
                MovementStrategy.MOVE_NEXT_CLUE, MovementStrategy.MOVE_PARALLEL_WORD};
        String[] expected = { // column,row
                "5,0", // the next box along the row, past the block
                "3,0", // stays on the last box of the word
                "0,1", // the next across clue in reading order: 3 across
                "3,1", // the across word in the next row nearest the word's start: 4 across
        };
        // Each strategy gets a fresh board that starts on word 1 across, so earlier moves cannot
        // affect the next case.
        for (int i = 0; i < strategies.length; i++) {
            TTSBoard board = board(strategies[i]);
            assertEquals("2,0", where(board));
            board.playLetter('a');
            assertEquals(strategies[i] + " within the word", "3,0", where(board));
            board.playLetter('b');
            assertEquals(strategies[i] + " at the end of the word", expected[i], where(board));
            // Lower-case a and b are stored as A and B.
            assertEquals('A', respon(board, 2, 0));
            assertEquals('B', respon(board, 3, 0));
        }
    }

    @Test
    public void deleteClearsTheCurrentBoxOrOnABlankBoxMovesBackAndClearsThatOne() {
        // STOP_ON_END keeps the highlight on (3,0) after the second letter, so the first delete
        // finds that box filled.
        TTSBoard board = board(MovementStrategy.STOP_ON_END);
        board.playLetter('x');
        board.playLetter('y');

        board.deleteLetter();
        assertEquals("3,0", where(board));
        assertEquals(' ', respon(board, 3, 0));
        assertEquals('X', respon(board, 2, 0));

        // (3,0) is now blank, so this delete moves back to (2,0) and clears the X there.
        board.deleteLetter();
        assertEquals("2,0", where(board));
        assertEquals(' ', respon(board, 2, 0));
    }

    @Test
    public void revealFillsTheHighlightedBoxOrTheWholeCurrentWordWithTheSolution() {
        TTSBoard board = board(MovementStrategy.STOP_ON_END);
        board.revealLetter();
        assertEquals('A', respon(board, 2, 0));
        assertEquals(' ', respon(board, 3, 0));

        // Down index 1 is word 3, which runs through D and H in column 0.
        board.jumpTo(1, false); // 3 down: D, H
        board.revealWord();
        assertEquals('D', respon(board, 0, 1));
        assertEquals('H', respon(board, 0, 2));
        assertEquals("the across neighbour is not part of the word", ' ', respon(board, 1, 1));
    }

    @Test
    public void toggleShowErrorsFlipsTheFlagTheRendererReads() {
        TTSBoard board = board(MovementStrategy.STOP_ON_END);
        assertFalse(board.isShowErrors());
        board.toggleShowErrors();
        assertTrue(board.isShowErrors());
        board.toggleShowErrors();
        assertFalse(board.isShowErrors());
    }

    @Test
    public void percentFilledCountsAnyLetterPercentCompleteOnlyRightOnesAndResetClearsBoth() {
        Puzzle puzzle = puzzle(GRID); // 11 boxes
        TTSBoard board = new TTSBoard(puzzle, MovementStrategy.MOVE_NEXT_CLUE);
        board.playLetter('a');
        // MOVE_NEXT_CLUE leaves 1 across and goes to 3 across at D.
        board.playLetter('b'); // end of 1 across: on to D
        board.playLetter('d');
        board.playLetter('z'); // on E, wrong
        // Four letters in 11 boxes give 4 * 100 / 11 = 36 by integer division; three are right,
        // giving 27 complete.
        assertEquals(4 * 100 / 11, puzzle.getPercentFilled());
        assertEquals(3 * 100 / 11, puzzle.getPercentComplete());

        puzzle.reset();
        assertEquals(0, puzzle.getPercentFilled());
        assertEquals(0, puzzle.getPercentComplete());
        // The board reads the same boxes as the puzzle, so reset also clears what the board shows.
        assertEquals(' ', respon(board, 2, 0));
    }

    @Test
    public void timerCountsOnFromTheSavedTimeAndFormatsMinutesOrHours() {
        // The timer resumes from 90 s already played, so elapsed time never starts below that.
        ImaginaryTimer timer = new ImaginaryTimer(90_000L);
        timer.start();
        assertTrue(timer.getElapsed() >= 90_000L);

        // 65 s formats as two-digit minutes and seconds; 3723 s is 1 h 2 min 3 s and gains an
        // hours field.
        assertEquals("01:05", ImaginaryTimer.convertTime2String(65_000L));
        assertEquals("1:02:03", ImaginaryTimer.convertTime2String(3_723_000L));
    }

    @Test
    public void tappingTheHighlightedBoxAgainTurnsTheDirectionOnlyWhenThereIsAWordThatWay() {
        TTSBoard board = board(MovementStrategy.STOP_ON_END);
        // (2,0) is already highlighted, and no down word passes through it, so tapping it again
        // keeps the across direction.
        board.setHighlightLetter(at(2, 0)); // A, already highlighted: no down word through it
        assertTrue(board.getCurrentWord().across);

        board.setHighlightLetter(at(0, 1)); // D: starts 3 across and 3 down
        assertTrue(board.getCurrentWord().across);
        // A second tap on D switches to down, because 3 down also starts there; the highlight
        // stays on the box.
        board.setHighlightLetter(at(0, 1));
        assertFalse(board.getCurrentWord().across);
        assertEquals("0,1", where(board));
        assertEquals("Down 3", board.getClue().hint);
    }

    @Test
    public void jumpToHighlightsTheStartOfTheIndexedClueAndGetClueGivesItsText() {
        TTSBoard board = board(MovementStrategy.STOP_ON_END);
        // Across index 2 is word 4, which starts at (3,1).
        board.jumpTo(2, true);
        assertEquals("3,1", where(board));
        assertEquals("Across 4", board.getClue().hint);

        // Down index 2 is word 5, which starts at (4,1).
        board.jumpTo(2, false);
        assertEquals("4,1", where(board));
        assertFalse(board.getCurrentWord().across);
        assertEquals("Down 5", board.getClue().hint);
    }
}
