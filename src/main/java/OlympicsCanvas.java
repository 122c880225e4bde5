/*
 * Runs the game's menu screens, a local top-five time table kept in a record store, and the online
 * screens that exchange '&'-separated text with a server over HTTP. handleKeyPress changes
 * screenState or calls startRequest, which only sets waiting and loadPending. The next render then
 * draws drawProgress, which starts run on a new thread. run builds the body, sends it through
 * postRequest, parses the CRLF-framed reply with parseTable or parseLoginResponse into shared
 * fields, and then sets screenState or chains another startRequest. The cursor fields selectedRow,
 * cursorRow and scrollTop are moved by keys and read by the draw methods on every frame.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

class OlympicsCanvas
  extends GameState
  implements Runnable {
  static final int lineHeight = 14;
  static final int font14 = 14;
  static final int pageSize = 16;
  String title;
  /**
   * Eight colours that drawProgress rotates by one place per frame to animate its bar. The
   * 114-pixel bar is cut into 114 / 8 = 14 pixel segments, one per colour.
   */
  static final int[] glowColors = new int[] { 14606046, 12434877, 9214637, 7572124, 5399923, 3229010, 2175042, 1052688 };
  static final int MAX_RANKS = 5;
  static final int ITEM_ROWS = 16;
  /**
   * Width of the bordered table and status boxes: screen width minus 10, assigned in the static
   * block. drawTable, the bottom status lines and rankHeaderX all measure against it.
   */
  static final int contentWidth;
  static final int NAME_MAX = 6;
  static final char FIELD_SEP = '&';
  /**
   * Row pitch for tables, popups and multi-line text: the small font height plus 2, assigned in
   * the static block.
   */
  static final int lineSpacing;
  static final byte ICON_SIZE = 7;
  static final byte[] typeCodes = { 8, 60 };
  static final byte[] modeCodes = { 2, 37 };
  static final String goldBoardTitle = "金牌榜";
  static final String[] rankHeaders = { "名次", "姓名" };
  static final byte TOP_COUNT = 5;
  static final byte FONT_A = 14;
  static final byte RIGHT_ANCHOR = 24;
  static final byte FONT_C = 7;
  /**
   * Number of help pages the help screen cycles through. Without GameScreen.soundOn it is two
   * fewer than TargetShootGame.helpTitles, and render then maps the final page onto the last help
   * text.
   */
  static final int menuCount;
  static final byte START_INDEX = 1;
  static final char CR = '\r';
  static final char LF = '\n';
  static final int PAGE_ROWS = 4;
  static final byte LETTER_COUNT = 65;
  static final int MAX_COLUMNS = 3;
  static final int VISIBLE_MAX = 4;
  static final int LIST_LIMIT = 10;
  int[] cellX;
  String[] headerNames;
  int[] headerX;
  static final int MAX_CHAR_INDEX = 63;
  static final int fieldWidth = 33;
  int visibleRows;
  /**
   * Left x of the first name slot, placed so that a 48-pixel-wide row is centred. drawNameInput
   * spaces the slots 9 pixels apart from here.
   */
  static final byte inputX;
  static final byte INPUT_Y = 45;
  static final byte LINE_STEP = 10;
  static final byte TEXT_ANCHOR = 20;
  static final byte MARGIN = 5;
  static final byte FLAG_ON = 1;
  static final byte SAFE_ROWS = 17;
  static final byte STATE_SCORE = 9;
  static final byte STATE_LOAD = 6;
  static final byte STATE_ITEM = 7;
  static final byte CODE_BUY = 11;
  static final byte REQUEST_CLASSES = 14;
  static final byte REQUEST_ACTIVITY_NAME = 18;
  static final byte REQUEST_ACTIVITY_PAGE = 19;
  static final byte REQUEST_LEVELS = 4;
  static final byte REQUEST_USER_ITEMS = 12;
  static final byte REQUEST_UPLOAD = 13;
  static final byte REQUEST_USE_ITEM = 15;
  static final int MAX_LEVELS = 13;
  static final byte STATE_MAIN_MENU = 27;
  static final byte STATE_INTRO = 43;
  static final byte STATE_MEDAL_BOARD = 40;
  static final byte STATE_HELP = 34;
  static final byte STATE_EDIT_NICKNAME = 31;
  static final byte STATE_HIGH_SCORES = 41;
  static final byte STATE_ENTER_NAME = 42;
  static final byte STATE_USER_INFO = 36;
  static final byte STATE_ACTIVITY = 17;
  static final byte STATE_PLAY_MENU = 30;
  static final byte STATE_ONLINE_MENU = 29;
  static final byte STATE_PLAYER_RANKING = 21;
  static final byte STATE_MODE_MENU = 22;
  static final byte STATE_RIVALS = 39;
  static final byte STATE_LEVEL_SELECT = 18;
  static final byte STATE_SHOP = 23;
  static final byte STATE_MATCH_RESULT = 38;
  static final byte STATE_USE_ITEM = 25;
  static final byte STATE_PERSONAL_INFO = 37;
  static final String[] rankColumns = { "名次", "姓名", "最好成绩" };
  static final byte BUTTON_COUNT = 25;
  static final byte STATE_INFO_T = 13;
  static final byte STATE_INFO_U = 32;
  static final byte STATE_INFO_V = 3;
  static final byte STATE_INFO_W = 30;
  static final byte STATE_INFO_X = 75;
  static final int MAX_SCORE_ROWS = 5;
  static final int initialRecords;
  static final int[] sheetCellX = { 7, 100 };
  static final String[] sheetHeaders = { "姓名", "最好成绩" };
  static final int[] sheetHeaderX = { 13, 66 };
  static final String selectTitle = "参赛选手";
  String serverUrl;
  static final int[] priceCellX = { 1, 102 };
  static final String[] priceHeaders = { "名称", "价格" };
  static final int[] priceHeaderX = { 2, 80 };
  static final String shopTitle = "道具屋";
  static final byte PAGE_LEVEL = 6;
  static final byte PAGE_STEP = 9;
  static final byte PAGE_MINOR = 8;
  static final byte PAGE_LIMIT = 60;
  static final int PAGE_SMALL = 4;
  static final int PAGE_MID = 14;
  static final int PAGE_BIG = 70;
  static final int PAGE_TINY = 4;
  static final int PAGE_MAX = 30;
  final int rowCount;
  static final String appTitle = "掌上运动会-2004";
  final int rowHeight;
  static final String[] mainMenu = { "训 练 关", "单人游戏", "联网游戏", "帮 助", "退 出" };
  static final String[] playMenu = { "开始游戏", "高 分 榜", "返 回" };
  String[] homeMenu;
  static final String[] loginMenu = { "用户登录", "注 册", "返 回" };
  static final String uploadLowText = "成绩欠佳，不能上传！";
  static final String firstTimeText = "您是第一次参加该项目";
  static final String nameInputTitle = "输入您的名字";
  static final String nicknamePrompt = "请输入昵称";
  String loadingText;
  static final String networkError = "网络连接错误";
  static final String notJoinedText = "没有参加过";
  static final String emptyInputText = "输入不能为空！\n请重新输入";
  static final String savePwdQuestion = "是否保存该密码？";
  static String[] sponsorLines = { "示例软件工作室", "示例科技公司", "版 权 所 有", "www.studio.example" };
  static final String fontName = "Sample-Studio";
  static final String uploadQuestion = "是否上传成绩？";
  static final int nameTitleX;
  static final byte STATE_INFO_Y = 21;
  int[] rankCellX;
  int[] rankHeaderX;
  static final int[] resultCellX = { 8, 27, 102 };
  static final int[] resultHeaderX = { 3, 32, 70 };
  static final String[] resultHeaders = { "名次", "姓名", "成绩" };
  /**
   * Place range sent as the last two fields of a type 6 request, on both the rivals and the
   * ranking screen.
   */
  int ownRangeEnd;
  int listPage = 1;
  int ownRangeStart;
  int listPageCount = 1;
  /**
   * First place requested by paged ranking (type 5) and activity (REQUEST_ACTIVITY_PAGE) queries.
   * It moves by 4 per page before the request is sent, and run floors it at 1 when it builds the
   * body.
   */
  int pageStart = 1;
  /**
   * One-based place of the user in the match result, set by switchState. drawTable paints that row
   * red.
   */
  int ownPlace;
  static final int[] itemCellX = { 10, 100 };
  static final String[] itemHeaders = { "道具名称", "数量" };
  static final int[] itemHeaderX = { 5, 80 };
  static final String useItemTitle = "使用道具";
  static final String[] infoLabels = { "昵称", "用户ID", "社区密码", "金钱数", "" };
  static final String personalInfoTitle = "个人信息";
  String[] itemIds;
  /**
   * User codes of the four match entrants. After switchState they are in the same order as the
   * names in rankData[1], and the upload body reads them by matching index. Code "0" marks a rival
   * that was not taken from the server.
   */
  static String[] rivalCodes = new String[4];
  /**
   * One flag per shop row, set after a successful purchase so that drawTable paints that row red.
   */
  boolean[] rowMarked;
  byte[] levelIds;
  int glowIndex;
  /**
   * Connection of the request in flight. handleKeyPress closes it on cancel, and postRequest
   * closes and clears it only when its own request was not cancelled.
   */
  HttpConnection httpConn;
  /**
   * Thread that is currently allowed to deliver a reply. isCancelled compares the current thread
   * with it, so replacing or clearing it silences an older request.
   */
  Thread requestThread;
  /**
   * Status parsed from the first reply line. 0 means success and -1 a malformed reply; other
   * values come from the server and pick the error text.
   */
  byte responseCode;
  byte pendingState;
  boolean cancelled;
  boolean loadPending;
  /**
   * cursorRow is the highlighted row inside the visible window, and scrollTop is the first list
   * index shown. Key handling moves them together with selectedRow, so that the selected entry is
   * normally scrollTop + cursorRow.
   */
  int cursorRow;
  int scrollTop;
  boolean firstTime;
  /**
   * Blink phases for the scroll arrows, toggled between 0 and 1 each time an arrow is drawn.
   * drawTable and drawMenu share them.
   */
  byte downArrowPhase;
  byte upArrowPhase;
  /**
   * Counts frames between announcement scroll bursts in drawScrollingText. A burst begins each
   * time it wraps to 0, which is once every 10 frames.
   */
  byte scrollTimer;
  /**
   * Index of the chosen event in TargetShootGame.modeNames. It also selects the local record,
   * number gameMode + 1, and the titles of the result, rival and high-score screens.
   */
  static int gameMode;
  String[] detailTexts;
  /**
   * Item id chosen on the item screen, 0 when no item is used. It is set from itemIds and cleared
   * on login and when the armed item is released.
   */
  static int selectedItemId;
  /**
   * Flag read from the ninth field of the login record. When it is true, the login chain also
   * fetches the activity name and the online menu gains a seventh entry, which shifts the rows in
   * handleMenuAction.
   */
  boolean hasRegistered;
  int[] classCodes;
  /**
   * Set by every startRequest and cleared by the main menu's offline choices. handleModeMenu uses
   * it to choose between the online item flow and an offline game.
   */
  static boolean online;
  boolean pagedForward;
  /**
   * Set when a page returned fewer than 5 rows. It stops KEY_DOWN from requesting a further page.
   */
  boolean lastPage;
  /**
   * True while the player class popup is open on the ranking screen. Up and down then move
   * cursorIndex instead of the list.
   */
  boolean selectingRank;
  boolean actionPending;
  boolean textScrolling;
  boolean tipShown;
  /**
   * True while the shop shows the detail panel for selectedRow. The next confirm buys that row,
   * and list cursor keys are ignored.
   */
  boolean buyMode;
  boolean keyLocked;
  /**
   * True once the practice row of the main menu is chosen. It switches the mode menu to
   * TargetShootGame.shortModeNames and sends back keys to the main menu.
   */
  static boolean training;
  /**
   * True once an item row is armed on the item screen, and the next confirm commits it. On the
   * rivals screen it makes the start key send REQUEST_USE_ITEM first.
   */
  static boolean useItemMode;
  /**
   * True when the ranking page shows the user's own class. drawLeagueList then fills the bottom
   * line with the user's place or the not-joined text.
   */
  boolean alreadyJoined;
  boolean highScoreMenu;
  /**
   * Mode whose rivals are in rivalData, recorded when the rivals screen is left. A mismatch with
   * gameMode forces a new rival download.
   */
  byte loadedMode;
  /**
   * Trimmed second line of the last parsed reply. Requests 18, 19 and 20 read their header fields
   * from it.
   */
  String rawResponse;
  /**
   * Stage of the start-up animation, 0 to 3. render advances it when counter reaches the end value
   * of each stage.
   */
  int introStep;
  /**
   * Letter codes typed on the nickname screen, six slots. The array is allocated on first use and
   * zeroed each time editing starts.
   */
  byte[] nameChars;
  SpriteImage fontImage;
  SpriteImage arrowIcons;
  SpriteImage panelImage;
  SpriteImage headerImage;
  SpriteImage logoImage;
  /**
   * Number of letters typed so far, 0 to 6. The high-score and the nickname input screens share
   * it.
   */
  int inputLength;
  /**
   * Finished match time being placed in the local table. Lower is better, and 0 counts as no
   * score.
   */
  int newScore;
  /**
   * Cell selected in the 65-cell letter grid: 0 to 62 are letters, 63 deletes and 64 finishes.
   */
  int inputCursor;
  int cursorIndex;
  /**
   * Frame or page counter whose meaning depends on screenState: the help page index, or the frame
   * count of the current intro stage.
   */
  int counter;
  int textWidth;
  int classIndex;
  /**
   * Five best times of the loaded record in ascending order, where 0 marks an empty slot. grid
   * holds the matching names row for row.
   */
  int[] scores;
  int levelIndex;
  int roundNo;
  int userCoins;
  int classCode;
  int serverLevel;
  int myRank;
  int recordIndex;
  /**
   * Letters typed on the high-score name screen, in the same letter codes as grid.
   */
  byte[] inputBuffer;
  /**
   * Five names of six letter codes each. A code is the alphabet index + 1, and 0 ends the name.
   */
  byte[][] grid;
  static final String RECORD_STORE_NAME = "Olympics2";
  static String[] promoLines;
  static String brandName;
  String promoText;
  SpriteImage bannerImage;
  SpriteImage fireworkImage;
  SpriteImage coverImage;
  /**
   * Single-element arrays that hold marquee positions, so drawClippedText can advance them from
   * frame to frame. Each position is the right edge of the scrolling text.
   */
  int[] scrollX;
  /**
   * Tab animation state of the medal board: 0 slides right, 2 slides left, 1 is settled. The board
   * body is drawn only in state 1.
   */
  byte headerState;
  /**
   * Kind of the current or last request. run picks the body and the reply parser from it, and
   * handleKeyPress and drawProgress use it to decide whether cancel is offered.
   */
  int requestType;
  int requestStep;
  /**
   * Screen that the dialog's left soft key or fire moves to, set by setDialog.
   */
  byte confirmState;
  /**
   * Screen that run, parseErrorResponse and the cancel key fall back to when a request fails or is
   * cancelled.
   */
  byte errorReturnState;
  /**
   * Set when a type 6 query made on the ranking screen finds no entry for the user, and cleared
   * when it returns one.
   */
  boolean notJoined;
  /**
   * True when the medal data has no row for the current level. drawMedalBoard then shows the empty
   * marker in every name slot.
   */
  boolean noPrizes;
  /**
   * Names and times of the three local rivals, filled by GameScreen.mainState.loadPlayers or by
   * request 17. switchState merges them with the user's time.
   */
  static String[] topNames = new String[3];
  static int[] topScores = new int[3];
  String requestBody;
  /**
   * Screen that the dialog's right soft key returns to, set by setDialog.
   */
  byte backState;
  byte[] responseBytes;
  /**
   * Row count announced by the last parsed table reply, or the number of announcement lines after
   * a login.
   */
  int recordCount;
  int textScrollOffset;
  int[] nameScroll;
  int[] rowScroll;
  /**
   * Current top y of the scrolling announcement. It moves up half a line per frame while scrolling
   * and is reset to 16 after each successful login.
   */
  int textY;
  int selectedRow;
  /**
   * x of the current level tab on the medal board. Keys start it off to one side, and
   * drawMedalBoard slides it 5 pixels a frame until it reaches 25.
   */
  int tabX;
  /**
   * Server codes of the shop rows, indexed like shopData. The purchase body sends the one at
   * selectedRow.
   */
  int[] shopItemCodes;
  /**
   * True from startRequest until run finishes or fails. render then draws only the progress
   * screen.
   */
  boolean waiting;
  /**
   * True while a dialog from setDialog is up. handleKeyPress then gives the soft keys to the
   * dialog until it closes.
   */
  boolean showMessage;
  /**
   * Soft key captions. Drawing code overrides them for one frame and resets them to the defaults
   * afterwards.
   */
  String leftSoftLabel;
  String bannerSub;
  String activityInfo;
  String activityName;
  String userPassword;
  static final String moneyLabel = "剩余金钱：";
  String rightSoftLabel;
  String messageText;
  String userCode;
  static String userName = null;
  String userClass;
  String ownBestScore;
  String dialogMessage;
  String announcement;
  String[] classNames;
  String[] levelNames;
  /**
   * Row 0 holds the three medal labels and row 1 the winners' names for the current level.
   * refreshLevelData replaces row 1.
   */
  String[][] medalBoard;
  /**
   * Ranking page columns: place, name and best score. A type 5 reply on the ranking screen fills
   * them, and they are cleared when that screen is left.
   */
  String[][] leagueData;
  /**
   * Two rows, names and best times as text, for three rivals. They come from request 17 or from
   * buildTopRanking.
   */
  String[][] rivalData;
  /**
   * Name and price columns of the shop, taken from the type 11 reply.
   */
  String[][] shopData;
  /**
   * Match result columns built by switchState: place, name and time for all four entrants.
   */
  String[][] rankData;
  /**
   * Item screen columns, name and count, with a no-item entry that run adds at row 0.
   */
  String[][] itemData;
  /**
   * Screen that run switches to after a reply. A failed paged or medal reply replaces it with
   * errorReturnState.
   */
  byte resultState;
  /**
   * Last table parsed by run, stored by column: listData[c][r] is column c of row r.
   */
  String[][] listData;
  String enteredName;
  /**
   * Index of the armed item in the server item arrays, -1 when none. itemData rows are one higher
   * because row 0 is the no-item entry.
   */
  int itemRow;
  /**
   * Server codes of the user's items, indexed like itemIds. REQUEST_USE_ITEM sends the one at
   * itemRow.
   */
  int[] itemCodes;
  static {
    menuCount = GameScreen.soundOn ? TargetShootGame.helpTitles.length : (TargetShootGame.helpTitles.length - 2);
    // Centres the title of the high-score name screen. drawNameInput also uses this x for the
    // nickname prompt.
    nameTitleX = (GameState.screenWidth - GameState.smallFont.stringWidth("输入您的名字")) / 2;
    inputX = (byte) ( (GameState.screenWidth - 48) / 2);
    contentWidth = GameState.screenWidth - 10;
    lineSpacing = GameState.smallFont.getHeight() + 2;
    initialRecords = 1;
  }

  /**
   * Sets the starting value of every field, lists the images that enter will pick up, and makes
   * sure the record store holds a score record.
   */
  OlympicsCanvas() {
    this.ownRangeStart = 0;
    this.ownRangeEnd = 0;
    this.ownPlace = 0;
    this.keyLocked = false;
    this.levelNames = null;
    this.levelIds = null;
    this.levelIndex = 0;
    this.classNames = null;
    this.classCodes = null;
    this.classIndex = 0;
    this.userCode = null;
    this.userPassword = null;
    this.myRank = 0;
    this.ownBestScore = null;
    this.roundNo = 1;
    this.serverLevel = 4;
    this.classCode = 1;
    this.userCoins = 0;
    this.userClass = "N/A";
    this.requestType = 0;
    this.hasRegistered = false;
    this.homeMenu = new String[] {
        "开 始", "道 具 屋", "金 牌 榜", "选手排名", "个人信息",
        "返 回"
    };
    this.showMessage = false;
    this.coverImage = null;
    this.bannerImage = null;
    this.logoImage = null;
    this.fireworkImage = null;
    this.promoText = null;
    this.textWidth = 0;
    this.enteredName = "";
    this.cancelled = false;
    this.itemRow = -1;
    this.itemIds = null;
    this.pendingState = 0;
    this.tipShown = false;
    this.loadedMode = 0;
    this.lastPage = false;
    this.pagedForward = false;
    this.cursorIndex = 0;
    this.actionPending = false;
    this.nameChars = null;
    this.errorReturnState = 0;
    this.resultState = 0;
    this.loadPending = false;
    this.waiting = false;
    this.httpConn = null;
    this.serverUrl = GameAppBase.serverUrl;
    this.highScoreMenu = false;
    this.introStep = 0;
    this.headerNames = null;
    this.cellX = null;
    this.headerX = null;
    this.rankData = null;
    this.itemData = null;
    this.itemCodes = null;
    this.textY = 16;
    this.textScrollOffset = 0;
    this.textScrolling = false;
    this.shopData = null;
    this.shopItemCodes = null;
    this.rowMarked = null;
    this.buyMode = false;
    this.detailTexts = null;
    this.noPrizes = true;
    this.headerState = 0;
    this.tabX = 0;
    this.rowCount = 8;
    this.rowHeight = 25;
    this.rivalData = null;
    this.firstTime = true;
    this.selectingRank = false;
    // Cell x offsets of the ranking table. drawTable right-aligns the last column at its offset.
    this.rankCellX = new int[] {
        5, 25, 103};
    // The name header is placed midway in the free width: contentWidth minus the three header
    // widths and an 8-pixel margin is halved, then the first header's width and 3 are added. The
    // score header is right-aligned 2 pixels inside the box.
    this.rankHeaderX = new int[] {
        3,
        (contentWidth -
         (8 + GameState.smallFont.stringWidth(rankColumns[0]) +
          GameState.smallFont.stringWidth(rankColumns[2]) +
          GameState.smallFont.stringWidth(rankColumns[1]))) / 2 +
        GameState.smallFont.stringWidth(rankColumns[0]) + 3,
        contentWidth - GameState.smallFont.stringWidth(rankColumns[2]) - 2};
    this.leagueData = null;
    this.alreadyJoined = false;
    this.requestStep = 0;
    this.loadingText = "正在访问社区 ...";
    this.dialogMessage = "";
    this.glowIndex = 0;
    this.inputCursor = 0;
    this.inputLength = 0;
    this.messageText = "";
    this.leftSoftLabel = "确定";
    this.rightSoftLabel = "返回";
    this.title = null;
    this.cursorRow = 0;
    this.scrollTop = 0;
    this.visibleRows = 0;
    this.selectedRow = 0;
    this.downArrowPhase = 0;
    this.upArrowPhase = 0;
    this.scrollTimer = 0;
    this.nameScroll = new int[] {
        0};
    this.rowScroll = new int[] {
        1};
    this.scrollX = new int[] {
        0};
    this.responseBytes = null;
    this.requestBody = null;
    this.medalBoard = new String[][] {
        { "金牌", "银牌", "铜牌"}, { "空", "空", "空"}
    };
    this.responseCode = -1;
    this.listData = null;
    this.rawResponse = null;
    this.recordCount = 0;
    this.notJoined = false;
    this.announcement = "";
    this.newScore = 0;
    // Sized to the record layout written below: five rows of NAME_MAX letter codes, five scores,
    // and one six-letter input buffer.
    this.grid = new byte[5][6];
    this.scores = new int[5];
    this.inputBuffer = new byte[6];
    this.recordIndex = 0;
    // 位图
    imageNames = new Vector();
    imageNames.addElement("/font7.png");
    imageNames.addElement("/arrow.png");
    imageNames.addElement("/coverBack.png");
    imageNames.addElement("/icon.png");
    imageNames.addElement("/logo.png");
    imageNames.addElement("/LOGO_S40.png");
    if (GameScreen.soundOn) {
      imageNames.addElement("/monternet.png");
      imageNames.addElement("/bbox50.png");
      this.promoText = "移 动 互 连  无 限 可 能";
      brandName = "SamplePub";
      promoLines = new String[] {
          "示例移动娱乐", "精品发行", "www.publisher.example"};
    }

    try {
      // Opening with create set to true makes the store on first run. An empty store gets
      // initialRecords copies of the zeroed table, each made of 5 rows of 6 name bytes plus a
      // 4-byte score, 50 bytes in all.
      RecordStore rs = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
      if (rs.getNumRecords() == 0) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        int i;

        try {
          for (i = 0; i < grid.length; i++) {
            dos.write(grid[i], 0, grid[i].length);
            dos.writeInt(scores[i]);
          }
        }
        catch (IOException e) {}

        byte[] data = bos.toByteArray();

        // Record ids start at 1, which is why readRecords and writeRecords address recordIndex +
        // 1.
        for (i = initialRecords - 1; i >= 0; i--) {
          rs.addRecord(data, 0, data.length);
        }
        data = null;
        dos = null;
      }
      rs.closeRecordStore();
      rs = null;
    }
    catch (RecordStoreException exception) {}

    System.gc();

  }

  /**
   * Collects the sprites in the same order as the names queued in the constructor. coverImage and
   * bannerImage are taken only with GameScreen.soundOn, which is also the only case in which
   * startIntro runs intro steps 0 and 1, the steps that draw them.
   */
  public void enter(GameScreen owner) {
    this.fontImage = screen.nextSprite();
    this.arrowIcons = screen.nextSprite();
    this.panelImage = screen.nextSprite();
    this.headerImage = screen.nextSprite();
    this.logoImage = screen.nextSprite();
    this.fireworkImage = screen.nextSprite();

    if (GameScreen.soundOn) {
      this.coverImage = screen.nextSprite();
      this.bannerImage = screen.nextSprite();
    }

    useItemMode = false;
  }

  /**
   * Draws a box centred on (cx, cy). A black outline one pixel wider than a white outline goes
   * down first, then the fill covers the inner part, leaving white on the left and top edges and
   * black on the right and bottom. For drawFrame(64, 73, 109, 72, ...) the fill starts at (8, 35).
   */
  void drawFrame(int cx, int cy, int width, int height, int color, Graphics g) {
    int bx = cx - width / 2;
    int by = cy - height / 2;
    g.setColor(0x0);
    g.drawRect(bx - 3, by - 3, width + 5, height + 5);
    g.setColor(0xffffff);
    g.drawRect(bx - 3, by - 3, width + 4, height + 4);
    g.setColor(color);
    g.fillRect(bx - 2, by - 2, width + 4, height + 4);
  }

  /**
   * Draws the local top-five table from grid and scores, using glyphs from the 7-pixel font strip
   * for ranks and letters.
   */
  private void drawRankTable(Graphics g) {
    g.setColor(0xffffff);
    g.drawString("名次", 3, 25, TEXT_ANCHOR);
    g.drawString("用户名", 30, 25, TEXT_ANCHOR);
    g.drawString("得分", 73, 25, TEXT_ANCHOR);

    for (int i = 0; i < MAX_SCORE_ROWS; i++) {
      // Rows sit 13 pixels apart under the heading: row 0 at y 45, row 4 at y 97.
      int rowY = 32 + (i + 1) * 13;
      // Glyph 53 + i is the digit i + 1. Glyph n shows letter code n + 1, and toAscii maps code 54
      // + i to '1' + i.
      screen.drawSprite(10, rowY, 7, 7, 53 * 7 + i * 7, 0, fontImage);
      TargetShootGame.drawDigits(75, rowY, scores[i], fontImage, g);
      for (int j = 0; j < NAME_MAX; j++) {
        if (grid[i][j] == 0) {
          break;
        }
        // Glyphs sit at code - 1, because code 0 is kept as the end-of-name marker.
        screen.drawSprite(30 + j * 7, rowY, 7, 7, 7 * (grid[i][j] - 1), 0,
                          fontImage);
      }
    }
    g.setColor(0xffc000);
    g.drawString("退出", GameState.screenWidth - 1, GameState.screenHeight - 2,
                 Graphics.BOTTOM + Graphics.RIGHT);
  }

  /**
   * Loads the table for gameMode, then decides whether the score earns name entry. Lower times are
   * better and 0 means an empty slot, so a score that is not better than a filled fifth slot skips
   * straight to the table. A zero score also only shows the table.
   */
  void loadRecordAndCheck(int score) {
    this.recordIndex = gameMode;
    readRecords();
    this.newScore = score;
    // Example: with scores {30, 40, 50, 60, 70}, a score of 80 shows the table at once, while 65
    // asks for a name and insertScore later places it fifth.
    if (newScore >= this.scores[4]) {
      if (scores[4] != 0) {
        screenState = STATE_HIGH_SCORES;
        return;
      }
    }
    if (score != 0) {
      this.inputLength = 0;
      this.inputCursor = 0;
      screenState = STATE_ENTER_NAME;
      return;
    }
    screenState = STATE_HIGH_SCORES;
  }

  // 切换状态；进入比赛结果时整理排名数据
  public void switchState(byte nextState) {
    int i = 0, sort = 1, swapi = 2;
    this.counter = 0;
    this.screenState = nextState;
    if (this.screenState == STATE_MATCH_RESULT) {
      // Three rivals and the user are sorted by ascending score, so the smallest time ranks first.
      // rivalCodes holds the four user codes and is swapped in step so that it keeps matching
      // nicknames.
      String[] nicknames = new String[4];
      // Copies the three local rivals, so that the sort below reorders only this array while
      // topNames and topScores keep their order.
      for (i = swapi; i >= 0; i--) {
        nicknames[i] = topNames[i];
      }

      nicknames[3] = userName;
      rivalCodes[3] = userCode;

      int[] scoreList = new int[4];
      for (i = swapi; i >= 0; i--) {
        scoreList[i] = topScores[i];
      }
      // The user's time from the finished match fills the fourth slot, beside userName and
      // userCode.
      scoreList[3] = TargetShootGame.currentTime;
      int temp;
      String swapName;
      // Bubble sort over the four entries, swapping names and codes with their times. Example:
      // rival times {50, 30, 70} and the user's 40 end as 30, 40, 50, 70, with the user second.
      for (i = 0; i < scoreList.length; i++) {
        for (int j = 0; j < scoreList.length - sort; j++) {
          if (scoreList[j] > scoreList[j + sort]) {
            temp = scoreList[j];
            scoreList[j] = scoreList[j + sort];
            scoreList[j + sort] = temp;

            swapName = nicknames[j];
            nicknames[j] = nicknames[j + sort];
            nicknames[j + sort] = swapName;

            swapName = rivalCodes[j];
            rivalCodes[j] = rivalCodes[j + sort];
            rivalCodes[j + sort] = swapName;
          }
        }
      }

      // Column-major like the other tables: row 0 holds the places "1" to "4", row 1 the sorted
      // names and row 2 the sorted times.
      this.rankData = new String[3][4];
      for (i = this.rankData[0].length - 1; i >= 0; i--) {
        this.rankData[0][i] = Integer.toString(i + 1);
      }
      this.rankData[1] = nicknames;
      for (i = rankData[2].length - 1; i >= 0; i--) {
        this.rankData[2][i] = Integer.toString(scoreList[i]);
      }

      // The loop runs from the last index down, so if several entries match userCode, the lowest
      // index sets ownPlace. In the sort example the user's index 1 gives ownPlace 2 and cursorRow
      // 1.
      for (i = rivalCodes.length - 1; i >= 0; i--) {
        if (rivalCodes[i].equals(userCode)) {
          this.ownPlace = i + sort;
          this.cursorRow = ownPlace - 1;
        }
      }
      System.gc();
    }
  }

  /**
   * Without GameScreen.soundOn the cover and banner sprites are not loaded, so the intro starts at
   * step 2. Counter -4 makes that step begin with its four-frame slide-in.
   */
  void startIntro() {
    this.screenState = STATE_INTRO;
    if (GameScreen.soundOn) {
      this.counter = 0;
      this.introStep = 0;
    }
    else {
      this.counter = -4;
      this.introStep = 2;
    }
  }

  /**
   * Sends one POST of a fixed 16-byte prefix followed by the body and returns the whole reply. It
   * returns null on cancel, on an unknown or zero reply length, or on any exception. The body is
   * encoded with the platform's default charset by getBytes.
   */
  byte[] postRequest(String params) {
    byte[] header = {
        4, 0, 0, 0, 4, 0, 1, 0, 8, 0, 1, 0, 1, 0, 0, 0};
    if (isCancelled()) {
      return null;
    }
    byte[] data = params.getBytes();
    byte[] payload;
    requestStep = 3;

    int headerLen = header.length;
    payload = new byte[data.length + headerLen];
    int payloadLen = payload.length;
    if (isCancelled()) {
      return null;
    }
    // Copies back to front. Indexes below headerLen take the fixed prefix and the rest take the
    // body, so the payload is the prefix followed by the body.
    for (int i = payloadLen - 1; i >= 0; i--) {
      if (i >= headerLen) {
        payload[i] = data[i - headerLen];
      }
      else {
        payload[i] = header[i];
      }
    }

    OutputStream os = null;
    InputStream is = null;

    try {
      if (isCancelled()) {
        return null;
      }
      // isCancelled is checked between steps, so a request abandoned with the right soft key stops
      // before its next blocking call.
      httpConn = (HttpConnection) Connector.open(this.serverUrl);
      requestStep = 4;
      httpConn.setRequestMethod("POST");
      httpConn.setRequestProperty("Content-Length",
                                  Integer.toString(payloadLen));
      httpConn.setRequestProperty("User-Agent", "S40_Nokia7210");
      httpConn.setRequestProperty("ACCEPT-CHARSET", "UTF-8");

      if (isCancelled()) {
        return null;
      }
      os = httpConn.openOutputStream();
      os.write(payload);
      if (isCancelled()) {
        return null;
      }

      is = httpConn.openInputStream();
      requestStep = 5;
      // getLength returns -1 when the server sends no Content-Length. That case, like an empty
      // reply, gives null, which run reports as a network error.
      long responseLen = httpConn.getLength();

      if (responseLen <= 0) {
        return null;
      }
      ByteArrayOutputStream received = new ByteArrayOutputStream();
      byte[] buffer = new byte[256];

      // 应答可能分多次到达，读满为止
      long remaining = responseLen;
      // Reads at most the remaining length in 256-byte chunks. Example: a 600-byte reply is read
      // as 256, 256 and 88 bytes. A closed stream ends the loop early, and the bytes read so far
      // are returned.
      while (remaining > 0) {
        int count = is.read(buffer, 0,
                            (int) Math.min(buffer.length, remaining));
        if (count < 0) {
          break;
        }
        received.write(buffer, 0, count);
        remaining -= count;
      }
      return received.toByteArray();
    }
    catch (Exception e) {
      return null;
    }
    finally {
      if (is != null) {
        try {
          is.close();
        }
        catch (IOException e) {}
      }
      if (os != null) {
        try {
          os.close();
        }
        catch (IOException e) {}
      }

      // A cancelled request's connection was closed by the key handler, and httpConn may already
      // hold the next request's, so only a request that is not cancelled closes it.
      if (httpConn != null && !isCancelled()) {
        try {
          httpConn.close();
          httpConn = null;
        }
        catch (IOException e2) {}
      }
    }
  }

  /**
   * A cancel clears requestThread and the next request sets its own, so a cancelled request's
   * thread still finds itself cancelled after startRequest resets cancelled for the next one.
   */
  boolean isCancelled() {
    return this.cancelled || Thread.currentThread() != this.requestThread;
  }

  /**
   * Dispatches a key by priority. A cancellable request in flight takes only cancel, an open
   * dialog takes only its soft keys, list screens share one cursor model, and the remaining
   * screens have their own handlers.
   */
  public void handleKeyPress(int key) {
    // 正在处理可取消的网络请求时，只响应右软键（取消）
    if (waiting && this.requestType != REQUEST_USE_ITEM && this.requestType != REQUEST_UPLOAD &&
        this.requestType != 10) {
      if (key == GameScreen.KEY_SOFTKEY2) {
        this.cancelled = true; // 通知run方法跳出
        this.requestThread = null;
        waiting = false;
        this.screenState = this.errorReturnState;
        if (useItemMode && this.screenState == STATE_USE_ITEM) {
          useItemMode = false;
        }
        try {
          // The cancelled flag and the cleared requestThread make run and postRequest return
          // without setting screenState, so the state chosen here stands. If httpConn is already
          // null, the exception is ignored.
          this.httpConn.close();
        }
        catch (Exception e) {}
        // Paged requests moved pageStart by 4 before they were sent, and this undoes that move.
        // pagedForward is true after a move to the next page.
        if (this.requestType == 5 || this.requestType == REQUEST_ACTIVITY_PAGE) {
          if (this.pagedForward) {
            this.pageStart -= 4;
          }
          else {
            this.pageStart += 4;
          }
        }
      }
      return;
    }

    if (showMessage) {
      switch (key) {
        // The no-items dialog from REQUEST_USER_ITEMS is the one with confirmState STATE_SHOP.
        // drawPanelButtons labels its right key as starting the match, so here it goes to the
        // rivals screen and fetches best times unless they are already loaded for this mode.
        case GameScreen.KEY_SOFTKEY2:
          this.screenState = this.backState;
          if (this.responseCode != 0 && this.confirmState == STATE_SHOP) {
            this.screenState = STATE_RIVALS;
            if (this.loadedMode != gameMode || this.rivalData == null) {
              startRequest( (byte) 6, this.screenState, this.screenState,
                           "下载" + this.levelNames[levelIndex] + "的最好成绩");
            }
          }
          showMessage = false;
          break;
        case GameScreen.KEY_SOFTKEY1:
        case 8:
          // Confirm moves to confirmState. For the no-items dialog that opens the shop and loads
          // its list.
          this.screenState = this.confirmState;
          if (this.responseCode != 0 && this.confirmState == STATE_SHOP) {
            startRequest( (byte) 11, STATE_ONLINE_MENU, STATE_SHOP,
                         "下载道具数据");
          }
          else if (this.screenState == STATE_RIVALS &&
                   this.requestType == REQUEST_USE_ITEM) {
            // This dialog follows a refused or failed REQUEST_USE_ITEM and offers to play without
            // the item.
            this.startMatch();
          }
          else if (this.screenState == STATE_RIVALS &&
                   this.requestType == REQUEST_USER_ITEMS) {
            // No rivals were fetched: the local players stand in, as when request 17 fails.
            GameScreen.mainState.loadPlayers();
            buildTopRanking();
            this.startMatch();
          }
          showMessage = false;
          break;
        default:
          break;
      }
      return;
    }

    if (this.screenState <= STATE_PLAY_MENU) {
      // maxIndex is the last selectable index of the current list. KEY_UP and KEY_DOWN clamp
      // selectedRow and scrollTop against it.
      int maxIndex = 0;

      switch (this.screenState) {
        case STATE_ACTIVITY:
        case STATE_SHOP:
          maxIndex = (this.listData != null) ? (this.listData[0].length - 1) : 0;
          break;
        case STATE_LEVEL_SELECT:
          maxIndex = this.levelNames.length - 1;
          break;
        case STATE_PLAYER_RANKING:
          maxIndex = (this.leagueData != null) ? (this.leagueData[0].length - 1) : 0;
          break;
        case STATE_MODE_MENU:
          maxIndex = !training ? (TargetShootGame.modeNames.length - 1) :
              (TargetShootGame.shortModeNames.length - 1);
          break;
        case STATE_USE_ITEM:
          maxIndex = itemData[0].length - 1;
          break;
        case STATE_MAIN_MENU:
          maxIndex = mainMenu.length - 1;
          // The main menu shows all five entries at once, as render also sets. visibleRows
          // otherwise keeps the value left by the last frame.
          visibleRows = 5;
          break;
        case STATE_ONLINE_MENU:
          maxIndex = homeMenu.length - 1;
          break;
        case STATE_PLAY_MENU:
          maxIndex = playMenu.length - 1;
          break;
        default:
          break;
      }

      switch (key) {
        case GameScreen.KEY_SOFTKEY2:
          switch (this.screenState) {
            case STATE_ACTIVITY:
            case STATE_PLAYER_RANKING:
              handlePostSelect(key);
              break;
            case STATE_LEVEL_SELECT:
              handleLevelSelect(key);
              break;
            case STATE_SHOP:
              handleBuy(key);
              return;
            case STATE_USE_ITEM:
              handleItemSelect(key);
              return;
            case STATE_ONLINE_MENU:
              setDialog(this.screenState, STATE_MAIN_MENU, "确定要退出吗？");
              break;
            case STATE_PLAY_MENU:
              this.screenState = STATE_MAIN_MENU;
              break;
            case STATE_MODE_MENU:
              handleModeMenu(key);
              break;
            default:
              break;
          }
          // After the soft key's action, the cursor returns to the first row of whichever screen
          // is now current. Level select is repositioned inside resetSelection instead.
          resetSelection(0);
          break;

        case GameScreen.KEY_SOFTKEY1:
        case GameScreen.KEY_FIRE:
          switch (this.screenState) {
            case STATE_LEVEL_SELECT:
              handleLevelSelect(key);
              break;
            case STATE_PLAYER_RANKING:
              handlePostSelect(key);
              break;
            case STATE_SHOP:
              handleBuy(key);
              return;
            case STATE_USE_ITEM:
              handleItemSelect(key);
              return;
            case STATE_MAIN_MENU:
              // Rows follow mainMenu: practice, single player, online login, help and exit. Only
              // the practice row returns early, so the other rows clear training afterwards.
              switch (this.selectedRow) {
                case 0:
                  training = true;
                  online = false;
                  startMatch();
                  return;
                case 1:
                  this.screenState = STATE_PLAY_MENU;
                  online = false;
                  break;
                case 2:
                  // Online play begins with the login request. The chain in run then loads levels
                  // and classes, and possibly the activity name, before showing STATE_USER_INFO.
                  startRequest( (byte) 9, STATE_MAIN_MENU, STATE_USER_INFO, "");
                  break;
                case 3:
                  this.counter = 0;
                  this.screenState = STATE_HELP;
                  break;
                case 4:
                  screen.quitRequested = true;
                  break;
                default:
                  break;
              }
              training = false;
              break;
            case STATE_ONLINE_MENU:
              handleMenuAction(key);
              break;
            case STATE_PLAY_MENU:
              handlePlayMenu(key);
              break;
            case STATE_MODE_MENU:
              handleModeMenu(key);
              break;
            default:
              break;
          }
          resetSelection(0);
          break;

        case GameScreen.KEY_DOWN:
          // Cursor keys move nothing while the shop detail panel or an armed item is shown.
          if (!this.buyMode && !useItemMode) {
            if (!this.selectingRank) {
              // Moving off a row restarts the name marquee, except on the activity list, whose
              // other rows scroll with rowScroll.
              if (this.screenState != STATE_ACTIVITY) {
                this.nameScroll[0] = 0;
              }
              this.selectedRow++;
              if (this.selectedRow > maxIndex) {
                this.selectedRow = maxIndex;
              }

              // Example with 10 rows and visibleRows 4: moving down from window row 3 keeps
              // cursorRow at 3 and raises scrollTop, which stops at 10 - 4 = 6. A further press at
              // the bottom then requests the next page on the activity and ranking lists.
              this.cursorRow++;
              if (this.cursorRow > this.visibleRows - 1) {
                this.cursorRow = this.visibleRows - 1;
                this.scrollTop++;
                if (this.scrollTop > maxIndex - this.visibleRows + 1) {
                  this.scrollTop = maxIndex - this.visibleRows + 1;
                  // 浏览列表的下一页
                  if (!this.lastPage && this.screenState == STATE_ACTIVITY) {
                    this.pagedForward = true;
                    // pageStart moves before the request. The cancel and failure paths undo the
                    // move using pagedForward.
                    this.pageStart += 4;
                    resetSelection(0);
                    startRequest(REQUEST_ACTIVITY_PAGE, this.screenState, this.screenState,
                                 "读取" + this.pageStart + "到" +
                                 (this.pageStart + 4) + "活动信息");
                  }

                  if (!this.lastPage && this.leagueData != null &&
                      this.screenState == STATE_PLAYER_RANKING) {
                    this.pagedForward = true;
                    this.pageStart += 4;
                    resetSelection(0);
                    startRequest( (byte) 5, this.screenState, this.screenState,
                                 "读取" + this.pageStart + "到" +
                                 (this.pageStart + 4) + "名选手数据");
                  }
                }
              }
            }
            else {
              // In the player class popup, the cursor wraps at both ends.
              this.cursorIndex++;
              if (this.cursorIndex > this.classNames.length - 1) {
                this.cursorIndex = 0;
              }
            }
          }
          break;

        case GameScreen.KEY_UP:
          if (!this.buyMode && !useItemMode) {
            if (!this.selectingRank) {
              if (this.screenState != STATE_ACTIVITY) {
                nameScroll[0] = 0;
              }
              this.selectedRow--;
              if (this.selectedRow < 0) {
                this.selectedRow = 0;
              }

              this.cursorRow--;
              if (this.cursorRow < 0) {
                this.cursorRow = 0;
                this.scrollTop--;
                if (this.scrollTop < 0) {
                  // Paging back needs pageStart above 1, so the first page never requests a
                  // previous one.
                  this.scrollTop = 0;
                  // 浏览列表的前一页
                  if (this.pageStart > 1 && this.screenState == STATE_ACTIVITY) {
                    this.pagedForward = false;
                    this.pageStart -= 4;
                    startRequest(REQUEST_ACTIVITY_PAGE, this.screenState, this.screenState,
                                 "读取" + this.pageStart + "到" +
                                 (this.pageStart + 4) + "活动信息");
                    resetSelection(0);
                  }
                  if (this.pageStart > 1 && this.leagueData != null &&
                      this.screenState == STATE_PLAYER_RANKING) {
                    this.pagedForward = false;
                    this.pageStart -= 4;
                    startRequest( (byte) 5, this.screenState, this.screenState,
                                 "读取" + this.pageStart + "到" +
                                 (this.pageStart + 4) + "名选手数据");
                    resetSelection(0);
                  }
                }
              }
            }
            else {
              this.cursorIndex--;
              if (this.cursorIndex < 0) {
                this.cursorIndex = this.classNames.length - 1;
              }
            }
          }
          break;
        default:
          break;
      }

    }
    else {
      switch (this.screenState) {
        case STATE_EDIT_NICKNAME:
          this.handleNameInput(this.nameChars, key);
          break;

        // Help pages wrap in both directions over menuCount pages. counter is the page index that
        // render reads.
        case STATE_HELP:
          switch (key) {
            case GameScreen.KEY_SOFTKEY2:
              this.screenState = STATE_MAIN_MENU;
              break;
            case GameScreen.KEY_SOFTKEY1:
            case GameScreen.KEY_FIRE:
            case GameScreen.KEY_DOWN:
              if (++this.counter >= menuCount) {
                this.counter = 0;
              }
              break;
            case GameScreen.KEY_UP:
              if (--this.counter < 0) {
                this.counter = menuCount - 1;
              }
              break;
            default:
              break;
          }
          System.gc();
          break;

        case STATE_USER_INFO:
          if (key == GameScreen.KEY_SOFTKEY1) {
            this.screenState = STATE_ONLINE_MENU;
          }
          break;

        case STATE_PERSONAL_INFO:
          switch (key) {
            case GameScreen.KEY_SOFTKEY2:
              this.screenState = STATE_ONLINE_MENU;
              break;
            case GameScreen.KEY_SOFTKEY1:
              // Starts nickname editing from an empty buffer, reusing the array when one exists.
              if (this.nameChars != null) {
                for (int i = this.nameChars.length - 1; i >= 0; i--) {
                  this.nameChars[i] = 0;
                }
              }
              else {
                this.nameChars = new byte[6];
              }
              this.inputLength = 0;
              this.inputCursor = 0;
              this.screenState = STATE_EDIT_NICKNAME;
              break;
            default:
              break;
          }
          break;

        case STATE_MATCH_RESULT:
          // Only SOFTKEY1 or FIRE uploads. SOFTKEY2 returns to the online menu, and other keys do
          // nothing.
          if (key != GameScreen.KEY_SOFTKEY1 && key != GameScreen.KEY_FIRE) {
            if (key == GameScreen.KEY_SOFTKEY2) {
              this.screenState = STATE_ONLINE_MENU;
              this.cursorRow = 0;
            }
            break;
          }
          // Results for which isMaxTime holds are not uploaded, and drawScoreUpload shows the
          // matching text instead of the upload question.
          if (!GameScreen.mainState.isMaxTime()) {
            startRequest(REQUEST_UPLOAD, STATE_MATCH_RESULT, STATE_ONLINE_MENU,
                         "上传成绩");
          }
          else {
            this.screenState = STATE_ONLINE_MENU;
          }
          this.cursorRow = 0;
          break;

        case STATE_RIVALS:
          this.handleRivalKey(key);
          break;

        case STATE_MEDAL_BOARD:
          // Resetting the marquee positions to 0 and 1 makes the shadow text and the main text
          // restart one pixel apart after the level changes.
          this.nameScroll[0] = 0;
          this.rowScroll[0] = 1;
          switch (key) {
            case GameScreen.KEY_SOFTKEY2:
              this.screenState = STATE_ONLINE_MENU;
              listData = null;
              System.gc();
              break;
            case GameScreen.KEY_RIGHT:
            case GameScreen.KEY_DOWN:
              // Next level: the tab starts right of where the current tab text ends, and
              // headerState 2 slides it left. Example: a name 24 pixels wide gives tabX 57, then
              // 52, 47 and so on, until drawMedalBoard clamps it at 25 and shows the board.
              this.headerState = 2;
              this.tabX = 33 + GameState.smallFont.stringWidth(levelNames[levelIndex]);
              this.levelIndex++;
              this.levelIndex %= this.levelIds.length;
              refreshLevelData();
              break;
            case GameScreen.KEY_LEFT:
            case GameScreen.KEY_UP:
              this.headerState = 0;
              if (this.levelIndex != 0) {
                // Previous level: the tab starts left of x 17 by the width of the level being
                // entered, and headerState 0 slides it right to 25.
                this.tabX = 17 -
                    GameState.smallFont.stringWidth(levelNames[levelIndex - 1]);
              }
              else {
                this.tabX = 17 -
                    GameState.smallFont.stringWidth(levelNames[levelNames.length - 1]);
              }
              this.levelIndex--;
              if (this.levelIndex < 0) {
                this.levelIndex = this.levelIds.length - 1;
              }
              this.refreshLevelData();
              break;
            default:
              break;
          }
          break;

        case STATE_HIGH_SCORES:
          if (key == GameScreen.KEY_SOFTKEY2) {
            switchState(STATE_PLAY_MENU);
          }
          break;

        case STATE_ENTER_NAME:
          this.handleNameInput(this.inputBuffer, key);
          break;

        default:
          break;
      }
    }
  }

  public void handleKeyRelease(int key) { // 如果正在处理网络请求，不响应
    if (waiting) {
      return;
    }
  }

  // 处理服务器返回的错误应答
  void parseErrorResponse(char[] chars) {
    // Reads the status number before the first space and shows a dialog chosen by requestType.
    // Some types set flags instead, so that run can carry on.
    int sepIndex = 0;
    String charStr = new String(chars);

    sepIndex = charStr.indexOf(" ", 0);
    try {
      this.responseCode = (byte) Integer.parseInt(charStr.substring(0, sepIndex));
    }
    catch (Exception e) {
      // A reply whose status cannot be parsed gets the generic failure dialog and returns to
      // errorReturnState.
      waiting = false;
      setDialog(this.errorReturnState, this.errorReturnState,
                "连接失败，\n请稍后重试。");
      return;
    }
    String message;
    switch (this.requestType) {
      case REQUEST_LEVELS:
      case REQUEST_CLASSES:
        message = "登陆时发生错误，\n请稍后重试。";
        break;
      case 5:
        this.lastPage = true;
        this.leagueData = null;
        message = "该项目还未有人参加过\n或没有此类型的选手。";
        break;
      // A missing personal best gets no dialog. The ranking screen marks the user as not joined,
      // the rivals screen marks a first entry, and run then continues.
      case 6:
        if (this.screenState == STATE_PLAYER_RANKING) {
          this.notJoined = true;
        }
        else if (this.screenState == STATE_RIVALS) {
          this.firstTime = true;
        }
        waiting = false;
        return;
      case 7:
        message = "目前没有人获得奖牌";
        break;
      case 10:
        message = "交易不成功。";
        break;
      case 11:
        message = "道具屋暂时不开门";
        break;
      // No items: the dialog lets the user open the shop or start without an item.
      // drawPanelButtons and handleKeyPress recognise it by confirmState STATE_SHOP.
      case REQUEST_USER_ITEMS:
        setDialog(errorReturnState, STATE_SHOP, "暂无道具，\n请到道具屋租用。");
        waiting = false;
        return;
      case REQUEST_UPLOAD:
        message = "上传成绩失败";
        break;
      // Failures of request 17 are handled in run, which falls back to local rivals after
      // parseTable returns null.
      case 17:
        return;
      case 20:
        message = "修改昵称不成功！";
        break;
      default:
        message = "连接失败，\n请稍后重试。\n" + this.responseCode;
        break;
    }
    waiting = false;
    setDialog(errorReturnState, errorReturnState, message);
  }

  // 解析登录应答：公告行与用户信息
  void parseLoginResponse(byte[] data) {
    char[] chars = null;
    String content = null;
    try {
      content = new String(data, "UTF-8");
    }
    catch (UnsupportedEncodingException ue) {}
    chars = content.toCharArray();
    int i = 0, j = 0, k = 0;
    StringBuffer sb = new StringBuffer(20);
    do { // 循环直到应答结束
      sb.append(chars[k]);
      // 若为一行的结尾
      if (chars[k] == CR && chars[k + 1] == LF) {
        ++j;
        if (j == START_INDEX) {
          // The first two characters hold the status. A nonzero status also goes to
          // parseErrorResponse for its dialog.
          this.responseCode = Byte.parseByte(sb.toString().substring(0, 2).trim());
          if (this.responseCode != 0) {
            parseErrorResponse(sb.toString().toCharArray());
          }
        }
        else if (j == 2) {
          // The second line counts the announcement lines that follow. A count that is not a
          // number ends parsing with no user data.
          String countStr = sb.toString().trim();
          try {
            this.recordCount = Integer.parseInt(countStr);
          }
          catch (Exception e) {
            return;
          }
          this.requestStep = 7;
        }
        else {
          // After recordCount announcement lines, the next line is the user record. Its
          // '&'-separated fields 1 to 9 are code, nickname, password, roundNo, serverLevel,
          // classCode, coins, class name and the registered flag.
          if (i == this.recordCount) {
            String resultStr = sb.toString().trim();
            this.userCode = splitField(resultStr, '&', 1);
            userName = splitField(resultStr, '&', 2);
            this.userPassword = splitField(resultStr, '&', 3);
            this.roundNo = Integer.parseInt(splitField(resultStr, '&', 4));
            this.serverLevel = Integer.parseInt(splitField(resultStr, '&', 5));
            this.classCode = Integer.parseInt(splitField(resultStr, '&', 6));
            this.userCoins = Integer.parseInt(splitField(resultStr, '&', 7));
            this.userClass = splitField(resultStr, '&', 8);
            this.hasRegistered = Integer.parseInt(splitField(resultStr, '&',
                9)) == FLAG_ON;
            // A new login clears the item choice and the cached ranking and rival tables from any
            // earlier session.
            useItemMode = false;
            itemRow = -1;
            selectedItemId = 0;
            this.rowMarked = null;
            this.leagueData = null;
            this.rivalData = null;
            return;
          }
          // Announcement lines are joined without separators. drawUserInfo later splits the result
          // on '|' characters carried inside the lines.
          this.announcement += (sb.toString().trim());
          ++i;
          this.requestStep = 8;
        }
        sb.delete(0, sb.length());
        // A CRLF directly after this one, that is an empty line, ends the reply.
        if (chars[k + 2] == CR && chars[k + 3] == LF) {
          this.requestStep = 9;
          return;
        }
      }
      ++k;
    }
    while (k != chars.length - 1);
    // Reaching the end without the empty line marks the reply as malformed.
    this.responseCode = -1;
    setDialog(errorReturnState, errorReturnState, "服务器发生错误，\n请稍后登陆");
  }

  // 解析表格应答，headers为每列在行中的字段序号
  String[][] parseTable(byte[] data, int[] headers) {
    char[] chars = null;
    String content = null;
    try {
      content = new String(data, "UTF-8");
    }
    catch (UnsupportedEncodingException ue) {}
    chars = content.toCharArray();
    int columnRefs = headers.length;
    String[][] columns = null;
    int i = 0;
    String field = null;
    int j = 0, k = 0;
    StringBuffer sb = new StringBuffer(20);
    do { // 循环直到应答结束
      sb.append(chars[k]);
      // 若为一行的结尾
      if (chars[k] == CR && chars[k + 1] == LF) {
        ++j;
        // 若为第一行，检查是否连接成功
        if (j == START_INDEX) {
          this.responseCode =
              Byte.parseByte(sb.toString().substring(0, 2).trim());
          if (this.responseCode != 0) {
            parseErrorResponse(chars);
            return null;
          }
        } // 若为第二行
        else if (j == 2) {
          this.rawResponse = sb.toString().trim();
          // Types 18 and 20 need only the status and this line, which callers read from
          // rawResponse, so null is their normal result here.
          if (this.requestType == REQUEST_ACTIVITY_NAME || this.requestType == 20) {
            return null;
          }
          // The row count is the text after the last '&' of the second line. For "x&y&3", three
          // rows are allocated in each column.
          int indexLen = this.rawResponse.lastIndexOf(FIELD_SEP);
          this.recordCount = Integer.parseInt(this.rawResponse.substring(
              indexLen + 1));

          columns = new String[columnRefs][this.recordCount];
          this.requestStep = 7;
        }
        else {
          int index1 = 0, index2 = 0;
          int fieldNum;
          String line = sb.toString();
          // Skips '&' separators until field headers[fieldNum] is reached. Example: in
          // "3&Bob&x&55", field 3 is found after three separators and gives "55", and field 0
          // gives "3".
          for (fieldNum = 0; fieldNum != columnRefs; fieldNum++) {
            int curCol = headers[fieldNum];
            // 某一域的起始位置
            while (true) {
              index2 = line.indexOf(FIELD_SEP, index1);
              if (index2 <= -1) {
                index2 = line.length();
                break;
              }
              if (curCol-- <= 0) {
                break;
              }
              index1 = index2 + 1;
            }
            // A line with too few fields yields the empty-marker text for that column instead of a
            // substring.
            if (curCol > 0) {
              field = "空";
            }
            else {
              field = line.substring(index1, index2);
            }
            // index1 restarts at 0, so each column is searched from the start of the line, which
            // lets headers list fields in any order.
            index1 = 0;
            columns[fieldNum][i] = field.trim();
          }
          ++i;
          this.requestStep = 8;
        }
        sb.delete(0, sb.length());
        // 若为应答结束
        if (chars[k + 2] == CR && chars[k + 3] == LF) {
          this.requestStep = 9;
          return columns;
        }
      }
      ++k;
    }
    while (k != chars.length - 1); // 直到应答结束
    // Reaching the end without an empty line gives the server-error dialog and a null table.
    this.responseCode = -1;
    setDialog(errorReturnState, errorReturnState, "服务器发生错误，\n请稍后登陆");
    return null;

  }

  // fieldNum为0时返回字段数，否则返回第fieldNum个字段
  static String splitField(String line, char sep, int fieldNum) {
    // With fieldNum 0 it returns the field count, otherwise the one-based field, or null if the
    // line is shorter. Example for "a&b&c": fieldNum 0 gives "3", 2 gives "b" and 4 gives null. A
    // null or empty line counts as zero fields.
    if (line == null || line.length() == 0) {
      if (fieldNum == 0)
        return "0";
      return null;
    }

    int count = 0;
    int start = 0;
    int i;

    while (true) {
      i = line.indexOf(sep, start);
      count++;
      if (i == -1) {
        i = line.length();
        break;
      }
      if (fieldNum != 0 && count == fieldNum) {
        break;
      }
      start = i + 1;
    }

    if (fieldNum == 0) {
      return Integer.toString(count);
    }

    return count == fieldNum ? line.substring(start, i) : null;
  }

  /**
   * Loads the record for recordIndex into grid and scores, in the layout written by writeRecords.
   * If the store cannot be read, the previous table stays.
   */
  private void readRecords() {
    byte[] data;

    try {
      RecordStore rs = RecordStore.openRecordStore(RECORD_STORE_NAME, false);

      data = rs.getRecord(recordIndex + 1);
      rs.closeRecordStore();
    }
    catch (RecordStoreException ex) {
      return;
    }

    ByteArrayInputStream bis = new ByteArrayInputStream(data);
    DataInputStream dis = new DataInputStream(bis);
    int i;

    try {
      for (i = 0; i < grid.length; i++) {
        dis.read(grid[i], 0, grid[i].length);
        scores[i] = dis.readInt();
      }
    }
    catch (IOException e) {
    }

    dis = null;
    bis = null;
    data = null;
    System.gc();
  }

  /**
   * Finds the first slot that is empty or holds a slower time, shifts the rows below it down by
   * one (dropping row 4), and writes the typed name there padded with zeros. Example: scores {30,
   * 40, 50, 0, 0} and new score 45 give {30, 40, 45, 50, 0}. An equal time goes below the existing
   * one.
   */
  private void insertScore() {
    for (int i = 0; i < grid.length; i++) {
      if (newScore >= scores[i] && scores[i] != 0) {
        if (newScore > scores[i]) {}
      }
      else {
        for (int j = grid.length - 1; j > i; j--) {
          scores[j] = scores[j - 1];
          for (int k = 0; k < NAME_MAX; k++) {
            grid[j][k] = grid[j - 1][k];
          }
        }

        scores[i] = newScore;

        for (int k = 0; k < this.inputLength; k++) {
          grid[i][k] = inputBuffer[k];
        }

        for (int k = this.inputLength; k < NAME_MAX; k++) {
          grid[i][k] = 0;
        }

        writeRecords();
        break;
      }
    }
    // The table is shown whether or not the score made it in, and the store is written only when
    // it did.
    screenState = STATE_HIGH_SCORES;
  }

  /**
   * Draws one frame for screenState, then either the dialog panel or the soft keys on top.
   */
  public void render() {

    graphics.setFont(GameState.smallFont);

    // While a request is pending, only the progress screen is drawn. drawProgress is also where
    // the request thread starts.
    if (this.waiting) {
      setTitle(appTitle);
      drawProgress(graphics);
      return;
    }
    // Default window of four list rows. The menu states below raise or lower it, and drawTable or
    // drawMenu shrink it to the row count.
    this.visibleRows = PAGE_ROWS;
    switch (this.screenState) {
      case STATE_ACTIVITY:
        setTitle(this.activityName);
        drawActivityList(graphics);
        break;
      case STATE_LEVEL_SELECT:
        setTitle("选手排名-选择项目");
        drawHeader(graphics);
        drawMenu(63, 33, levelNames, graphics);
        break;
      case STATE_PLAYER_RANKING:
        if (this.leagueData != null) {
          setTitle(this.levelNames[levelIndex] + "-" +
                   this.classNames[this.classIndex]);
        }
        else {
          setTitle(this.levelNames[levelIndex] + "-" + this.userClass);
        }
        drawLeagueList(graphics);
        break;
      case STATE_SHOP:
        setTitle(shopTitle);
        drawCoinShop(graphics);
        break;
      case STATE_USE_ITEM:
        setTitle(useItemTitle);
        drawItemTable(graphics);
        break;
      case STATE_MAIN_MENU:
        visibleRows = 5;
        setTitle("飞 碟");
        drawHeader(graphics);
        drawMenu(63, 33, mainMenu, graphics);
        screen.graphics.setColor(189, 189, 189);
        screen.graphics.drawString(GameScreen.version, GameState.screenWidth - 1,
                                   GameState.screenHeight - 2,
                                   Graphics.BOTTOM | Graphics.RIGHT);
        break;
      case STATE_ONLINE_MENU:
        visibleRows = 5;
        setTitle(appTitle);
        drawHeader(graphics);
        drawMenu(63, 33, homeMenu, graphics);
        break;
      case STATE_PLAY_MENU:
        visibleRows = 3;
        setTitle("飞 碟");
        drawHeader(graphics);
        drawMenu(63, 33, playMenu, graphics);
        break;
      case STATE_MODE_MENU:
        setTitle(appTitle);
        drawHeader(graphics);
        drawMenu(63, 33, training ? TargetShootGame.shortModeNames : TargetShootGame.modeNames, graphics);
        break;
      case STATE_EDIT_NICKNAME:
        setTitle("修改昵称");
        drawNameInput(this.nameChars, graphics);
        break;
      case STATE_HELP:
        int len;
        // Without sound, menuCount is two short of the title count, so the final page borrows the
        // last help text and its title. Example: with six titles, pages 0 to 2 show entries 0 to
        // 2, and page 3 shows entry helpTexts.length - 1.
        if (this.counter == menuCount - 1 && !GameScreen.soundOn) {
          len = TargetShootGame.helpTexts.length - 1;
        }
        else {
          len = this.counter;
        }
        setTitle(TargetShootGame.helpTitles[len]);

        drawHeader(graphics);

        graphics.setColor(0xffffff);
        for (int i = 0, l = TargetShootGame.helpTexts[len].length; i < l; i++) {
          graphics.drawString(TargetShootGame.helpTexts[len][i], MARGIN,
                              24 + i * lineHeight, TEXT_ANCHOR);
        }

        graphics.setColor(0xffc000);
        graphics.drawString( (this.counter + 1) + "/" + menuCount,
                            GameState.screenWidth / 2, GameState.screenHeight - 1,
                            Graphics.BOTTOM | Graphics.HCENTER);
        break;
      case STATE_USER_INFO:
        setTitle(appTitle);
        drawUserInfo(graphics);
        break;
      case STATE_PERSONAL_INFO:
        setTitle(personalInfoTitle);
        drawPersonalInfo(graphics);
        break;
      case STATE_MATCH_RESULT:
        setTitle(TargetShootGame.modeNames[gameMode] + "-" + "比赛结果");
        drawScoreUpload(graphics);
        break;
      case STATE_RIVALS:
        setTitle(TargetShootGame.modeNames[gameMode] + "-" + selectTitle);
        drawRivalList(graphics);
        break;
      case STATE_MEDAL_BOARD:
        setTitle("");
        drawMedalBoard(graphics);
        break;
      case STATE_HIGH_SCORES:
        setTitle(TargetShootGame.modeNames[gameMode]);
        drawHeader(graphics);
        drawRankTable(graphics);
        break;
      case STATE_ENTER_NAME:
        setTitle(TargetShootGame.modeNames[gameMode]);
        drawHeader(graphics);
        drawNameInput(inputBuffer, graphics);
        break;
      case STATE_INTRO:
        // Intro stages run frame by frame from counter: 0 reveals the slogan, 1 fades the brand
        // text, 2 slides in the sponsor image and fades in its lines, and 3 shows the logo before
        // switching to the main menu.
        switch (this.introStep) {
          case 0:
            graphics.setColor(0xffffff);
            graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
            // The cover image appears from frame 5, after the slogan has been fully revealed.
            if (this.counter > 4) {
              screen.drawSprite(centerX - coverImage.width / 2,
                                centerY - coverImage.height / 2 - 10,
                                coverImage.width, coverImage.height, 0, 0,
                                coverImage);
            }
            graphics.setColor(0xff0000);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM,
                                          Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
            // The clip width grows by a quarter of the text per frame, so the slogan is fully
            // shown at counter 4 and stays until counter reaches 14.
            textWidth = graphics.getFont().stringWidth(promoText);
            // 标语文字逐步展开
            graphics.setClip(centerX - textWidth / 2,
                             0, this.counter * textWidth / 4,
                             GameState.screenHeight);
            graphics.drawString(promoText, centerX,
                                centerY + coverImage.height / 2 + 8 - 10,
                                Graphics.TOP | Graphics.HCENTER);
            graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);

            if (++this.counter == 14) {
              promoText = null;
              this.counter = -4;
              ++this.introStep;
            }
            break;

          case 1:
            graphics.setColor(0xffffff);
            graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
            screen.drawSprite(0, 0, bannerImage.width, bannerImage.height,
                              0, 0, bannerImage);
            // The grey level is |counter| * 10, capped at 255. counter runs from -4 to 3, so the
            // text goes 40, 30, 20, 10, 0 and then back up to 30.
            int gray = Math.min(0xff, Math.abs(this.counter) * 10);
            graphics.setColor(gray, gray, gray);

            graphics.setFont(Font.getFont(Font.FACE_SYSTEM,
                                          Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
            graphics.drawString(brandName, centerX, 60,
                                Graphics.TOP | Graphics.HCENTER);
            for (int i = promoLines.length - 1; i >= 0; i--) {
              graphics.drawString(promoLines[i], centerX, 82 + i * 14,
                                  Graphics.TOP | Graphics.HCENTER);
            }
            if (++this.counter == 4) {
              promoLines = null;
              this.counter = -4;
              ++this.introStep;
            }
            break;

          case 2:
            graphics.setColor(0x0);
            graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
            // While counter is negative, even rows are shifted one way and odd rows the other by
            // counter * centerX / 6, and they meet at counter 0. Example with centerX 64: counter
            // -4 gives offsets of -42 and +42 pixels.
            if (this.counter < 0) {
              // 隔行从两侧滑入
              for (int i = fireworkImage.height - 1; i >= 0; i--) {
                if (i % 2 == 0) {
                  screen.drawSprite(centerX - fireworkImage.width / 2 +
                                    this.counter * centerX / 6, 30 + i,
                                    fireworkImage.width, 1, 0, i,
                                    fireworkImage);
                }
                else {
                  screen.drawSprite(centerX - fireworkImage.width / 2 -
                                    this.counter * centerX / 6, 30 + i,
                                    fireworkImage.width, 1, 0, i,
                                    fireworkImage);
                }
              }
            }
            else {
              // After the slide, the sponsor lines brighten by 10 per frame from black and reach
              // grey 130 at counter 13.
              int level = Math.min(0xff, Math.abs(this.counter) * 10);

              screen.drawSprite(centerX - fireworkImage.width / 2, 30,
                                fireworkImage.width, fireworkImage.height, 0, 0,
                                fireworkImage);
              screen.graphics.setColor(level, level, level);

              screen.graphics.setFont(Font.getFont(Font.FACE_SYSTEM,
                  Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
              for (int i = sponsorLines.length - 1; i >= 0; i--) {
                screen.graphics.drawString(sponsorLines[i],
                                           centerX, 70 + i * 14,
                                           Graphics.TOP | Graphics.HCENTER);
              }
            }
            if (++this.counter == 14) {
              ++this.introStep;
              this.counter = -10;
              sponsorLines = null;
            }
            break;
          case 3:
            graphics.setColor(0xffffff);
            graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
            screen.drawSprite( (GameState.screenWidth - logoImage.width) / 2,
                              (GameState.screenHeight - logoImage.height) / 2 - 10,
                              GameState.screenWidth, GameState.screenHeight, 0, 0,
                              logoImage);
            graphics.setColor(0);
            graphics.setFont(GameState.smallFont);
            graphics.drawString("掌上运动会2004",
                                (GameState.screenWidth -
                                 GameState.smallFont.stringWidth("掌上运动会2004")) / 2,
                                (GameState.screenHeight - logoImage.height) / 2 +
                                logoImage.height,
                                TEXT_ANCHOR);

            int barsWidth = 80;
            int barY = (GameState.screenHeight - logoImage.height) / 2 +
                logoImage.height + lineSpacing;

            graphics.setColor(0);
            graphics.fillRect( (GameState.screenWidth - barsWidth) / 2, barY, 16, 3);
            graphics.setColor(0xff0000);
            graphics.fillRect( (GameState.screenWidth - barsWidth) / 2 + 16, barY, 16, 3);
            graphics.setColor(0xffff00);
            graphics.fillRect( (GameState.screenWidth - barsWidth) / 2 + 32, barY, 16, 3);
            graphics.setColor(6, 133, 203);
            graphics.fillRect( (GameState.screenWidth - barsWidth) / 2 + 48, barY, 16, 3);
            graphics.setColor(6, 168, 85);
            graphics.fillRect( (GameState.screenWidth - barsWidth) / 2 + 64, barY, 16, 3);

            // The logo stays for three frames before the menu state takes over at its main menu.
            if (++this.counter == 3) {
              GameScreen.menuState.switchState(STATE_MAIN_MENU);
            }
            break;
          default:
            break;
        }
        break;
      default:
        break;
    }

    if (this.showMessage) {
      drawPanelButtons(graphics);
    }
    else {
      drawSoftKeys(graphics);
    }
  }

  // 名字输入：63为删除，64为完成
  void handleNameInput(byte[] data, int key) {
    // Drives the 65-cell letter grid shared by high-score entry and nickname editing. Cells 0 to
    // 62 are letters, 63 deletes and 64 finishes. Right and left step by one cell and wrap at both
    // ends, while up and down jump 13 cells, one grid row.
    switch (key) {
      case GameScreen.KEY_SOFTKEY2:
        if (this.screenState == STATE_EDIT_NICKNAME) {
          this.screenState = STATE_PERSONAL_INFO;
          break;
        }
        // Skipping name entry still stores the score, with an empty name.
        if (this.screenState == STATE_ENTER_NAME) {
          this.inputLength = 0;
          this.inputCursor = 0;
          insertScore();
        }
        break;
      case GameScreen.KEY_SOFTKEY1:
      case GameScreen.KEY_FIRE:
        // Delete removes the last letter, and the cursor stays on the delete cell.
        if (this.inputCursor == 63) {
          if (this.inputLength > 0) {
            data[this.inputLength - 1] = 0;
            this.inputLength--;
          }
          break;
        }
        // Done: a high score is stored with whatever was typed. A nickname must not be empty and
        // is sent as request 20.
        if (this.inputCursor == 64) {
          if (this.screenState == STATE_ENTER_NAME) {
            insertScore();
            return;
          }
          if (this.inputLength <= 0) {
            setDialog(this.screenState, this.screenState, emptyInputText);
          }
          else if (this.screenState == STATE_EDIT_NICKNAME) {
            try {
              // Letter codes become ASCII bytes. Unused slots stay 0, and trim removes them.
              this.enteredName = new String(toAscii(this.nameChars), "UTF-8").trim();
            }
            catch (UnsupportedEncodingException e) {}
            startRequest( (byte) 20, STATE_PERSONAL_INFO, STATE_PERSONAL_INFO, "");
          }
          return;
        }
        if (this.inputLength != 6) {
          // Stores cursor + 1 so that 0 keeps meaning an empty slot. Example: cursor 0 stores 1,
          // which toAscii turns into 'A'.
          data[this.inputLength] = (byte) this.inputCursor;
          data[this.inputLength]++;
          this.inputLength++;
        }
        // A full name moves the cursor to done. While the name is full, RIGHT and LEFT only jump
        // to done and delete, and UP and DOWN do nothing.
        if (this.inputLength == 6) {
          this.inputCursor = 64;
        }
        break;
      case GameScreen.KEY_RIGHT:
        if (this.inputLength == 6) {
          this.inputCursor = 64;
          return;
        }
        this.inputCursor++;
        if (this.inputCursor > 64) {
          this.inputCursor = 0;
        }
        break;
      case GameScreen.KEY_LEFT:
        if (this.inputLength == 6) {
          this.inputCursor = 63;
          return;
        }
        this.inputCursor--;
        if (this.inputCursor < 0) {
          this.inputCursor = 64;
        }
        break;
      case GameScreen.KEY_DOWN:
        if (this.inputLength == 6) {
          return;
        }
        // Moving a row down wraps across all 65 cells. Example: cursor 60 goes to 73 and then
        // wraps to 73 - 65 = 8, and UP from 5 gives -8 + 65 = 57.
        this.inputCursor += 13;
        if (this.inputCursor > 64) {
          this.inputCursor -= 65;
        }
        break;
      case GameScreen.KEY_UP:
        if (this.inputLength == 6) {
          return;
        }
        this.inputCursor -= 13;
        if (this.inputCursor < 0) {
          this.inputCursor += 65;
        }
        break;
      default:
        break;
    }
  }

  // 字母表序号转换为ASCII字符
  byte[] toAscii(byte[] letters) {
    // Maps letter codes to ASCII: 1 to 26 become 'A' to 'Z', 27 to 52 become 'a' to 'z', 53 to 62
    // become '0' to '9', and 63 becomes '_'. Other codes, such as the empty 0, stay 0.
    byte[] result = new byte[letters.length];
    for (int i = letters.length - 1; i >= 0; i--) {
      byte b = letters[i];
      if (b >= 1 && b <= 26) {
        result[i] = (byte) (b + 64);
      }
      else if (b >= 27 && b <= 52) {
        result[i] = (byte) (b + 70);
      }
      else if (b >= 53 && b <= 62) {
        result[i] = (byte) (b - 5);
      }
      else if (b == 63) {
        result[i] = 95;
      }
    }
    return result;
  }

  /**
   * Serialises grid and scores as five rows of 6 name bytes plus a 4-byte int, and overwrites
   * record recordIndex + 1. If the write fails, the stored table keeps its old contents.
   */
  private void writeRecords() {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(bos);
    try {
      for (int i = 0; i < 5; i++) {
        dos.write(grid[i], 0, 6);
        dos.writeInt(scores[i]);
      }
    }
    catch (IOException e) {
      return;
    }
    byte[] data = bos.toByteArray();
    try {
      RecordStore rs = RecordStore.openRecordStore(RECORD_STORE_NAME, false);
      rs.setRecord(recordIndex + 1, data, 0, data.length);
      rs.closeRecordStore();
    }
    catch (RecordStoreException e) {}
    System.gc();
  }

  /**
   * Draws a number below 100 as two digit glyphs, padding values under 10 with a leading zero
   * (glyph 52, the '0' glyph). Example: 7 draws "07", and 42 draws glyph 56 and then glyph 54.
   */
  static void drawTwoDigits(int value, int x, int y, SpriteImage image, Graphics g) {
    if (value < 10) {
      screen.drawSprite(x, y, 7, 7, 364, 0, image);
      screen.drawSprite(x + 7, y, 7, 7, 7 * (value + 52), 0, image);
      return;
    }
    int tens = value / 10;
    int ones = value % 10;
    screen.drawSprite(x, y, 7, 7, 7 * (tens + 52), 0, image);
    screen.drawSprite(x + 7, y, 7, 7, 7 * (ones + 52), 0, image);
  }

  // 从个位开始向左绘制数字
  static void drawNumber(int value, int x, int y, SpriteImage image, Graphics g) {
    // The x given is the position of the last digit, and the digits are drawn leftwards from
    // there. Example: 305 at x 100 puts '5' at 100, '0' at 93 and '3' at 86. A value of 0 still
    // draws a single '0'.
    int rest;
    do {
      rest = value / 10;
      screen.drawSprite(x, y, 7, 7, 7 * (value - rest * 10 + 52), 0, image);
      x -= 7;
      value /= 10;
    }
    while (rest != 0);
  }

  /**
   * Fills the 16-pixel title bar and draws the header icon, except on the medal board, which draws
   * its level tabs there. It then draws the shadowed title right of the icon and the panel
   * background below it.
   */
  void drawHeader(Graphics g) {
    g.setColor(153, 153, 153);
    g.fillRect(0, 0, GameState.screenWidth, 16);
    if (this.screenState != STATE_MEDAL_BOARD) {
      screen.drawSprite(0, 0, headerImage.height, headerImage.width, 0, 0,
                        headerImage);
    }
    g.setColor(0xffffff);
    drawMultiLine(this.title, '\n', headerImage.width, 2, TEXT_ANCHOR, g);
    screen.drawSprite(0, 16, GameState.screenWidth, GameState.screenHeight - 16,
                      0, 0, panelImage);
  }

  /**
   * Sets the per-state captions, draws them in the bottom corners and restores the defaults.
   * States without a case draw no captions here.
   */
  void drawSoftKeys(Graphics g) {
    g.setColor(0xffc000);
    switch (this.screenState) {
      case STATE_ACTIVITY:
      case STATE_MEDAL_BOARD:
        this.leftSoftLabel = "";
        break;
      case STATE_LEVEL_SELECT:
        this.leftSoftLabel = "选择";
        break;
      case STATE_PLAYER_RANKING:
        this.leftSoftLabel = "选择";
        break;
      case STATE_SHOP:
        if (this.buyMode) {
          this.leftSoftLabel = "租用";
          break;
        }
        this.leftSoftLabel = "选择";
        break;
      case STATE_USE_ITEM:
        if (useItemMode) {
          this.leftSoftLabel = "确定";
          this.rightSoftLabel = "取消使用";
        }
        else {
          this.leftSoftLabel = "使用";
        }
        if (this.selectedRow == 0) {
          this.leftSoftLabel = "确定";
        }
        break;
      case STATE_EDIT_NICKNAME:
      case STATE_MATCH_RESULT:
      case STATE_ENTER_NAME:
        break;
      case STATE_HELP:
        this.leftSoftLabel = "翻页";
        this.rightSoftLabel = "退出";
        break;
      case STATE_USER_INFO:
        this.leftSoftLabel = "进入";
        this.rightSoftLabel = "";
        break;
      case STATE_PERSONAL_INFO:
        this.leftSoftLabel = "更改昵称";
        break;
      case STATE_RIVALS:
        this.leftSoftLabel = "开始比赛";
        break;
      default:
        return;
    }
    g.drawString(this.leftSoftLabel, 1, GameState.screenHeight - 2,
                 Graphics.BOTTOM | Graphics.LEFT);
    g.drawString(this.rightSoftLabel, GameState.screenWidth - 1,
                 GameState.screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
    this.leftSoftLabel = "确定";
    this.rightSoftLabel = "返回";
  }

  // 带表头、滚动箭头的表格
  void drawTable(int x, int y, int[] headerPos, int[] cellPos,
                 String[] headers, String[][] cells, Graphics g) {
    // Draws a column-major table of headers.length columns inside a 70-pixel box, with a highlight
    // bar and blinking scroll arrows. It draws nothing unless headers and cells match in length.
    if (cells != null && headers != null && headers.length == cells.length) {
      int rows = cells[0].length;
      int columnCount = headers.length;
      // Short lists shrink visibleRows for this frame, so the next key press clamps cursorRow
      // against the real row count.
      if (this.visibleRows > rows) {
        this.visibleRows = rows;
      }
      g.setColor(153, 153, 153);
      g.fillRect(x, y - 1, contentWidth, 70);
      g.setColor(95, 95, 95);
      g.fillRect(x + 103, y - 1 + 14, 14, 56);
      g.setColor(199, 199, 199);
      if (this.screenState != STATE_RIVALS && this.screenState != STATE_MATCH_RESULT &&
          (!useItemMode || this.screenState != STATE_USE_ITEM)) {
        // Highlight bar behind the cursor row. The rivals and result tables, and an item table
        // with an armed item, are display-only and get no bar.
        g.fillRect(x, y + lineSpacing * (this.cursorRow + 1) - 1, 103, lineSpacing);
      }
      g.drawRect(x, y - 1, contentWidth, 70);
      g.drawLine(x, y - 1 + lineSpacing, x + contentWidth - 1, y - 1 + lineSpacing);
      for (int col = 0; col < columnCount; col++) {
        g.setColor(0);
        g.drawString(headers[col], x + headerPos[col], y, TEXT_ANCHOR);
        for (int row = this.visibleRows - 1; row >= 0; row--) {
          if (row == this.cursorRow && this.screenState != STATE_RIVALS &&
              this.screenState != STATE_MATCH_RESULT) {
            g.setColor(0);
          }
          else {
            g.setColor(0xffffff);
          }
          // Red marks purchased shop rows, the armed item (itemRow + 1 because of the no-item row)
          // and the user's own result row.
          if (this.screenState == STATE_SHOP) {
            if (this.rowMarked[this.scrollTop + row]) {
              g.setColor(0xff0000);
            }
          }
          else if (this.screenState == STATE_USE_ITEM) {
            if (useItemMode && itemRow + 1 == this.scrollTop + row) {
              g.setColor(0xff0000);
            }
          }
          else if (this.screenState == STATE_MATCH_RESULT && row == this.ownPlace - 1) {
            g.setColor(0xff0000);
          }
          // Cell text comes from index scrollTop + row, so the key handling keeps scrollTop +
          // visibleRows within the row count.
          String cell = cells[col][this.scrollTop + row];
          int cellY = y + lineSpacing * (row + 1);
          // The last column is right-aligned: RIGHT_ANCHOR is TOP | RIGHT, and TEXT_ANCHOR
          // elsewhere is TOP | LEFT.
          if (col == columnCount - 1) {
            if (this.screenState == STATE_MATCH_RESULT) {
              g.drawString(TargetShootGame.formatTime(Integer.parseInt(cell)),
                           x + cellPos[col], cellY, RIGHT_ANCHOR);
            }
            else {
              g.drawString(cell, x + cellPos[col], cellY, RIGHT_ANCHOR);
            }
          }
          else if (col == 1 && (this.screenState == STATE_PLAYER_RANKING ||
                                this.screenState == STATE_MATCH_RESULT ||
                                this.screenState == STATE_ACTIVITY)) {
            // Column 1 of the ranking, result and activity tables holds names. The cursor row and
            // the result rows scroll with nameScroll, other ranking rows end in "...", and other
            // activity rows scroll with rowScroll.
            if (row != this.cursorRow && this.screenState != STATE_MATCH_RESULT) {
              if (this.screenState == STATE_ACTIVITY) {
                drawClippedText(cell, x + cellPos[col], cellY, 40, 3, this.rowScroll,
                                false, g);
              }
              else {
                drawClippedText(cell, x + cellPos[col], cellY, 40, 3, this.nameScroll,
                                true, g);
              }
            }
            else {
              drawClippedText(cell, x + cellPos[col], cellY, 40, 3, this.nameScroll,
                              false, g);
            }
          }
          else if (col == 0 && this.screenState == STATE_RIVALS) {
            drawClippedText(cell, x + cellPos[col], cellY, 40, 3, this.nameScroll,
                            false, g);
          }
          else {
            g.drawString(cell, x + cellPos[col], cellY, TEXT_ANCHOR);
          }
        }
      }
      // 上下箭头闪烁
      int upFrame = 2;
      int downFrame = 4;
      // An arrow blinks only when there is more to scroll that way. Example: with 10 rows, 4
      // visible and scrollTop 6, the down arrow stays on frame 4 while the up arrow alternates
      // between frames 2 and 3.
      if (this.scrollTop != 0) {
        this.upArrowPhase++;
        this.upArrowPhase %= 2;
        if (this.upArrowPhase == 0) {
          upFrame = 3;
        }
      }
      if (this.scrollTop != rows - this.visibleRows) {
        this.downArrowPhase++;
        this.downArrowPhase %= 2;
        if (this.downArrowPhase == 0) {
          downFrame = 5;
        }
      }
      screen.drawSprite(x + contentWidth - 14 - 1, y + 14 - 1, 14, 14, 14 * upFrame,
                        0, arrowIcons);
      screen.drawSprite(x + contentWidth - 14 - 1, y + 70 - 14, 14, 14,
                        14 * downFrame, 0, arrowIcons);
    }
  }

  // 超出宽度的文字：滚动显示或以"..."截断
  void drawClippedText(String text, int x, int y, int width, int step,
                       int[] scroll, boolean ellipsis, Graphics g) {
    // Text that fits is drawn plainly. Otherwise it becomes a marquee that moves left by step
    // pixels per frame inside a clip of the given width, or, when ellipsis is set, it is cut off
    // with "..." at the right edge.
    if (GameState.smallFont.stringWidth(text) <= width) {
      g.drawString(text, x, y, TEXT_ANCHOR);
    }
    else {
      // Example: at x 29, width 40, step 3 and a 60-pixel text, a start value of 0 is below 27, so
      // it jumps to 129, then draws at 126, 123 and so on until it passes 27 again.
      if (!ellipsis) {
        g.setClip(x, y, width, GameState.smallFont.getHeight());
        scroll[0] -= step;
        if (scroll[0] < x - 2) {
          scroll[0] = x + width + GameState.smallFont.stringWidth(text);
        }
        else {
          // RIGHT_ANCHOR puts the text's right edge at scroll[0]. The restart value above places
          // its left edge at the right side of the window.
          g.drawString(text, scroll[0], y, RIGHT_ANCHOR);
        }
      }
      else {
        // The text is clipped to the width minus the width of "...", and then "..." is drawn
        // right-aligned in the remaining space.
        g.setClip(x, y, width - GameState.smallFont.stringWidth("..."),
                  GameState.smallFont.getHeight());
        g.drawString(text, x, y, TEXT_ANCHOR);
        g.setClip(x + width - GameState.smallFont.stringWidth("..."), y,
                  GameState.smallFont.stringWidth("..."),
                  GameState.smallFont.getHeight());
        g.drawString("...", x + width, y, RIGHT_ANCHOR);
      }
      g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
    }
  }

  /**
   * Draws a vertical menu starting at item scrollTop, with a full-width highlight bar and an icon
   * left of each row. Row icons use frame 0, the cursor row frame 1, and blinking frames mark the
   * top and bottom rows when more items lie beyond them.
   */
  void drawMenu(int x, int y, String[] items, Graphics g) {
    if (items != null && items.length != 0) {
      int count = items.length;
      int itemHeight = GameState.smallFont.getHeight() + 4;
      g.setColor(199, 199, 199);
      if (this.visibleRows > count) {
        this.visibleRows = count;
      }
      // itemHeight is the font height plus 4, so the bar for cursorRow 2 starts at y + 2 *
      // itemHeight.
      g.fillRect(0, y + itemHeight * this.cursorRow, GameState.screenWidth,
                 itemHeight);
      for (int row = this.visibleRows - 1; row >= 0; row--) {
        int frame;
        if (row != this.cursorRow) {
          g.setColor(0xffffff);
          frame = 0;
        }
        else {
          g.setColor(0);
          frame = 1;
        }
        // The top row blinks frames 6 and 7 when the menu is scrolled down, and the bottom row
        // blinks frames 8 and 9 when items remain below.
        if (row == 0) {
          if (this.scrollTop != 0) {
            this.downArrowPhase++;
            this.downArrowPhase %= 2;
            if (this.downArrowPhase == 0) {
              frame = 6;
            }
            else {
              frame = 7;
            }
          }
        }
        else if (row == this.visibleRows - 1 &&
                 this.scrollTop != count - this.visibleRows) {
          this.upArrowPhase++;
          this.upArrowPhase %= 2;
          if (this.upArrowPhase == 1) {
            frame = 8;
          }
          else {
            frame = 9;
          }
        }
        screen.drawSprite(x - 14, y + itemHeight * row + 2, 14, 14, 14 * frame, 0,
                          arrowIcons);
        g.drawString(items[this.scrollTop + row], x + 4, y + itemHeight * row + 2,
                     TEXT_ANCHOR);
      }
    }
  }

  // 网络访问进度条
  void drawProgress(Graphics g) {
    // Progress screen: a bar with colours rotating one segment per frame, the request text, and a
    // cancel caption for request types that handleKeyPress lets the user cancel.
    drawHeader(g);
    int barX = (GameState.screenWidth - 114) / 2;
    g.setColor(0xffffff);
    g.fillRect(barX, 70, 114, 14);
    g.setColor(0);
    g.drawRect(barX, 70, 114, 14);
    this.glowIndex++;
    this.glowIndex %= glowColors.length;
    g.setClip(barX + 2, 72, 111, 11);
    int segment = 114 / glowColors.length;
    for (int i = glowColors.length - 1; i >= 0; i--) {
      g.setColor(glowColors[(this.glowIndex + i) % glowColors.length]);
      g.fillRect(barX + 2 + segment * i, 72, segment, 11);
    }
    g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
    g.setColor(0xffffff);
    g.drawString(this.loadingText, barX, 68, Graphics.BOTTOM | Graphics.LEFT);
    if (this.requestType != REQUEST_USE_ITEM && this.requestType != REQUEST_UPLOAD &&
        this.requestType != 10) {
      g.setColor(0xffc000);
      g.drawString("取消", GameState.screenWidth - 1, GameState.screenHeight - 2,
                   Graphics.BOTTOM | Graphics.RIGHT);
    }
    // Starts run on a new thread at most once per startRequest, from the first progress frame,
    // because loadPending is cleared here. Replacing requestThread also makes isCancelled true for
    // any older request thread.
    if (this.loadPending) {
      this.loadPending = false;
      this.requestThread = new Thread(this);
      this.requestThread.start();
    }
  }

  // 参数：输入数据缓冲
  void drawNameInput(byte[] data, Graphics g) {
    // Draws the input screen: the prompt, a 13-by-5 letter grid with the cursor cell taken from
    // the inverted glyph row, the typed letters, a caret glyph at the next slot, and short
    // underline stubs for the later slots.
    drawHeader(g);

    g.setColor(0xffffff);
    if (this.screenState == STATE_ENTER_NAME) {
      g.drawString("输入您的名字", nameTitleX, INPUT_Y - 24, 0);
    }
    else if (this.screenState == STATE_EDIT_NICKNAME) {
      g.drawString("请输入昵称", nameTitleX, INPUT_Y - 24, 0);
    }

    // 在低区中部画出字母表
    for (int index = 0; index < LETTER_COUNT; index++) {
      // Cell n sits at column n % 13 and row n / 13, 9 pixels apart. Example: cell 40 is in column
      // 1 of row 3.
      screen.drawSprite(MARGIN + 3 + (index % 13) * 9,
                        INPUT_Y + 15 + (index / 13) * 9, ICON_SIZE, ICON_SIZE,
                        index * ICON_SIZE, 0, fontImage);
    }

    // 反显
    screen.drawSprite(MARGIN + 3 +
                      (inputCursor % 13) * 9,
                      INPUT_Y + 15 +
                      (inputCursor / 13) *
                      9, ICON_SIZE, ICON_SIZE, inputCursor * ICON_SIZE,
                      ICON_SIZE, fontImage);

    // 在输入区显示输入的字母
    if (data != null) {
      // Typed codes are drawn with glyph code - 1, the same rule as drawRankTable.
      for (int i = 0; i < this.inputLength; i++) {
        screen.drawSprite(inputX + i * 9, INPUT_Y, ICON_SIZE,
                          ICON_SIZE, (data[i] - 1) * ICON_SIZE, 0, fontImage);
      }
    }

    // 画出插入标记与空格
    if (this.inputLength != 6) {
      // The caret is glyph 65, drawn only while the name is not full.
      screen.drawSprite(inputX + this.inputLength * 9, INPUT_Y, ICON_SIZE,
                        ICON_SIZE, 65 * ICON_SIZE, 0, fontImage);
    }
    // Later slots show only a one-pixel slice of glyph 65, 6 pixels down, as an underline.
    for (int i = this.inputLength + 1; i < 6; i++) {
      screen.drawSprite(inputX + i * 9, INPUT_Y + 6, ICON_SIZE, 1,
                        65 * ICON_SIZE, 0, fontImage);
    }
  }

  /**
   参数：
   sep 分隔符
   leftMargin 左边界
   topMargin 顶边界
   anchor 锚点
   g Graphics对象
   */
  // 在显示区域内逐行显示带阴影的文字，返回行数
  static int drawMultiLine(String text, char sep, int leftMargin, int topMargin,
                           int anchor, Graphics g) {
    // Draws text split on sep as lines lineSpacing apart, each with a black copy one pixel down
    // and right under a white one, and returns the number of lines. Example: "a\nb" gives 2. A
    // trailing separator adds an empty line, and empty text counts as 1.
    int sepIdx = 0;
    int pos = 0;
    int lineCount = 0;

    // The loop runs while pos <= length so that the piece after the last separator, even an empty
    // one, is drawn.
    while (pos <= text.length()) {
      // 找到下一个分隔符，获取截取的起点和终点
      sepIdx = text.indexOf(sep, pos);

      if (sepIdx < 0) {
        sepIdx = text.length();
      }
      String substr = text.substring(pos, sepIdx);
      g.setColor(0);
      g.drawString(substr, leftMargin + 1,
                   topMargin + 1 + lineCount * OlympicsCanvas.lineSpacing,
                   anchor);
      g.setColor(0xffffff);
      g.drawString(substr, leftMargin,
                   topMargin + lineCount * OlympicsCanvas.lineSpacing,
                   anchor);
      pos = sepIdx + 1;
      ++lineCount;
    }
    return lineCount;
  }

  // 按行翻屏上画不完的文字
  /**
   参数：
   sep 分隔符
   x 起始x坐标
   startY 起始y坐标
   lineCount 一屏显示行数
   g Graphics对象
   */
  void drawScrollingText(String message, char sep, int x, int startY,
                         int lineCount, Graphics g) {
    // this.textY为当前绘制的起始y坐标
    g.setClip(x, startY, GameState.screenWidth, lineCount * lineSpacing);
    // Draws the text clipped to lineCount lines from startY, starting at textY. Text that fits
    // stays still. Longer text waits 10 frames, scrolls up half a line per frame for one window
    // height, and wraps to start below the window once it has fully passed above it.
    int lines = drawMultiLine(message, sep, x, this.textY, TEXT_ANCHOR, g);
    g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
    if (lines <= lineCount) { // 所有行可一屏显示
      return;
    }
    // 如果正好画完
    if (this.textY + lines * lineSpacing <= startY) {
      // The whole text has left the window, so it restarts just below the window and scrolls in
      // from the bottom.
      this.textScrolling = true;
      this.textScrollOffset = 0;
      this.textY = startY + lineCount * lineSpacing;
    }

    // 若无需或已完成翻屏
    if (!this.textScrolling) {
      // 每隔一定时间启动翻屏
      this.scrollTimer++;
      this.scrollTimer %= 10;
      // Example: with lineSpacing 14 and lineCount 3, each burst moves 42 pixels in six 7-pixel
      // steps, then the text pauses for 10 frames.
      if (this.scrollTimer == 0) {
        this.textScrolling = true;
        this.textScrollOffset = 0;
      }
    }
    else {
      // 按半行为单位进行翻屏
      this.textY -= lineSpacing / 2;
      this.textScrollOffset += lineSpacing / 2;
      if (this.textScrollOffset >= lineCount * lineSpacing) {
        this.textScrolling = false;
      }
    }
    g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
  }

  // 对话框面板及其软键
  void drawPanelButtons(Graphics g) {
    // Dialog panel below the title area plus four font rows: the shadowed message and both soft
    // key captions, each drawn black one pixel down and right under white.
    int panelTop = 16 + GameState.smallFont.getHeight() * 4;
    g.setColor(153, 153, 153);
    g.fillRect(0, panelTop, GameState.screenWidth,
               GameState.screenHeight - panelTop);
    drawMultiLine(this.messageText, '\n', 4, panelTop + 4, TEXT_ANCHOR, g);
    g.drawRect(0, panelTop, GameState.screenWidth - 1,
               GameState.screenHeight - panelTop - 1);

    // The no-items dialog after REQUEST_USER_ITEMS relabels its keys: left opens the shop, and
    // right starts the match, which handleKeyPress carries out.
    if (this.confirmState == STATE_SHOP && this.requestType == REQUEST_USER_ITEMS) {
      this.leftSoftLabel = "去道具屋";
      this.rightSoftLabel = "开始比赛";
    }
    g.setColor(0x0);
    g.drawString(this.leftSoftLabel, 5, GameState.screenHeight - 5,
                 Graphics.BOTTOM | Graphics.LEFT);
    g.drawString(this.rightSoftLabel, GameState.screenWidth - 5,
                 GameState.screenHeight - 5,
                 Graphics.BOTTOM | Graphics.RIGHT);
    g.setColor(0xffffff);
    g.drawString(this.leftSoftLabel, 4, GameState.screenHeight - 4,
                 Graphics.BOTTOM | Graphics.LEFT);
    g.drawString(this.rightSoftLabel, GameState.screenWidth - 4,
                 GameState.screenHeight - 4,
                 Graphics.BOTTOM | Graphics.RIGHT);
    this.leftSoftLabel = "确定";
    this.rightSoftLabel = "返回";
  }

  /**
   * Copies the three medal names for the current level id from listData into medalBoard[1]. If no
   * row matches, it sets noPrizes instead. It relies on recordCount from the same medal reply.
   */
  void refreshLevelData() {
    boolean hasMatch = false;
    int matchIndex = 0;

    // The loop runs downward, so if the level id occurs twice, the lower index wins.
    for (int i = this.recordCount - 1; i >= 0; i--) {
      if (Byte.parseByte(this.listData[0][i]) == this.levelIds[levelIndex]) {
        hasMatch = true;
        matchIndex = i;
      }
    }

    if (hasMatch) {
      noPrizes = false;
      String[] medals = new String[3];
      for (int h = this.listData.length - 1; h >= 1; h--) {
        medals[h - 1] = this.listData[h][matchIndex];
      }
      this.medalBoard[1] = medals;
    }
    else {
      noPrizes = true;
    }
  }

  // 进入比赛流程
  private void startMatch() {
    // Clears the item details and rivals, so the next online match fetches them again, then hands
    // control to the game state.
    this.detailTexts = null;
    this.rivalData = null;
    GameScreen.mainState.enterGame();
  }

  /**
   * Opens a dialog. backState is used by the right soft key, and confirmState by the left soft key
   * or fire.
   */
  void setDialog(byte backState, byte confirmState, String message) {
    this.backState = backState;
    this.confirmState = confirmState;
    this.messageText = message;
    this.showMessage = true;
  }

  // 开始游戏、高分榜、返回
  void handlePlayMenu(int key) {
    // Rows follow playMenu: start, high scores, back. The high-score row calls
    // loadRecordAndCheck(0), which with a zero score only shows the table for the current
    // gameMode.
    switch (this.selectedRow) {
      case 0:
        startMatch();
        break;
      case 1:
        this.highScoreMenu = true;
        this.loadRecordAndCheck(0);
        break;
      case 2:
        this.screenState = STATE_MAIN_MENU;
        break;
      default:
        break;
    }
  }

  // 开始、道具屋、金牌榜、（活动）、选手排名、个人信息、返回
  void handleMenuAction(int key) {
    // Row meanings depend on hasRegistered. With it, the activity name was inserted as row 3 by
    // run, so ranking, personal info and exit move down one row. Without it, the six-entry
    // homeMenu applies and rows 3 to 5 mean ranking, personal info and exit.
    switch (this.selectedRow) {
      case 0:
        if (this.selectedRow >= this.levelNames.length) {
          setDialog(this.screenState, this.screenState, "该项目还未开通");
          return;
        }
        useItemMode = false;
        itemRow = -1;
        startRequest(REQUEST_USER_ITEMS, this.screenState, STATE_USE_ITEM,
                     "下载用户的道具");
        this.screenState = STATE_USE_ITEM;
        break;

      case 1:
        startRequest( (byte) 11, STATE_ONLINE_MENU, STATE_SHOP,
                     "下载道具数据");
        this.screenState = STATE_SHOP;
        break;
      case 2:
        // The medal board opens on the level whose id is 9. If there are several, the lowest index
        // wins because the loop runs downward.
        for (int i = this.levelIds.length - 1; i >= 0; i--) {
          if (this.levelIds[i] == 9) {
            levelIndex = i;
          }
        }
        startRequest( (byte) 7, STATE_ONLINE_MENU, STATE_MEDAL_BOARD,
                     "下载金牌榜数据");
        break;
      case 3:
        if (!this.hasRegistered) {
          this.screenState = STATE_LEVEL_SELECT;
          break;
        }
        this.pageStart = 1;
        startRequest(REQUEST_ACTIVITY_PAGE, STATE_ONLINE_MENU, STATE_ACTIVITY,
                     "下载MEETING_INF");
        break;
      case 4:
        if (!this.hasRegistered) {
          this.screenState = STATE_PERSONAL_INFO;
          break;
        }
        this.screenState = STATE_LEVEL_SELECT;
        break;
      case 5:
        if (!this.hasRegistered) {
          setDialog(this.screenState, STATE_MAIN_MENU, "确定要退出吗？");
          break;
        }
        this.screenState = STATE_PERSONAL_INFO;
        break;
      case 6:
        setDialog(this.screenState, STATE_MAIN_MENU, "确定要退出吗？");
        break;
      default:
        break;
    }
  }

  // 选择要查询的选手类型
  void handlePostSelect(int key) {
    // The right key first closes the class popup and otherwise leaves the list. The confirm key
    // first opens the popup, and a second confirm loads the chosen class from place 1.
    switch (key) {
      case GameScreen.KEY_SOFTKEY2:
        if (this.selectingRank) {
          this.selectingRank = false;
          break;
        }
        this.leagueData = null;
        if (this.screenState == STATE_ACTIVITY) {
          this.screenState = STATE_ONLINE_MENU;
          break;
        }
        this.screenState = STATE_LEVEL_SELECT;
        break;

      case GameScreen.KEY_SOFTKEY1:
      case GameScreen.KEY_FIRE:
        // Choosing a player class restarts paging at place 1.
        if (this.selectingRank) {
          this.classIndex = this.cursorIndex;
          this.pageStart = 1;
          startRequest( (byte) 5, STATE_PLAYER_RANKING, STATE_PLAYER_RANKING,
                       "下载指定名次选手排名数据");
          this.selectingRank = false;
          break;
        }
        this.selectingRank = true;
        break;
      default:
        break;
    }
  }

  // 比赛项目菜单
  void handleModeMenu(int key) {
    // Back returns to the screen the mode menu came from: the main menu for practice, the online
    // menu when online, and otherwise the play menu.
    switch (key) {
      case GameScreen.KEY_SOFTKEY2:
        if (training) {
          this.screenState = STATE_MAIN_MENU;
        }
        else if (online) {
          this.screenState = STATE_ONLINE_MENU;
        }
        else {
          this.screenState = STATE_PLAY_MENU;
        }
        this.highScoreMenu = false;
        break;

      case GameScreen.KEY_SOFTKEY1:
      case GameScreen.KEY_FIRE:
        // The last entry is the back item. Which name list applies depends on training.
        int lastIndex = training ? TargetShootGame.shortModeNames.length - 1 :
            TargetShootGame.modeNames.length - 1;
        if (this.selectedRow == lastIndex) { // 选项为"返回"
          if (training) {
            this.screenState = STATE_MAIN_MENU;
          }
          else if (online) {
            this.screenState = STATE_ONLINE_MENU;
          }
          else {
            this.screenState = STATE_PLAY_MENU;
          }
          this.highScoreMenu = false;
          break;
        }

        // gameMode is the chosen row. Online, selectCurrentLevel first points levelIndex at the
        // server level with the same name, and then the user's items are downloaded.
        gameMode = this.selectedRow;
        if (online) {
          // 自动选择当前关卡
          selectCurrentLevel();

          if (this.selectedRow >= levelNames.length) {
            setDialog(this.screenState, this.screenState, "该项目还未开通");
            return;
          }
          useItemMode = false;
          itemRow = -1;
          startRequest(REQUEST_USER_ITEMS, this.screenState, STATE_USE_ITEM,
                       "下载用户的道具");
          this.screenState = STATE_USE_ITEM;
          break;
        }

        // Offline, the same menu either starts a game or, when reached through the high-score row,
        // shows the table for the chosen mode.
        if (!this.highScoreMenu) {
          startMatch();
          break;
        }

        loadRecordAndCheck(0);
        break;
      default:
        break;
    }
  }

  // 参赛选手界面的按键
  void handleRivalKey(int key) {
    // On the rivals screen, back returns to the item list when items were loaded, and confirm
    // starts the match, after the item request when an item is armed.
    switch (key) {
      case GameScreen.KEY_SOFTKEY2:
        if (this.itemData != null) {
          this.screenState = STATE_USE_ITEM;
        }
        else {
          this.screenState = STATE_ONLINE_MENU;
        }
        resetSelection(0);
        // Records which mode's rivals are loaded, so returning with the same mode skips the
        // download in handleItemSelect.
        this.loadedMode = (byte) gameMode;
        break;

      case GameScreen.KEY_SOFTKEY1:
      case GameScreen.KEY_FIRE:
        // The armed item is spent through REQUEST_USE_ITEM. run starts the match only when the
        // reply begins with '0', and otherwise asks whether to play without it.
        if (useItemMode) {
          startRequest(REQUEST_USE_ITEM, STATE_RIVALS, STATE_RIVALS,
                       "使用道具:" + this.itemData[0][itemRow + 1]);
        }
        else {
          startMatch();
        }
        resetSelection(0);
        break;
      default:
        break;
    }
  }

  // 选择要查询的比赛项目
  void handleLevelSelect(int key) {
    switch (key) {
      case GameScreen.KEY_SOFTKEY2:
        this.screenState = STATE_ONLINE_MENU;
        break;

      case GameScreen.KEY_SOFTKEY1:
      case GameScreen.KEY_FIRE:
        // levelIndex takes selectedRow, which resetSelection placed on level id 9 when the screen
        // opened.
        levelIndex = this.selectedRow;

        // 选中当前用户所属的选手类型
        for (int i = classCodes.length - 1; i >= 0; i--) {
          // Preselects the user's own class in the class popup. If it is absent, cursorIndex keeps
          // its last value.
          if (classCodes[i] == this.classCode) {
            cursorIndex = i;
            break;
          }
        }

        this.screenState = STATE_PLAYER_RANKING;
        break;
      default:
        break;
    }
  }

  /**
   * The first confirm opens the detail panel for the selected row, and the second checks the price
   * against userCoins before sending purchase request 10. Example: price "30" with 20 coins shows
   * the not-enough-money dialog and sends nothing.
   */
  void handleBuy(int key) {
    int price = 0;

    switch (key) {
      case GameScreen.KEY_SOFTKEY2:
        if (this.buyMode) {
          this.nameScroll[0] = 0;
          this.buyMode = false;
          break;
        }
        this.screenState = STATE_ONLINE_MENU;
        resetSelection(0);
        this.detailTexts = null;
        this.shopData = null;
        break;

      case GameScreen.KEY_SOFTKEY1:
      case GameScreen.KEY_FIRE:
        if (this.buyMode) {
          this.nameScroll[0] = 0;

          // Prices are parsed from the shop table text, column 1 of shopData.
          price = Integer.parseInt(this.shopData[1][this.selectedRow]);
          if (this.userCoins < price) {
            setDialog(this.screenState, this.screenState, "您的钱不够，\n去赚点钱吧！");
            break;
          }
          startRequest( (byte) 10, this.screenState, this.screenState,
                       "正在交易。。。");
          break;
        }
        this.buyMode = true;
        break;
      default:
        break;
    }
  }

  // 选择比赛时使用的道具
  void handleItemSelect(int key) {
    // Row 0 is the no-item entry, which goes straight to the rivals screen. Another row first arms
    // the item, and a second confirm commits it. Rival best times are downloaded only if the mode
    // changed or none are loaded.
    switch (key) {
      case GameScreen.KEY_SOFTKEY2:
        if (useItemMode) {
          useItemMode = false;
          itemRow = -1;
          selectedItemId = 0;
          break;
        }
        this.screenState = STATE_ONLINE_MENU;
        resetSelection(0);
        break;

      case GameScreen.KEY_SOFTKEY1:
      case GameScreen.KEY_FIRE:
        if (useItemMode) {
          // itemRow indexes the server arrays, so itemIds[itemRow] belongs to table row itemRow +
          // 1.
          selectedItemId = Integer.parseInt(this.itemIds[itemRow]);

          this.screenState = STATE_RIVALS;
          resetSelection(0);
          if (this.loadedMode != gameMode || this.rivalData == null) {
            startRequest( (byte) 6, STATE_USE_ITEM, STATE_RIVALS, "下载" +
                         this.levelNames[levelIndex] + "的最好成绩");
          }
          break;
        }
        // Arming: table row r maps to server index r - 1. Example: the second item, table row 2,
        // sets itemRow 1.
        if (this.selectedRow != 0) {
          itemRow = this.selectedRow - 1;
          useItemMode = true;
          break;
        }

        selectedItemId = 0;
        useItemMode = false;
        itemRow = -1;

        this.screenState = STATE_RIVALS;
        resetSelection(0);
        if (this.loadedMode != gameMode || this.rivalData == null) {
          startRequest( (byte) 6, STATE_USE_ITEM, STATE_RIVALS, "下载" +
                       this.levelNames[levelIndex] + "的最好成绩");
        }
        break;
      default:
        break;
    }
  }

  // 根据classCode返回选手类型名称
  String lookupClassName(int classCode) {
    // Finds the class name for a class code, or returns a fixed marker string when the code is not
    // among classCodes.
    for (int i = classCodes.length - 1; i >= 0; i--) {
      if (classCodes[i] == classCode) {
        return classNames[i];
      }
    }
    return "errorPostCode";
  }

  /**
   * Moves the list cursor to the top. On level select it lands on the level with id 9 instead,
   * inside 4-row pages that are clamped at the end of the list.
   */
  void resetSelection(int param) {
    this.selectedRow = 0;
    this.cursorRow = 0;
    this.scrollTop = 0;
    if (this.screenState == STATE_LEVEL_SELECT) {
      for (int i = this.levelIds.length - 1; i >= 0; i--) {
        if (this.levelIds[i] == 9) {
          this.selectedRow = i;
          break;
        }
      }
      // Example: 10 levels with id 9 at index 9 give scrollTop 8 and cursorRow 1. Since 8 is more
      // than 10 - 4 = 6, scrollTop becomes 6 and cursorRow 3.
      this.scrollTop = (this.selectedRow / PAGE_ROWS) * PAGE_ROWS;
      this.cursorRow = this.selectedRow % PAGE_ROWS;
      if (this.scrollTop > this.levelIds.length - PAGE_ROWS) {
        this.scrollTop = this.levelIds.length - PAGE_ROWS;
        this.cursorRow = this.selectedRow - this.scrollTop;
      }
      return;
    }

    if (useItemMode && this.screenState == STATE_USE_ITEM) {
      useItemMode = false;
    }
  }

  // 根据请求类型发送请求并处理应答
  public void run() {
    // Request thread body. It builds the body for requestType, posts it, parses the reply into
    // fields, and then either chains the next request or sets screenState and clears waiting. It
    // writes nothing once isCancelled holds.
    try {
      this.requestBody = null;

      // Each request type has its own fixed '&'-separated prefix. Only the paged, rival, purchase,
      // upload, item and nickname bodies carry values taken from fields.
      switch (this.requestType) {
        case REQUEST_LEVELS:
          this.requestBody = "2&3&1";
          break;
        case 5:
          // pageStart is floored at 1 before it goes into the body. The range sent is pageStart to
          // pageStart + 4, for example 5 to 9.
          if (this.pageStart < 1) {
            this.pageStart = 1;
          }
          this.requestBody = "2&4&" + this.levelIds[levelIndex] + '&' +
              this.classCodes[classIndex] + '&' + this.pageStart + '&' +
              (this.pageStart + 4);
          break;
        case 6:
          if (this.screenState == STATE_RIVALS) {
            // On the rivals screen, the query uses level 9 and the user's own classCode instead of
            // the selected ranking filter.
            this.requestBody = "2&5&9&" + this.classCode + '&' +
                this.ownRangeStart + '&' + this.ownRangeEnd;
            break;
          }
          this.requestBody = "2&5&" + this.levelIds[levelIndex] + '&' +
              this.classCodes[classIndex] + '&' + this.ownRangeStart + '&' +
              this.ownRangeEnd;
          break;
        case 7:
          this.requestBody = "2&6&0&3&1";
          break;
        case 9:
          this.requestBody = "0&4&1";
          this.announcement = "";
          break;
        case 10:
          this.requestBody = "4&2&" + this.shopItemCodes[this.selectedRow];
          break;
        case 11:
          this.requestBody = "4&1&9&1";
          break;
        case REQUEST_USER_ITEMS:
          this.requestBody = "4&3&9&1";
          break;
        // The upload body has three CRLF-separated parts: the user's time, a fixed line, then one
        // line per rival. Each rival line holds place, time, user code and the user's classCode.
        // The user's own row is left out by matching userCode.
        case REQUEST_UPLOAD:
          this.requestBody = "3&2&9&" + TargetShootGame.currentTime + "\r\n" +
              9 + '&' + 3 + "\r\n";
          for (int i = 0; i < 4; i++) {
            if (!rivalCodes[i].equals(this.userCode)) {
              this.requestBody = this.requestBody + this.rankData[0][i] + '&' +
                  this.rankData[2][i] + '&' + rivalCodes[i] + '&' +
                  Integer.toString(this.classCode) + "\r\n";
            }
          }
          break;
        case REQUEST_CLASSES:
          this.requestBody = "2&7&1";
          break;
        case REQUEST_USE_ITEM:
          this.requestBody = "4&4&9&" + this.itemCodes[this.itemRow];
          break;
        case 17:
          GameScreen.mainState.loadPlayers();
          int swaptime;
          String swapnick;
          // Sorts the three local rivals by ascending time, keeping each name with its time, so
          // that buildTopRanking and the fill-in rows of request 17 list the fastest first.
          for (int i = 0; i < topScores.length; i++) {
            for (int j = 0; j < topScores.length - 1; j++) {
              if (topScores[j] > topScores[j + 1]) {
                swaptime = topScores[j];
                topScores[j] = topScores[j + 1];
                topScores[j + 1] = swaptime;

                swapnick = topNames[j];
                topNames[j] = topNames[j + 1];
                topNames[j + 1] = swapnick;
              }
            }
          }
          this.requestBody = "3&3&9&3";
          break;
        case REQUEST_ACTIVITY_NAME:
          this.requestBody = "5&1&1";
          break;
        case REQUEST_ACTIVITY_PAGE:
          if (this.pageStart < 1) {
            this.pageStart = 1;
          }
          this.requestBody = "5&2&" + this.pageStart + '&' +
              (this.pageStart + 4) + '&' + 1;
          break;
        case 20:
          this.requestBody = "0&5&" + this.enteredName + '&' +
              this.userPassword + '&' + 1;
          break;
        default:
          break;
      }

      // The checks around postRequest keep a cancelled thread from writing responseBytes or
      // screenState over what the cancel key set.
      this.requestStep = 2;
      if (isCancelled()) {
        return;
      }
      byte[] reply = postRequest(this.requestBody);

      if (isCancelled()) {
        return;
      }
      this.responseBytes = reply;
      this.requestStep = 6;
      System.gc();
      // A null or empty reply takes the fallback branch at the end of this block.
      if (this.responseBytes != null && this.responseBytes.length != 0) {
        int[] columns = null;
        String[][] resultTable = null;

        switch (this.requestType) {
          case REQUEST_LEVELS:
            columns = new int[] {
                0, 1};
            resultTable = parseTable(this.responseBytes, columns);
            if (resultTable != null) {
              this.levelIds = new byte[resultTable[0].length];
              for (int i = resultTable[0].length - 1; i >= 0; i--) {
                this.levelIds[i] = Byte.parseByte(resultTable[0][i]);
              }
              this.levelNames = resultTable[1];

              // On success the next request is chained with the same failure screen. Returning
              // here keeps waiting true, so the progress screen stays up and drawProgress starts
              // the new thread.
              startRequest(REQUEST_CLASSES, this.errorReturnState, STATE_USER_INFO,
                           "下载等级名称列表");
              return;
            }
            // 解析失败时继续按下一分支处理

          case 5:
            if (this.screenState == STATE_PLAYER_RANKING) {
              columns = new int[] {
                  0, 3, 2};
            }
            this.listData = parseTable(this.responseBytes, columns);
            if (this.listData != null) {
              // Fewer than 5 rows marks the last page, so KEY_DOWN stops requesting more.
              if (this.recordCount < 5) {
                this.lastPage = true;
              }
              else {
                this.lastPage = false;
              }
              if (this.screenState == STATE_PLAYER_RANKING) {
                this.leagueData = this.listData;
                // When the list shows the user's own class, a type 6 request follows to fetch
                // the user's own place for the bottom line.
                if (this.classCodes[classIndex] == this.classCode) {
                  this.alreadyJoined = true;
                  startRequest( (byte) 6, this.screenState, this.screenState,
                               "查询自己的成绩");
                  return;
                }
                this.alreadyJoined = false;
              }
            }
            else {
              // A failed page undoes the pageStart move made before the request, and resultState
              // sends the screen to errorReturnState.
              this.resultState = this.errorReturnState;
              if (this.pagedForward) {
                this.pageStart -= 4;
              }
              else {
                this.pageStart += 4;
              }
            }
            break;

          case 6:
            columns = new int[] {
                0, 2};
            resultTable = parseTable(this.responseBytes, columns);
            if (resultTable != null) {
              if (this.screenState == STATE_PLAYER_RANKING) {
                this.notJoined = false;
              }
              else if (this.screenState == STATE_RIVALS) {
                this.firstTime = false;
              }
              this.myRank = Integer.parseInt(resultTable[0][0]);
              this.ownBestScore = resultTable[1][0];
            }
            // On the rivals screen, the best-time lookup always leads on to request 17, whether a
            // best time was found or not.
            if (this.screenState == STATE_RIVALS) {
              this.rivalData = null;
              startRequest( (byte) 17, STATE_USE_ITEM, STATE_RIVALS,
                           "获取比赛选手！");
              return;
            }
            break;

          case 7:
            // Medal rows hold the level id and the three medal names, read from fields 0, 2, 5 and
            // 8.
            columns = new int[] {
                0, 2, 5, 8};
            this.listData = parseTable(this.responseBytes, columns);
            if (this.listData != null) {
              refreshLevelData();
              break;
            }
            this.resultState = this.errorReturnState;
            break;

          case 9:
            parseLoginResponse(this.responseBytes);
            // After a successful login the chain goes on to levels (REQUEST_LEVELS), then classes
            // (REQUEST_CLASSES), then the activity name (REQUEST_ACTIVITY_NAME) for registered
            // users.
            if (this.responseCode == 0) {
              this.textY = 16;
              startRequest(REQUEST_LEVELS, this.errorReturnState, STATE_USER_INFO,
                           "下载所有项目列表");
              return;
            }
            break;

          case 10:
            try {
              String resultStr = new String(responseBytes, "UTF-8").trim();
              // A purchase reply that begins with "0" carries the new coin balance after its last
              // '&'. The row is marked as bought and the detail panel closes.
              if (resultStr.substring(0, 1).equals("0")) {
                this.userCoins = Integer.parseInt(resultStr.substring(
                    resultStr.lastIndexOf(FIELD_SEP) + 1).trim());
                this.rowMarked[this.selectedRow] = true;
                this.buyMode = false;
                break;
              }
              parseErrorResponse(resultStr.toCharArray());
              return;
            }
            catch (UnsupportedEncodingException ex3) {
              break;
            }

          case 11:
            // Shop columns: code, name, price, field 3, and the detail text.
            columns = new int[] {
                0, 1, 2, 3, 4};
            this.listData = parseTable(this.responseBytes, columns);
            if (this.listData != null) {
              this.shopItemCodes = new int[this.recordCount];
              this.detailTexts = this.listData[4];
              this.rowMarked = new boolean[this.recordCount];
              this.shopData = new String[priceHeaders.length][this.recordCount];

              for (int i = this.listData[0].length - 1; i >= 0; i--) {
                this.shopItemCodes[i] = Integer.parseInt(this.listData[0][i].trim());
              }
              // shopData takes columns 1 and 2, name and price, matching priceHeaders.
              for (int i = this.shopData.length - 1; i >= 0; i--) {
                this.shopData[i] = this.listData[i + 1];
              }
              break;
            }
            this.screenState = this.errorReturnState;
            return;

          case REQUEST_USER_ITEMS:
            // The user's item columns are read from fields 0 to 4 of each row.
            columns = new int[] {
                0, 1, 2, 3, 4};
            this.listData = parseTable(this.responseBytes, columns);
            if (this.listData != null) {
              this.itemCodes = new int[this.recordCount];
              this.itemData = new String[itemHeaders.length][this.recordCount];
              for (int i = this.recordCount - 1; i >= 0; i--) {
                this.itemCodes[i] = Integer.parseInt(this.listData[0][i].trim());
              }
              // The table shows the name (field 2) and then the count (field 1). itemIds keeps
              // field 3 for selectedItemId, and detailTexts keeps field 4.
              this.itemData[0] = this.listData[2];
              this.itemData[1] = this.listData[1];
              this.itemIds = this.listData[3];
              this.detailTexts = this.listData[4];
              // 第一行为"不使用道具"
              String[][] withNoItem = new String[itemHeaders.length][this.
                  recordCount + 1];
              withNoItem[0][0] = "不使用道具";
              withNoItem[1][0] = "";
              // Each column is copied one row down, so server row r appears at table row r + 1.
              // With two items the table has three rows.
              for (int i = withNoItem.length - 1; i >= 0; i--) {
                System.arraycopy(this.itemData[i], 0, withNoItem[i],
                                 1, this.recordCount);
              }
              this.itemData = withNoItem;
              break;
            }
            this.screenState = this.errorReturnState;
            this.itemData = null;
            return;

          case REQUEST_UPLOAD:
            try {
              String resultStr = new String(responseBytes, "UTF-8").trim();
              if (resultStr.substring(0, 1).equals("0")) {
                this.rivalData = null;

                // Reply layout is "0&...", and startIndex 1 skips the status digit. The second
                // field is the new classCode, and the text after the last '&' is the coin count.
                // Example: "0&5&3&120" sets classCode 5 and userCoins 120.
                int pointer = 0, startIndex = 1;
                String payStr = null;
                int fieldNum = 0;
                while ( (pointer = resultStr.indexOf(FIELD_SEP, startIndex)) != -1) {
                  payStr = resultStr.substring(startIndex, pointer).trim();
                  switch (++fieldNum) {
                    case 2:
                      this.classCode = Integer.parseInt(payStr);
                      this.userClass = lookupClassName(this.classCode);
                      break;
                    default:
                      break;
                  }
                  startIndex = pointer + 1;
                }
                this.userCoins = Integer.parseInt(resultStr.substring(startIndex).
                    trim());
                setDialog(STATE_ONLINE_MENU, STATE_ONLINE_MENU,
                          "上传成绩成功！\n你的金钱数为:" + this.userCoins + "\n" +
                          this.userClass);
                break;
              }
              parseErrorResponse(resultStr.toCharArray());
              return;
            }
            catch (UnsupportedEncodingException ex2) {
              break;
            }

          case REQUEST_CLASSES:
            // The class list pairs numeric codes with names. lookupClassName and the ranking popup
            // read them in the same order.
            columns = new int[] {
                0, 1};
            resultTable = parseTable(this.responseBytes, columns);
            if (resultTable != null) {
              this.classCodes = new int[resultTable[0].length];
              for (int i = resultTable[0].length - 1; i >= 0; i--) {
                this.classCodes[i] = Integer.parseInt(resultTable[0][i]);
              }
              this.classNames = resultTable[1];

              // Registered users get the activity name request next. Others end the chain here and
              // land on STATE_USER_INFO.
              if (this.hasRegistered) {
                startRequest(REQUEST_ACTIVITY_NAME, this.errorReturnState, STATE_USER_INFO,
                             "下载活动列表");
                return;
              }
              break;
            }
            // A failed class list also clears the registered flag, so handleMenuAction keeps the
            // six-entry row layout.
            this.hasRegistered = false;
            break;

          case REQUEST_USE_ITEM:
            // Only the first reply byte is checked, and '0' starts the match with the armed item.
            if (this.responseBytes[0] == '0') {
              startMatch();
              break;
            }
            setDialog(STATE_RIVALS, STATE_RIVALS,
                      "无法使用道具。\n还要开始比赛吗？");
            waiting = false;
            return;

          case 17:
            // Rival columns: listData[0] holds names, [1] the displayed best, [2] the numeric
            // time, and [4] the user code.
            columns = new int[] {
                1, 5, 4, 6, 0};
            this.listData = parseTable(this.responseBytes, columns);
            if (this.listData != null) {
              // At most three rivals are taken. The inner loop copies names and displayed times
              // for the first rivalCount rows and records their codes.
              int rivalCount = Math.min(this.recordCount, topScores.length);
              this.rivalData = new String[2][3];
              for (int i = this.rivalData.length - 1; i >= 0; i--) {
                for (int j = rivalCount - 1; j >= 0; j--) {
                  this.rivalData[i][j] = this.listData[i][j];
                  rivalCodes[j] = this.listData[4][j];
                }
              }
              // 不足三人时以本地选手补齐
              if (rivalCount < 3) {
                // Missing rivals are filled from the sorted local players, with code "0" so that
                // the upload body still has one line per non-user entry.
                for (int j = rivalCount; j < 3; j++) {
                  this.rivalData[0][j] = topNames[j];
                  this.rivalData[1][j] = TargetShootGame.formatTime(topScores[j]);
                  rivalCodes[j] = "0";
                }
              }
              // topNames now refers to the same array as rivalData[0], so a write to either is
              // seen through both.
              topNames = this.rivalData[0];
              // Numeric times go into topScores for the sort in switchState, while the fill-in
              // rows keep their local times.
              for (int i = 0; i < rivalCount; i++) {
                topScores[i] = Integer.parseInt(this.listData[2][i]);
              }
            }
            else {
              buildTopRanking();
            }
            waiting = false;
            this.screenState = STATE_RIVALS;
            return;

          case REQUEST_ACTIVITY_NAME:
            columns = new int[] {
                0, 1};
            parseTable(this.responseBytes, columns);
            if (this.responseCode == 0) {
              // The second line holds the activity name and a subtitle, split at the first '&'.
              // The name becomes the fourth online menu entry, which the registered branches of
              // handleMenuAction rely on.
              this.activityName = this.rawResponse.substring(0,
                  this.rawResponse.indexOf('&'));
              this.bannerSub = this.rawResponse.substring(this.rawResponse.
                  indexOf('&') + 1);
              this.homeMenu = new String[] {
                  "开     始", "道 具 屋", "金 牌 榜", this.activityName, "选手排名",
                  "个人信息", "返     回"};
              break;
            }
            this.hasRegistered = false;
            break;

          case REQUEST_ACTIVITY_PAGE:
            // This first parse, with column 0 only, checks the status and captures rawResponse and
            // recordCount.
            parseTable(this.responseBytes, new int[] {
                0});
            if (this.responseCode == 0) {
              if (this.recordCount < 5) {
                this.lastPage = true;
              }
              else {
                this.lastPage = false;
              }
              // The header line holds the column titles and then four more fields, and the info
              // text is the field three from the end. Example: with 7 fields, fields 1 to 3 are
              // headers and field 4 is the info line.
              int fieldCount = Integer.parseInt(splitField(this.rawResponse,
                  FIELD_SEP, 0));
              this.activityInfo = splitField(this.rawResponse, FIELD_SEP,
                                             fieldCount - 3);
              this.headerNames = new String[fieldCount - 4];
              this.cellX = new int[this.headerNames.length];
              this.headerX = new int[this.headerNames.length];
              for (int i = 0; i < this.headerNames.length; i++) {
                this.headerNames[i] = splitField(this.rawResponse, FIELD_SEP,
                                                 i + 1);
              }
              int[] columnIndexes = new int[this.headerNames.length];
              for (int i = columnIndexes.length - 1; i >= 0; i--) {
                columnIndexes[i] = i;
              }
              // The second parse takes one column per header, in order.
              this.listData = parseTable(this.responseBytes, columnIndexes);
              this.headerX[0] = 3;
              this.cellX[0] = 3;
              switch (this.headerNames.length) {
                case 3:
                  // With three columns, the middle header is centred in the space left between the
                  // outer headers, as rankHeaderX does, and its cells use the ranking name
                  // position.
                  int middleX = (contentWidth -
                                 (this.headerX[0] + 10 +
                                  GameState.smallFont.stringWidth(this.headerNames[0]) +
                                  GameState.smallFont.stringWidth(this.headerNames[2]) +
                                  GameState.smallFont.stringWidth(this.headerNames[1]))) / 2 +
                      GameState.smallFont.stringWidth(this.headerNames[0]) +
                      this.headerX[0];
                  this.headerX[1] = middleX;
                  this.cellX[1] = this.rankCellX[1];
                  break;
                default:
                  break;
              }
              if (this.headerNames.length != 1) {
                // With two or more columns, the last header is right-aligned 10 pixels inside the
                // box and its cells are right-aligned at 101.
                this.headerX[this.headerX.length - 1] = contentWidth -
                    GameState.smallFont.stringWidth(this.headerNames[this.headerX.
                    length - 1]) - 10;
                this.cellX[this.cellX.length - 1] = 101;
              }
              break;
            }
            // A failed activity page undoes the pageStart move in the same way as a failed ranking
            // page.
            if (this.pagedForward) {
              this.pageStart -= 4;
              break;
            }
            this.pageStart += 4;
            break;

          case 20:
            parseTable(this.responseBytes, new int[] {
                0});
            if (this.responseCode == 0) {
              // The confirmed nickname and password are read back from fields 2 and 3 of the
              // reply's second line.
              userName = splitField(this.rawResponse, '&', 2);
              this.userPassword = splitField(this.rawResponse, '&', 3);
            }
            break;
          default:
            break;
        }

        // A request cancelled while its reply was parsed must not move the screen, since the
        // cancel key already chose errorReturnState.
        if (isCancelled()) {
          return;
        }
        this.requestStep = 10;
        // Every handled reply that did not return early lands on resultState, which the failure
        // cases may have set to errorReturnState.
        this.screenState = this.resultState;
      }
      else {
        // Empty reply: request 17 falls back to local rivals, the two item requests offer to play
        // without an item, and other types show the network error and undo any page move.
        waiting = false;
        if (this.requestType == 17) {
          buildTopRanking();
          this.screenState = STATE_RIVALS;
          return;
        }
        if (this.requestType == REQUEST_USE_ITEM) {
          setDialog(STATE_RIVALS, STATE_RIVALS,
                    "无法使用道具。\n还要开始比赛吗？");
          return;
        }
        if (this.requestType == REQUEST_USER_ITEMS) {
          setDialog(STATE_MODE_MENU, STATE_RIVALS,
                    "无法使用道具。\n还要开始比赛吗？");
          return;
        }
        setDialog(errorReturnState, errorReturnState, networkError);
        if (this.requestType == 5 || this.requestType == REQUEST_ACTIVITY_PAGE) {
          if (this.pagedForward) {
            this.pageStart -= 4;
          }
          else {
            this.pageStart += 4;
          }
        }
      }
      waiting = false;
      return;
    }
    catch (Exception e) {
      // Any exception while building, sending or parsing, such as a malformed number, returns to
      // errorReturnState without a dialog.
      this.screenState = this.errorReturnState;
      waiting = false;
      return;
    }
    finally {
      System.gc();
    }
  }

  // 在levelNames数组中查找当前比赛项目
  void selectCurrentLevel() {
    // Finds the server level whose name equals the chosen mode's name. If none matches, levelIndex
    // keeps its previous value.
    for (int i = levelNames.length - 1; i >= 0; i--) {
      if (this.levelNames[i].equals(TargetShootGame.modeNames[this.selectedRow])) {
        levelIndex = i;
        return;
      }
    }
  }

  void setTitle(String text) {
    this.title = text;
  }

  // 金牌榜
  void drawMedalBoard(Graphics g) {
    // Draws the title, the sliding level tabs and, once the tab has settled, the medal frame with
    // labels and names for the current level.
    drawHeader(g);
    String textStr = "金牌榜";
    int textX = (GameState.screenWidth - GameState.smallFont.stringWidth(textStr)) / 2;
    g.setColor(0x0);
    g.drawString(textStr, textX + 1, 19, TEXT_ANCHOR);
    g.setColor(0xffc000);
    g.drawString(textStr, textX, 18, TEXT_ANCHOR);
    // 标签滑动到位
    switch (this.headerState) {
      // Each frame moves the tab 5 pixels toward x 25. Reaching it sets headerState 1, which lets
      // the board be drawn.
      case 0:
        this.tabX += 5;
        if (this.tabX >= 25) {
          this.headerState = 1;
          this.tabX = 25;
        }
        break;
      case 2:
        this.tabX -= 5;
        if (this.tabX <= 25) {
          this.tabX = 25;
          this.headerState = 1;
        }
        break;
      default:
        break;
    }

    // 画当前等级标签
    g.setColor(0xcecece);
    // The highlight behind the current tab is as wide as the current level name plus 2.
    g.fillRect(this.tabX - 1, 0,
               2 + GameState.smallFont.stringWidth(levelNames[levelIndex]), 16);
    // The previous level is drawn right-aligned (RIGHT_ANCHOR is TOP | RIGHT) just left of the tab,
    // wrapping round to the last level.
    String previous = levelIndex != 0 ? levelNames[levelIndex - 1] :
        levelNames[this.levelNames.length - 1];
    g.setColor(0x0);
    g.drawString(previous, 1 + this.tabX - 8, 3, RIGHT_ANCHOR);
    g.setColor(0x6a6a6a);
    g.drawString(previous, this.tabX - 8, 2, RIGHT_ANCHOR);

    // Draws the current level and the next three, wrapping round the level list, each followed by
    // an 8-pixel gap and a small grey dot to the left of the name.
    int x = this.tabX;
    for (int i = 0; i < 4; i++) {
      int index = (levelIndex + i) % levelNames.length;
      g.setColor(0x0);
      g.drawString(levelNames[index], x + 1, 3, TEXT_ANCHOR);

      if (i != 0) {
        g.setColor(0x6a6a6a);
      }
      else {
        g.setColor(0xffffff);
      }
      g.drawString(levelNames[index], x, 2, TEXT_ANCHOR);
      g.setColor(0x6a6a6a);
      g.fillRect(x - 5, 2 + GameState.smallFont.getHeight() - 2, 2, 2);
      x = x + 8 + GameState.smallFont.stringWidth(levelNames[index]);
    }

    // The board stays hidden while the tab is still moving.
    if (this.headerState != 1) {
      return;
    }
    drawFrame(64, 73, 109, 72, 0x9C9C9C, g);

    int left = 10;
    int top = 45;
    // Column 0 of medalBoard holds the labels at x 10, and column 1 the names at x 50. Rows are
    // spaced by the large font height plus 3.
    for (int i = this.medalBoard.length - 1; i >= 0; i--) {
      for (int j = this.medalBoard[i].length - 1; j >= 0; j--) {
        if (i != 0) {
          if (this.noPrizes) {
            drawMultiLine("空", '\n', left + i * 40 + 10,
                          top + j * (GameState.largeFont.getHeight() + 3),
                          TEXT_ANCHOR, g);
          }
          else {
            // The shadow uses rowScroll and the white text uses nameScroll. Both step by 3 from
            // start values one apart, so the shadow stays one pixel offset while the names scroll.
            g.setColor(0x0);
            drawClippedText(this.medalBoard[i][j],
                            left + i * 40 + 1, 1 + top +
                            j * (GameState.largeFont.getHeight() + 3), 60,
                            3, this.rowScroll, false, g);
            g.setColor(0xffffff);
            drawClippedText(this.medalBoard[i][j],
                            left + i * 40, top + j * (GameState.largeFont.getHeight() + 3),
                            60, 3, this.nameScroll, false, g);
          }
        }
        else {
          drawMultiLine(this.medalBoard[i][j], '\n',
                        left + i * 40, top + j * (GameState.largeFont.getHeight() + 3),
                        TEXT_ANCHOR, g);
        }
      }
    }
  }

  // 用户信息
  void drawUserInfo(Graphics g) {
    // Shows the announcement, scrolling in a 3-line window, and, after a successful login, the
    // user's name, code, coins and class below a divider.
    drawHeader(g);
    g.setColor(0xffffff);
    // Announcement lines are separated by '|' inside the joined login text.
    drawScrollingText(this.announcement, '|', MARGIN, 16, 3, g);

    if (this.responseCode == 0) {
      g.setColor(0x999999);
      g.fillRect(0, 57, GameState.screenWidth, 2);

      int y = 62;
      g.setColor(0xffffff);
      g.drawString(userName + "(" + this.userCode + ")", MARGIN,
                   y + (MARGIN + GameState.smallFont.getHeight()) * 0,
                   TEXT_ANCHOR);
      g.drawString("金钱数：" + this.userCoins, MARGIN,
                   y + (MARGIN + GameState.smallFont.getHeight()) * 1,
                   TEXT_ANCHOR);
      g.drawString(this.userClass, MARGIN,
                   y + (MARGIN + GameState.smallFont.getHeight()) * 2,
                   TEXT_ANCHOR);
    }
  }

  // 活动信息列表
  void drawActivityList(Graphics g) {
    // Activity table, with a status line underneath whose info text scrolls through scrollX, or a
    // no-activity note when no page loaded.
    drawHeader(g);
    g.setColor(0xffffff);
    if (this.listData == null) {
      drawMultiLine("目前没有活动信息！", '\n', 4, 45, TEXT_ANCHOR, g);
    }
    else {
      drawTable(4, 23, this.headerX, this.cellX, this.headerNames,
                this.listData, g);

      int y = 98;
      g.setColor(0x999999);
      g.fillRect(4, y, contentWidth, lineSpacing);
      g.setColor(0xc7c7c7);
      g.drawRect(4, y, contentWidth, lineSpacing);
      g.setColor(0xffffff);
      drawClippedText(this.activityInfo, 5, 99, contentWidth - 1, 6,
                      this.scrollX, false, g);
    }
  }

  // 选手排名列表
  void drawLeagueList(Graphics g) {
    // Ranking table with the user's own status line, or a prompt when no page is loaded. The class
    // popup is drawn over it while selectingRank is set.
    drawHeader(g);
    g.setColor(0xffffff);
    if (this.leagueData == null) {
      drawMultiLine("按左功能键,\n选择查询的选手类型。\n您是" + this.userClass +
                    "运动员", '\n', 4, 45, TEXT_ANCHOR, g);
    }
    else {
      drawTable(4, 23, this.rankHeaderX, this.rankCellX, rankColumns,
                this.leagueData, g);
      int y = 98;
      g.setColor(0x999999);
      g.fillRect(4, y, contentWidth, lineSpacing);
      g.setColor(0xc7c7c7);
      g.drawRect(4, y, contentWidth, lineSpacing);
      g.setColor(0xffffff);

      // The user's place and best score are shown only when the listed class is the user's own and
      // the type 6 lookup found an entry.
      if (this.alreadyJoined) {
        if (this.notJoined) {
          g.drawString("您还没有参加过该项目", 4, 99, TEXT_ANCHOR);
        }
        else {
          g.drawString("" + this.myRank, 4 + this.rankCellX[0], 99, TEXT_ANCHOR);
          drawClippedText(userName, 4 + this.rankCellX[1], 99, 40, 3,
                          this.rowScroll, false, g);
          g.drawString(this.ownBestScore, contentWidth - 2, 99, RIGHT_ANCHOR);
        }
      }
      else {
        g.drawString("您是" + this.userClass, 4, 99, TEXT_ANCHOR);
      }
    }

    if (this.selectingRank) {
      // 选手类型弹出列表，当前项居中
      int itemCount = classNames.length;
      // The popup shows up to four classes with the cursor class in the middle row, wrapping round
      // the list.
      int viewCount = classNames.length > 4 ? 4 : classNames.length;
      int maxLen = 0;
      int popupHeight = lineSpacing * viewCount;

      for (int i = 0; i < classNames.length; i++) {
        maxLen = Math.max(GameState.smallFont.stringWidth(classNames[i]), maxLen);
      }

      int popupY = GameState.screenHeight - lineSpacing * (viewCount + 1) - 3;

      drawFrame( (maxLen + 8) / 2, 85, maxLen + 8, popupHeight, 0x9C9C9C, g);

      g.setColor(0xffc000);
      g.fillRect(0, popupY + lineSpacing * (viewCount / 2) + 1,
                 maxLen + 12 - 2, lineSpacing);

      // Example: 6 classes, cursor 0 and viewCount 4 give indexes -2 to 1, shown as classes 4, 5,
      // 0 and 1, with row 2 (class 0) highlighted.
      int endIdx = this.cursorIndex + viewCount / 2 + viewCount % 2;
      int startIdx = this.cursorIndex - viewCount / 2;
      int row = 0;

      while (startIdx < endIdx) {
        int itemY = popupY + lineSpacing * row + 2;
        if (row == viewCount / 2) {
          g.setColor(0x0);
        }
        else {
          g.setColor(0xffffff);
        }
        if (startIdx >= itemCount) {
          g.drawString(classNames[startIdx % itemCount], 6, itemY, TEXT_ANCHOR);
        }
        else if (startIdx >= 0) {
          g.drawString(classNames[startIdx], 6, itemY, TEXT_ANCHOR);
        }
        else if (startIdx < 0) {
          g.drawString(classNames[startIdx + itemCount], 6, itemY, TEXT_ANCHOR);
        }
        ++startIdx;
        ++row;
      }
    }
  }

  // 参赛选手及其最好成绩
  void drawRivalList(Graphics g) {
    // Without rivals the screen falls back to the item list, and only the next frame draws it.
    if (this.rivalData == null) {
      screenState = STATE_USE_ITEM;
      return;
    }
    drawHeader(g);
    if (this.rivalData != null) {
      drawTable(4, 23, sheetHeaderX, sheetCellX, sheetHeaders,
                this.rivalData, g);
    }

    int y = 98;
    g.setColor(0x999999);
    g.fillRect(4, y, contentWidth, lineSpacing);
    g.setColor(0xc7c7c7);
    g.drawRect(4, y, contentWidth, lineSpacing);
    g.setColor(0xffffff);

    // A first entry in this event has no best time to show, as flagged by the type 6 lookup.
    if (this.firstTime) {
      g.drawString(firstTimeText, 4, 99, TEXT_ANCHOR);
    }
    else {
      g.drawString(userName, sheetCellX[0], 99, TEXT_ANCHOR);
      g.drawString(this.ownBestScore, 4 + sheetCellX[1], 99, RIGHT_ANCHOR);
    }
  }

  // 道具屋
  void drawCoinShop(Graphics g) {
    // Shop table with the remaining coins underneath. In buy mode a panel covers the lower screen
    // with the selected row's name, price and scrolling detail text.
    drawHeader(g);
    g.setColor(0xffffff);
    if (this.shopData != null) {
      drawTable(4, 23, priceHeaderX, priceCellX, priceHeaders, this.shopData, g);
    }

    int y = 98;
    g.setColor(0x999999);
    g.fillRect(4, y, contentWidth, lineSpacing);
    g.setColor(0xc7c7c7);
    g.drawRect(4, y, contentWidth, lineSpacing);
    g.setColor(0xffffff);
    g.drawString(moneyLabel, 4, 99, TEXT_ANCHOR);
    g.drawString(" " + this.userCoins,
                 4 + GameState.smallFont.stringWidth(moneyLabel), 99, TEXT_ANCHOR);

    // The panel lists the name and price from shopData and then the detail text.
    if (this.buyMode) {
      y = 50;
      g.setColor(0x999999);
      g.fillRect(0, y, GameState.screenWidth, GameState.screenHeight - y);
      g.setColor(0xffffff);

      for (int i = priceHeaders.length - 1; i >= 0; i--) {
        g.drawString(priceHeaders[i] + ":", 2, 55 + lineSpacing * i,
                     TEXT_ANCHOR);
        g.drawString(shopData[i][this.selectedRow],
                     GameState.screenWidth / 2 - 20, 55 + lineSpacing * i,
                     TEXT_ANCHOR);
      }
      g.drawString("详细说明：", 2, 55 + lineSpacing * 2, TEXT_ANCHOR);

      drawClippedText(this.detailTexts[this.selectedRow],
                      2, 55 + lineSpacing * 3, GameState.screenWidth - 4, 6,
                      this.nameScroll, false, g);
      g.drawRect(0, y, GameState.screenWidth - 1, GameState.screenHeight - y - 1);
    }
  }

  /**
   * Shows the match result table, with either the upload question or, for results that cannot be
   * uploaded, a notice at the bottom.
   */
  void drawScoreUpload(Graphics g) {
    drawHeader(g);
    g.setColor(0xffffff);
    if (!GameScreen.mainState.isMaxTime()) {
      g.drawString(uploadQuestion, MARGIN,
                   GameState.screenHeight - GameState.smallFont.getHeight() - MARGIN,
                   Graphics.BOTTOM | Graphics.LEFT);
    }
    else {
      g.drawString(uploadLowText, MARGIN,
                   GameState.screenHeight - GameState.smallFont.getHeight() - MARGIN,
                   Graphics.BOTTOM | Graphics.LEFT);
    }
    drawTable(4, 23, resultHeaderX, resultCellX, resultHeaders, this.rankData, g);
  }

  // 用户的道具列表
  void drawItemTable(Graphics g) {
    // Item table with the detail text of the selected item in the status line. Without item data
    // it returns to the online menu instead.
    drawHeader(g);
    g.setColor(0xffffff);
    if (this.itemData != null) {
      drawTable(4, 23, itemHeaderX, itemCellX, itemHeaders, this.itemData, g);

      int y = 98;
      g.setColor(0x999999);
      g.fillRect(4, y, contentWidth, lineSpacing);
      g.setColor(0xc7c7c7);
      g.drawRect(4, y, contentWidth, lineSpacing);
      g.setColor(0xffffff);

      // Row 0 is the no-item entry, so the item in row r uses detailTexts[r - 1].
      if (this.selectedRow != 0) {
        drawClippedText(this.detailTexts[this.selectedRow - 1], 5,
                        99, contentWidth - 1, 6, this.nameScroll, false, g);
      }
      return;
    }
    // Without item data the next frame shows the online menu.
    this.screenState = STATE_ONLINE_MENU;
  }

  /**
   * Lists the five labels with the nickname (as a marquee), user code, password and coins on the
   * right half. The last, empty label's row shows the class name at the left margin.
   */
  void drawPersonalInfo(Graphics g) {
    drawHeader(g);
    int labelY = 24, i;
    g.setColor(0xffffff);

    String labelVal = null;
    for (i = infoLabels.length - 1; i >= 0; i--) {
      int y = MARGIN + labelY + (MARGIN + GameState.smallFont.getHeight()) * i;
      g.drawString(infoLabels[i], MARGIN, y, TEXT_ANCHOR);
      switch (i) {
        case 0:
          labelVal = userName;
          break;
        case 1:
          labelVal = this.userCode;
          break;
        case 2:
          labelVal = this.userPassword;
          break;
        case 3:
          labelVal = "" + this.userCoins;
          break;
        case 4:
          labelVal = this.userClass;
          break;
        default:
          break;
      }

      if (i != 4) {
        if (i == 0) {
          drawClippedText(labelVal, GameState.screenWidth / 2, y, 50, 3,
                          this.nameScroll, false, g);
        }
        else {
          g.drawString(labelVal, GameState.screenWidth / 2, y, TEXT_ANCHOR);
        }
      }
      else {
        g.drawString(labelVal, MARGIN, y, TEXT_ANCHOR);
      }
    }
  }

  /**
   * This only prepares a request. waiting switches render to the progress screen, and loadPending
   * makes drawProgress start run on a new thread. errorState is the screen used for failure and
   * cancel, and doneState the screen used for success. Every request also sets online.
   */
  void startRequest(byte requestType, byte errorState, byte doneState,
                    String dialogMsg) {
    this.requestStep = 1;
    this.requestType = requestType;
    this.dialogMessage = dialogMsg;
    this.errorReturnState = errorState;
    this.resultState = doneState;
    waiting = true;
    loadPending = true;
    this.cancelled = false;
    online = true;
  }

  /**
   * A fallback rival table built from the local top three. User code "0" marks rivals that were
   * not taken from the server, and rivalData[0] shares the topNames array.
   */
  void buildTopRanking() {
    this.rivalData = new String[2][3];
    this.rivalData[0] = topNames;
    for (int i = this.rivalData[1].length - 1; i >= 0; i--) {
      this.rivalData[1][i] = TargetShootGame.formatTime(topScores[i]);
      rivalCodes[i] = "0";
    }
  }
}
