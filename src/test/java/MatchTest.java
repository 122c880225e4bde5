/*
 * Plays the online match against a CommunityServer, logged in once for the class, so tests a to d
 * run in order and share state. Test b rents the item that c arms and uses up, and d then finds it
 * gone. The server subclass counts requests for the item list. When rivalsReply or itemsReply is
 * set, it answers requests with the matching first-line prefix with that text instead. A test
 * resets its override to null only at its end, so a failed assertion leaves it set for the next
 * test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import community.CommunityServer;

/**
 * The online match against the stand-in, whose rivals and item list replies a test may replace
 * (an empty reply fails). One MIDlet for the class: each test starts and ends on the online menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest {

    static String rivalsReply, itemsReply;
    static int itemRequests;
    static CommunityServer server = new CommunityServer() {
        protected String answer(String[] lines) {
            // The count is taken before the overrides, so default answers count too; test a reads
            // 2 after the open and one retry.
            if (lines[0].startsWith("4&3&")) itemRequests++;
            if (rivalsReply != null && lines[0].startsWith("3&3&")) return rivalsReply;
            if (itemsReply != null && lines[0].startsWith("4&3&")) return itemsReply;
            return super.answer(lines);
        }
    };
    static OlympicsCanvas menu;
    static TargetShootGame game;

    @BeforeClass
    public static void loggedIn() throws Exception {
        server.start(Phone.port());
        menu = Phone.startToMenu();
        game = Phone.game();
        Phone.login();
        Phone.keys(Phone.LEFT_SOFT);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /** Starts the match's play, which is the levelled mode. */
    static void startPlay() {
        Phone.startPlay();
        assertEquals(TargetShootGame.MODE_MATCH, game.playMode);
    }

    /** Pauses the match and leaves it for the online menu. */
    static void leaveMatch() {
        Phone.keys(Phone.LEFT_SOFT, Phone.LEFT_SOFT);
        Phone.until(() -> Phone.screen.currentState == menu, 30);
        assertEquals(OlympicsCanvas.STATE_ONLINE_MENU, menu.screenState);
    }

    @Test
    public void a_noItemListOffersTheModeMenuOrToPlayAnywayAgainstLocalPlayers() {
        itemsReply = "";
        Phone.open(0);
        assertEquals("无法使用道具。\n还要开始比赛吗？", menu.messageText);
        // Right soft declines the offer and shows the mode menu. Fire there asks for the item list
        // again, and that request fails the same way.
        Phone.keys(Phone.RIGHT_SOFT);
        assertEquals(OlympicsCanvas.STATE_MODE_MENU, menu.screenState);
        Phone.keys(Phone.FIRE);
        Phone.reply();
        assertEquals("the item list is asked again", 2, itemRequests);
        Phone.keys(Phone.RIGHT_SOFT);
        assertEquals(OlympicsCanvas.STATE_MODE_MENU, menu.screenState);
        Phone.keys(Phone.RIGHT_SOFT);
        assertEquals(OlympicsCanvas.STATE_ONLINE_MENU, menu.screenState);

        Phone.open(0);
        // Left soft accepts playing without items, which gives an aim radius of 8 and a ranking
        // that mixes local players with the user.
        Phone.keys(Phone.LEFT_SOFT);
        startPlay();
        assertEquals(8, game.hitRadius);
        Phone.shoot();
        assertEquals(TargetShootGame.STATE_NEXT_LEVEL, game.screenState);
        assertTrue(Arrays.asList(game.rankNames).containsAll(Arrays.asList("Player1", "Player2", "Player3", OlympicsCanvas.userName)));
        Phone.frames(2);
        assertFalse("the ranking between levels is drawn", Phone.screen.framePending);
        Phone.keys(Phone.RIGHT_SOFT);
        // Right soft starts the next level, and leaveMatch then pauses it and quits.
        Phone.until(() -> game.screenState == 0, 30);
        leaveMatch();
        itemsReply = null;
    }

    @Test
    public void b_noItemsOffersTheShop() {
        Phone.open(0);
        assertEquals("暂无道具，\n请到道具屋租用。", menu.messageText);
        // Left soft goes to the shop, where renting takes the 100 coins from login down to 40,
        // which c's upload sum relies on.
        Phone.keys(Phone.LEFT_SOFT);
        Phone.reply();
        assertEquals(OlympicsCanvas.STATE_SHOP, menu.screenState);
        Phone.keys(Phone.FIRE, Phone.FIRE);
        Phone.reply();
        assertEquals(40, menu.userCoins);
        Phone.keys(Phone.RIGHT_SOFT);
        assertEquals(OlympicsCanvas.STATE_ONLINE_MENU, menu.screenState);
    }

    @Test
    public void c_anArmedItemThreeLevelsAgainstTheRivalsThenTheUpload() {
        Phone.open(0);
        assertEquals(OlympicsCanvas.STATE_USE_ITEM, menu.screenState);
        assertArrayEquals(new String[] {"不使用道具", "红点瞄准镜"}, menu.itemData[0]);
        // DOWN moves past the no-item row to the rented item and Fire arms it; the following Fire
        // asks for rivals.
        Phone.keys(Phone.DOWN, Phone.FIRE);
        assertTrue("armed", OlympicsCanvas.useItemMode);
        Phone.keys(Phone.FIRE);
        Phone.reply();
        assertEquals(OlympicsCanvas.STATE_RIVALS, menu.screenState);
        assertArrayEquals(new String[] {"Ace", "Bolt", "Crow"}, menu.rivalData[0]);
        assertFalse(menu.firstTime);
        assertEquals("0:58.00", menu.ownBestScore);

        Phone.keys(Phone.FIRE);
        startPlay();
        assertEquals("the item's id", 12, game.hitRadius);
        // These are the hit counts expected after each of the three levels; after the last level
        // the game shows its result instead of the next level.
        int[] targets = {10, 15, 20};
        for (int level = 0; level < 3; level++) {
            assertEquals(level, game.level);
            Phone.shoot();
            assertEquals(targets[level], game.hitCount);
            assertTrue(Arrays.asList(game.rankNames).containsAll(Arrays.asList("Ace", "Bolt", "Crow", OlympicsCanvas.userName)));
            if (level < 2) {
                assertEquals(TargetShootGame.STATE_NEXT_LEVEL, game.screenState);
                Phone.keys(Phone.RIGHT_SOFT);
                Phone.until(() -> game.screenState == 0, 30);
            }
        }
        assertEquals(TargetShootGame.STATE_RESULT, game.screenState);
        Phone.keys(Phone.LEFT_SOFT);
        Phone.until(() -> Phone.screen.currentState == menu, 30);
        assertEquals(OlympicsCanvas.STATE_MATCH_RESULT, menu.screenState);
        // rankData holds names in row 1 and times as strings in row 2, and ownPlace counts from 1,
        // so the user's column is ownPlace − 1.
        assertEquals(Integer.toString(TargetShootGame.currentTime), menu.rankData[2][menu.ownPlace - 1]);
        assertEquals(OlympicsCanvas.userName, menu.rankData[1][menu.ownPlace - 1]);

        Phone.keys(Phone.FIRE);
        Phone.reply();
        // The coins rise by 10 for each place above fourth: first place gives 40 + 30 = 70, and
        // fourth leaves 40.
        assertEquals("上传成绩成功！\n你的金钱数为:" + (40 + 10 * (4 - menu.ownPlace)) + "\n二级", menu.messageText);
        Phone.keys(Phone.LEFT_SOFT);
        assertEquals(OlympicsCanvas.STATE_ONLINE_MENU, menu.screenState);
    }

    @Test
    public void d_theRivalsReplyFailsOrHasNoRowsSoLocalPlayersFillIn() {
        rivalsReply = "";
        Phone.open(0);
        // Test c used up the item, so the no-item message shows again; right soft plays without an
        // item and asks for rivals.
        assertEquals("the item was used up", "暂无道具，\n请到道具屋租用。", menu.messageText);
        Phone.keys(Phone.RIGHT_SOFT);
        Phone.reply();
        assertEquals(OlympicsCanvas.STATE_RIVALS, menu.screenState);
        // Because the rivals reply failed, local players take the rivals' places and the rival
        // codes are 0.
        assertTrue(menu.rivalData[0][0].startsWith("Player"));
        assertArrayEquals(new String[] {"0", "0", "0"}, Arrays.copyOf(OlympicsCanvas.rivalCodes, 3));
        Phone.keys(Phone.FIRE);
        startPlay();
        leaveMatch();

        // A reply with a header but no rows succeeds with no rivals, so local players still fill
        // the slots up to the third.
        rivalsReply = "0 OK\r\nx&0\r\n\r\n";
        Phone.open(0);
        Phone.keys(Phone.RIGHT_SOFT);
        Phone.reply();
        assertEquals(OlympicsCanvas.STATE_RIVALS, menu.screenState);
        assertTrue(menu.rivalData[0][2].startsWith("Player"));
        Phone.keys(Phone.RIGHT_SOFT);
        assertEquals(OlympicsCanvas.STATE_ONLINE_MENU, menu.screenState);
        rivalsReply = null;
    }
}
