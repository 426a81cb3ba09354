package net.melvitia.tts.engine;

import java.io.Serializable;

/**
 * A crossword: the grid of boxes indexed [row][column] (null for a block), the clues with their
 * numbers, and the saved play state.
 */
public class Puzzle implements Serializable {
    public int id;
    /**
     * Best finishing time in milliseconds, 0 when not set.
     */
    public long endTime;
    /**
     * Time spent playing in milliseconds.
     */
    public long playedTime;

    private String title;
    private int width;
    private int height;
    private Box[][] boxes;
    private String[] acrossClues;
    private Integer[] acrossCluesLookup;
    private String[] downClues;
    private Integer[] downCluesLookup;
    private String[] rawClues;
    private int numberOfClues;
    private int locked;
    private boolean played;
    private int percentCompleted;
    private int isCompleted;

    public void setTitle(String title) {
        this.title = title;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Box[][] getBoxes() {
        return boxes;
    }

    /**
     * Stores the grid and numbers it: a box starts an across word when it has no box to its left
     * and a box to its right, and a down word when it has no box above and a box below. Boxes that
     * start any word are numbered 1, 2, 3... row by row, left to right.
     */
    public void setBoxes(Box[][] boxes) {
        this.boxes = boxes;

        int nomor = 1;
        for (int y = 0; y < boxes.length; y++) {
            for (int x = 0; x < boxes[y].length; x++) {
                Box box = boxes[y][x];
                if (box == null) {
                    continue;
                }
                boolean mendatar = (x == 0 || boxes[y][x - 1] == null)
                        && x + 1 < boxes[y].length && boxes[y][x + 1] != null;
                boolean menurun = (y == 0 || boxes[y - 1][x] == null)
                        && y + 1 < boxes.length && boxes[y + 1][x] != null;
                box.setMendatar(mendatar);
                box.setMenurun(menurun);
                if (mendatar || menurun) {
                    box.setNomorClue(nomor);
                    nomor++;
                } else {
                    box.setNomorClue(0);
                }
            }
        }
    }

    public String[] getAcrossClues() {
        return acrossClues;
    }

    public void setAcrossClues(String[] acrossClues) {
        this.acrossClues = acrossClues;
    }

    /**
     * Clue numbers of the across clues, index for index with getAcrossClues().
     */
    public Integer[] getAcrossCluesLookup() {
        return acrossCluesLookup;
    }

    public void setAcrossCluesLookup(Integer[] acrossCluesLookup) {
        this.acrossCluesLookup = acrossCluesLookup;
    }

    public String[] getDownClues() {
        return downClues;
    }

    public void setDownClues(String[] downClues) {
        this.downClues = downClues;
    }

    /**
     * Clue numbers of the down clues, index for index with getDownClues().
     */
    public Integer[] getDownCluesLookup() {
        return downCluesLookup;
    }

    public void setDownCluesLookup(Integer[] downCluesLookup) {
        this.downCluesLookup = downCluesLookup;
    }

    public String[] getRawClues() {
        return rawClues;
    }

    public void setRawClues(String[] rawClues) {
        this.rawClues = rawClues;
    }

    public void setNumberOfClues(int numberOfClues) {
        this.numberOfClues = numberOfClues;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }

    public void setPlayed(boolean played) {
        this.played = played;
    }

    public void setPercentCompleted(int percentCompleted) {
        this.percentCompleted = percentCompleted;
    }

    public void setIsCompleted(int isCompleted) {
        this.isCompleted = isCompleted;
    }

    public long getPlayedTime() {
        return playedTime;
    }

    public void setPlayedTime(long playedTime) {
        this.playedTime = playedTime;
    }

    /**
     * Percent (rounded down) of boxes holding a non-blank response; 0 for a grid without boxes.
     */
    public int getPercentFilled() {
        int total = 0;
        int filled = 0;
        for (Box[] row : boxes) {
            for (Box box : row) {
                if (box != null) {
                    total++;
                    if (box.getRespon() != ' ') {
                        filled++;
                    }
                }
            }
        }
        return total == 0 ? 0 : filled * 100 / total;
    }

    /**
     * Percent (rounded down, so 100 only when every box is right) of boxes whose response equals
     * the solution; 0 for a grid without boxes.
     */
    public int getPercentComplete() {
        int total = 0;
        int correct = 0;
        for (Box[] row : boxes) {
            for (Box box : row) {
                if (box != null) {
                    total++;
                    if (box.getRespon() == box.getSolusi()) {
                        correct++;
                    }
                }
            }
        }
        return total == 0 ? 0 : correct * 100 / total;
    }

    /**
     * Clears every response back to blank.
     */
    public void reset() {
        for (Box[] row : boxes) {
            for (Box box : row) {
                if (box != null) {
                    box.setRespon(' ');
                }
            }
        }
    }
}
