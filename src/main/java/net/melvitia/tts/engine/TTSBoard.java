package net.melvitia.tts.engine;

/**
 * Play state of a puzzle: the highlighted box, the current direction (across or down), and the
 * editing and cursor moves applied to the puzzle's boxes.
 */
public class TTSBoard {
    private final Puzzle puzzle;
    private final Box[][] boxes;
    private final int width;
    private final int height;
    private MovementStrategy movementStrategy;
    private Position highlightLetter = new Position(0, 0);
    private boolean across = true;
    private boolean skipCompletedLetters = false;
    private boolean showErrors = false;

    /**
     * Starts on the first box, in reading order, that starts a word, with the direction across.
     */
    public TTSBoard(Puzzle puzzle, MovementStrategy movementStrategy) {
        this.puzzle = puzzle;
        this.boxes = puzzle.getBoxes();
        this.width = puzzle.getWidth();
        this.height = puzzle.getHeight();
        this.movementStrategy = movementStrategy;

        outer:
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (boxes[y][x] != null && boxes[y][x].getNomorClue() != 0) {
                    highlightLetter = new Position(x, y);
                    break outer;
                }
            }
        }
    }

    public void setMovementStrategy(MovementStrategy movementStrategy) {
        this.movementStrategy = movementStrategy;
    }

    /**
     * When set, moving forward within a word passes over boxes already filled correctly.
     */
    public void setSkipCompletedLetters(boolean skipCompletedLetters) {
        this.skipCompletedLetters = skipCompletedLetters;
    }

    public void toggleShowErrors() {
        showErrors = !showErrors;
    }

    public boolean isShowErrors() {
        return showErrors;
    }

    public Box[][] getBoxes() {
        return boxes;
    }

    public Position getHighlightLetter() {
        return highlightLetter;
    }

    /**
     * Highlights the box at the position and returns the word that was current before. A block or
     * a position outside the grid keeps the old highlight. Selecting the box that is already
     * highlighted turns the direction, if the box belongs to a word in the other direction.
     */
    public Word setHighlightLetter(Position position) {
        Word previous = getCurrentWord();
        if (getBox(position.across, position.down) == null) {
            return previous;
        }
        if (position.equals(highlightLetter)) {
            if (getWord(highlightLetter, !across).length > 1) {
                across = !across;
            }
        } else {
            highlightLetter = new Position(position.across, position.down);
        }
        return previous;
    }

    public void toggleDirection() {
        across = !across;
    }

    /**
     * The run of boxes through the highlighted box in the current direction; a box with no
     * neighbour in that direction is a word of length 1.
     */
    public Word getCurrentWord() {
        return getWord(highlightLetter, across);
    }

    public Position getCurrentWordStart() {
        return getCurrentWord().start;
    }

    /**
     * The clue of the current word; its hint is null when the highlighted box has no word in the
     * current direction or the puzzle has no clue for it.
     */
    public Clue getClue() {
        int index = getCurrentClueIndex();
        String[] clues = across ? puzzle.getAcrossClues() : puzzle.getDownClues();
        if (index < 0 || index >= clues.length) {
            return new Clue(null);
        }
        return new Clue(clues[index]);
    }

    /**
     * Index of the current word's number in the across or down lookup of the puzzle, or -1 when
     * there is none.
     */
    public int getCurrentClueIndex() {
        Position start = getCurrentWordStart();
        Box box = boxes[start.down][start.across];
        if (across ? !box.isMendatar() : !box.isMenurun()) {
            return -1;
        }
        Integer[] lookup = across ? puzzle.getAcrossCluesLookup() : puzzle.getDownCluesLookup();
        for (int i = 0; i < lookup.length; i++) {
            if (lookup[i] == box.getNomorClue()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Puts the letter, in upper case, into the highlighted box, then moves the highlight as the
     * movement strategy says.
     */
    public Word playLetter(char letter) {
        Word previous = getCurrentWord();
        boxes[highlightLetter.down][highlightLetter.across].setRespon(Character.toUpperCase(letter));
        highlightLetter = movementStrategy.move(this, highlightLetter, across, skipCompletedLetters);
        return previous;
    }

    /**
     * Clears the highlighted box; when it is already blank, moves back one box in the word (if
     * there is one) and clears that box.
     */
    public Word deleteLetter() {
        Word previous = getCurrentWord();
        Box box = boxes[highlightLetter.down][highlightLetter.across];
        if (box.getRespon() == ' ') {
            int x = highlightLetter.across - (across ? 1 : 0);
            int y = highlightLetter.down - (across ? 0 : 1);
            if (getBox(x, y) != null) {
                highlightLetter = new Position(x, y);
                box = boxes[y][x];
            }
        }
        box.setRespon(' ');
        return previous;
    }

    public Word moveUp() {
        return moveBy(0, -1);
    }

    public Word moveDown() {
        return moveBy(0, 1);
    }

    public Word moveLeft() {
        return moveBy(-1, 0);
    }

    public Word moveRight() {
        return moveBy(1, 0);
    }

    /**
     * Goes to the start of the next word in the current direction, wrapping to the first.
     */
    public Word nextWord() {
        Word previous = getCurrentWord();
        Position next = nextWordStart(previous.start, across);
        if (next != null) {
            highlightLetter = next;
        }
        return previous;
    }

    /**
     * Highlights the start of the index-th across or down clue of the puzzle's lookups and sets
     * that direction.
     */
    public void jumpTo(int index, boolean across) {
        int nomor = across ? puzzle.getAcrossCluesLookup()[index] : puzzle.getDownCluesLookup()[index];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (boxes[y][x] != null && boxes[y][x].getNomorClue() == nomor) {
                    highlightLetter = new Position(x, y);
                    this.across = across;
                    return;
                }
            }
        }
    }

    public void revealLetter() {
        Box box = boxes[highlightLetter.down][highlightLetter.across];
        box.setRespon(box.getSolusi());
    }

    public void revealWord() {
        Word word = getCurrentWord();
        for (int i = 0; i < word.length; i++) {
            Box box = boxes[word.start.down + (word.across ? 0 : i)][word.start.across + (word.across ? i : 0)];
            box.setRespon(box.getSolusi());
        }
    }

    private Word moveBy(int dx, int dy) {
        Word previous = getCurrentWord();
        Position next = nextBox(highlightLetter, dx, dy);
        if (next != null) {
            highlightLetter = next;
        }
        return previous;
    }

    /**
     * The box at column x, row y, or null for a block or a place outside the grid.
     */
    Box getBox(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return null;
        }
        return boxes[y][x];
    }

    Word getWord(Position position, boolean across) {
        int dx = across ? 1 : 0;
        int dy = across ? 0 : 1;
        int x = position.across;
        int y = position.down;
        while (getBox(x - dx, y - dy) != null) {
            x -= dx;
            y -= dy;
        }
        int length = 1;
        while (getBox(x + dx * length, y + dy * length) != null) {
            length++;
        }
        return new Word(new Position(x, y), across, length);
    }

    /**
     * The next box after the position within its word, passing over correctly filled boxes when
     * skipCompleted is set; null when there is none.
     */
    Position nextInWord(Position position, boolean across, boolean skipCompleted) {
        int dx = across ? 1 : 0;
        int dy = across ? 0 : 1;
        int x = position.across + dx;
        int y = position.down + dy;
        Box box;
        while ((box = getBox(x, y)) != null) {
            if (!skipCompleted || box.getRespon() != box.getSolusi()) {
                return new Position(x, y);
            }
            x += dx;
            y += dy;
        }
        return null;
    }

    /**
     * The next box from the position in steps of (dx, dy), passing over blocks; null at the edge.
     */
    Position nextBox(Position position, int dx, int dy) {
        int x = position.across + dx;
        int y = position.down + dy;
        while (x >= 0 && y >= 0 && x < width && y < height) {
            if (boxes[y][x] != null) {
                return new Position(x, y);
            }
            x += dx;
            y += dy;
        }
        return null;
    }

    /**
     * The first box after the position, in reading order and wrapping round, that starts a word in
     * the direction; null when no box does.
     */
    Position nextWordStart(Position position, boolean across) {
        int total = width * height;
        int from = position.down * width + position.across;
        for (int i = 1; i <= total; i++) {
            int n = (from + i) % total;
            Box box = boxes[n / width][n % width];
            if (box != null && (across ? box.isMendatar() : box.isMenurun())) {
                return new Position(n % width, n / width);
            }
        }
        return null;
    }

    /**
     * The start of the word in the same direction that starts in the next row (across) or next
     * column (down), nearest to the start of the given word; null when there is none.
     */
    Position parallelWordStart(Word word) {
        Position best = null;
        int bestDistance = 0;
        int count = word.across ? width : height;
        int current = word.across ? word.start.across : word.start.down;
        for (int i = 0; i < count; i++) {
            int x = word.across ? i : word.start.across + 1;
            int y = word.across ? word.start.down + 1 : i;
            Box box = getBox(x, y);
            if (box != null && (word.across ? box.isMendatar() : box.isMenurun())) {
                int distance = Math.abs(i - current);
                if (best == null || distance < bestDistance) {
                    best = new Position(x, y);
                    bestDistance = distance;
                }
            }
        }
        return best;
    }

    /**
     * A box of the grid: across is the column, down is the row.
     */
    public static class Position {
        public int across;
        public int down;

        public Position(int across, int down) {
            this.across = across;
            this.down = down;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Position)) {
                return false;
            }
            Position p = (Position) o;
            return p.across == across && p.down == down;
        }

        @Override
        public int hashCode() {
            return across * 31 + down;
        }
    }

    /**
     * A run of boxes: its first box, its direction and its number of boxes.
     */
    public static class Word {
        public final Position start;
        public final boolean across;
        public final int length;

        Word(Position start, boolean across, int length) {
            this.start = start;
            this.across = across;
            this.length = length;
        }

        Position end() {
            return new Position(start.across + (across ? length - 1 : 0), start.down + (across ? 0 : length - 1));
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Word)) {
                return false;
            }
            Word w = (Word) o;
            return w.start.equals(start) && w.across == across && w.length == length;
        }

        @Override
        public int hashCode() {
            return (start.hashCode() * 31 + length) * 2 + (across ? 1 : 0);
        }
    }

    public static class Clue {
        public String hint;

        Clue(String hint) {
            this.hint = hint;
        }
    }
}
