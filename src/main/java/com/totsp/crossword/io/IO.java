package com.totsp.crossword.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

import net.melvitia.tts.engine.Box;
import net.melvitia.tts.engine.Puzzle;

/**
 * Reads Across Lite .puz files. Checksums, scrambling and the extra sections after the strings
 * are ignored.
 */
public class IO {
    /**
     * Decodes each byte as exactly one char, so grid bytes and strings map byte for byte.
     */
    private static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");
    private static final String MAGIC = "ACROSS&DOWN\0";
    /**
     * The fixed header is 52 bytes, and the solution grid starts right after it.
     */
    private static final int HEADER_LENGTH = 0x34;

    /**
     * Builds a puzzle from the file: the grid from the solution ('.' is a block) and the player
     * state ('-' is blank), the title, and the clues given to the numbered boxes in reading order,
     * across before down.
     *
     * @throws IOException when the file cannot be read, is too short, has no "ACROSS&DOWN" magic
     *                     or ends before all strings are read
     */
    public static Puzzle load(File file) throws IOException {
        byte[] data = readAll(file);
        if (data.length < HEADER_LENGTH) {
            throw new IOException("Not a .puz file: too short");
        }
        // The magic is 12 bytes including its NUL and starts at offset 2.
        if (!MAGIC.equals(new String(data, 0x02, MAGIC.length(), ISO_8859_1))) {
            throw new IOException("Not a .puz file: no ACROSS&DOWN magic");
        }

        // Width and height are single unsigned bytes (0–255). The clue count is a little-endian
        // 16-bit value, so bytes 0x4E, 0x00 give 78.
        int width = data[0x2C] & 0xFF;
        int height = data[0x2D] & 0xFF;
        int numberOfClues = (data[0x2E] & 0xFF) | ((data[0x2F] & 0xFF) << 8);
        int cells = width * height;
        // Needs room for both grids. For a 15×15 grid, 225 cells put the strings at 52 + 450 =
        // 502.
        if (data.length < HEADER_LENGTH + 2 * cells) {
            throw new IOException("Not a .puz file: grid is cut short");
        }

        Box[][] boxes = new Box[height][width];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                char solusi = (char) (data[HEADER_LENGTH + i] & 0xFF);
                // A block leaves its slot null, and its player byte is never read.
                if (solusi == '.') {
                    continue;
                }
                char respon = (char) (data[HEADER_LENGTH + cells + i] & 0xFF);
                boxes[y][x] = new Box();
                boxes[y][x].setSolusi(solusi);
                boxes[y][x].setRespon(respon == '-' ? ' ' : respon);
            }
        }

        // A one-element array, so each readString call advances the same position.
        int[] offset = {HEADER_LENGTH + 2 * cells};
        String title = readString(data, offset);
        readString(data, offset); // author
        readString(data, offset); // copyright
        String[] rawClues = new String[numberOfClues];
        for (int i = 0; i < numberOfClues; i++) {
            rawClues[i] = readString(data, offset);
        }

        Puzzle puzzle = new Puzzle();
        // setBoxes must run before the clue loop below, since it sets the numbers and across/down
        // flags that the loop reads.
        puzzle.setBoxes(boxes);
        puzzle.setTitle(title);
        puzzle.setWidth(width);
        puzzle.setHeight(height);

        ArrayList<String> across = new ArrayList<String>();
        ArrayList<Integer> acrossLookup = new ArrayList<Integer>();
        ArrayList<String> down = new ArrayList<String>();
        ArrayList<Integer> downLookup = new ArrayList<Integer>();
        int next = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Box box = boxes[y][x];
                if (box == null || box.getNomorClue() == 0) {
                    continue;
                }
                // A box that starts both words takes two consecutive raw clues, across first. If
                // box 1 starts both, clue 0 becomes 1-across and clue 1 becomes 1-down.
                if (box.isMendatar()) {
                    // More word starts than clues is an error. Clues left over after the loop are
                    // kept only in rawClues.
                    if (next >= numberOfClues) {
                        throw new IOException("Not a .puz file: too few clues for the grid");
                    }
                    across.add(rawClues[next++]);
                    acrossLookup.add(box.getNomorClue());
                }
                if (box.isMenurun()) {
                    if (next >= numberOfClues) {
                        throw new IOException("Not a .puz file: too few clues for the grid");
                    }
                    down.add(rawClues[next++]);
                    downLookup.add(box.getNomorClue());
                }
            }
        }

        puzzle.setAcrossClues(across.toArray(new String[across.size()]));
        puzzle.setAcrossCluesLookup(acrossLookup.toArray(new Integer[acrossLookup.size()]));
        puzzle.setDownClues(down.toArray(new String[down.size()]));
        puzzle.setDownCluesLookup(downLookup.toArray(new Integer[downLookup.size()]));
        puzzle.setRawClues(rawClues);
        puzzle.setNumberOfClues(numberOfClues);

        return puzzle;
    }

    private static byte[] readAll(File file) throws IOException {
        // The file is read whole into memory, with its length narrowed to int.
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < data.length) {
                // read may return fewer bytes than asked, so the loop keeps going until the array
                // is full.
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    throw new IOException("Unexpected end of " + file);
                }
                read += n;
            }
        } finally {
            in.close();
        }
        return data;
    }

    /**
     * Reads the NUL-terminated string at offset[0] and moves offset[0] past its NUL.
     */
    private static String readString(byte[] data, int[] offset) throws IOException {
        int start = offset[0];
        int end = start;
        // Running off the end without finding a NUL means the file is truncated, and that throws
        // below.
        while (end < data.length && data[end] != 0) {
            end++;
        }
        if (end >= data.length) {
            throw new IOException("Not a .puz file: strings are cut short");
        }
        // The next string begins just past this one's NUL.
        offset[0] = end + 1;
        return new String(data, start, end - start, ISO_8859_1);
    }
}
