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
        TTSBoard.Position afterWord(TTSBoard board, TTSBoard.Word word) {
            return board.nextBox(word.end(), word.across ? 1 : 0, word.across ? 0 : 1);
        }
    },
    /**
     * Stays on the last box of the word.
     */
    STOP_ON_END {
        @Override
        TTSBoard.Position afterWord(TTSBoard board, TTSBoard.Word word) {
            return null;
        }
    },
    /**
     * At the end of the word, goes to the start of the next clue in the same direction, wrapping
     * to the first.
     */
    MOVE_NEXT_CLUE {
        @Override
        TTSBoard.Position afterWord(TTSBoard board, TTSBoard.Word word) {
            return board.nextWordStart(word.start, word.across);
        }
    },
    /**
     * At the end of the word, goes to the start of the nearest word in the same direction that
     * starts in the next row (across) or next column (down); stays put when there is none.
     */
    MOVE_PARALLEL_WORD {
        @Override
        TTSBoard.Position afterWord(TTSBoard board, TTSBoard.Word word) {
            return board.parallelWordStart(word);
        }
    };

    TTSBoard.Position move(TTSBoard board, TTSBoard.Position from, boolean across, boolean skipCompleted) {
        TTSBoard.Position next = board.nextInWord(from, across, skipCompleted);
        if (next == null) {
            next = afterWord(board, board.getWord(from, across));
        }
        return next != null ? next : from;
    }

    /**
     * Where the highlight goes past the end of the word; null to stay put.
     */
    abstract TTSBoard.Position afterWord(TTSBoard board, TTSBoard.Word word);
}
