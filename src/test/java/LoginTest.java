/*
 * Follows one MIDlet through four steps, each starting from the main menu that the step before
 * ends on: a login with nothing listening, a login cancelled while its request hangs, a real login
 * and a logout.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import community.CommunityServer;

public class LoginTest {

    @Test
    public void noServerThenACancelledRequestThenTheLoginChain() throws Exception {
        OlympicsCanvas menu = Phone.startToMenu();
        // Nothing listens on the JAD's port yet, so the login shows the network error.
        Phone.login();
        assertTrue(menu.showMessage);
        assertEquals(OlympicsCanvas.networkError, menu.messageText);
        Phone.keys(Phone.RIGHT_SOFT);
        assertEquals(OlympicsCanvas.STATE_MAIN_MENU, menu.screenState);
        assertFalse(menu.showMessage);

        // This socket accepts the connection but never answers, so the request stays out until
        // right soft cancels it.
        try (ServerSocket silent = new ServerSocket(Phone.port())) {
            Phone.select(2);
            Socket request = silent.accept();
            Phone.keys(Phone.RIGHT_SOFT);
            assertFalse(menu.waiting);
            assertTrue(menu.cancelled);
            assertEquals(OlympicsCanvas.STATE_MAIN_MENU, menu.screenState);
            request.close();
        }

        CommunityServer server = Phone.serve();
        Phone.login();
        // These values come from the default replies of CommunityServer.
        assertEquals(OlympicsCanvas.STATE_USER_INFO, menu.screenState);
        assertEquals("Hunter", OlympicsCanvas.userName);
        assertEquals(100, menu.userCoins);
        assertEquals("二级", menu.userClass);
        assertEquals(13, menu.levelIds.length);
        assertEquals(4, menu.classCodes.length);
        assertEquals("飞碟挑战赛", menu.homeMenu[3]);
        Phone.keys(Phone.LEFT_SOFT);
        assertEquals(OlympicsCanvas.STATE_ONLINE_MENU, menu.screenState);

        Phone.select(6);
        assertTrue("asks before leaving", menu.showMessage);
        Phone.keys(Phone.RIGHT_SOFT);
        assertEquals(OlympicsCanvas.STATE_ONLINE_MENU, menu.screenState);
        // Pressing right soft and then left soft also leaves for the main menu.
        Phone.keys(Phone.RIGHT_SOFT, Phone.LEFT_SOFT);
        assertEquals(OlympicsCanvas.STATE_MAIN_MENU, menu.screenState);
        server.stop();
    }
}
