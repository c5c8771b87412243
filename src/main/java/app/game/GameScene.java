package app.game;

import android.widget.VideoView;

import jp.akunososhiki_globalClass.AdManager;
import jp.akunososhiki_globalClass.Analytics;
import jp.akunososhiki_globalClass.DrawContext;
import jp.akunososhiki_globalClass.GameContext;
import jp.akunososhiki_globalClass.GameData;
import jp.akunososhiki_globalClass.PurchaseState;
import jp.akunososhiki_globalClass.SceneHelper;
import jp.akunososhiki_globalClass.SoundPlayer;
import jp.akunososhiki_globalClass.Texture;
import jp.akunososhiki_globalClass.Utility;

import play_billing.purchase.PurchaseUtil;

public class GameScene {
   public static int frameCount2;
   public static int charIndex;
   public static int scaledCharIndex;
   public static boolean boost;
   public static int languageIndex;
   public static boolean bonusActive;
   static final int[][] colorPalette;
   public static int[][][] backgroundRects = {{{0, 473, 846, 75}, {0, 977, 217, 26}, {218, 977, 38, 38}, {0, 849, 708, 48},
         {0, 549, 774, 54}, {0, 938, 411, 38}, {0, 898, 475, 39}, {0, 726, 751, 122}, {0, 604, 764, 121},
         {0, 0, 1022, 472}}};
   public static boolean showPromoOnStart = false;
   public static int menuState = 0;
   public static int[] colorYellow = {255, 255, 0};
   public static int[] colorRed = {255, 0, 0};
   public static int[] colorCrimson = {255, 0, 0};
   public static int[] colorLemon = {255, 255, 38};
   public static int[] blueColor = {0, 0, 255};
   public static int[] blueAltColor = {0, 0, 255};
   public static int[] colorMagenta = {255, 0, 255};
   public static int[] colorWhite = {255, 255, 255};
   public float angleDelta;
   public int frameIndex;
   public int layoutLeft;
   public int achieveScore1;
   public int layoutTop;
   public int layoutRight;
   public int achieveScore2;
   public int layoutBottom;
   public float touchX;
   public float touchY;
   public float downX;
   public float downY;
   public float moveX;
   public float moveY;
   public int selectedItem;
   public int activeMode;
   public int activeCount;
   public int moveCount;
   public int claimState1;
   public int[] recordValues;
   public int claimState2;
   public int achievementState1;
   public int score1;
   public int achievementState2;
   public int menuMargin;
   public int score3;
   public int menuWidth;
   public int warningTimer;
   public int[][] layoutTable;
   public int bannerX;
   public int bannerY;
   public MenuItem[] menuItems;
   public float layoutScale;
   public int touchCount;
   float bgX;
   int frameTimer;
   float bgY;
   int randomIndex;
   public boolean busy2;
   int colorIndex;
   public int unlockedItemCount;
   boolean dragging;
   public int referenceHeight;
   VideoView videoView;
   private boolean disposed;
   public boolean paused;
   public boolean finished;
   public String[] labels;
   boolean loaded;
   public Texture[] sprites;
   Texture[] smallSprites;
   Texture[] bigSprites;
   String[] messages;
   public String[][] itemDescriptions;
   public int pendingItem;
   public int filterMode;
   public int clearedTotal;
   public boolean promoAppInstalled;
   public int cardTimerA;
   public int cardTimerB;
   public int playCount;
   public int retryCount;
   public int rewardState;
   public int[] columnHeights;
   public boolean isCompleted;
   public int bonusTimer;
   int blinkFrame;
   int fadeAlpha;
   GameContext config;
   SceneHelper renderer;
   DrawContext dataStore;
   SoundPlayer audio;
   GameData gameData;
   Utility utility;
   public PurchaseUtil purchase;
   AdManager adManager;

   public static class MenuItem {
      public String label = "";
      int index = -1;
      public int type;
      public boolean enabled;

      public MenuItem(String label, int index, int type) {
         this.label = label;
         this.index = index;
         this.type = type;
         this.enabled = true;
      }
   }

   // Promotion screen for the newest series, drawn only in menu state 4.
   boolean drawModeTitle() {
      // Only menu state 4 draws this screen; a false return tells the caller nothing was drawn.
      if(menuState != 4) {
         return false;
      }
      // 0 for Japanese, 1 otherwise. It picks between paired rects: 7 or 8 for the title art and 5
      // or 6 for the banner text.
      int languageOffset = !GameContext.isJapanese ? 1 : 0;
      this.dataStore.setClearColor(0.0F, 0.0F, 0.0F, 255.0F);
      this.dataStore.setColor(255.0F, 255.0F, 255.0F, 255.0F);
      this.drawCentered(this.bigSprites[0], backgroundRects[0][9], GameContext.screenWidth / 2.0F, GameContext.screenHeight / 2.0F - 10.0F);
      int titleIndex = languageOffset + 7;
      // The art's centre sits a quarter of its rect width in from the right margin. For rect 7:
      // 751 * 0.5 / 2 = 187.75, so the centre is 212.25 left of viewRight.
      this.drawCentered(this.bigSprites[0], backgroundRects[0][titleIndex], GameContext.viewRight - 24.5F - backgroundRects[0][titleIndex][2] * 0.5F / 2.0F, GameContext.screenHeight / 2.0F + 80.5F);
      // The fade advances only while no video view exists. At 5 per frame it goes from 0 to 255 in
      // 51 frames.
      if(!this.hasVideoView() && this.fadeAlpha < 255) {
         this.fadeAlpha += 5;
      }

      // The overlay alpha is the inverse of fadeAlpha, so the cover goes from opaque to clear as
      // the fade completes.
      this.dataStore.setClearColor(0.0F, 0.0F, 0.0F, 255 - this.fadeAlpha);
      this.dataStore.setColor(3.0F, 27.0F, 50.0F, 255.0F);
      this.dataStore.fillRect(GameContext.viewLeft, GameContext.viewTop, GameContext.viewWidth, 27.0F);
      this.dataStore.fillRect(GameContext.viewLeft, GameContext.viewBottom - 46.5F, GameContext.viewWidth, 46.5F);
      this.dataStore.setColor(255.0F, 255.0F, 255.0F, 255.0F);
      String title = GameContext.isJapanese ? "\u6700\u65b0\u30b7\u30f3\u30d7\u30eb\u30b7\u30ea\u30fc\u30ba" : "Newest Stickman Series";
      // White outline drawn at eight offsets, then the red text in the middle.
      this.drawAlignedText(title, GameContext.screenWidth / 2.0F - 1.0F, 0.5F, null, "2", 22, 1.0F);
      this.drawAlignedText(title, GameContext.screenWidth / 2.0F, 0.5F, null, "2", 22, 1.0F);
      this.drawAlignedText(title, GameContext.screenWidth / 2.0F + 1.0F, 0.5F, null, "2", 22, 1.0F);
      this.drawAlignedText(title, GameContext.screenWidth / 2.0F - 1.0F, 1.5F, null, "2", 22, 1.0F);
      this.drawAlignedText(title, GameContext.screenWidth / 2.0F + 1.0F, 1.5F, null, "2", 22, 1.0F);
      this.drawAlignedText(title, GameContext.screenWidth / 2.0F - 1.0F, 2.5F, null, "2", 22, 1.0F);
      this.drawAlignedText(title, GameContext.screenWidth / 2.0F, 2.5F, null, "2", 22, 1.0F);
      this.drawAlignedText(title, GameContext.screenWidth / 2.0F + 1.0F, 2.5F, null, "2", 22, 1.0F);
      this.dataStore.setColor(255.0F, 0.0F, 0.0F, 255.0F);
      this.drawAlignedText(title, GameContext.screenWidth / 2.0F, 1.5F, null, "2", 22, 1.0F);
      this.dataStore.setColor(255.0F, 255.0F, 255.0F, 255.0F);
      // Scale is in percent, with 100 meaning unscaled, as the reset below uses. An angleFor
      // result of 1 gives 104.
      float bannerScale = (this.angleFor(90.0F, this.blinkFrame) * 0.04F + 1.0F) * 100.0F;
      // The pivot equals the banner's draw centre, so the banner pulses in place rather than
      // drifting.
      this.dataStore.setScale(GameContext.screenWidth / 2.0F, GameContext.viewBottom - 27.5F, bannerScale, bannerScale);
      // Blend mode 1 covers only the 4x rect 1 draw. It must return to 0 before the banner face is
      // drawn.
      this.dataStore.setBlendMode(1);
      this.drawCenteredScaled(this.bigSprites[0], backgroundRects[0][1], GameContext.screenWidth / 2.0F, GameContext.viewBottom - 27.5F, 4.0F);
      this.dataStore.setBlendMode(0);
      this.drawCentered(this.bigSprites[0], backgroundRects[0][0], GameContext.screenWidth / 2.0F, GameContext.viewBottom - 27.5F);
      this.drawCentered(this.bigSprites[0], backgroundRects[0][languageOffset + 5], GameContext.screenWidth / 2.0F, GameContext.viewBottom - 27.5F);
      // The base is 1.3, so the close mark is drawn at least 30% larger. An angleFor result of 0
      // gives 130.
      float closeScale = (this.angleFor(90.0F, this.blinkFrame) * 0.1F + 1.0F + 0.3F) * 100.0F;
      this.dataStore.setScale(GameContext.viewRight - 17.0F, GameContext.viewTop + 26.0F, closeScale, closeScale);
      this.drawCentered(this.bigSprites[0], backgroundRects[0][2], GameContext.viewRight - 17.0F, GameContext.viewTop + 26.0F);
      // Restores an unscaled transform at the origin so later draws are unaffected.
      this.dataStore.setScale(0.0F, 0.0F, 100.0F, 100.0F);
      return true;
   }

   public void setupScene() {
      if(GameContext.isJapanese) {
         languageIndex = 0;
      } else {
         languageIndex = 1;
      }

      if(this.config.isTablet) {
         // Phones get 47 less slide range than tablets.
         this.renderer.setSlideRange(-70.0F, (float)GameContext.viewHeight - 160.0F, 0.0F, (float)GameContext.viewHeight - 160.0F);
      } else {
         this.renderer.setSlideRange(-70.0F, (float)GameContext.viewHeight - 160.0F - 47.0F, 0.0F, (float)GameContext.viewHeight - 160.0F - 47.0F);
      }

      this.dataStore.setFont(null, -3.0F);

      // Copies menu items into the purchase tables before setup(). menuItems must hold at least
      // purchase.itemCount entries.
      for(int item = 0; item < this.purchase.itemCount; ++item) {
         this.purchase.itemNames[item] = this.menuItems[item].label;
         this.purchase.itemValues[item] = this.menuItems[item].index;
         this.purchase.itemEnabled[item] = this.menuItems[item].enabled;
      }

      this.purchase.setup();
      this.dataStore.fontSize = 20;
      this.dataStore.applyFontSize(20);
      this.loadTimer();
      this.saveTimer2();
      // A claim state of 100 moves on to 101 each time the scene is set up.
      if(this.claimState1 == 100) {
         this.claimState1 = 101;
      }

      if(this.claimState2 == 100) {
         this.claimState2 = 101;
      }

      // Zero means unset. The timer is seeded to 50 and saved right away.
      if(this.warningTimer == 0) {
         this.warningTimer = 50;
         this.saveTimer();
      }

      // Clamps the character to the unlocked mode unless claimState2 is nonzero.
      if(charIndex > this.activeMode && this.claimState2 == 0) {
         charIndex = this.activeMode;
      }

      // The cast truncates. For example, 2 * 320.5 = 641.
      scaledCharIndex = (int)(charIndex * GameContext.viewWidth);
      // These colour arrays are public and mutable, so their values are rewritten on every setup.
      colorYellow[0] = 255;
      colorRed[0] = 255;
      colorCrimson[0] = 255;
      colorLemon[0] = 255;
      colorYellow[1] = 255;
      colorRed[1] = 0;
      colorCrimson[1] = 0;
      colorLemon[1] = 255;
      colorYellow[2] = 0;
      colorRed[2] = 0;
      colorCrimson[2] = 0;
      colorLemon[2] = 38;
      blueColor[0] = 0;
      blueAltColor[0] = 0;
      colorMagenta[0] = 255;
      colorWhite[0] = 255;
      blueColor[1] = 0;
      blueAltColor[1] = 0;
      colorMagenta[1] = 0;
      colorWhite[1] = 255;
      blueColor[2] = 255;
      blueAltColor[2] = 255;
      colorMagenta[2] = 255;
      colorWhite[2] = 255;
      if(this.config.isTablet) {
         this.menuWidth = 300;
         this.menuMargin = 70;
      } else {
         this.menuWidth = 220;
         this.menuMargin = 50;
      }

      this.frameTimer = 0;
      frameCount2 = 0;
      this.angleDelta = 15.0F;
      this.randomIndex = this.utility.randomInt(3);
      this.colorIndex = this.utility.randomInt(SceneHelper.rowCount(colorPalette));
      boolean japanese = GameContext.isJapanese;
      this.labels[0] = japanese ? "\u30ce\u30fc\u30de\u30eb\u30e2\u30fc\u30c9" : "NORMAL MODE";
      this.labels[1] = japanese ? "\u30b8\u30b4\u30af\u30e2\u30fc\u30c9" : "HELL MODE";
      this.labels[2] = japanese ? "S.\u30b8\u30b4\u30af\u30e2\u30fc\u30c9" : "S.HELL MODE";
      this.renderer.reset();
      PurchaseState purchaseState = this.config.purchaseState;
      // Otherwise unlockedItemCount keeps its previous value. A rewardState of -2 adds one more.
      if(purchaseState.isPremium || purchaseState.isUnlocked) {
         this.unlockedItemCount = 1;
      }

      if(this.rewardState == -2) {
         ++this.unlockedItemCount;
      }

      if(!this.disposed) {
         for(int item = 0; item < this.unlockedItemCount; ++item) {
            // Unlocks start at purchase slot 3. A count of 2 marks slots 3 and 4, so purchased
            // needs 3 + unlockedItemCount entries.
            this.purchase.purchased[item + 3] = true;
         }
      }

      this.initButtons();
      int mode = this.activeMode;
      // Each achievement flag moves only from 0 to 1. filterMode 0 allows both; 1 or 2 allows only
      // its own.
      if(mode >= 1 && this.achievementState1 == 0 && (this.filterMode == 0 || this.filterMode == 1)) {
         this.achievementState1 = 1;
      }

      if(mode == 2 && this.achievementState2 == 0 && (this.filterMode == 0 || this.filterMode == 2)) {
         this.achievementState2 = 1;
      }

      boost = false;
      bonusActive = false;
      this.referenceHeight = 568;
      if(this.config.bannerEnabled) {
         this.bannerX = 62;
         this.bannerY = 84;
      } else {
         this.bannerY = 0;
         this.bannerX = 0;
      }

      for(int column = 0; column < 3; ++column) {
         this.columnHeights[column] = this.gameData.stageProgress[column];
      }

      PurchaseState currentState = this.config.purchaseState;
      // Players who are neither premium nor unlocked always restart with one active slot and no
      // selection.
      if(!currentState.isPremium && !currentState.isUnlocked) {
         this.activeCount = 1;
         this.selectedItem = -1;
         this.saveTimer();
      }

      // One-time step: setting frameIndex to 1 and saving the preference keeps it from running
      // again.
      if(this.activeMode == 0 && this.frameIndex == 0) {
         if(this.playCount >= this.clearedTotal) {
            this.claimState1 = 10;
         }

         this.frameIndex = 1;
         this.utility.savePreference("data", "versionUpAlert", 1);
      }

      ++this.bonusTimer;
      this.audio.load("hero_menu_ok", 1100);
      this.renderer.setButtonSound(1100);
      this.audio.load("hero_explose_chara", 1101);
      this.audio.load("hero_dead", 1102);
      this.audio.load("hero_start_stereo", 1103);
      this.audio.load("hero_continue_stereo", 1104);
      this.audio.load("hero_backto_title", 1105);
      this.audio.load("hero_grave_boyon", 1106);
      // Ids 1300 to 1304 all load the first review clip, and 1305 to 1309 the second.
      this.audio.load("hero_review_star1_stereo", 1300);
      this.audio.load("hero_review_star1_stereo", 1301);
      this.audio.load("hero_review_star1_stereo", 1302);
      this.audio.load("hero_review_star1_stereo", 1303);
      this.audio.load("hero_review_star1_stereo", 1304);
      this.audio.load("hero_review_star2_stereo", 1305);
      this.audio.load("hero_review_star2_stereo", 1306);
      this.audio.load("hero_review_star2_stereo", 1307);
      this.audio.load("hero_review_star2_stereo", 1308);
      this.audio.load("hero_review_star2_stereo", 1309);
      this.gameData.loadSound("hero_card_get", 1107);
      this.applyLabels();
      this.applyModeSprites();
      this.renderer.loadTextures(this.sprites);

      for(int sprite = 0; sprite < SceneHelper.textureCount(this.sprites); ++sprite) {
         this.dataStore.drawImage(this.sprites[sprite], 0.0F, 1024.0F, 1024.0F, 1024.0F, 0.0F, 0.0F, 1024.0F, 1024.0F);
      }

      Texture[] shared = this.renderer.sharedTextures;
      this.renderer.loadTextureSet(shared, SceneHelper.textureCount(shared), "t");

      // Starts at 1 because slot 0 is released by loadSprites and reloaded only by restoreSprites.
      for(int texture = 1; texture < SceneHelper.textureCount(this.renderer.sharedTextures); ++texture) {
         this.renderer.loadTexture(this.renderer.sharedTextures, texture);
      }

      this.loadSprites();
      Utility configUtility = this.config.utility;
      SceneHelper.log("akunososhiki.app.starVanisherBR");
      // Any non-empty result marks the promoted app as present. That suppresses the promo scene
      // below.
      if(configUtility.findPackages("akunososhiki.app.starVanisherBR", true).size() > 0) {
         this.promoAppInstalled = true;
      }

      // The promo scene opens only when the flag is set and the app was not found; otherwise the
      // menu starts in state 0.
      if(!this.promoAppInstalled && showPromoOnStart) {
         this.startBatroyScene();
      } else {
         menuState = 0;
      }
   }

   public float drawTextWithShadow(int value, float x, float y, int red, int green, int blue, int alpha, String suffix) {
      // Digit spacing is half the width field of spriteRects[6][0].
      return this.drawTextOutline(value, x, y, suffix, red, green, blue, alpha, spriteRects[6][0][2] / 2);
   }

   /**
    * Draws a white pass with blend mode 1, then a coloured pass of rect 12 offset by one pixel.
    * The return value comes from the coloured pass.
    */
   float drawTextOutline(int value, float x, float y, String suffix, int red, int green, int blue, int alpha, float spacing) {
      float alphaValue = alpha;
      this.dataStore.setColor(255.0F, 255.0F, 255.0F, alphaValue);
      this.dataStore.setBlendMode(1);
      this.drawNumberAligned(0, 6, 0, value, x, y, suffix, spacing);
      this.dataStore.setBlendMode(0);
      this.dataStore.setColor(red, green, blue, alphaValue);
      return this.drawNumberAligned(0, 6, 12, value, x + 1.0F, y + 1.0F, suffix, spacing);
   }

   // align: "0" left, "1" right, "2" centre.
   float drawAlignedText(String text, float x, float y, String font, String align, int size, float scale) {
      // The font size is set even when text is null.
      this.dataStore.fontSize = size;
      if(text == null) {
         // Null text draws nothing and returns x unchanged.
         return x;
      }

      float width = this.dataStore.measureText(text, font) * scale;
      int textureIndex = this.dataStore.prepareText(text, font);
      float left;
      if(align.equals("2")) {
         // Centred text with width 100 at x 160 starts at 110.
         left = x - width / 2.0F;
      } else {
         left = x;
      }

      // Any align other than "1" or "2" draws left-aligned.
      if(align.equals("1")) {
         left -= width;
      }

      Texture[] textures = this.dataStore.textTextures;
      // The drawn size is the prepared texture size times scale, while placement uses the measured
      // width.
      this.dataStore.drawImage(textures[textureIndex], left, y, textures[textureIndex].getWidth() * scale, textures[textureIndex].getHeight() * scale, 0.0F, 0.0F, textures[textureIndex].getWidth(), textures[textureIndex].getHeight());
      if(align.equals("0")) {
         // "0" returns the right end of the text, for chaining further text.
         return x + width;
      } else if(align.equals("2")) {
         return width / 2.0F + 0.0F;
      } else if(align.equals("1")) {
         // "1" returns the left end of the text.
         return x - width;
      } else {
         return x;
      }
   }

   /**
    * The purchase flag and both tmp keys are written only when the player is not already unlocked.
    * The second key always stores 2.
    */
   public void startNormalMode() {
      this.activeMode = 1;
      this.achievementState1 = 1;
      this.claimState1 = -1;
      this.cardTimerA = -2;
      this.achieveScore1 = -1;
      if(!this.config.purchaseState.isUnlocked) {
         this.purchase.purchased[0] = true;
         this.utility.putInt("tmp" + this.purchase.itemNames[0], this.purchase.itemValues[0]);
         this.utility.putInt("tmp" + this.purchase.itemNames[0] + "tmp", 2);
      }

      // Progress is saved before the sound and alert.
      this.saveTimer();
      this.audio.play(1107);
      String title;
      if(GameContext.isJapanese) {
         title = "\u3010\u30b8\u30b4\u30af\u30e2\u30fc\u30c9\u3011";
      } else {
         title = "[HELL MODE]";
      }

      SceneHelper.log(title);
      String message;
      if(GameContext.isJapanese) {
         message = "\u51fa\u73fe\u3057\u307e\u3057\u305f\uff01";
      } else {
         message = "available now!!";
      }

      SceneHelper.log(message);
      this.utility.showAlert(title, message);
   }

   public void startSHellMode() {
      Analytics.logEvent("getSHell");
      this.activeMode = 2;
      this.achievementState2 = 1;
      this.claimState2 = -1;
      this.cardTimerB = -2;
      this.achieveScore2 = -1;
      // Same sequence as startNormalMode, using purchase slot 1.
      if(!this.config.purchaseState.isUnlocked) {
         this.purchase.purchased[1] = true;
         this.utility.putInt("tmp" + this.purchase.itemNames[1], this.purchase.itemValues[1]);
         this.utility.putInt("tmp" + this.purchase.itemNames[1] + "tmp", 2);
      }

      this.saveTimer();
      this.audio.play(1107);
      String title;
      if(GameContext.isJapanese) {
         title = "\u3010S.\u30b8\u30b4\u30af\u30e2\u30fc\u30c9\u3011";
      } else {
         title = "[S.HELL MODE]";
      }

      SceneHelper.log(title);
      String message;
      if(GameContext.isJapanese) {
         message = "\u51fa\u73fe\u3057\u307e\u3057\u305f\uff01";
      } else {
         message = "available now!!";
      }

      SceneHelper.log(message);
      this.utility.showAlert(title, message);
   }

   /**
    * Frees the title textures and loads smallSprites. Loading happens only when slot 0 is empty,
    * so a repeat call does not reload.
    */
   void releaseSprites() {
      this.renderer.releaseTextures(this.renderer.titleTextures);

      if(this.smallSprites[0] == null) {
         this.renderer.loadTextures(this.smallSprites);
      }
   }

   /**
    * The reverse swap of releaseSprites, which also frees shared slot 0.
    */
   public void loadSprites() {
      this.renderer.releaseTextures(this.smallSprites);
      this.renderer.releaseTexture(this.renderer.sharedTextures, 0);

      if(this.renderer.titleTextures[0] == null) {
         this.renderer.loadTextures(this.renderer.titleTextures);
      }
   }

   void startGame() {
      // Nothing is reset unless the utility reports ready.
      if(this.utility.isReady()) {
         this.releaseSprites();
         this.frameTimer = 0;
         frameCount2 = 0;
         this.score1 = 0;
         this.score3 = 0;
         this.moveCount = 0;
         this.layoutScale = 1.0F;
         // A pending item is dropped once the remaining count is zero, so a new one is picked.
         if(this.pendingItem != -1 && this.utility.getRemainingCount() == 0) {
            this.pendingItem = -1;
         }

         if(this.pendingItem == -1) {
            this.pendingItem = this.utility.pickNextIndex();
         }
         this.isCompleted = false;
         this.activeCount = 2;
         this.renderer.gameStarted = true;
         this.bgX = (float)GameContext.viewLeft;
         // The background starts 120 above the top of the view.
         this.bgY = (float)GameContext.viewTop - 120.0F;
         this.busy2 = false;
         this.purchase.refresh();
         Analytics.setScreenSize(GameContext.screenWidth, GameContext.screenHeight);
         // Only landscape is set here; portrait never calls setLandscape.
         if(GameContext.screenWidth > GameContext.screenHeight) {
            this.adManager.setLandscape(true);
         }

         this.utility.onGameStart();
      }

   }

   boolean hasVideoView() {
      return this.videoView != null;
   }

   void applyModeSprites() {
      this.renderer.loadTextures(this.sprites);
   }

   void restoreSprites() {
      this.renderer.releaseTextures(this.renderer.titleTextures);
      this.renderer.loadTexture(this.renderer.sharedTextures, 0);
   }

   void saveTimer2() {
      Utility store = this.utility;
      SceneHelper.log("saveData_main_hero");
      this.saveData(null, store.loadData("saveData_main_hero"));
   }

   static {
      // Five pastel rows; colorIndex picks one of them at random in setupScene.
      int[] green = new int[]{140, 255, 140};
      int[] blue = new int[]{140, 140, 255};
      int[] yellow = new int[]{255, 255, 140};
      int[] magenta = new int[]{255, 140, 255};
      int[] cyan = new int[]{140, 255, 255};
      colorPalette = new int[][]{green, blue, yellow, magenta, cyan};
   }
}
