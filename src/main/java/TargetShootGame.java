/*
 * A shooting mini-game state: the framework calls render() once per frame and handleKeyPress() on
 * input, and both read and change the shared screenState field. enterGame() picks playMode,
 * enter() fetches the sprites and calls resetGame(), which opens the three-light countdown (state
 * 2). From there drawCountdown() leads to STATE_LEVEL_INTRO, and drawLevelIntro() spawns the first
 * target and starts play (state 0). Each play frame runs updateTimer, moveTargets, moveCrosshair
 * and updateAim in that order, with the crosshair chasing the active target until a shot hits it
 * or it is abandoned. Reaching the hit quota ends the level, and in match mode the time is ranked
 * against OlympicsCanvas.topScores. Training mode threads tutorialStep through STATE_HINT screens
 * that pause this flow.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TargetShootGame extends GameState
{
	/**
	 * Font.getFont(0, 1, 8) asks for the MIDP system face, bold, small size; drawText and every
	 * width or height measurement in this class use this one font.
	 */
	static final Font		font					= Font.getFont(0, 1, 8);
	
	static final byte		borderWidth				= 9;

	static final String		flyingLabel				= "飞 碟";

	static final boolean	verbose					= false;
	
	static final boolean	traceEnabled			= false;

	/**
	 * Hits needed to finish a level, indexed by level; checkHit's count is compared against this.
	 */
	public final int		shotsPerLevel[];

	public final short		fastStep				= 6;

	public final short		dxTable[]				= { -1, 1, 1, -1, 1, 1, -1, -1, 1, -1, -1, 1, -1, -1, 1, 1	};

	public final short		dyTable[]				= { -1, -1, 1, 1, -1, 1, 1, -1, 1, 1, -1, -1, 1, -1, -1, 1	};

	/**
	 * Indexed by fireDelay / 5, so index 0 (red) while fireDelay is 0 to 4 and index 1 (green)
	 * once it reaches its cap of 5 and firing is allowed again.
	 */
	public final int		ringColors[]			= { 0xff0000, 0x00ff00													};

	/**
	 * Divisor applied to topScores in computeTimes, indexed by level: level 0 divides by 3, level
	 * 2 by 1.
	 */
	public final int		timeDivisors[];

	public final short		cellSize				= 10;

	public final short		margin					= 5;

	public final short		targetRows				= 3;

	/**
	 * Right edge used for spawning and for the off-screen test, set to the screen width by
	 * resetGame.
	 */
	public short			screenRight;

	/**
	 * screenState also takes the literals 0 (play) and 2 or 3 (countdown). The MODE_ constants are
	 * compared against playMode, not screenState, so equal values in the two groups do not clash.
	 */
	public static final byte STATE_LEVEL_INTRO	= 11;
	public static final byte MODE_TRAINING		= 6;
	public static final byte STATE_RESULT		= 4;
	public static final byte STATE_HINT			= 8;
	public static final byte STATE_NEXT_LEVEL	= 10;
	public static final byte MODE_MATCH			= 7;
	public static final byte STATE_PAUSED		= 9;
	
	public static final byte MODE_NORMAL		= 0;
	public static final byte MODE_BONUS			= 2;
	/**
	 * The literal 5 that enterGame, drawResult and handleKeyPress use for playMode has this value.
	 */
	public static final byte MODE_EXTRA			= 5;
	public static final byte MODE_LIMIT			= 3;
	
	static final String[] modeNames = { "飞 碟", "速射", "混合射击", "返 回" };

	static final String[] shortModeNames = { "飞 碟", "速射", "返 回" };

	/**
	 * Pool of ten reusable target slots, created afresh by every resetGame; a slot whose state is
	 * STATE_FREE can be respawned.
	 */
	public CarData[] targets;	// 飞碟

	static final String[][] helpTexts = {
		{"游戏的操作集中体现在","按键时机的把握上。","好的反应力配合熟练的","操作才会取得理想的成","绩。","",""}, 
		{"在准星追击到飞碟的一","瞬间将其击落。","每次射击后须等待准星","变为红色方能进行下次","开火。争取在最短的时","间内指定数量的飞碟。"},
		{"数字键５或发射键开火","","","",""}, 
		{"第一次下载客户端程序","的时候收取当月包月费","用；此后每月只要使用","便产生包月费用，若不","使用则不收取当月包月","费用。"}, 
		{"自动取消包月：","客户当月不使用该业务","或主动删除客户端程序"}, 
		{"百宝箱门户退订：","通过手机访问百宝箱业","务门户，在首页“取消","服务”栏目中查询并退","订。"}, 
		{"发行：","示例发行商","","更多娱乐：","www.publisher.example",""},
		{"客服电话：","000－00000000","","客服邮件：","help@publisher.example",""},
		{"版权所属：","示例开发商","", "更多帮助请访问：","www.developer.example","游戏版本：" + GameScreen.version},
	};
	static final String[] helpTitles = 
	{ 
		"游戏描述", "游戏规则", "操作说明", "收费方式", "退定方式", "退定方式",
		"产品信息", "产品信息", "产品信息"
	};
	/**
	 * One entry per countdown light; the value is used directly as the sprite frame (1 lit, 0 off)
	 * in drawCountdown.
	 */
	public byte[] lights = new byte[3];
	/**
	 * Set by the fire key and consumed on the next play frame by updateAim, so a shot is resolved
	 * against the positions after that frame's movement.
	 */
	public boolean hasShot;
	/**
	 * Stays true only when the final hit ends a level. On the next level, the first time the
	 * crosshair reaches a target updateAim clears it instead of recentering the crosshair.
	 */
	public boolean hitFlag;
	public boolean countdownStarted;
	public byte playMode;
	/**
	 * Index of the next light to switch off. The start key sets it to 2 and it counts down through
	 * 1 and 0 to -1.
	 */
	public byte lightIndex;
	/**
	 * Half-size of the square hit zone: checkHit needs both axis distances strictly below it, so
	 * with 8 an offset of 7 px on each axis still hits.
	 */
	public int hitRadius;
	/**
	 * Elapsed time in hundredths of a second, capped at 59999, which formatTime shows as 9:59.99.
	 */
	public static int currentTime;
	public int hitCount;
	/**
	 * -1 outside training. Values 0 to 5 index hintTexts and buttonLabels and select which
	 * tutorial checks fire.
	 */
	public int tutorialStep;
	/**
	 * Index into shotsPerLevel and timeDivisors during play; in match mode it is incremented after
	 * each level and equals maxLevel after the last one.
	 */
	public int level;
	public final int maxLevel					= 3;
	public String[] hintTexts = {
		"按下功能右键开始。",
		"请尽量在准星与飞碟将要重合时开枪，一次不中下次开枪的时候需等准星变为绿色。",
		"规则为在最短的时间内，迅速击落指定数量的飞碟。",
		"飞碟与准星一旦重合后，将自动放弃当前目标转移至下一个飞碟。",
		"按功能右键继续训练，功能左键退出",
		"是否显示提示信息"
	};

	/**
	 * Left and right soft-key captions for each hint, indexed by tutorialStep; drawHint puts entry
	 * 0 bottom-left and entry 1 bottom-right.
	 */
	public String[][] buttonLabels = {
		{"","继续"}, {"","继续"}, {"","继续"}, {"","继续"}, {"退出","继续"}, {"是","否"},
	};

	/**
	 * Timer counters behind currentTime. centiSeconds moves in steps of 10 and rolls into seconds
	 * in updateTimer.
	 */
	public int centiSeconds, seconds;

	/**
	 * Row of the player in the ranking from rankPlayer, or -1 if not placed; drawResult highlights
	 * that row.
	 */
	int rankIndex;

	/**
	 * One slot longer than the stored scores so the player's own time can be inserted; rankNames
	 * has the same extra slot.
	 */
	int[] rankTimes = new int[OlympicsCanvas.topScores.length + 1];

	/**
	 * Stored top scores converted to times for the current level by computeTimes.
	 */
	int[] rankScores = new int[OlympicsCanvas.topScores.length];

	String[] rankNames = new String[OlympicsCanvas.topNames.length + 1];

	// 图片资源
	public SpriteImage imgAthlete;
	public SpriteImage imgBoom;
	public SpriteImage imgDesktop;
	public SpriteImage imgFlying;
	public SpriteImage imgGrass;
	public SpriteImage imgHill;
	public SpriteImage imgHouse;
	public SpriteImage imgLight;
	public SpriteImage imgNum;
	public SpriteImage imgTree;

	// 开枪时画面的震动偏移
	public byte flashFlag;

	/**
	 * Horizontal offset added to target, crosshair and scenery x when drawing. resetGame sets it
	 * to 0 and nothing else in this class changes it.
	 */
	public short leftBound;

	public short spawnX;

	/**
	 * Centre of the 10 px crosshair ring (crosshair position plus 5), compared against target
	 * centres for both chasing and hit tests.
	 */
	public short aimCenterX;

	public short aimCenterY;

	/**
	 * Frames since the last miss, capped at 5 by moveCrosshair. Fire is accepted only at 5, and
	 * only a miss resets it to 0.
	 */
	public short fireDelay;

	/**
	 * Slot index the crosshair chases and shots are tested against; only spawnTarget changes it.
	 */
	public short activeTarget;

	/**
	 * Top-left of the crosshair ring in the same coordinates as target positions, without
	 * leftBound.
	 */
	public short crosshairX;

	public short crosshairY;

	/**
	 * hitCount at the latest hit, shown as a rising number above the athlete; 0 hides it.
	 */
	public int lastHitScore;

	// Label常量
	public String targetLabel			= "目标";

	public String readyLabel			= "准备";

	public String startLabel			= "开始";

	public String timeUsedLabel		= "所用时间：";

	public String exitLabel			= "退出";

	public String playerLabel			= "玩家";

	public String continueLabel		= "继续";

	public String pausedLabel			= "游戏暂停";

	public int animTick;

	/**
	 * Incremented and wrapped at 200 by render. The countdown, intro and hint screens use it as a
	 * frame timer and reset it to 0 when they change state.
	 */
	public int frameCounter;

	/**
	 * Frames the hit popup has been shown; it rises 1 px per frame and disappears after 10.
	 */
	public int hitFade;

	/**
	 * The image paths are added in a fixed order because enter() fetches sprites by index, and
	 * index 0 must be the target sheet, 1 the explosion and so on through 9 for the digits.
	 */
	public TargetShootGame() {
		shotsPerLevel = new int[] { 10, 15, 20 };
		timeDivisors = new int[] { 0x3, 0x2, 0x1				};
		// 图片填充
		
		imageNames = new Vector();
		imageNames.addElement("/flying.png");
		imageNames.addElement("/boom.png");
		imageNames.addElement("/athlete.png");
		imageNames.addElement("/grass.png");
		imageNames.addElement("/house.png");
		imageNames.addElement("/hill.png");
		imageNames.addElement("/desktop.png");
		imageNames.addElement("/tree.png");
		imageNames.addElement("/light.png");
		imageNames.addElement("/num.png");
	}
	
	/**
	 * Builds the ranked table in rankTimes and rankNames and returns the player's row. Example:
	 * times {15000, 12000, 10000} and currentTime 11000 give {10000, 11000, 12000, 15000} and a
	 * result of 1. With ties the player goes after the stored entry, because the test is strictly
	 * less.
	 */
	public int rankPlayer()
	{
		int location = -1;
		System.out.println("=====start");
		for (int i = 0; i < rankTimes.length; i++) {
			// A sentinel far above the 59999 cap, so unfilled slots sort after every real time.
			rankTimes[i] = 99999999;
		}
		for (int i = 0; i < rankScores.length; i++) {
			int k = 0, j = 0;
			for (j = 0; j < rankTimes.length; j++) {
				if (rankScores[i] < rankTimes[j]) {
					// Shifting from the end drops the last slot's value, which is still a sentinel
					// in this pass because only rankScores.length entries go into rankTimes.length
					// slots.
					for (k = rankTimes.length - 1; k > j; k--) {
						rankTimes[k] = rankTimes[k - 1];
						rankNames[k] = rankNames[k - 1];
					}
					rankTimes[j] = rankScores[i];
					rankNames[j] = OlympicsCanvas.topNames[i];
					break;
				}
			}
		}

		// Second insertion pass for the player's time. The last slot still holds a sentinel before
		// it, so any time below 99999999 finds a place.
		for (int i = 0; i < rankTimes.length; i++) {
			if (currentTime < rankTimes[i]) {
				for (int j = rankTimes.length - 1; j > i; j--) {
					rankTimes[j] = rankTimes[j - 1];
					rankNames[j] = rankNames[j - 1];
				}
				rankTimes[i] = currentTime;
				rankNames[i] = OlympicsCanvas.userName;
				location = i;
				break;
			}
		}

		return location;

	}
	
	/**
	 * Must run while level still names the level just finished, since it picks the divisor.
	 * Example: a top score of 45000 at level 0 becomes 45000 / 3 = 15000, shown as 2:30.00.
	 */
	public void computeTimes()
	{
		for (int i = 0; i < OlympicsCanvas.topScores.length; i++) {
			rankScores[i] = OlympicsCanvas.topScores[i] / timeDivisors[level];
		}
	}

	/**
	 * Sprite indices match the order of imageNames. resetGame runs last and reads playMode, so
	 * enterGame must have set the mode beforehand.
	 */
	public void enter(GameScreen screen) {
		GameState.screen = screen;
		GameState.graphics = GameState.screen.graphics;

		// 图片载入
		imgFlying = GameState.screen.getSprite(0);
		imgBoom = GameState.screen.getSprite(1);
		imgAthlete = GameState.screen.getSprite(2);
		imgGrass = GameState.screen.getSprite(3);
		imgHouse = GameState.screen.getSprite(4);
		imgHill = GameState.screen.getSprite(5);
		imgDesktop = GameState.screen.getSprite(6);
		imgTree = GameState.screen.getSprite(7);
		imgLight = GameState.screen.getSprite(8);
		imgNum = GameState.screen.getSprite(9);

		resetGame();
	}

	/**
	 * frameCounter is zeroed just before this state is entered, so the target count shows for
	 * about 15 frames. After that every slot is freed, the first target is spawned and play (state
	 * 0) begins. seconds and centiSeconds are not reset here, so the clock carries over between
	 * match levels.
	 */
	public void drawLevelIntro() {
		if (frameCounter >= 15) {
			for (int i = 0; i < targets.length; i++)
				targets[i].state = CarData.STATE_FREE;

			hitCount = 0;
			spawnTarget();
			centerCrosshair();

			frameCounter = 0;
			screenState = 0;
		}
		else {

			String targetString = targetLabel + "  " + shotsPerLevel[level];
			// Red text with a black outline, centred horizontally.
			drawText(targetString, 0xFF, 0x00, 0x00, 0x00, 0x00, 0x00, (GameScreen.screenWidth - font.stringWidth(targetString)) / 2, 40, 0);
		}
	}

	/**
	 * The athlete sheet holds two frames side by side. flashFlag (0 or 1) picks the firing frame
	 * and shifts the athlete and desk down 3 px for a recoil on the frame a shot is taken.
	 */
	public void drawAthlete() {
		int screenX = (GameScreen.screenWidth - imgAthlete.width / 2) / 2;
		int screenY = GameScreen.screenHeight - imgAthlete.height + 10;
		GameState.screen.drawSprite(screenX, screenY + flashFlag * 3, imgAthlete.width / 2, imgAthlete.height, flashFlag * imgAthlete.width / 2, 0, imgAthlete);

		GameState.screen.drawSprite(screenX - imgDesktop.getWidth() - 2, GameScreen.screenHeight - imgDesktop.getHeight() + flashFlag * 3, imgDesktop.getWidth(), imgDesktop.getHeight(), 0, 0, imgDesktop);

		// The popup starts 15 px above the athlete's top and rises 1 px per frame for 10 frames;
		// after that lastHitScore is cleared so it stays hidden.
		if (lastHitScore > 0 && hitFade < 10) {
			screenY -= 15;
			
			String scoreStr = String.valueOf(lastHitScore);

			drawText(scoreStr, 0xff, 0x00, 0x00, 0x00, 0x00, 0x00, (GameScreen.screenWidth - font.stringWidth(scoreStr)) / 2, screenY - hitFade, Graphics.TOP | Graphics.LEFT);

			hitFade++;
		}
		else
			lastHitScore = 0;
	}

	/**
	 * Draws the scenery back to front: grass tiled from x 0 along the bottom, hills tiled from x
	 * 40 resting on the grass, and houses every house width plus 20 px from leftBound to
	 * screenRight. Everything shakes with flashFlag.
	 */
	public void drawGround() {
		int xPos = 0;
		int yPos = GameScreen.screenHeight - imgGrass.height;

		for (; xPos < GameScreen.screenWidth; xPos += imgGrass.width)
			GameState.screen.drawSprite(xPos, yPos + flashFlag * 3, imgGrass.width, imgGrass.height, 0, 0, imgGrass);
		xPos = 40;
		int hillY = yPos - imgHill.height;
		for (; xPos < GameScreen.screenWidth; xPos += imgHill.width)
			GameState.screen.drawSprite(xPos, hillY + flashFlag * 3, imgHill.width, imgHill.height, 0, 0, imgHill);

		int houseX = leftBound;
		int houseY = (hillY + (imgHill.height - imgHouse.height)) + 3;

		int scrollPos = 0;
		while (houseX < screenRight) {
			GameState.screen.drawSprite(houseX, houseY + flashFlag * 3, imgHouse.width, imgHouse.height, 0, 0, imgHouse);
			houseX += imgHouse.width + 20;
			scrollPos += imgHouse.width + 20;
		}

		int treeY = 45 + flashFlag * 3;
		// Trees move by a third of leftBound; with leftBound 0 they sit at x 113, 100 and 40.
		GameState.screen.drawSprite((leftBound + 340) / 3, treeY, imgTree.width, imgTree.height, 0, 0, imgTree);
		GameState.screen.drawSprite((leftBound + 300) / 3, treeY + 5, imgTree.width, imgTree.height, 0, 0, imgTree);
		GameState.screen.drawSprite((leftBound + 120) / 3, treeY + 10, imgTree.width, imgTree.height, 0, 0, imgTree);
	}

	/**
	 * Filled grey panel with a darker inset border and a white and light highlight, used behind
	 * result and hint text.
	 */
	public void drawFrame(int left, int top, int width, int height) {
		GameState.screen.graphics.setColor(132, 155, 158);
		GameState.screen.graphics.fillRect(left, top, width, height);
		GameState.screen.graphics.setColor(82, 98, 100);
		GameState.screen.graphics.drawRect(left + 2, top + 2, width - 4, height - 3);
		GameState.screen.graphics.setColor(0xffffff);
		GameState.screen.graphics.drawRect(left, top, width - 1, height - 1);
		GameState.screen.graphics.setColor(203, 226, 229);
		GameState.screen.graphics.drawRect(left + 1, top + 1, width - 1, height - 1);
	}

	/**
	 * STATE_FLYING draws a flying target and STATE_EXPLODING plays the explosion. The explosion
	 * steps frame over a 5-frame sheet, then frees the slot.
	 */
	public void drawTargets() {
		// The explosion advances one sheet frame per render call, so it lasts five frames
		// regardless of the play state.
		for (int i = 0; i < targets.length; i++) {
			switch (targets[i].state) {
			case CarData.STATE_FLYING:
				GameState.screen.drawSprite(leftBound + targets[i].x, targets[i].y, CarData.frameWidths[0], CarData.frameHeights[0], CarData.frameX[0], CarData.frameY[0], imgFlying);

				GameState.screen.graphics.setColor(100,100,100);
				// Small grey ellipse at a fixed y of 80 under the target's x, acting as a ground
				// shadow.
				GameState.screen.graphics.fillArc(leftBound + targets[i].x + 2, 80,10,3,0,360);
				break;
			case CarData.STATE_EXPLODING:
				// The boom sheet is five equal frames in a row, so frame n is read from x = n *
				// width / 5.
				GameState.screen.drawSprite(leftBound + targets[i].x, targets[i].y, imgBoom.getWidth() / 5, imgBoom.getHeight(), targets[i].frame * imgBoom.getWidth() / 5, 0, imgBoom);
				targets[i].frame++;
				if (targets[i].frame == 5) {
					targets[i].frame = 0;
					targets[i].state = CarData.STATE_FREE;
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Chooses the result panel from playMode. Mode 5 and training show the time used with an exit
	 * caption bottom-left; match shows the ranking table with the player's row in red. The caption
	 * placement follows the keys handleKeyPress accepts in STATE_RESULT.
	 */
	public void drawResult() {
		switch (playMode) {
		case 5:
		case MODE_TRAINING:
			int frameWidth = 120;
			int frameHeight = 50;
			int frameLeft = (GameScreen.screenWidth - frameWidth) / 2;
			int frameTop = (GameScreen.screenHeight - frameHeight) / 2;

			drawFrame(frameLeft, frameTop, frameWidth, frameHeight);

			frameLeft += 10;
			frameTop += 10;
			String timeText = formatTime(currentTime);
			drawText(timeUsedLabel, 0xff, 228, 0, 0, 0, 0, frameLeft, frameTop, Graphics.TOP | Graphics.LEFT);
			drawText(timeText, 0xff, 228, 0, 0, 0, 0, frameLeft, frameTop + (font.getHeight() + 8), Graphics.TOP | Graphics.LEFT);

			drawText(exitLabel, 0xff, 228, 0, 0, 0, 0, 2, GameScreen.screenHeight - font.getHeight() - 4, Graphics.TOP | Graphics.LEFT);
			break;

		case MODE_MATCH:
			int listHeight = 70;
			int listWidth = 120;
			int listLeft = (GameScreen.screenWidth - listWidth) / 2;
			int listTop = (GameScreen.screenHeight - listHeight) / 2;

			drawFrame(listLeft, listTop, listWidth, listHeight);

			listLeft += 6;
			listTop += 10;
			for (int ii = 0; ii < rankNames.length; ii++) {
				if (ii == rankIndex) {
					drawText(rankNames[ii], 0xff, 0x00, 0x00, 0x00, 0x00, 0x00, listLeft, listTop, Graphics.TOP | Graphics.LEFT);
					drawText(formatTime(rankTimes[ii]), 0xff, 0x00, 0x00, 0x00, 0x00, 0x00, listLeft + 70, listTop, Graphics.TOP | Graphics.LEFT);
				}
				else {
					drawText(rankNames[ii], 0xff, 228, 0, 0, 0, 0, listLeft, listTop, Graphics.TOP | Graphics.LEFT);
					drawText(formatTime(rankTimes[ii]), 0xff, 228, 0, 0, 0, 0, listLeft + 70, listTop, Graphics.TOP | Graphics.LEFT);
				}
				listTop += font.getHeight() + 2;
			}
			int btnLeft = GameScreen.screenWidth - font.stringWidth(exitLabel) - 2;
			String btnLabel = continueLabel;
			// After the last match level (level equals maxLevel) the caption becomes exit on the
			// left, matching the SOFTKEY1 branch in handleKeyPress.
			if (level == maxLevel) {
				btnLeft = 2;
				btnLabel = exitLabel;
			}
			drawText(btnLabel, 0xff, 228, 0, 0, 0, 0, btnLeft, GameScreen.screenHeight - font.getHeight() - 4, Graphics.TOP | Graphics.LEFT);
			break;

		default:
			break;
		}
	}

	/**
	 * In tutorial steps 1 to 3 the crosshair is drawn over the scene so the hint can refer to it.
	 * The text is then laid out one character at a time inside a 100 by 100 panel.
	 */
	public void drawHint() {
		if (tutorialStep == 1 || tutorialStep == 2 || tutorialStep == 3)
			drawCrosshair();

		int frameWidth = 100;
		int frameHeight = 100;
		int frameLeft = (GameScreen.screenWidth - frameWidth) / 2;
		int frameTop = (GameScreen.screenHeight - frameHeight) / 2;
		drawFrame(frameLeft, frameTop, frameWidth, frameHeight);

		// tutorialStep must be 0 to 5 here, because it indexes both hintTexts and buttonLabels.
		char[] arr = hintTexts[tutorialStep].toCharArray();
		frameLeft = (GameScreen.screenWidth - frameWidth) / 2 + 5;
		frameTop = (GameScreen.screenHeight - frameHeight) / 2 + 5;
		int rightBound = (GameScreen.screenWidth - frameWidth) / 2 + frameWidth - 5;

		// 逐字绘制，超出右边界时换行
		for (int c = 0; c < arr.length; c++) {
			drawText(String.valueOf(arr[c]), 0xff, 0xe4, 0x00, 0x00, 0x00, 0x00, frameLeft, frameTop, Graphics.TOP | Graphics.LEFT);
			// Each character advances the pen by its width plus 4 px. The wrap test uses the
			// character just drawn, so a line breaks once the next pen position would pass
			// rightBound, which leaves a text area of 90 px.
			if (frameLeft + font.charWidth(arr[c]) + 4 > rightBound) {
				frameLeft = (GameScreen.screenWidth - frameWidth) / 2 + 5;
				frameTop += font.getHeight() + 2;
			}
			else
				frameLeft += font.charWidth(arr[c]) + 4;
		}

		drawText(buttonLabels[tutorialStep][0], 0xff, 0xba, 0x00, 0x00, 0x00, 0x00, 1, GameScreen.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
		drawText(buttonLabels[tutorialStep][1], 0xff, 0xba, 0x00, 0x00, 0x00, 0x00, GameScreen.screenWidth - 1, GameScreen.screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * Two black rings frame a 10 px coloured ring whose colour shows fire readiness, with dotted
	 * lines crossing at its centre. The stroke style is reset to SOLID afterwards because the
	 * Graphics object is shared with all other drawing.
	 */
	public void drawCrosshair() {
		GameState.screen.graphics.setColor(0);
		GameState.screen.graphics.drawArc(leftBound + crosshairX - 1, crosshairY - 1, 12, 12, 0, 360);
		GameState.screen.graphics.drawArc(leftBound + crosshairX + 1, crosshairY + 1, 8, 8, 0, 360);
		GameState.screen.graphics.setColor(ringColors[fireDelay / 5]);
		GameState.screen.graphics.drawArc(leftBound + crosshairX, crosshairY, 10, 10, 0, 360);
		GameState.screen.graphics.setStrokeStyle(Graphics.DOTTED);
		GameState.screen.graphics.drawLine(leftBound + crosshairX, crosshairY + 5, leftBound + crosshairX + 10, crosshairY + 5);
		GameState.screen.graphics.drawLine(leftBound + crosshairX + 5, crosshairY, leftBound + crosshairX + 5, crosshairY + 10);
		GameState.screen.graphics.setStrokeStyle(Graphics.SOLID);
	}

	/**
	 * A countdown over the three lights. The start key sets lightIndex to 2. Every 10 frames one
	 * light is switched off and the index drops, and when it goes below 0 the level intro starts.
	 * In tutorial step 0 it moves to the help screens after 5 frames instead.
	 */
	public void drawCountdown() {
		// frameCounter was zeroed by resetGame, so on tutorial step 0 the hint screen appears
		// after six frames without waiting for the start key, which handleKeyPress ignores at that
		// step.
		if (tutorialStep == 0 && frameCounter > 5) {
			screenState = STATE_HINT;
			return;
		}
		// The light sheet has two frames (lit and off), so each light is half the sheet wide and
		// the three are centred as a row.
		int midLeft = (GameScreen.screenWidth - (imgLight.getWidth() / 2) * 3) / 2;
		int midTop = (GameScreen.screenHeight - imgLight.getHeight()) / 2;
		for (int i = 0; i < lights.length; i++) {
			GameState.screen.drawSprite(midLeft, midTop, imgLight.getWidth() / 2, imgLight.getHeight(), lights[i] * imgLight.getWidth() / 2, 0, imgLight);
			midLeft += imgLight.getWidth() / 2;
		}

		if (!countdownStarted) {
			drawText(readyLabel, 0xff, 0xba, 0x00, 0x00, 0x00, 0x00, (GameScreen.screenWidth - font.stringWidth(readyLabel)) / 2, midTop - (font.getHeight() + 4), Graphics.TOP | Graphics.LEFT);
			drawText(startLabel, 0xff, 0xba, 0x00, 0x00, 0x00, 0x00, GameScreen.screenWidth - 1, GameScreen.screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
		}
		else if (frameCounter > 10) {
			// lightIndex is a byte and is meant to reach -1 here. It must not be decremented
			// again before the state changes.
			lights[lightIndex] = 0x00;
			// render increments frameCounter before this runs and it was zeroed, so each light
			// goes out when the counter reads 11. The third step plays a different sound and
			// switches to the level intro with the counter zeroed for its 15-frame display.
			lightIndex--;
			if (lightIndex > -1)
				GameState.screen.playSound(587);
			else
				GameState.screen.playSound(988);

			frameCounter = 0x00;
			if (lightIndex < 0) {
				frameCounter = 0x00;
				screenState = STATE_LEVEL_INTRO;
			}
		}
	}

	/**
	 * Each play frame adds 10 hundredths. When centiSeconds is 90 it rolls into seconds and
	 * restarts at 10, so 0.90 is followed by 1.10. A random value from GameScreen.randomInt(0, 9)
	 * is added to the shown time, and the result is kept at or below 59999.
	 */
	public void updateTimer() {
		if (currentTime < 59999) {
			if (centiSeconds / 10 == 9) {
				seconds++;
				centiSeconds = 0x00;
			}
			centiSeconds += 0x0a;
			int time = seconds * 100 + centiSeconds;
			currentTime = Math.min(time + GameScreen.randomInt(0,9), 59999);
		}
		else
			currentTime = 59999;

		// The 59999 cap keeps the minutes to one digit, so formatTime returns m:ss.cc with digits
		// at positions 0, 2, 3, 5 and 6, which the fixed charAt indices below rely on.
		String timeString = formatTime(currentTime);

		int xPos = GameScreen.screenWidth - 64 - 2;
		int yPos = GameScreen.screenHeight - 14;
		int readWidth = 0x08;
		int readHeight = 0x0c;
		// Digit cells in imgNum are 8 by 12 and are read at (character - '0') * 8. The cells at x
		// 80 and 88 are drawn in the colon and dot positions.
		GameState.screen.drawSprite(xPos + 8, yPos, readWidth, readHeight, (timeString.charAt(0) - 48) * 8, 0, imgNum);
		xPos += 16;
		GameState.screen.drawSprite(xPos, yPos, readWidth, readHeight, 80, 0, imgNum);
		xPos += 8;
		GameState.screen.drawSprite(xPos, yPos, readWidth, readHeight, (timeString.charAt(2) - 48) * 8, 0, imgNum);
		GameState.screen.drawSprite(xPos + 8, yPos, readWidth, readHeight, (timeString.charAt(3) - 48) * 8, 0, imgNum);
		xPos += 16;
		GameState.screen.drawSprite(xPos, yPos, readWidth, readHeight, 88, 0, imgNum);
		xPos += 8;
		GameState.screen.drawSprite(xPos, yPos, readWidth, readHeight, (timeString.charAt(5) - 48) * 8, 0, imgNum);
		GameState.screen.drawSprite(xPos + 8, yPos, readWidth, readHeight, (timeString.charAt(6) - 48) * 8, 0, imgNum);
	}

	/**
	 * Training runs the tutorial from hint 0. Other modes use tutorialStep -1, so no tutorial check
	 * matches.
	 */
	void enterGame() {
		// Must run before resetGame, because resetGame reads playMode to choose the level and hit
		// radius.
		if (OlympicsCanvas.training) {
			tutorialStep = 0;
			playMode = MODE_TRAINING;
		}
		else if (OlympicsCanvas.online) {
			tutorialStep = -1;
			playMode = MODE_MATCH;
		}
		else {
			tutorialStep = -1;
			playMode = 5;
		}
		GameScreen.loadingState.start(GameScreen.menuState, this);
		System.gc();
	}
	
	/**
	 * Reuses the first free slot (neither flying nor exploding) and makes it the active
	 * target. If no slot is free, nothing spawns and activeTarget is unchanged.
	 */
	public void spawnTarget() {
		for (int i = 0; i < targets.length; i++) {
			if (targets[i].state != CarData.STATE_FLYING && targets[i].state != CarData.STATE_EXPLODING) {
				// 随机从左侧或右侧飞出
				int fromLeft = GameScreen.randomInt(0,1);
				// fromLeft 1 gives x = 5 with xStep +4, so the target flies rightward from the
				// left edge. fromLeft 0 gives x = screenRight - 5 with xStep -4.
				targets[i].x = (short) (screenRight * (1 - fromLeft) + (fromLeft * 2 * 5 - 5));
				targets[i].y = CarData.startY;
				targets[i].xStep = (short) (4 * (fromLeft + fromLeft - 1));
				// Initial upward speed, in units that moveTargets divides by 1500 to get pixels.
				targets[i].ySpeed = -6200;
				targets[i].age = 0;
				targets[i].frame = 0;
				targets[i].state = CarData.STATE_FLYING;
				spawnX = (short) ((GameScreen.screenHeight / 2) + 10);
				activeTarget = (short) i;

				return;
			}
		}
	}

	/**
	 * Runs after moveCrosshair on each play frame. A pending shot is resolved first. Without a
	 * shot, an exact centre match between crosshair and target abandons that target, and in that
	 * case the method returns true. The abandoned target keeps flying in its slot until
	 * moveTargets frees it off-screen.
	 */
	public boolean updateAim() {
		aimCenterX = (short) (crosshairX + 5);
		aimCenterY = (short) (crosshairY + 5);
		int diffX = (targets[activeTarget].x + CarData.frameWidths[1] / 2) - aimCenterX;
		int diffY = (targets[activeTarget].y + CarData.frameHeights[1] / 2) - aimCenterY;

		if (hasShot) {
			hasShot = false;

			if (checkHit()) {
				hitFlag = true;

				if (hitCount < shotsPerLevel[level])
				{
					// The slot must be marked exploding before spawnTarget runs, otherwise
					// spawnTarget could pick the same slot. With a quota of 10, hits 1 to 9 take
					// this branch and the 10th ends the level.
					targets[activeTarget].state = CarData.STATE_EXPLODING;
					hitFlag = false;
					spawnTarget();
				}
				else
				{
					screenState = STATE_RESULT;
					if (playMode == MODE_MATCH)
					{
						// Ranking uses the level just played, so computeTimes and rankPlayer run
						// before level is incremented. After the final match level, level equals
						// maxLevel and the state stays STATE_RESULT.
						computeTimes();
						rankIndex = rankPlayer();
						level++;
						if (level < maxLevel)
							screenState = STATE_NEXT_LEVEL;
					}
					targets[activeTarget].state = CarData.STATE_FREE;
				}
			}
			else
				fireDelay = 0;
		}
		else if (diffY == 0 && diffX == 0) {
			// On tutorial step 3 the overlap opens the hint instead of moving on, leaving the
			// target and crosshair where they are.
			if (tutorialStep != 3) {
				spawnTarget();
				if (hitFlag)
					hitFlag = false;
				else
					centerCrosshair();

				return true;
			}
			screenState = STATE_HINT;
		}
		return false;
	}

	/**
	 * Uses the same centre offsets as updateAim. A hit counts toward the quota and restarts the
	 * popup with the new count.
	 */
	public boolean checkHit() {
		int dx = Math.abs(targets[activeTarget].x + CarData.frameWidths[1] / 2 - aimCenterX);
		int dy = Math.abs(targets[activeTarget].y + CarData.frameHeights[1] / 2 - aimCenterY);

		if (dx < hitRadius && dy < hitRadius) {
			hitCount++;

			lastHitScore = hitCount;
			hitFade = 0;

			return true;
		}
		return false;
	}

	/**
	 * Frees a target (STATE_FREE) once it is more than 10 px past either edge.
	 */
	public void moveTargets() {
		// Targets are frozen while a hint is shown, so the scene stays as the hint describes it.
		if (screenState == STATE_HINT)
			return;

		for (int ii = 0; ii < targets.length; ii++) {
			if (targets[ii].state != CarData.STATE_FREE) {
				targets[ii].age++;
				// age counts the frames since spawn. ySpeed starts at -6200 and gains 20 * age
				// each frame, so the vertical step ySpeed / 1500 starts upward (-6180 / 1500 = -4 px
				// on the first frame). It then slows and turns downward once ySpeed passes 1500,
				// which gives an arc.
				targets[ii].ySpeed += 20 * targets[ii].age;
				targets[ii].x += targets[ii].xStep;
				// After n frames ySpeed is -6200 + 10 * n * (n + 1). The vertical step is 0 from
				// frame 27 on, and the first downward step comes at frame 28 (ySpeed 1920, step
				// 1).
				targets[ii].y += targets[ii].ySpeed / 1500;

				// Freeing the active target does not change activeTarget: the crosshair keeps
				// heading for the slot's last position until updateAim's overlap check spawns a
				// new target.
				if (targets[ii].x < leftBound - 10 || targets[ii].x > screenRight + 10) {
					targets[ii].state = CarData.STATE_FREE;
					lastHitScore = 0;
					hitFade = 0;
				}

				// On tutorial step 1 the hint appears on the first frame a target is live.
				if (tutorialStep == 1)
					screenState = STATE_HINT;
			}
		}

	}

	public void moveCrosshair() {
		fireDelay++;
		if (fireDelay > 5)
			fireDelay = 5;

		aimCenterX = (short) (crosshairX + 5);
		aimCenterY = (short) (crosshairY + 5);

		// 每帧最多移动 6 像素
		int diffX = (targets[activeTarget].x + CarData.frameWidths[1] / 2) - aimCenterX;
		// The step is the sign of the distance times 6, or times the whole distance when it is
		// under 6. Example: dx -14 moves -6, dx 4 moves 4 and lands exactly, so the crosshair,
		// being faster than the 4 px target drift, eventually matches the centre exactly.
		int stepX = diffX == 0 ? 0 : diffX / Math.abs(diffX);
		stepX *= Math.abs(diffX) / 6 > 0 ? 6 : Math.abs(diffX) % 6;

		int diffY = (targets[activeTarget].y + CarData.frameHeights[1] / 2) - aimCenterY;
		int stepY = diffY == 0 ? 0 : diffY / Math.abs(diffY);
		stepY *= Math.abs(diffY) / 6 > 0 ? 6 : Math.abs(diffY) % 6;

		crosshairX += stepX;
		crosshairY += stepY;

		// The old centre equals the new one only when both steps were zero, meaning the crosshair
		// already sits on the target centre; tutorial step 3 then opens its hint.
		if (tutorialStep == 3) {
			diffX = Math.abs(aimCenterX - (crosshairX + 5));
			diffY = Math.abs(aimCenterY - (crosshairY + 5));
			if (diffX == 0 && diffY == 0)
				screenState = STATE_HINT;
		}
	}

	/**
	 * playMode must be set before this runs, because it chooses the mode. The levelled mode starts
	 * at level 0 with the configured hit radius, using 8 when the setting is 0. Other modes are
	 * fixed at level maxLevel - 1, which means 20 shots and divisor 1.
	 */
	public void resetGame() {
		targets = new CarData[10];
		for (int i = 0; i < targets.length; i++) {
			targets[i] = new CarData(i);
		}

		screenRight = (short) GameScreen.screenWidth;
		leftBound = 0;
		spawnX = CarData.startY;
		flashFlag = 0x00;
		animTick = 0x00;
		seconds = 0x00;
		centiSeconds = 0x00;
		currentTime = 0x00;
		lastHitScore = 0x00;
		fireDelay = 0x00;
		hitFlag = false;
		hasShot = false;

		// In match mode the hit radius comes from OlympicsCanvas.selectedItemId, with 0 replaced
		// by 8.
		if (playMode == MODE_MATCH) {
			hitRadius = OlympicsCanvas.selectedItemId;
			if(hitRadius == 0)
				hitRadius = 8;
			level = 0x00;
		}
		else {
			hitRadius = 8;
			level = maxLevel - 1;
		}

		// All lights start lit and lightIndex stays 0 until the start key arms the countdown with
		// 2.
		for (int i = 0; i < lights.length; i++)
			lights[i] = 1;

		countdownStarted = false;
		frameCounter = 0;
		lightIndex = 0;
		// State 2 is the countdown screen showing the ready and start captions.
		screenState = 2;
	}

	/**
	 * Keys are interpreted by screenState; keys not listed for a state are ignored.
	 */
	public void handleKeyPress(int key) {
		switch (screenState)
		{
		case 0:
			switch (key)
			{
			case GameScreen.KEY_SOFTKEY1:
				screenState = STATE_PAUSED;
				break;
			// -10 is accepted as fire together with KEY_FIRE.
			case -10:
			case GameScreen.KEY_FIRE:
				// Ignored while reloading after a miss. flashFlag gives one frame of recoil,
				// because render clears it after drawing.
				if (fireDelay != 5)
					return;
				flashFlag = 0x01;
				hasShot = true;
				break;
			default:
				break;
			}
			break;

		case 2:
			switch (key)
			{
			case GameScreen.KEY_SOFTKEY2:
				// The start key is ignored on tutorial step 0, because drawCountdown moves that
				// step to its hint by itself.
				if (tutorialStep == 0) {
					return;
				}
				countdownStarted = true;
				lightIndex = 2;
				frameCounter = 0;
				break;
			default:
				break;
			}
			break;

		case STATE_RESULT:
			switch (key) {
			case GameScreen.KEY_SOFTKEY2:
				switch (playMode) {
				case MODE_MATCH:
					if (level < maxLevel) {
						GameScreen.menuState.switchState(OlympicsCanvas.STATE_MATCH_RESULT);
						GameScreen.loadingState.start(this, GameScreen.menuState);
					}
					break;

				default:
					break;
				}
				break;
			case GameScreen.KEY_SOFTKEY1:
				switch (playMode) {
				case 5:
					// Mode 5 passes the final time to the menu's record check before leaving.
					GameScreen.menuState.loadRecordAndCheck(currentTime);
					GameScreen.loadingState.start(this, GameScreen.menuState);
					break;

				case MODE_TRAINING:
					// In training, leaving the result opens hint 4, which offers exit or continue.
					tutorialStep = 4;
					screenState = STATE_HINT;
					break;

				case MODE_MATCH:
					if (level == maxLevel) {
						GameScreen.menuState.switchState(OlympicsCanvas.STATE_MATCH_RESULT);
						GameScreen.loadingState.start(this, GameScreen.menuState);
					}
					break;

				default:
					break;
				}
				break;

			default:
				break;
			}
			break;

		case STATE_HINT:
			switch (tutorialStep) {
			// Hint 0 returns to the countdown with tutorialStep 1, so the start key now works.
			// Hint 1 advances to hint 2 without leaving, and hints 2 and 3 resume play on the
			// following step.
			case 0:
				if (key == GameScreen.KEY_SOFTKEY2) {
					tutorialStep++;
					screenState = 2;
				}
				break;

			case 1:
				if (key == GameScreen.KEY_SOFTKEY2)
					tutorialStep++;
				break;

			case 2:
				if (key == GameScreen.KEY_SOFTKEY2) {
					tutorialStep++;
					screenState = 0;
				}
				break;

			case 3:
				if (key == GameScreen.KEY_SOFTKEY2) {
					tutorialStep++;
					screenState = 0;
				}
				break;

			case 4:
				// Hint 4's left key leaves to the menu and its right key shows hint 5.
				if (key == GameScreen.KEY_SOFTKEY1)
					GameScreen.loadingState.start(this, GameScreen.menuState);
				else if (key == GameScreen.KEY_SOFTKEY2)
					tutorialStep++;
				break;

			// -6 repeats the tutorial from hint 0 and -7 leaves it (tutorialStep -1).
			case 5:
				if (key == GameScreen.KEY_SOFTKEY1)
					tutorialStep = 0;
				else if (key == GameScreen.KEY_SOFTKEY2)
					tutorialStep = -1;

				// resetGame restarts the countdown. With tutorialStep 0 the tutorial begins again,
				// and with -1 the countdown waits for the start key like the other modes.
				resetGame();
				break;

			default:
				break;
			}
			break;
		case STATE_PAUSED:
			switch (key)
			{
			case GameScreen.KEY_SOFTKEY2:
				screenState = 0;
				break;

			case GameScreen.KEY_SOFTKEY1:
				// Pausing and quitting returns to the menu that fits the mode: online menu for
				// match, play menu for mode 5 and main menu otherwise.
				if (playMode == MODE_MATCH) {
					GameScreen.menuState.switchState(OlympicsCanvas.STATE_ONLINE_MENU);
				}
				else if (playMode == 5) {
					GameScreen.menuState.switchState(OlympicsCanvas.STATE_PLAY_MENU);
				}
				else
					GameScreen.menuState.switchState(OlympicsCanvas.STATE_MAIN_MENU);
				GameScreen.loadingState.start(this, GameScreen.menuState);
				break;

			default:
				break;
			}
			break;

		case STATE_NEXT_LEVEL:
			switch (key)
			{
			case GameScreen.KEY_SOFTKEY2:
				// frameCounter is zeroed so the next level's intro shows for its full 15 frames.
				frameCounter = 0;
				screenState = STATE_LEVEL_INTRO;
				break;

			default:
				break;
			}
			break;
		default:
			break;

		}
	}

	public void handleKeyRelease(int key)
	{
	}

	public void centerCrosshair()
	{
		// Places the 10 px ring centred horizontally at the bottom edge.
		crosshairX = (short) ((GameScreen.screenWidth - 10) / 2);
		crosshairY = (short) (GameScreen.screenHeight - 10);
	}

	public void render()
	{
		// Counts every frame in every state and wraps at 200.
		frameCounter = ++frameCounter % 200;
		GameState.screen.graphics.setColor(0x38bfff);
		GameState.screen.graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		drawGround();
		drawAthlete();

		switch (screenState)
		{
		case STATE_HINT:
			drawTargets();
			drawHint();
			break;

		case STATE_PAUSED:
			drawTargets();
			drawText(exitLabel, 0xff, 0xba, 0, 0, 0, 0, 1, GameScreen.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
			drawText(continueLabel, 0xff, 0xba, 0, 0, 0, 0, GameScreen.screenWidth - 1, GameScreen.screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);

			drawText(pausedLabel, 0xff, 0, 0, 0, 0, 0, (GameScreen.screenWidth - (font.stringWidth(pausedLabel) + 4)) / 2, (GameScreen.screenHeight - font.getHeight() + 4) / 2, Graphics.TOP | Graphics.LEFT);
			break;

		case STATE_LEVEL_INTRO:
			drawLevelIntro();
			break;

		// Play order matters: targets move first, the crosshair then steps toward the moved
		// target, and updateAim tests shots and overlaps on the new positions before anything is
		// drawn.
		case 0:
			updateTimer();
			moveTargets();
			moveCrosshair();
			updateAim();
			drawTargets();
			drawCrosshair();			
			break;
		case STATE_RESULT:
			drawTargets();
			drawResult();		
			break;
		case 2:
			drawCountdown();
			break;
		case 3:
			drawCountdown();
			break;
		case STATE_NEXT_LEVEL:
			drawTargets();
			drawResult();
			break;
		default:
			break;
		}
		// Clears the recoil so it shows for only the frame on which the shot was taken.
		flashFlag = 0;
	}

	/**
	 * Lays out formatTime's text in 7 px cells. ':' and '.' are drawn as single pixels in g's
	 * current colour. A digit's sprite column is (character code + 4) * 7, so '0' reads from x
	 * 364.
	 */
	static void drawDigits(int x, int y, int time, SpriteImage img, Graphics g)
	{
		String timeString = formatTime(time);
		for (int i = 0; i < timeString.length(); i++) {
			char digit = timeString.charAt(i);
			if (digit == ':') {
				g.drawLine(x + i * 7 + 3, y + 1, x + i * 7 + 3, y + 1);
				g.drawLine(x + i * 7 + 3, y + 4, x + i * 7 + 3, y + 4);
			}
			else if (digit == '.')
				g.drawLine(x + i * 7 + 3, y + 4, x + i * 7 + 3, y + 4);
			else
			{
				GameState.screen.drawSprite(x + i * 7, y, 7, 7, (digit + 4) * 7, 0, img);
			}
		}
	}

	/**
	 * Converts hundredths to m:ss.cc with unpadded minutes and two-digit seconds and hundredths.
	 * Example: 12345 gives 45 hundredths, 123 s, and so 2:03.45.
	 */
	static String formatTime(int time)
	{
		String centiSeconds = String.valueOf((time % 100) / 10 + "" + (time % 100) % 10);
		String seconds = String.valueOf(((time / 100) % 60) / 10 + "" + ((time / 100) % 60) % 10);
		String minutes = String.valueOf((time / 100) / 60);
		return minutes + ":" + seconds + "." + centiSeconds;
	}


	/**
	 * Draws the text four times offset by 1 px in the outline colour (sr, sg, sb) and then once in
	 * the fill colour (r, g, b) on top, giving a 1 px outline. It also sets the shared font each
	 * time.
	 */
	private void drawText(String str, int r, int g, int b, int sr, int sg, int sb, int x, int y, int anchor)
	{
		GameState.graphics.setFont(font);
		GameState.graphics.setColor(sr, sg, sb);
		GameState.graphics.drawString(str, x - 1, y, anchor);
		GameState.graphics.drawString(str, x + 1, y, anchor);
		GameState.graphics.drawString(str, x, y - 1, anchor);
		GameState.graphics.drawString(str, x, y + 1, anchor);

		GameState.graphics.setColor(r, g, b);
		GameState.graphics.drawString(str, x, y, anchor);
	}

	/**
	 * True only once updateTimer has pinned the clock at its 59999 cap.
	 */
	boolean isMaxTime() {
		if (currentTime == 59999)
			return true;
		return false;
	}

	/**
	 * Fills three top entries with scores from GameScreen.randomInt(30000, 50000) and names
	 * Player1 to Player3. At level 0 with divisor 3 those scores become times of about 1:40 to
	 * 2:46.
	 */
	void loadPlayers() {
		int start = 30000, end = 50000;
		for (int i = 0; i < 3; i++) {

			OlympicsCanvas.topScores[i] = GameScreen.randomInt(start, end);
			OlympicsCanvas.topNames[i] = new StringBuffer().append("Player").append(i + 1).toString();
			// Each generated name has 7 characters, so this padding branch does not run for them.
			if (OlympicsCanvas.topNames[i].length() <= 6)
			{
				for (int j = 5; j >= 0; j--)
					OlympicsCanvas.topNames[i] = new StringBuffer().append(OlympicsCanvas.topNames[i]).append("").append(j).toString();
			}
		}
	}
}
