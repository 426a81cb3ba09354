/*
 * Checks that IO.load turns Across Lite bytes into a Puzzle: puz builds a file in memory, write
 * stores it in the temporary folder, and each test loads it and inspects the result. The tests
 * cover grid size, title, clue split and numbering, the box contents taken from the solution and
 * state grids, rejection of short or mislabeled files, and one real puzzle file. title reads a
 * private field by reflection because Puzzle has no getter for it.
 */
package net.melvitia.tts.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.totsp.crossword.io.IO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** IO.load on Across Lite .puz files: grid, player state, numbering, clue order and unreadable files. */
public class PuzReaderTest {
    /**
     * JUnit makes a fresh folder before each test and deletes it afterwards, so files from write
     * never leak between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /*
     * A B C    numbers: A=1 across and down, C=2 down, F=3 across
     * D . E    clues in number order, across before down: 1A, 1D, 2D, 3A
     * F G H
     */
    private static final String[] SOLUTION = {"ABC", "D.E", "FGH"};
    /**
     * In the player grid '-' is an empty square, '.' a block and a letter is a typed answer; the
     * tests expect '-' to load as a space response and 'X' to load as 'X'.
     */
    private static final String[] STATE = {"---", "-.-", "--X"};
    private static final String[] CLUES = {"One across", "One down", "Two down", "Three across"};

    /** The Across Lite layout; checksums stay zero because the reader ignores them. */
    private static byte[] puz(String[] solution, String[] state, String title, String... clues) {
        // The header is 0x34 bytes, so the solution grid starts at offset 0x34. Width goes at
        // 0x2C, height at 0x2D and the clue count as a little-endian 16-bit value at 0x2E–0x2F;
        // four clues give the bytes 0x04, 0x00.
        byte[] header = new byte[0x34];
        byte[] magic = "ACROSS&DOWN\0".getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(magic, 0, header, 0x02, magic.length);
        header[0x2C] = (byte) solution[0].length();
        header[0x2D] = (byte) solution.length;
        header[0x2E] = (byte) clues.length;
        header[0x2F] = (byte) (clues.length >> 8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(header);
        // The solution is written row by row with no separators (width × height bytes), and the
        // state grid of the same size follows directly after it.
        out.writeBytes(String.join("", solution).getBytes(StandardCharsets.ISO_8859_1));
        out.writeBytes(String.join("", state).getBytes(StandardCharsets.ISO_8859_1));
        for (String text : concat(new String[] {title, "Author", "Copyright"}, clues, new String[] {"Notes"})) {
            out.writeBytes(text.getBytes(StandardCharsets.ISO_8859_1));
            out.write(0);
        }
        return out.toByteArray();
    }

    private static String[] concat(String[] a, String[] b, String[] c) {
        String[] all = new String[a.length + b.length + c.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        System.arraycopy(c, 0, all, a.length + b.length, c.length);
        return all;
    }

    private File write(byte[] data) throws IOException {
        File file = folder.newFile();
        Files.write(file.toPath(), data);
        return file;
    }

    /** Puzzle keeps the title without a getter, so the test reads the field. */
    private static String title(Puzzle puzzle) throws ReflectiveOperationException {
        // Renaming the field makes this throw NoSuchFieldException, so the test fails instead of
        // reading a wrong value.
        Field field = Puzzle.class.getDeclaredField("title");
        field.setAccessible(true);
        return (String) field.get(puzzle);
    }

    @Test
    public void cluesGoToTheNumberedBoxesInReadingOrderAcrossBeforeDown() throws Exception {
        // In the fixture, A at row 0, column 0 starts both an across and a down word, so it gets
        // 1. C starts only a down word, because B lies to its left, so it gets 2. F starts only an
        // across word, because D lies above it, so it gets 3. D is followed by a block, so it
        // starts no across word.
        Puzzle puzzle = IO.load(write(puz(SOLUTION, STATE, "Kecil", CLUES)));

        assertEquals(3, puzzle.getWidth());
        assertEquals(3, puzzle.getHeight());
        assertEquals("Kecil", title(puzzle));
        assertArrayEquals(CLUES, puzzle.getRawClues());
        assertArrayEquals(new String[] {"One across", "Three across"}, puzzle.getAcrossClues());
        // Each lookup holds the clue number for the clue at the same index, so index 1 of the
        // across list is clue 3.
        assertArrayEquals(new Integer[] {1, 3}, puzzle.getAcrossCluesLookup());
        assertArrayEquals(new String[] {"One down", "Two down"}, puzzle.getDownClues());
        assertArrayEquals(new Integer[] {1, 2}, puzzle.getDownCluesLookup());
        // Boxes are indexed [row][column], so [0][2] is C and [2][0] is F.
        assertEquals(2, puzzle.getBoxes()[0][2].getNomorClue());
        assertEquals(3, puzzle.getBoxes()[2][0].getNomorClue());
    }

    @Test
    public void playerStateGivesBlocksBlanksAndTypedLetters() throws Exception {
        Box[][] boxes = IO.load(write(puz(SOLUTION, STATE, "Kecil", CLUES))).getBoxes();

        // A '.' square loads as a null entry, not as a Box.
        assertNull(boxes[1][1]);
        assertEquals('A', boxes[0][0].getSolusi());
        assertEquals(' ', boxes[0][0].getRespon());
        assertEquals('H', boxes[2][2].getSolusi());
        assertEquals('X', boxes[2][2].getRespon());
    }

    @Test
    public void aFileTooShortOrWithoutTheMagicIsRejected() throws Exception {
        // Thirty-two bytes is shorter than the 0x34-byte header.
        File tooShort = write(new byte[0x20]);
        assertThrows(IOException.class, () -> IO.load(tooShort));

        byte[] data = puz(SOLUTION, STATE, "Kecil", CLUES);
        // This overwrites the 'A' at the start of the magic string and keeps the rest of the file
        // valid.
        data[0x02] = 'X';
        File wrongMagic = write(data);
        assertThrows(IOException.class, () -> IO.load(wrongMagic));
    }

    @Test
    public void theServedDailyPuzzleLoads() throws Exception {
        // The path is relative, so this test needs the working directory to be the project root.
        Puzzle puzzle = IO.load(new File("stubs/server/data/daily.puz"));

        assertEquals(7, puzzle.getWidth());
        assertEquals(7, puzzle.getHeight());
        assertEquals("TTS Harian", title(puzzle));
        assertEquals(14, puzzle.getRawClues().length);
        // The across and down lists together hold all 14 raw clues.
        assertEquals(14, puzzle.getAcrossClues().length + puzzle.getDownClues().length);
        assertEquals("Ruang dalam rumah", puzzle.getAcrossClues()[0]);
        assertEquals(1, (int) puzzle.getAcrossCluesLookup()[0]);
    }
}
