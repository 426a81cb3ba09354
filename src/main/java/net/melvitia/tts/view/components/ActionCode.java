/*
 * Groups integer action codes as interface constants. TOOGLE_KEYBOARD and BUY_SOAL share 2001, so
 * a comparison against either value also matches the other.
 */
package net.melvitia.tts.view.components;

public interface ActionCode {
    int FINNISH = 0;
    int TOOGLE_KEYBOARD = 2001;
    int GO_TO = 1001;
    int SEND_FEEDBACK = 1003;
    int CHECK_BONUS = 1002;
    int LOGIN = 1004;
    int LOGOUT = 1005;
    int BUY_SOAL = 2001;
    int BUY_COINT = 2002;

    int RESET_TTS = 1033;

    int EXCHANGE_COIN = 1007;
    int GO_TO_LEADERBOARD = 1008;
    int CHECK_FRIENDS_HELP = 1012;

    int EXCHANGE_CE = 10071;
    int EXCHANGE_BK = 10072;
    int EXCHANGE_BH = 10073;
    int SHOW_PLAY_GUIDE = 10074;


    int SEND_ANSWER = 2003;
    int INVITE = 2004;
    int GET_INFORMATION = 2005;



}
