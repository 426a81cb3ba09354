package net.melvitia.tts.engine;

/**
 * Where the highlight goes after a letter is played. Every strategy moves to the next box of the
 * current word first (passing over correctly filled boxes when the board skips them); they differ
 * at the end of the word.
 */
public enum MovementStrategy {
    /**
     * Past the end of the word, goes on to the next box along the row or column, over blocks;
     * stays put at the edge of the grid.
     */
    MOVE_NEXT_ON_AXIS {
        @Override
        TTSBoard.Position move(TTSBoard board, TTSBoard.Position from, boolean across, boolean skipCompleted) {
            TTSBoard.Position next = board.nextInWord(from, across, skipCompleted);
            if (next == null) {
                next = board.nextBox(board.getWord(from, across).end(), across ? 1 : 0, across ? 0 : 1);
            }
            return next != null ? next : from;
        }
    },
    /**
     * Stays on the last box of the word.
     */
    STOP_ON_END {
        @Override
        TTSBoard.Position move(TTSBoard board, TTSBoard.Position from, boolean across, boolean skipCompleted) {
            TTSBoard.Position next = board.nextInWord(from, across, skipCompleted);
            return next != null ? next : from;
        }
    },
    /**
     * At the end of the word, goes to the start of the next clue in the same direction, wrapping
     * to the first.
     */
    MOVE_NEXT_CLUE {
        @Override
        TTSBoard.Position move(TTSBoard board, TTSBoard.Position from, boolean across, boolean skipCompleted) {
            TTSBoard.Position next = board.nextInWord(from, across, skipCompleted);
            if (next == null) {
                next = board.nextWordStart(board.getWord(from, across).start, across);
            }
            return next != null ? next : from;
        }
    },
    /**
     * At the end of the word, goes to the start of the nearest word in the same direction that
     * starts in the next row (across) or next column (down); stays put when there is none.
     */
    MOVE_PARALLEL_WORD {
        @Override
        TTSBoard.Position move(TTSBoard board, TTSBoard.Position from, boolean across, boolean skipCompleted) {
            TTSBoard.Position next = board.nextInWord(from, across, skipCompleted);
            if (next == null) {
                next = board.parallelWordStart(board.getWord(from, across));
            }
            return next != null ? next : from;
        }
    };

    abstract TTSBoard.Position move(TTSBoard board, TTSBoard.Position from, boolean across, boolean skipCompleted);
}
