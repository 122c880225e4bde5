/*
 * Drives the online community screens of the MIDlet with Phone's keys, against a CommunityServer
 * that gives its default replies apart from one override. The server starts on the JAD's port and
 * the user logs in once for the class. The tests therefore share one session, and NAME_ASCENDING
 * runs them from a to f. Each one ends on the online menu and leaves state that later tests
 * expect, such as 40 coins and the nickname AB. Test f sets the override and logs in again, so it
 * has to stay last.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import community.CommunityServer;

/** One MIDlet and one stand-in server for the class: each test starts and ends on the online menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CommunityTest {

    /**
     * Reply text for requests whose first line starts with 2&3&. While it is null the server gives
     * its default answer, and once f sets it nothing resets it.
     */
    static String eventsReply;
    static CommunityServer server = new CommunityServer() {
        protected String answer(String[] lines) {
            if (eventsReply != null && lines[0].startsWith("2&3&")) return eventsReply;
            return super.answer(lines);
        }
    };
    static OlympicsCanvas menu;

    @BeforeClass
    public static void loggedIn() throws Exception {
        server.start(Phone.port());
        menu = Phone.startToMenu();
        Phone.login();
        // Login ends on the user info screen, and the left soft key moves on to the online menu
        // that every test starts from.
        Phone.keys(Phone.LEFT_SOFT);
        assertEquals(OlympicsCanvas.STATE_ONLINE_MENU, menu.screenState);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void a_shopRentsAnItemButNotOneDearerThanTheCoins() {
        Phone.open(1);
        assertEquals(OlympicsCanvas.STATE_SHOP, menu.screenState);
        assertArrayEquals(new String[] {"红点瞄准镜", "全息瞄准镜"}, menu.shopData[0]);
        // The first Fire opens the item's detail and the second rents it, so the coins drop from
        // the 100 given at login to 40 and the row is marked.
        Phone.keys(Phone.FIRE);
        assertTrue("the detail", menu.buyMode);
        Phone.keys(Phone.FIRE);
        Phone.reply();
        assertEquals(40, menu.userCoins);
        assertTrue(menu.rowMarked[0]);
        assertFalse(menu.buyMode);

        // The next attempt costs more than the 40 coins left, so the phone refuses it with a
        // message, no request goes out and the coins stay the same.
        Phone.keys(Phone.FIRE, Phone.FIRE);
        assertTrue(menu.showMessage);
        assertEquals("您的钱不够，\n去赚点钱吧！", menu.messageText);
        assertFalse("nothing is sent", menu.waiting);
        assertEquals(40, menu.userCoins);
        Phone.keys(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
        assertEquals(OlympicsCanvas.STATE_ONLINE_MENU, menu.screenState);
    }

    @Test
    public void b_medalBoardMovesBetweenEvents() {
        Phone.open(2);
        assertEquals(OlympicsCanvas.STATE_MEDAL_BOARD, menu.screenState);
        assertEquals(9, menu.levelIds[menu.levelIndex]);
        assertArrayEquals(new String[] {"Gale", "Ace", "Bolt"}, menu.medalBoard[1]);
        Phone.keys(Phone.RIGHT);
        assertEquals(10, menu.levelIds[menu.levelIndex]);
        assertTrue(menu.noPrizes);
        // Ten LEFT presses take the board from id 10 to id 13, and one RIGHT from there loads a
        // board whose third place holds the placeholder text.
        for (int i = 0; i < 10; i++) Phone.keys(Phone.LEFT);
        assertEquals(13, menu.levelIds[menu.levelIndex]);
        Phone.keys(Phone.RIGHT);
        assertArrayEquals(new String[] {"Bolt", "Fox", "空"}, menu.medalBoard[1]);
        Phone.keys(Phone.RIGHT_SOFT);
        assertEquals(OlympicsCanvas.STATE_ONLINE_MENU, menu.screenState);
    }

    @Test
    public void c_nicknameChangeIsKeptAndAnEmptyOneOnlyShowsAMessage() {
        Phone.open(5);
        assertEquals(OlympicsCanvas.STATE_PERSONAL_INFO, menu.screenState);
        Phone.keys(Phone.LEFT_SOFT, Phone.LEFT, Phone.FIRE);
        assertEquals(OlympicsCanvas.emptyInputText, menu.messageText);
        assertFalse("nothing is sent", menu.waiting);
        // Right soft closes the message, the remaining keys type two letters and confirm them, and
        // after the reply the name is AB.
        Phone.keys(Phone.RIGHT_SOFT, Phone.RIGHT, Phone.FIRE, Phone.RIGHT, Phone.FIRE, Phone.LEFT, Phone.LEFT, Phone.FIRE);
        Phone.reply();
        assertEquals(OlympicsCanvas.STATE_PERSONAL_INFO, menu.screenState);
        assertEquals("AB", OlympicsCanvas.userName);

        Phone.keys(Phone.RIGHT_SOFT);
        Phone.select(6);
        Phone.keys(Phone.LEFT_SOFT);
        // The name is cleared first, so the assertion below passes only if the second login's
        // reply sets it again.
        OlympicsCanvas.userName = null;
        Phone.login();
        assertEquals("kept by the server", "AB", OlympicsCanvas.userName);
        Phone.keys(Phone.LEFT_SOFT);
    }

    @Test
    public void d_activityListAndItsNextPage() {
        Phone.open(3);
        assertEquals(OlympicsCanvas.STATE_ACTIVITY, menu.screenState);
        assertArrayEquals(new String[] {"名次", "选手", "成绩"}, menu.headerNames);
        assertArrayEquals(new String[] {"1", "2", "3", "4", "5"}, menu.listData[0]);
        assertEquals("Gale", menu.listData[1][0]);
        // Five DOWN presses move past the fifth row, which requests the next page; that page
        // starts again at rank 5 and is marked as the last.
        for (int i = 0; i < 5; i++) Phone.keys(Phone.DOWN);
        Phone.reply();
        assertArrayEquals(new String[] {"5", "6", "7", "8"}, menu.listData[0]);
        assertTrue(menu.lastPage);
        Phone.keys(Phone.RIGHT_SOFT);
        assertEquals(OlympicsCanvas.STATE_ONLINE_MENU, menu.screenState);
    }

    @Test
    public void e_rankingWithTheOwnPlaceThenAClassWithNobody() {
        Phone.select(4);
        assertEquals(OlympicsCanvas.STATE_LEVEL_SELECT, menu.screenState);
        assertEquals(9, menu.levelIds[menu.selectedRow]);
        // Fire picks the event, and the second Fire opens the class popup with the cursor already
        // on the user's own class at index 1.
        Phone.keys(Phone.FIRE, Phone.FIRE);
        assertTrue("the class popup", menu.selectingRank);
        assertEquals("the user's class first", 1, menu.cursorIndex);
        Phone.keys(Phone.FIRE);
        Phone.reply();
        assertEquals(OlympicsCanvas.STATE_PLAYER_RANKING, menu.screenState);
        assertArrayEquals(new String[] {"Ace", "Bolt", "Crow", "Duke", "AB"}, menu.leagueData[1]);
        assertTrue(menu.alreadyJoined);
        assertFalse(menu.notJoined);
        assertEquals(5, menu.myRank);
        assertEquals("0:58.00", menu.ownBestScore);
        for (int i = 0; i < 5; i++) Phone.keys(Phone.DOWN);
        Phone.reply();
        assertArrayEquals(new String[] {"5", "6"}, menu.leagueData[0]);

        // This reopens the popup, moves two classes down and confirms. Nobody plays in that class,
        // so a message appears and the ranking data is set to null.
        Phone.keys(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.reply();
        assertTrue(menu.showMessage);
        assertEquals("该项目还未有人参加过\n或没有此类型的选手。", menu.messageText);
        assertNull(menu.leagueData);
        Phone.keys(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
        assertEquals(OlympicsCanvas.STATE_ONLINE_MENU, menu.screenState);
    }

    @Test
    public void f_levelSelectHighlightsThisGamesEventWhenTheWindowIsPulledBack() {
        // The reply is a status line, a header giving the row count 10, ten rows with ids 1 to 10
        // and a blank line that ends it.
        StringBuilder events = new StringBuilder("0 OK\r\nid&name&10\r\n");
        for (int id = 1; id <= 10; id++) events.append(id).append("&E").append(id).append("\r\n");
        eventsReply = events.append("\r\n").toString();
        // Logging out and in again makes the phone load these ten events instead of the default
        // 13.
        Phone.select(6);
        Phone.keys(Phone.LEFT_SOFT);
        Phone.login();
        Phone.keys(Phone.LEFT_SOFT);
        Phone.select(4);
        assertEquals(OlympicsCanvas.STATE_LEVEL_SELECT, menu.screenState);
        // Id 9 sits at index 8 of the ten, so it is shown two rows below a first visible row of 6.
        assertEquals(6, menu.scrollTop);
        assertEquals(9, menu.levelIds[menu.scrollTop + menu.cursorRow]);
    }
}
