/*
 * Holds a leaderboard row's rank, player name and points as plain public fields.
 */
package net.melvitia.tts.api.model;

/**
 * One leaderboard row for RankAdapter.
 */
public class Player {
    public int rank;
    public String name;
    public int points;

    public Player(int rank, String name, int points) {
        this.rank = rank;
        this.name = name;
        this.points = points;
    }
}
