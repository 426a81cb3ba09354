package net.melvitia.tts.engine;

/**
 * Holder for the question and comment items shown by the asking and comment lists.
 */
public class AskingTTS {

    public static class Question {
        public boolean isAcross;
        public String clue;

        public Question(boolean isAcross, String clue) {
            this.isAcross = isAcross;
            this.clue = clue;
        }
    }

    public static class Comment {
        public String name;
        public String comment;

        public Comment(String name, String comment) {
            this.name = name;
            this.comment = comment;
        }
    }
}
