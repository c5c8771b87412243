package app.game;

import jp.akunososhiki_globalClass.Utility;
import jp.akunososhiki_globalClass.Renderer;
import jp.akunososhiki_globalClass.SaveData;
import jp.akunososhiki_globalClass.Config;
import jp.akunososhiki_globalClass.DrawContext;
import jp.akunososhiki_globalClass.Sound;
import jp.akunososhiki_globalClass.Texture;
import jp.akunososhiki_globalClass.Tracker;

import play_billing.purchase.PurchaseUtil;

public class GameScene {
	//アプリクラス
	Config config;
	Utility utility;
	Renderer renderer;
	DrawContext dataStore;
	Sound audio;
	SaveData saveData;
	public PurchaseUtil purchase;
	
	public static int state = 0;
	public static int frameCount2;

	public float touchX;
	public float gravity;
	
	public static boolean blinkOn;
	
	//途中保存（timer）
	public int score1;
	public int score2;
	public int score3;
	public int extra;
	private boolean disposed;
	public static int bonusCount;
	public int continues;
	public int bonusPoints;
	public int activeMode;
	public static int charIndex;
	public int activeCount;
	public int lives;
	public int playTicks;
	public int missCount;
	public int anchorX;
	public int buttonIndex;
	public int adStatus;
	public int bonusStage2;
	public int cardTimerA;
	public int claimState1;
	public int cardTimerB;
	public int claimState2;
	public int achievementState1;
	public int autoClaimTimer;
	public int iconCount;
	public int lastBonus;
	public int offsetIndex;
	public int bonusTimer;
	public int holdTime;
	public int baseIndex;
	public int holdIndex;
	public int elementCount;
	public int fadeStep;
	public int gapWidth;
	public int baseBonus;
	public int extraBonus;
	public int sideIndex;
	public int achievementState2;
	public int levelBonus;


	public static boolean bonusActive;

	public boolean bursting;
	int buttonPick;
	public int holdTime2;
	boolean busy;


	//ステージ移動用
	public int delayTicks;
	boolean animating;
	int baseY;
	public int moveCount;
	int frameTimer;
	int frameTimer2;


	public float angleDelta;
	public float scrollMargin;


	public String[] labels;
	public int delayB;

	public int gapHeight;
	public boolean forceRefresh;
	public int burst;

	boolean isWaiting;

	public boolean isZoomed;
	public int[][] layout;
	public boolean rainbow;
	public int totalClaim;
	public boolean negative;
	public boolean active;
	boolean busy2;
	int restartCount;

	public Texture[] sprites;
	Texture[] smallSprites;

    public static boolean flashing;

	public static float[][] gridValues = new float[7][5];

	public static int alphaLevel = 255;
	float bgX,bgY;

	public float[][] pathPoints;
	public boolean isAnimated;
	public int clearCount;
	public int frameIndex;

	public int face1;
	public int face2;
	public int face3;

	/**
	 * Sets achievementState2 to 51, the value update3 checks, together with cardTimerB <= 0,
	 * before reopening this dialog. Each text is passed to prepareText before the dialog is shown.
	 */
	void showRankCardDialog(){
		achievementState2 = 51;
		String title;
		String rank;
		String button;
		String action;
		if (Config.japanese) {
			title = Renderer.join("【", labels[2], "】GETのチャンス!!");
			rank = "とじる";
			Renderer.prepareText(rank);
			if(saveData.ranks[1] >= 0){
				button = Renderer.join("【", labels[1], "】の\nランクカードツイートで即ゲット！");
				action = "ツイートする";
				Renderer.prepareText(action);
			} else {
				button = Renderer.join("【", labels[1], "】の\nランクカードツイートで即ゲット！\n\n※カードはランキング上位50％でGET!");
				action = "ランキングを見る";
				Renderer.prepareText(action);
			}
		} else if(Config.korean){
			title = Renderer.join("【", labels[2], "】");
			rank = "닫는다";
			Renderer.prepareText(rank);
			if(saveData.ranks[1] >= 0){
				button = Renderer.join("【", labels[1], "】에서\n랭킹 카드 첨부해서 트윗하면\n곧바로 GET!!");
				action = "트윗한다";
				Renderer.prepareText(action);
			} else {
				button = Renderer.join("【", labels[1], "】에서\n랭킹 카드 첨부해서 트윗하면\n곧바로 GET!!");
				action = "랭킹";
				Renderer.prepareText(action);
			}
		}else{
			title = Renderer.join("[", labels[2], "]");
			rank = "cancel";
			Renderer.prepareText(rank);
			if(saveData.ranks[1] >= 0){
				button = Renderer.join("Get by tweet with RANK CARD of [", labels[1], "]!");
				action = "tweet";
				Renderer.prepareText(action);
			} else {
				button = Renderer.join("Get by tweet with RANK CARD of [", labels[1], "]!");
				action = "ranking";
				Renderer.prepareText(action);
			}
		} 
		utility.showDialog(new Utility.DialogListener(title, button, rank, action, null) {
			@Override
			public void onPositive(){
				// A ranks[1] of 0 or more allows sharing the rank card. Otherwise the positive
				// button only sets isWaiting.
				if(saveData.ranks[1] >= 0){
					if(utility.canShare()){
						saveData.shareRank(1);
						saveTimer();
					}else{
						utility.showShareUnavailable();
					}
				}else{
					isWaiting = true;
				}
			}
		});
		audio.play(1100);
		// Persisted right away, so the clearCount of 1 survives a restart.
		clearCount = 1;
		saveTimer();
	}
	/**
	 * Restores progress from the "timer" record. An empty record raises event 0 and zeroes all
	 * counters. No record raises event 4, unless data/save is -1.
	 */
	void loadTimer(){
		Utility.Record load = utility.openRecord("timer");
		if (load != null) {
			loadFrom(load);
			if(load.empty){
				onSceneEvent(0);
				resetAll(0);	
			}
			utility.closeRecord(load);
		} else {
			if (utility.loadInt("data", "save") == -1) {
			} else {
				onSceneEvent(4);
			}
		}
		// activeCount is capped at 1 on load.
		if(activeCount > 1) activeCount = 1;
		clearCount = utility.loadIntOrDefault("tweet", "heartPresentStat", 0);
		frameIndex = utility.loadIntOrDefault("data", "versionUpAlert", 0);
	}

	/**
	 * The argument is dist*π/(length/2), which is 2π*dist/length. For example, dist = length gives
	 * 2π and dist = length/4 gives π/2.
	 */
	float angleFor(float length, float dist) {
		return Renderer.wave(dist * 3.1415927F / (length / 2.0F));
	}
	
	/**
	 * Sets the saved counters to v, including the static charIndex. elementCount, fadeStep,
	 * gapWidth, achievementState2, levelBonus and lastBonus are saved but are left unchanged here.
	 */
	void resetAll(int v) {
		score1 = v;
		score2 = v;
		score3 = v;
		extra = v;
		activeMode = v;
		charIndex = v;
		activeCount = v;
		lives = v;
		playTicks = v;
		missCount = v;
		anchorX = v;
		buttonIndex = v;
		adStatus = v;
		bonusStage2 = v;
		cardTimerA = v;
		claimState1 = v;
		cardTimerB = v;
		claimState2 = v;
		achievementState1 = v;
		autoClaimTimer = v;
		iconCount = v;
		offsetIndex = v;
		bonusTimer = v;
		holdTime = v;
		baseIndex = v;
		holdIndex = v;
		baseBonus = v;
		extraBonus = v;
		sideIndex = v;
	}
	
	/**
	 * A pending share or rank-card dialog takes priority and returns early. In that case the stage
	 * reset below does not run on this call.
	 */
	public void update3(){
		
		if (charIndex == 1 && activeMode == 0 && achievementState1 == 11) {
			showShareDialog();
			return;
		} else if (charIndex == 2 && activeMode == 1 && achievementState2 == 11) {
			showSecondShareDialog();
			return;
		} else if (charIndex == 2) {
			if (activeMode == 1 && achievementState2 == 51 && cardTimerB <= 0) {
				showRankCardDialog();
				return;
			}
			
		}

		restoreSprites();
		utility.setOverlay(false);
		state = 1;
		frameCount2 = 0;
		utility.refresh();
		blinkOn = true;
		bonusCount = 0;
		angleDelta = 0;
		scrollMargin = 0;
		flashing = true;
		for(int i =0;i<5;i++){
			pathPoints[i][0] = 0;
		}

		
		if (!bonusActive) {
			audio.play(1103);
			delayTicks = 0;
			moveCount = 0;
			forceRefresh = false;
			continues = bonusPoints;
			if (isZoomed) {
				continues += 1;
			}
			// The card timers count down once per play. At 0 they are set to -1, so this expiry
			// branch runs only once. activeMode is reverted unless the matching purchase is owned.
			if (charIndex == 1 && cardTimerA > 0) {
				cardTimerA--;
			    if (cardTimerA == 0) {
			        cardTimerA = -1;
			        if (!purchase.purchased[0]) {
			            activeMode = 0;
			        }
			    }
			}
			if (charIndex == 2 && cardTimerB > 0) {
			    cardTimerB--;
			    if (cardTimerB == 0) {
			        cardTimerB = -1;
			        if (!purchase.purchased[1]) {
			            activeMode = 1;
			        }
			    }
			}
			// These counters stop at 2,000,000,000 so that further increments cannot overflow int.
			if (++playTicks > 2000000000) {
				playTicks = 2000000000;
			}
			if (charIndex == 0 && ++missCount > 2000000000) {
				missCount = 2000000000;
			}
			if (charIndex == 1 && ++anchorX > 2000000000) {
				anchorX = 2000000000;
			}
			if (charIndex == 2 && ++buttonIndex > 2000000000) {
				buttonIndex = 2000000000;
			}
			if(alphaLevel > 0){				
				for(int i = 0; i < gridValues.length; i++){
					// 100/7 is integer division and gives 14, so column 0 holds 14, 28, ... 98.
					// Column 3 is 300 - 35*i, from 300 down to 90, and divided by 100 it is used
					// below as a scale factor.
					gridValues[i][0] = 100/gridValues.length + (100/gridValues.length)*i;
					gridValues[i][2] = (Config.screenWidth/2.0F-100.0F) + (Config.screenHeight/2.0F+100.0F)/gridValues.length * i;
					gridValues[i][3] = 300-(250/gridValues.length) * i;
					gridValues[i][4] = utility.randomInt(4);
					gridValues[i][1] = Config.originY - spriteRects[6][48][2]/2 * (gridValues[i][3]/100f)
							+ utility.randomFloat(Config.stageSize + spriteRects[6][48][2]/2 * (gridValues[i][3]/100f))
							+ utility.randomFloat(spriteRects[6][48][2]/2 * (gridValues[i][3]/100f));
				}
			}
			// A clearCount of 1, which showRankCardDialog sets, or 10 moves on to 2 at the next
			// play.
			if (clearCount == 1 || clearCount == 10) {
				clearCount = 2;
			}
		}
		dataStore.waitFrames = 20;
		renderer.reset();
		// A status of 2 lasts for one play only, then is set to -1.
		if (adStatus == 2) {
			adStatus = -1;
		}
		if (bonusStage2 == 2) {
			bonusStage2 = -1;
		}

		gapHeight = 0;
		delayB = 0;
		burst = 0;
		bursting = false;
		restartCount++;
		saveTimer();

	}

	/**
	 * Saves the progress record. The isAnimated flag works as a save lock: this waits up to 2
	 * seconds for another save to clear it, then gives up and returns without saving. The flag is
	 * cleared again before every return after it is set.
	 */
	public void saveTimer(){
		long start = System.currentTimeMillis();
		// 他の保存処理が終わるまで最大2秒待つ
		while (isAnimated) {
			if (System.currentTimeMillis() - start > 2000L) return;
		}
		isAnimated = true;
		boolean isChanged = false;
		Tracker.trackScores(score1, score2, score3);
		Utility.Record load = utility.openRecord("timer");
		if (load != null) {
			Number number = utility.readNumber(load);
			int pScore1 = (number == null) ? 0 : number.intValue();
			number = utility.readNumber(load);
			int pScore2 = (number == null) ? 0 : number.intValue();
			number = utility.readNumber(load);
			int pScore3 = (number == null) ? 0 : number.intValue();
			boolean notFound = load.empty;
			utility.closeRecord(load);
			Tracker.trackScores(pScore1, pScore2, pScore3);
			// If any current score is lower than the stored one and the record is not empty,
			// nothing is written. The stored record is loaded again, then activeMode and the three
			// scores each keep the higher of the stored and current values. This stops a stale
			// state from overwriting better saved progress.
			if ((score1 < pScore1 || score2 < pScore2 || score3 < pScore3) && !notFound) {
				onSceneEvent(1);
				int cacheExtra = activeMode;
				int cacheScore1 = score1;
				int cacheScore2 = score2;
				int cacheScore3 = score3;
				load = utility.openRecord("timer");
				loadFrom(load);
				utility.closeRecord(load);
				if(cacheExtra > activeMode) activeMode = cacheExtra;
				if(cacheScore1 > score1) score1 = cacheScore1;
				if(cacheScore2 > score2) score2 = cacheScore2;
				if(cacheScore3 > score3) score3 = cacheScore3;
				isAnimated = false;
				return;
			}
			if(notFound) onSceneEvent(3);
		} else {
			if (utility.loadInt("data", "save") == -1) {
			} else {
				onSceneEvent(5);
			}
		}
		// The write order must match the read order in loadFrom field for field. Adding, removing
		// or reordering a field here without the same change there shifts every later value.
		Utility.Writer store = utility.openWriter("timer");
		utility.writeInt(score1, store);
		utility.writeInt(score2, store);
		utility.writeInt(score3, store);
		utility.writeInt(extra, store);
		utility.writeInt(activeMode, store);
		utility.writeInt(charIndex, store);
		utility.writeInt(activeCount, store);
		utility.writeInt(lives, store);
		utility.writeInt(playTicks, store);
		utility.writeInt(missCount, store);
		utility.writeInt(anchorX, store);
		utility.writeInt(buttonIndex, store);
		utility.writeInt(adStatus, store);
		utility.writeInt(bonusStage2, store);
		utility.writeInt(cardTimerA, store);
		utility.writeInt(claimState1, store);
		utility.writeInt(cardTimerB, store);
		utility.writeInt(claimState2, store);
		utility.writeInt(achievementState1, store);
		utility.writeInt(autoClaimTimer, store);
		utility.writeInt(iconCount, store);
		utility.writeInt(offsetIndex, store);
		utility.writeInt(bonusTimer, store);
		utility.writeInt(holdTime, store);
		utility.writeInt(baseIndex, store);
		utility.writeInt(holdIndex, store);
		utility.writeInt(elementCount, store);
		utility.writeInt(fadeStep, store);
		utility.writeInt(gapWidth, store);
		utility.writeInt(baseBonus, store);
		utility.writeInt(extraBonus, store);
		utility.writeInt(sideIndex, store);
		utility.writeInt(achievementState2, store);
		utility.writeInt(levelBonus, store);
		utility.writeInt(lastBonus, store);
		utility.closeWriter(store);
		utility.saveInt("data", "save", 1);
		// Each sNtmp key keeps the highest score seen so far. A stored value above the current
		// score raises event 6 once, after all three keys are checked.
		int int2 = utility.loadInt("data", "s1tmp");
		int localX = score1;
		if(int2 < localX){
			utility.saveInt("data", "s1tmp", localX);
		}else if(int2 > localX){
			isChanged = true;
		}
		int2 = utility.loadInt("data", "s2tmp");
		localX = score2;
		if(int2 < localX){
			utility.saveInt("data", "s2tmp", localX);
		}else if(int2 > localX){
			isChanged = true;
		}
		int2 = utility.loadInt("data", "s3tmp");
		localX = score3;
		if(int2 < localX){
			utility.saveInt("data", "s3tmp", localX);
		}else if(int2 > localX){
			isChanged = true;
		}
		if (isChanged) {
			onSceneEvent(6);
		}
		isAnimated = false;
		// These two keys are written after the lock is released, and they are written even when
		// the record write above was skipped because of a timeout.
		utility.saveInt("tweet", "heartPresentStat", clearCount);
		utility.saveInt("data", "versionUpAlert", frameIndex);
	}

	/**
	 * Moves to the next stage over baseY frames, angleDelta per frame. When animating, the step is
	 * divided by 3 and the frame count tripled, so the total distance stays the same. For example,
	 * with stageSize 700 the move is 100 × 7 or about 33.3 × 21.
	 */
	public void startStage(int sfx) {
		saveData.setActive(false);
		if(sfx == 1) audio.play(1100);
		busy = false;
		baseY = 7;
		float step = angleDelta = Config.stageSize / 7;
		charIndex++;
		frameTimer = 0;
		if (animating) {
			angleDelta = step / 3.0F;
			baseY = 7 * 3;
			animating = false;
		}
	}


    /**
     * Reads the fields in the same order saveTimer writes them. Any missing or null value becomes
     * 0.
     */
    void loadFrom(Utility.Record cursor) {
        Number value = utility.readNumber(cursor);
        score1 = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        score2 = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        score3 = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        extra = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        activeMode = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        charIndex = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        activeCount = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        lives = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        playTicks = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        missCount = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        anchorX = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        buttonIndex = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        adStatus = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        bonusStage2 = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        cardTimerA = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        claimState1 = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        cardTimerB = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        claimState2 = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        achievementState1 = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        autoClaimTimer = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        iconCount = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        offsetIndex = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        bonusTimer = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        holdTime = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        baseIndex = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        holdIndex = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        elementCount = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        fadeStep = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        gapWidth = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        baseBonus = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        extraBonus = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        sideIndex = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        achievementState2 = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        levelBonus = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        lastBonus = value == null ? 0 : value.intValue();
    }

	
	/**
	 * Mirror of startStage with a negative step and charIndex decremented.
	 */
	public void previousStage(int sfx) {
		saveData.setActive(false);
		if(sfx == 1) audio.play(1100);
		busy = false;
		baseY = 7;
		float step = angleDelta = Config.stageSize * -1.0F / 7;
		charIndex--;
		frameTimer = 0;
		if (animating) {
			angleDelta = step / 3.0F;
			baseY = 7 * 3;
			animating = false;
		}
	}        
	
	/**
	 * Draws the block at half its source size, passing half the source width and height as the
	 * drawn size.
	 */
	public void drawBlock(int p, int b, float x, float y) {
		dataStore.draw(renderer.textures[p], x, y, renderer.blockRect(p, b, 2) / 2, renderer.blockRect(p, b, 3) / 2, renderer.blockRect(p, b, 0), renderer.blockRect(p, b, 1), renderer.blockRect(p, b, 2), renderer.blockRect(p, b, 3));
	}
	
	public void drawBlockRect(int p, int b, float x, float y, float w, float h) {
		dataStore.draw(renderer.textures[p], x, y, w, h, renderer.blockRect(p, b, 0), renderer.blockRect(p, b, 1), renderer.blockRect(p, b, 2), renderer.blockRect(p, b, 3));
	}
	
	/**
	 * i selects the source: 0 is sprites, 1 is smallSprites and 2 is renderer.sheets[0]. Each is
	 * drawn at half its source size, and other values draw nothing.
	 */
	public void drawLayer(int i, int layer, int indexp, float x, float y){
		if (i == 0) {
			drawPiece(i, layer, indexp, x, y, spriteRects[layer][indexp][2] / 2,spriteRects[layer][indexp][3]/2);
		}
		if (i == 1) {
			drawPiece(i, layer, indexp, x, y, spriteRectsAlt[layer][indexp][2] / 2,spriteRectsAlt[layer][indexp][3]/2);
		}
		if(i == 2){
			drawPiece(i, layer, indexp, x, y, renderer.pieceRect(layer, indexp, 2) / 2, renderer.pieceRect(layer, indexp, 3) / 2);
		}
	}
	
	public void drawPiece(int part, int i, int lp, float x, float y, float w, float h) {
		if(part == 0) dataStore.draw(sprites[i], x, y, w, h, spriteRects[i][lp][0], spriteRects[i][lp][1], spriteRects[i][lp][2], spriteRects[i][lp][3]);
		if(part == 1) dataStore.draw(smallSprites[i], x, y, w, h, spriteRectsAlt[i][lp][0], spriteRectsAlt[i][lp][1], spriteRectsAlt[i][lp][2], spriteRectsAlt[i][lp][3]);
		if(part == 2) dataStore.draw(renderer.sheets[0], x, y, w, h, renderer.pieceRect(i, lp, 0), renderer.pieceRect(i, lp, 1), renderer.pieceRect(i, lp, 2), renderer.pieceRect(i, lp, 3));
	}
	
    public void drawPart(Texture image, int[] texRect, float x, float y, float w, float h) {
    	dataStore.draw(image, x, y, w, h, texRect[0], texRect[1], texRect[2], texRect[3]);
    }
    
    public void drawCentered(Texture image, int[] texRect, float x, float y) {
    	drawScaled(image, texRect, x, y, 1.0F);
    }

	/**
	 * Draws at half the texture size times scale, centred on (x, y). For example, a width of 200
	 * at scale 1 is drawn 100 wide, starting at x - 50.
	 */
	public void drawScaled(Texture image, int[] texRect, float x, float y, float scale) {
		drawPart(image,texRect,x - texRect[2] * scale / 4,y - texRect[3] * scale / 4,texRect[2] * scale / 2,texRect[3] * scale / 2);
	}
	
	public void onSceneEvent(int type){}
	public void onPause() {}
	public boolean onKey(int ed, boolean isCombining) {
		return false;
	} 
	public void onResume() {
		
	}
	/**
	 * The constructor always sets index, replacing the default of -1, and enables the item.
	 */
	public static class MenuItem {
		public String label = "";
		public int value;
		int index = -1;
		public boolean enabled;
		public MenuItem(String label, int index, int value){
			this.label = label;
			this.index = index;
			this.value = value;
			enabled = true;
		}
	}
}
