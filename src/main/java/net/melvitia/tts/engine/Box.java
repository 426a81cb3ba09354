package net.melvitia.tts.engine;

import java.io.Serializable;

/**
 * One white cell of the grid: its solution, the player's response (' ' when blank) and the
 * numbering that Puzzle.setBoxes assigns.
 */
public class Box implements Serializable {
    private char solusi;
    private char respon = ' ';
    private boolean mendatar = false;
    private boolean menurun = false;
    private int nomorClue = 0;

    public char getSolusi() {
        return solusi;
    }

    public void setSolusi(char solusi) {
        this.solusi = solusi;
    }

    public char getRespon() {
        return respon;
    }

    public void setRespon(char respon) {
        this.respon = respon;
    }

    /**
     * True when this box starts an across word.
     */
    public boolean isMendatar() {
        return mendatar;
    }

    void setMendatar(boolean mendatar) {
        this.mendatar = mendatar;
    }

    /**
     * True when this box starts a down word.
     */
    public boolean isMenurun() {
        return menurun;
    }

    void setMenurun(boolean menurun) {
        this.menurun = menurun;
    }

    /**
     * The clue number of this box, or 0 when it starts no word.
     */
    public int getNomorClue() {
        return nomorClue;
    }

    void setNomorClue(int nomorClue) {
        this.nomorClue = nomorClue;
    }
}
