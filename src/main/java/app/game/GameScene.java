/*
 * Runs one menu-and-result scene of a three-mode game, driven by update(), which is called once
 * per frame. Each call first handles deferred requests, dialogs, title-page paging, the shop,
 * button taps, unlock rules, the round result and its animations, then draws the whole frame. The
 * integer state selects the screen: 0 is the title, 1 waits for a round result, 2 plays the clear
 * animation, 3 shows the result and 4 shows the promotion. shopState runs a separate overlay
 * machine. Progress lives in fields that saveProgress writes and loadFrom reads back in the same
 * fixed order. Static fields hold values that outlive any one instance.
 */
package app.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.VideoView;

import jp.akunososhiki_globalClass.AdManager;
import jp.akunososhiki_globalClass.AppMain;
import jp.akunososhiki_globalClass.GameHelper;
import jp.akunososhiki_globalClass.Graphics;
import jp.akunososhiki_globalClass.PurchaseState;
import jp.akunososhiki_globalClass.ScoreBoard;
import jp.akunososhiki_globalClass.Settings;
import jp.akunososhiki_globalClass.SoundPlayer;
import jp.akunososhiki_globalClass.Texture;
import jp.akunososhiki_globalClass.Tracker;
import jp.akunososhiki_globalClass.Utility;

import play_billing.purchase.PurchaseUtil;

public class GameScene {
   /**
    * Frame counter that many events reset to 0. Timed animations, blinking (sceneFrame % 8 <= 5)
    * and the shop loading timeout all read it, and update wraps it to 0 at 2100000000.
    */
   public static int sceneFrame;
   /**
    * Selected mode page, 0 to 2. nextStage and previousStage step it by one, saveProgress stores
    * it, and it indexes per-mode arrays such as recordFlags and starThresholds.
    */
   public static int charIndex;
   /**
    * charIndex scaled to a scroll offset in view units. setupScene computes it, e.g. 2 * 480 =
    * 960.
    */
   public static int scaledCharIndex;
   public static boolean boost;
   /**
    * 0 for Japanese, 1 otherwise. It is added into sprite indices to pick the language variant,
    * e.g. 8 - langIndex gives buy button sprite 8 or 7.
    */
   public static int langIndex;
   /**
    * True from a tap on the continue heart until the curtain has crossed the screen. While it is
    * set, the result screen drops its normal controls and loop volumes keep being applied.
    */
   public static boolean continueActive;
   /**
    * Five RGB tints filled by the static initializer. colorIndex picks one at random in setupScene
    * and returnToTitle.
    */
   static final int[][] colorPalette;
   /**
    * One sheet of {x, y, w, h} source rectangles for the promotion texture bigSprites[0]. Entries
    * 5/6 and 7/8 are language pairs, chosen by adding 0 for Japanese or 1 otherwise.
    */
   public static int[][][] backgroundRects = {{{0, 473, 846, 75}, {0, 977, 217, 26}, {218, 977, 38, 38}, {0, 849, 708, 48},
         {0, 549, 774, 54}, {0, 938, 411, 38}, {0, 898, 475, 39}, {0, 726, 751, 122}, {0, 604, 764, 121},
         {0, 0, 1022, 472}}};
   /**
    * When true, setupScene opens the promotion scene (state 4) unless the promoted package was
    * found on the device.
    */
   public static boolean showPromoOnStart = false;
   /**
    * Screen state: 0 title, 1 waiting for roundResult, 2 clear animation, 3 result screen, 4
    * promotion.
    */
   public static int state = 0;
   /**
    * Per-page base colours, indexed by page 0 to 2. update blends them by currentPage, and
    * setupScene writes them back to these same values every time.
    */
   public static int[] pageRed = {255, 255, 0};
   public static int[] pageGreen = {255, 0, 0};
   public static int[] pageBlue = {255, 0, 0};
   public static int[] pageAlpha = {255, 255, 38};
   /**
    * Colours for the tiled background layer, blended like the page colours. A layerRed[2] of 255
    * also switches that layer to blend mode 5.
    */
   public static int[] layerRed = {0, 0, 255};
   public static int[] layerGreen = {0, 0, 255};
   public static int[] layerBlue = {255, 0, 255};
   public static int[] layerAlpha = {255, 255, 255};
   /**
    * Counts down by 1 per frame from the 15 set in setupScene. On the title screen a black overlay
    * of alpha fadeTimer / 15 * 255 is drawn, so the screen fades in from black over 15 frames.
    */
   public float fadeTimer;
   /**
    * One-time flag kept in the preference "versionUpAlert". setupScene runs its one-off unlock
    * check only while this is 0.
    */
   public int versionAlertState;
   public int layoutLeft;
   /**
    * Mode-1 score that triggers the share offer (unlockProgress1 = 10). Set to -1 once mode 1 is
    * unlocked, which turns the rule off.
    */
   public int shareScore1;
   public int layoutTop;
   public int layoutRight;
   public int shareScore2;
   public int layoutBottom;
   public float touchX;
   public float touchY;
   public float downX;
   public float downY;
   public float moveX;
   public float moveY;
   /**
    * 1 asks update to show the "shop is open" notice. -1 means the notice has been handled.
    */
   public int shopOpenState;
   /**
    * Highest unlocked mode, 0 to 2. A running trial (cardTimerA or cardTimerB above 0) also raises
    * it in initButtons.
    */
   public int activeMode;
   /**
    * Shop overlay state: 0 not yet opened, 1 available, 2 waiting for product data, 3 browsing, 4
    * sliding between items, 5 after a network error. Values of 2 or more draw the shop over the
    * title.
    */
   public int shopState;
   /**
    * Index into itemIds of the item shown in the middle of the shop.
    */
   public int selectedItem;
   /**
    * Progress code for unlocking mode 1. The codes are listed in update's unlock section; 100
    * becomes 101 on setup or resume.
    */
   public int unlockProgress1;
   public int[] recordValues;
   public int unlockProgress2;
   /**
    * Badge for mode 1: 0 none, 1 pending, 2 blinking on its page, -1 already seen. modeBadge2
    * follows the same codes for mode 2.
    */
   public int modeBadge1;
   /**
    * Horizontal offset of the shop item row. At rest it equals -selectedItem * itemSpacing.
    */
   public int shopScrollX;
   public int modeBadge2;
   /**
    * Units the item row moves per frame while sliding: 70 on tablets, 50 otherwise.
    */
   public int shopScrollSpeed;
   /**
    * Slide direction of the item row: -1 toward later items, 1 toward earlier ones, 0 at rest.
    */
   public int shopScrollDir;
   /**
    * Distance between neighbouring shop items: 300 on tablets, 220 otherwise.
    */
   public int itemSpacing;
   /**
    * Play count at which the follow prompt appears. 0 means unset and is seeded to 50, "later"
    * adds 50, and -1 turns the prompt off.
    */
   public int followPromptPlays;
   public int[][] layoutTable;
   public int bannerX;
   public int bannerY;
   /**
    * Store catalogue built by the constructor. setupScene copies each entry's label, index and
    * enabled flag into the purchase tables.
    */
   public MenuItem[] menuItems;
   /**
    * Brightness of the shop texts, 0 to 1. It drops to 0 when a slide starts and climbs back by
    * 0.1 per frame at rest.
    */
   public float textFade;
   public int touchCount;
   /**
    * Top-left of the shop's checkered background. It drifts one unit left and one down per frame
    * and jumps back after 120.
    */
   float bgX;
   /**
    * Frame counter reset on page moves and shop events. Arrow bobbing uses frameTimer % 24 and the
    * ad button shake uses frameTimer % 90.
    */
   int frameTimer;
   float bgY;
   /**
    * Random 0 to 2. A nonzero value swaps the result screen's right button to sprite randomIndex +
    * 39.
    */
   int randomIndex;
   /**
    * Makes the shop button blink on the title. update sets it once the shop opens and openShop
    * clears it.
    */
   public boolean shopBadge;
   int colorIndex;
   /**
    * Number of bonus slots, starting at purchase index 3, that setupScene marks as purchased.
    */
   public int unlockedItemCount;
   boolean dragging;
   public int curtainX;
   /**
    * Non-null while the promotion video is attached to the layout. It is only created and removed
    * inside runnables posted to the UI thread.
    */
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
   /**
    * Handle returned by utility.showLoadingIndicator, or -1 when none is shown.
    */
   public int loadingIndicator;
   /**
    * Filter on the extra modes. 0 allows both, 1 only the first, 2 only the second. updateOptions
    * also treats 3 as excluding both, and values of 4 or more suppress the shop notice.
    */
   public int filterMode;
   public int shopOpenScore;
   public boolean promoAppInstalled;
   /**
    * Trial plays left in mode 1. A value above 0 counts down once per mode-1 play, -1 means just
    * expired, and -2 means the expiry was handled or the mode is owned. cardTimerB does the same
    * for mode 2.
    */
   public int cardTimerA;
   public int cardTimerB;
   public int score1;
   public int retryCount;
   public int tweetPromptState;
   /**
    * Copy of scoreBoard.ranks for the three modes, made in setupScene. A columnHeights[1] of 0 or
    * more is one gate for the rank card dialog.
    */
   public int[] columnHeights;
   public int setupCount;
   /**
    * Frames spent on the promotion screen. Frame 1 starts the video, and the value also drives the
    * pulsing banner and close button.
    */
   int blinkFrame;
   /**
    * Fade-in level of the promotion screen, raised by 5 per frame once no video is showing, so it
    * reaches 255 after 51 frames.
    */
   int fadeAlpha;
   AppMain config;
   GameHelper gameHelper;
   Graphics graphics;
   SoundPlayer audio;
   ScoreBoard scoreBoard;
   Utility utility;
   public PurchaseUtil purchase;
   AdManager adManager;


   // Promotion screen for the newest series, drawn only in menu state 4.
   boolean drawPromoScene() {
      // Any state other than 4 returns false and draws nothing.
      if(state != 4) {
         return false;
      }
      // 0 for Japanese, 1 otherwise. Added to a rect index, it picks the language variant of a
      // paired entry.
      int languageOffset = !AppMain.isJapanese ? 1 : 0;
      this.graphics.setClearColor(0.0F, 0.0F, 0.0F, 255.0F);
      this.graphics.setColor(255.0F, 255.0F, 255.0F, 255.0F);
      // drawCentered draws at half the rect size, so the 1022 x 472 background fills a 511 x 236
      // box centred 10 units above the screen middle.
      this.drawCentered(this.bigSprites[0], backgroundRects[0][9], AppMain.screenWidth / 2.0F, AppMain.screenHeight / 2.0F - 10.0F);
      int titleIndex = languageOffset + 7;
      // drawCentered draws width w/2 centred on x, so half the drawn width is w * 0.5 / 2.
      // Subtracting it places the right edge 24.5 units from AppMain.right; rect 7 (751 wide) ends
      // up centred 187.75 units further left.
      this.drawCentered(this.bigSprites[0], backgroundRects[0][titleIndex], AppMain.right - 24.5F - backgroundRects[0][titleIndex][2] * 0.5F / 2.0F, AppMain.screenHeight / 2.0F + 80.5F);
      // The fade only runs once the video view is gone.
      if(!this.hasVideoView() && this.fadeAlpha < 255) {
         this.fadeAlpha += 5;
      }

      this.graphics.setClearColor(0.0F, 0.0F, 0.0F, 255 - this.fadeAlpha);
      this.graphics.setColor(3.0F, 27.0F, 50.0F, 255.0F);
      // Top bar 27 high and bottom bar 46.5 high. updatePromoScene centres the video in the space
      // between them.
      this.graphics.fillRect(AppMain.left, AppMain.top, AppMain.viewWidth, 27.0F);
      this.graphics.fillRect(AppMain.left, AppMain.bottom - 46.5F, AppMain.viewWidth, 46.5F);
      this.graphics.setColor(255.0F, 255.0F, 255.0F, 255.0F);
      String title = AppMain.isJapanese ? "\u6700\u65b0\u30b7\u30f3\u30d7\u30eb\u30b7\u30ea\u30fc\u30ba" : "Newest Stickman Series";
      // White outline drawn at eight offsets, then the red text in the middle.
      this.drawAlignedText(title, AppMain.screenWidth / 2.0F - 1.0F, 0.5F, null, "2", 22, 1.0F);
      this.drawAlignedText(title, AppMain.screenWidth / 2.0F, 0.5F, null, "2", 22, 1.0F);
      this.drawAlignedText(title, AppMain.screenWidth / 2.0F + 1.0F, 0.5F, null, "2", 22, 1.0F);
      this.drawAlignedText(title, AppMain.screenWidth / 2.0F - 1.0F, 1.5F, null, "2", 22, 1.0F);
      this.drawAlignedText(title, AppMain.screenWidth / 2.0F + 1.0F, 1.5F, null, "2", 22, 1.0F);
      this.drawAlignedText(title, AppMain.screenWidth / 2.0F - 1.0F, 2.5F, null, "2", 22, 1.0F);
      this.drawAlignedText(title, AppMain.screenWidth / 2.0F, 2.5F, null, "2", 22, 1.0F);
      this.drawAlignedText(title, AppMain.screenWidth / 2.0F + 1.0F, 2.5F, null, "2", 22, 1.0F);
      this.graphics.setColor(255.0F, 0.0F, 0.0F, 255.0F);
      this.drawAlignedText(title, AppMain.screenWidth / 2.0F, 1.5F, null, "2", 22, 1.0F);
      this.graphics.setColor(255.0F, 255.0F, 255.0F, 255.0F);
      // angleFor(90, n) is sin(n * pi / 45), which repeats every 90 frames, so the scale swings
      // between 96 and 104 percent. At blinkFrame 22.5 the sine is 1, giving 104.
      float bannerScale = (this.angleFor(90.0F, this.blinkFrame) * 0.04F + 1.0F) * 100.0F;
      this.graphics.setScale(AppMain.screenWidth / 2.0F, AppMain.bottom - 27.5F, bannerScale, bannerScale);
      // Blend 1 is used only for the glow sprite under the banner; blend 0 is restored before the
      // banner itself is drawn.
      this.graphics.setBlend(1);
      this.drawScaled(this.bigSprites[0], backgroundRects[0][1], AppMain.screenWidth / 2.0F, AppMain.bottom - 27.5F, 4.0F);
      this.graphics.setBlend(0);
      this.drawCentered(this.bigSprites[0], backgroundRects[0][0], AppMain.screenWidth / 2.0F, AppMain.bottom - 27.5F);
      this.drawCentered(this.bigSprites[0], backgroundRects[0][languageOffset + 5], AppMain.screenWidth / 2.0F, AppMain.bottom - 27.5F);
      // Close button scale swings between 120 and 140 percent on the same 90-frame cycle.
      float closeScale = (this.angleFor(90.0F, this.blinkFrame) * 0.1F + 1.0F + 0.3F) * 100.0F;
      this.graphics.setScale(AppMain.right - 17.0F, AppMain.top + 26.0F, closeScale, closeScale);
      this.drawCentered(this.bigSprites[0], backgroundRects[0][2], AppMain.right - 17.0F, AppMain.top + 26.0F);
      // Resets scaling to 100 so later drawing is not scaled around the close button.
      this.graphics.setScale(0.0F, 0.0F, 100.0F, 100.0F);
      return true;
   }

   /**
    * Prepares the scene for display. The order matters: purchase tables are filled before
    * purchase.setup, and saved progress is loaded before anything that reads it. unlockedItemCount
    * marks bonus slots before initButtons rebuilds ownership. Textures and sounds load before the
    * first frame, and the final step chooses between the title and the promotion screen.
    */
   public void setupScene() {
      if(AppMain.isJapanese) {
         langIndex = 0;
      } else {
         langIndex = 1;
      }

      if(this.config.isTablet) {
         // Phones get a slide range 47 units shorter than tablets.
         this.gameHelper.setSlideRange(-70.0F, AppMain.viewHeight - 160.0F, 0.0F, AppMain.viewHeight - 160.0F);
      } else {
         this.gameHelper.setSlideRange(-70.0F, AppMain.viewHeight - 160.0F - 47.0F, 0.0F, AppMain.viewHeight - 160.0F - 47.0F);
      }

      this.graphics.setFont(null, -3.0F);

      // Assumes menuItems holds at least purchase.itemCount entries, since each index up to that
      // count is read.
      for(int item = 0; item < this.purchase.itemCount; ++item) {
         this.purchase.productIds[item] = this.menuItems[item].label;
         this.purchase.itemValues[item] = this.menuItems[item].index;
         this.purchase.available[item] = this.menuItems[item].enabled;
      }

      this.purchase.setup();
      this.graphics.fontSize = 20;
      this.graphics.applyFontSize(20);
      // Loads saved progress, so every check below works on saved values rather than constructor
      // defaults.
      this.loadProgress();
      this.syncShareState();
      // An unlock progress of 100 moves on to 101 each time the scene is set up.
      if(this.unlockProgress1 == 100) {
         this.unlockProgress1 = 101;
      }

      if(this.unlockProgress2 == 100) {
         this.unlockProgress2 = 101;
      }

      // Zero means unset. It is seeded to 50 and saved right away.
      if(this.followPromptPlays == 0) {
         this.followPromptPlays = 50;
         this.saveProgress();
      }

      // Clamps the character to the unlocked mode unless unlockProgress2 is nonzero.
      if(charIndex > this.activeMode && this.unlockProgress2 == 0) {
         charIndex = this.activeMode;
      }

      scaledCharIndex = (int)(charIndex * AppMain.viewWidth);
      // Writes the page and layer colours back to the same values the static initializers use,
      // undoing any change made at run time.
      pageRed[0] = 255;
      pageGreen[0] = 255;
      pageBlue[0] = 255;
      pageAlpha[0] = 255;
      pageRed[1] = 255;
      pageGreen[1] = 0;
      pageBlue[1] = 0;
      pageAlpha[1] = 255;
      pageRed[2] = 0;
      pageGreen[2] = 0;
      pageBlue[2] = 0;
      pageAlpha[2] = 38;
      layerRed[0] = 0;
      layerGreen[0] = 0;
      layerBlue[0] = 255;
      layerAlpha[0] = 255;
      layerRed[1] = 0;
      layerGreen[1] = 0;
      layerBlue[1] = 0;
      layerAlpha[1] = 255;
      layerRed[2] = 255;
      layerGreen[2] = 255;
      layerBlue[2] = 255;
      layerAlpha[2] = 255;
      if(this.config.isTablet) {
         this.itemSpacing = 300;
         this.shopScrollSpeed = 70;
      } else {
         this.itemSpacing = 220;
         this.shopScrollSpeed = 50;
      }

      // Resets both counters and starts the 15-frame fade from black.
      this.frameTimer = 0;
      sceneFrame = 0;
      this.fadeTimer = 15.0F;
      this.randomIndex = this.utility.randomInt(3);
      this.colorIndex = this.utility.randomInt(colorPalette.length);
      boolean japanese = AppMain.isJapanese;
      this.labels[0] = japanese ? "\u30ce\u30fc\u30de\u30eb\u30e2\u30fc\u30c9" : "NORMAL MODE";
      this.labels[1] = japanese ? "\u30b8\u30b4\u30af\u30e2\u30fc\u30c9" : "HELL MODE";
      this.labels[2] = japanese ? "S.\u30b8\u30b4\u30af\u30e2\u30fc\u30c9" : "S.HELL MODE";
      this.gameHelper.reset();
      PurchaseState purchaseState = this.config.purchaseState;
      // Otherwise unlockedItemCount keeps its previous value. A tweetPromptState of -2 adds one more.
      if(purchaseState.isPremium || purchaseState.isUnlocked) {
         this.unlockedItemCount = 1;
      }

      if(this.tweetPromptState == -2) {
         ++this.unlockedItemCount;
      }

      // Marks bonus slots from index 3; with unlockedItemCount 2, slots 3 and 4 are set.
      // initButtons, called next, counts them into bonusPoints.
      if(!this.disposed) {
         for(int item = 0; item < this.unlockedItemCount; ++item) {
            this.purchase.purchased[item + 3] = true;
         }
      }

      // Rebuilds activeMode, bonusPoints and trial timers from the purchase flags just set.
      this.initButtons();
      int mode = this.activeMode;
      // Each mode badge moves only from 0 to 1. filterMode 0 allows both; 1 or 2 allows only
      // its own.
      if(mode >= 1 && this.modeBadge1 == 0 && (this.filterMode == 0 || this.filterMode == 1)) {
         this.modeBadge1 = 1;
      }

      if(mode == 2 && this.modeBadge2 == 0 && (this.filterMode == 0 || this.filterMode == 2)) {
         this.modeBadge2 = 1;
      }

      boost = false;
      continueActive = false;
      // 568 places the curtain outside the view; update draws the curtain only while curtainX is
      // below viewWidth.
      this.curtainX = 568;
      // The banner offset is 62 x 84 when banners are enabled and 0 x 0 otherwise.
      if(this.config.bannerEnabled) {
         this.bannerX = 62;
         this.bannerY = 84;
      } else {
         this.bannerY = 0;
         this.bannerX = 0;
      }

      for(int column = 0; column < 3; ++column) {
         this.columnHeights[column] = this.scoreBoard.ranks[column];
      }

      PurchaseState currentState = this.config.purchaseState;
      // Without premium or unlock state, the shop starts as available (1) with its notice already
      // marked as shown.
      if(!currentState.isPremium && !currentState.isUnlocked) {
         this.shopState = 1;
         this.shopOpenState = -1;
         this.saveProgress();
      }

      // One-time step: setting versionAlertState to 1 and saving the preference keeps it from running
      // again.
      if(this.activeMode == 0 && this.versionAlertState == 0) {
         // A player already at shopOpenScore gets unlockProgress1 = 10, which makes update show
         // the share dialog for mode 1.
         if(this.score1 >= this.shopOpenScore) {
            this.unlockProgress1 = 10;
         }

         this.versionAlertState = 1;
         this.utility.saveInt("data", "versionUpAlert", 1);
      }

      // Counts setups; the value is part of the saved record.
      ++this.setupCount;
      // Sound id 1100 is the button click used across the scene. update plays 1300 +
      // goodChimeIndex and 1305 + badChimeIndex, cycling both indices 0 to 4, so five ids are
      // loaded for each chime.
      this.audio.load("hero_menu_ok", 1100);
      this.gameHelper.setButtonSound(1100);
      this.audio.load("hero_explose_chara", 1101);
      this.audio.load("hero_dead", 1102);
      this.audio.load("hero_start_stereo", 1103);
      this.audio.load("hero_continue_stereo", 1104);
      this.audio.load("hero_backto_title", 1105);
      this.audio.load("hero_grave_boyon", 1106);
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
      this.audio.load("hero_card_get", 1107);
      // Registers the image files for each sprite set before their textures are loaded.
      this.reloadSpriteSets();
      this.applyModeSprites();
      this.gameHelper.loadTextures(this.sprites);

      // Each sprite sheet is drawn once over its full 1024 x 1024 source at x 0, y 1024.
      for(int sprite = 0; sprite < this.sprites.length; ++sprite) {
         this.graphics.drawImage(this.sprites[sprite], 0.0F, 1024.0F, 1024.0F, 1024.0F, 0.0F, 0.0F, 1024.0F, 1024.0F);
      }

      Texture[] shared = this.gameHelper.sharedTextures;
      this.gameHelper.loadImages(shared, shared.length, "t");

      // Starts at 1 because slot 0 is released by loadTitleSprites and reloaded only by restoreSprites.
      for(int texture = 1; texture < this.gameHelper.sharedTextures.length; ++texture) {
         this.gameHelper.loadTexture(this.gameHelper.sharedTextures, texture);
      }

      // Frees smallSprites and shared slot 0 and loads the title textures, leaving the title set
      // ready for the first frame.
      this.loadTitleSprites();
      Utility configUtility = this.config.utility;
      GameHelper.trace("akunososhiki.app.starVanisherBR");
      // The promoted package counts as installed when the package search returns at least one
      // match.
      if(configUtility.findPackages("akunososhiki.app.starVanisherBR", true).size() > 0) {
         this.promoAppInstalled = true;
      }

      // The promotion only opens when the package is absent and showPromoOnStart is set; otherwise
      // the scene starts on the title (state 0).
      if(!this.promoAppInstalled && showPromoOnStart) {
         this.startBatroyScene();
      } else {
         state = 0;
      }
   }

   /**
    * Draws a number with the digit sprites of sheet 6, spaced at half the first digit's width (32
    * / 2 = 16), and returns the end x for chaining.
    */
   public float drawTextWithShadow(int value, float x, float y, int red, int green, int blue, int alpha, String suffix) {
      return this.drawTextOutline(value, x, y, suffix, red, green, blue, alpha, spriteRects[6][0][2] / 2);
   }

   /**
    * Two passes: plain digits from index 0 in white with blend 1, then digits from index 12 in the
    * given colour, shifted one unit right and down. The return value comes from the second pass.
    */
   float drawTextOutline(int value, float x, float y, String suffix, int red, int green, int blue, int alpha, float spacing) {
      float alphaValue = alpha;
      this.graphics.setColor(255.0F, 255.0F, 255.0F, alphaValue);
      this.graphics.setBlend(1);
      this.drawNumberAligned(0, 6, 0, value, x, y, suffix, spacing);
      this.graphics.setBlend(0);
      this.graphics.setColor(red, green, blue, alphaValue);
      return this.drawNumberAligned(0, 6, 12, value, x + 1.0F, y + 1.0F, suffix, spacing);
   }

   // align: "0" left, "1" right, "2" centre.
   float drawAlignedText(String text, float x, float y, String font, String align, int size, float scale) {
      // The font size is set before the null check, so a null text still changes
      // graphics.fontSize.
      this.graphics.fontSize = size;
      if(text == null) {
         return x;
      }

      // The measured width is multiplied by scale, matching the scaled size the texture is drawn
      // at.
      float width = this.graphics.measureText(text, font) * scale;
      int textureIndex = this.graphics.prepareText(text, font);
      float left;
      if(align.equals("2")) {
         left = x - width / 2.0F;
      } else {
         left = x;
      }

      if(align.equals("1")) {
         left -= width;
      }

      Texture[] textures = this.graphics.textTextures;
      this.graphics.drawImage(textures[textureIndex], left, y, textures[textureIndex].getWidth() * scale, textures[textureIndex].getHeight() * scale, 0.0F, 0.0F, textures[textureIndex].getWidth(), textures[textureIndex].getHeight());
      // "0" returns the right end and "1" the left end. With x = 100 and a width of 40, "1" draws
      // from 60 and returns 60.
      if(align.equals("0")) {
         return x + width;
      } else if(align.equals("2")) {
         // "2" returns the right end of the text.
         return x + width / 2.0F;
      } else if(align.equals("1")) {
         return x - width;
      } else {
         return x;
      }
   }

   /**
    * Unlocks mode 1 for good. activeMode goes to 1, the badge goes to pending, unlockProgress1 =
    * -1 stops further unlock checks, cardTimerA = -2 ends any trial, and the share threshold is
    * turned off. Without the unlocked purchase state it also marks product 0 as purchased and
    * writes the same two keys backupSlot writes. It then saves, plays the card sound and shows the
    * notice.
    */
   public void startNormalMode() {
      this.activeMode = 1;
      this.modeBadge1 = 1;
      this.unlockProgress1 = -1;
      this.cardTimerA = -2;
      this.shareScore1 = -1;
      // Without the unlocked purchase state, product 0 is marked purchased, so initButtons and
      // updateOptions treat the mode as owned from here on.
      if(!this.config.purchaseState.isUnlocked) {
         this.purchase.purchased[0] = true;
         this.utility.putInt("tmp" + this.purchase.productIds[0], this.purchase.itemValues[0]);
         this.utility.putInt("tmp" + this.purchase.productIds[0] + "tmp", 2);
      }

      this.saveProgress();
      this.audio.play(1107);
      String title;
      if(AppMain.isJapanese) {
         title = "\u3010\u30b8\u30b4\u30af\u30e2\u30fc\u30c9\u3011";
      } else {
         title = "[HELL MODE]";
      }

      GameHelper.trace(title);
      String message;
      if(AppMain.isJapanese) {
         message = "\u51fa\u73fe\u3057\u307e\u3057\u305f\uff01";
      } else {
         message = "available now!!";
      }

      GameHelper.trace(message);
      this.utility.showMessage(title, message);
   }

   /**
    * Mode-2 counterpart of startNormalMode. It sets activeMode to 2 and uses product 1,
    * unlockProgress2, cardTimerB and shareScore2, and it also reports the "getSHell" event to
    * Tracker.
    */
   public void startSHellMode() {
      Tracker.track("getSHell");
      this.activeMode = 2;
      this.modeBadge2 = 1;
      this.unlockProgress2 = -1;
      this.cardTimerB = -2;
      this.shareScore2 = -1;
      if(!this.config.purchaseState.isUnlocked) {
         this.purchase.purchased[1] = true;
         this.utility.putInt("tmp" + this.purchase.productIds[1], this.purchase.itemValues[1]);
         this.utility.putInt("tmp" + this.purchase.productIds[1] + "tmp", 2);
      }

      this.saveProgress();
      this.audio.play(1107);
      String title;
      if(AppMain.isJapanese) {
         title = "\u3010S.\u30b8\u30b4\u30af\u30e2\u30fc\u30c9\u3011";
      } else {
         title = "[S.HELL MODE]";
      }

      GameHelper.trace(title);
      String message;
      if(AppMain.isJapanese) {
         message = "\u51fa\u73fe\u3057\u307e\u3057\u305f\uff01";
      } else {
         message = "available now!!";
      }

      GameHelper.trace(message);
      this.utility.showMessage(title, message);
   }

   /**
    * Swaps the title texture set for the shop set. smallSprites loads only when its first slot is
    * empty, so a second call does not load it twice.
    */
   void loadShopSprites() {
      this.gameHelper.releaseTextures(this.gameHelper.titleTextures);

      if(this.smallSprites[0] == null) {
         this.gameHelper.loadTextures(this.smallSprites);
      }
   }

   /**
    * The reverse swap of loadShopSprites, which also frees shared slot 0.
    */
   public void loadTitleSprites() {
      this.gameHelper.releaseTextures(this.smallSprites);
      this.gameHelper.releaseTexture(this.gameHelper.sharedTextures, 0);

      if(this.gameHelper.titleTextures[0] == null) {
         this.gameHelper.loadTextures(this.gameHelper.titleTextures);
      }
   }

   /**
    * Opens the shop in its loading state (2) only when utility.isReady(). update then waits for
    * product data before moving to browsing.
    */
   void openShop() {
      if(this.utility.isReady()) {
         this.loadShopSprites();
         this.frameTimer = 0;
         sceneFrame = 0;
         this.shopScrollX = 0;
         this.shopScrollDir = 0;
         this.selectedItem = 0;
         this.textFade = 1.0F;
         // A kept indicator index is dropped once no indicator remains, so a new one is shown.
         if(this.loadingIndicator != -1 && this.utility.loadingIndicatorCount() == 0) {
            this.loadingIndicator = -1;
         }

         if(this.loadingIndicator == -1) {
            this.loadingIndicator = this.utility.showLoadingIndicator();
         }
         // Clears the static releasedSinceTap, so updatePromoScene ignores a touch until the
         // finger has been lifted.
         this.releasedSinceTap = false;
         this.shopState = 2;
         this.gameHelper.gameStarted = true;
         // The checkered background starts 120 units above the view's top-left and drifts from
         // there.
         this.bgX = AppMain.left;
         this.bgY = AppMain.top - 120.0F;
         this.shopBadge = false;
         this.purchase.refresh();
         Tracker.setScreenSize(AppMain.screenWidth, AppMain.screenHeight);
         // Landscape is reported to the ad manager only when the screen is wider than tall.
         if(AppMain.screenWidth > AppMain.screenHeight) {
            this.adManager.setLandscape(true);
         }

         this.utility.showLoadingIndicators();
      }

   }

   boolean hasVideoView() {
      return this.videoView != null;
   }

   void applyModeSprites() {
      this.gameHelper.loadTextures(this.sprites);
   }

   /**
    * Undoes the shared slot 0 release done by loadTitleSprites and frees the title textures again.
    */
   void restoreSprites() {
      this.gameHelper.releaseTextures(this.gameHelper.titleTextures);
      this.gameHelper.loadTexture(this.gameHelper.sharedTextures, 0);
   }

   static {
      // Pastel tints: each colour keeps 255 on its main channels and 140 on the rest.
      int[] green = new int[]{140, 255, 140};
      int[] blue = new int[]{140, 140, 255};
      int[] yellow = new int[]{255, 255, 140};
      int[] magenta = new int[]{255, 140, 255};
      int[] cyan = new int[]{140, 255, 255};
      colorPalette = new int[][]{green, blue, yellow, magenta, cyan};
   }


	/**
	 * Frame at which the clear animation's explosion begins; update sets it to 23 on each state-2
	 * frame.
	 */
	public static int explosionStart;
	public static boolean allowExtra;
	/**
	 * Set by closeShop so the touch that closed the shop does not also page the title. It is
	 * cleared once a frame passes with no active touch.
	 */
	public static boolean touchSuppressed;
	/**
	 * Horizontal scroll of the title pages in view units: 0 is page 0 and viewWidth is page 1.
	 */
	public static int currentPage;
	public static boolean flashActive;
	public static boolean blinkOn;
	/**
	 * Round outcome set outside this class. 0 keeps state 1 waiting, 1 leads to the clear
	 * animation, and any other positive value goes straight to the result screen.
	 */
	public static int roundResult;
	/**
	 * Screen point the result character and the explosion are placed around.
	 */
	public static float centerX;
	public static float centerY;
	/**
	 * Animation frame of the tiled background, cycling 0 to 14 to match the 15 rects of sheet 1.
	 */
	public static int bgFrame;
	/**
	 * Twelve x offsets for the ad button shake, applied while frameTimer % 90 is below 12, so the
	 * button shakes for 12 frames of every 90.
	 */
	static final float[] shakeOffsets = {2.8F, 3.0F, 1.5F, 0.0F, -2.8F, -3.0F, -1.5F, 0.0F, 2.8F, 3.0F, 1.5F, 0.0F};
	/**
	 * Tint choices for the flashing ad button; flashColorIndex picks one at random at each result.
	 */
	static final int[][] flashColors = {{140, 255, 140}, {140, 140, 255}, {255, 255, 140}, {255, 140, 255}, {140, 255, 255}};
	public static boolean debugFlag = false;
	public static boolean inputEnabled = true;
	/**
	 * Number of times the background layer is drawn each frame.
	 */
	public static int bgLayerCount = 1;
	/**
	 * Eighteen x offsets for the screen bounce during the continue curtain, read as
	 * bounceOffsets[slideFrame - 22].
	 */
	public static final int[] bounceOffsets = {-1, -3, -6, -10, -15, -21, -28, -36, -45, 45, 36, 28, 21, 15, 10, 6, 3, 1};
	/**
	 * One {x, y} row per frame after explosionStart. Values are halved when applied and the last row
	 * {0, 0} holds once reached.
	 */
	public static final int[][] explosionShake = {{63, -43}, {14, 12}, {-7, -5}, {5, -14}, {-2, -3}, {-1, -1}, {-1, 4}, {-16, -3},
			{-15, -7}, {0, 0}};
	/**
	 * Seven smoke puffs, each {alpha percent, x, y, scale percent, flip 0 to 3}.
	 */
	public static float[][] smokePuffs = new float[7][5];
	/**
	 * Master alpha for the smoke puffs. At 0 the puffs are neither respawned by update3 nor drawn.
	 */
	public static int alphaLevel = 255;
	/**
	 * Height multipliers for the result character's squash, indexed by squashFrame 0 to 14; the
	 * final 1.0 is the rest pose.
	 */
	public static final float[] easingCurve = {1.0F, 0.954F, 0.924F, 0.894F, 0.865F, 0.882F, 0.912F, 0.943F, 0.974F, 1.004F,
			1.035F, 1.035F, 1.021F, 1.007F, 1.0F};
	/**
	 * Colour of a full-screen rectangle drawn last every frame; with alpha 0 it has no visible
	 * effect.
	 */
	public static int overlayRed = 0;
	public static int overlayGreen = 0;
	public static int overlayBlue = 0;
	public static int overlayAlpha = 0;
	/**
	 * Score each result star needs, per mode and star; the constructor fills it with 5, 10, 15, 20
	 * and 25.
	 */
	public static int[][] starThresholds = new int[3][5];
	/**
	 * Number of looping sounds whose volumes are captured and reapplied. The constructor sizes
	 * loopVolumes from this static value.
	 */
	public static int loopSoundCount = 0;
	/**
	 * Frames spent in state 1, converted to whole seconds for the best times.
	 */
	public int playFrames;
	public int bestTime1;
	public int bestTime2;
	public int bestTime3;
	/**
	 * Current index into easingCurve. It is reset to 0 per round and advanced to 14 on the result
	 * screen.
	 */
	public int squashFrame;
	/**
	 * Score that unlocks mode 1 outright (code 20). The constructor sets 30 and 0 disables the
	 * rule; unlockScore2 does the same for mode 2.
	 */
	public int unlockScore1;
	public int unlockScore2;
	/**
	 * Loop sound volume percentage, 22 to 100, that setLoopVolume multiplies into each volume.
	 */
	int loopVolumePercent;
	/**
	 * Combined mode-1 and mode-2 total that unlocks mode 2 on the alternate route (code 30). The
	 * constructor sets 50000.
	 */
	public int totalUnlockScore;
	boolean loopsDucked;
	public float prevTouchX;
	public float prevTouchY;
	public float lastTapX;
	public float lastTapY;
	/**
	 * True from setTouchStart until onTouchEnd.
	 */
	public boolean touching;
	/**
	 * Set when a touch starts and cleared on the first frame after release. Most tap handlers
	 * require it.
	 */
	public boolean touchActive;
	public boolean touchReleased;
	public boolean newRecord;
	public int recordSnapshot;
	/**
	 * Slide-in offset for the title icons. It starts at 100 on the result screen and halves each
	 * frame.
	 */
	public float slideOffset;
	/**
	 * Per-frame change of currentPage during a page move, and 0 at rest. updatePromoScene uses it
	 * in limited mode to hold the store row y.
	 */
	public float pageStep;
	/**
	 * Shop notice step: 1 becomes 3 once no dialog shows and the shop is available, then 3 saves
	 * and becomes -1.
	 */
	public int shopNoticeState;
	/**
	 * Frames left in the current page move. update snaps currentPage to the page when it reaches
	 * 0.
	 */
	int pageSlideFrames;
	/**
	 * Product ids listed in the shop, in display order, with -1 in unused slots; updateOptions
	 * fills it.
	 */
	public int[] itemIds;
	public int listedItemCount;
	/**
	 * Selects the alternate mode-2 route (1), which offers the rank card dialog and the
	 * total-score unlock.
	 */
	public int altUnlockRoute;
	/**
	 * Per-item layout rows {sheet, frame for langIndex 0, frame for langIndex 1, x offset, y
	 * offset}.
	 */
	public int[][] itemLayout;
	public int itemOffsetY;
	/**
	 * Per-product drawing entry: {1, layout row} draws one sprite, {4, four layout rows} draws
	 * four smaller parts.
	 */
	public int[][] itemTable;
	public int buyButtonOffsetY;
	/**
	 * Set by checkItemAvailable when the selected item counts as owned. It greys out the buy
	 * button and blocks its tap.
	 */
	public boolean soldOut;
	/**
	 * Product id of the last purchase started from the shop; scrollToStage uses it to select an
	 * item after the purchase.
	 */
	public int lastBoughtItem;
	public int spareCount;
	public boolean shareHighlight;
	public int spareIndex;
	public int purchaseState;
	/**
	 * Sprite index 4 to 12 of the result character's burst animation; values outside that range
	 * mean no burst.
	 */
	public int burst;
	/**
	 * Frames the burst holds on sprite 10; set to 15, 30, 45 or 60 by a random pick.
	 */
	public int burstDelay;
	int flashColorIndex;
	/**
	 * Continue hearts left in the current round. update3 sets it from bonusPoints, plus 1 when
	 * isZoomed is set.
	 */
	public int continues;
	/**
	 * Continue hearts granted by purchases or tweets, capped at 5.
	 */
	public int bonusPoints;
	boolean stageChanged;
	/**
	 * Frame counter of the continue animation: 1 to 12 squash the heart, from 22 the curtain
	 * moves.
	 */
	public int slideFrame;
	public int playCount;
	public int playCount1;
	private boolean altMenu;
	private boolean smartPassMode;
	public boolean restoreRequested;
	public boolean simpleMode;
	int bannerState;
	public boolean buttonsEnabled;
	/**
	 * Plays since the ad button was last tapped. Every third play the result screen shakes the
	 * button, and beyond 3 it tints it too.
	 */
	int playsSinceAdTap;
	boolean adRequested;
	Texture[] extraSprites;
	String[] itemLabels;
	public boolean touchActionAllowed;
	/**
	 * Touch move counter. setTouchStart sets 1 and each move adds 1; onTouchEnd treats fewer than
	 * 10 as a tap.
	 */
	public int inputLock;
	/**
	 * Frames the current touch has been held; reset to 0 on release.
	 */
	public int holdFrames;
	/**
	 * Frames during which input stays disabled, e.g. 5 after leaving the promotion.
	 */
	public int inputCooldown;
	public boolean debugState;
	boolean playStartRequested;
	boolean shareMenuRequested;
	public int gameOverCount;
	/** The score of the current play. */
	public int moveCount;
	public int score2;
	public int score3;
	public int totalScore1;
	public int totalScore2;
	public int totalScore3;
	public boolean[] recordFlags;
	public boolean noScores;
	boolean rewardAvailable;
	public int warningTimer;
	/**
	 * 1 asks update to prepare the share image for the current mode once no dialog is showing.
	 */
	public int shareCapturePending;
	public boolean highlightShare;
	public int selectedMenu;
	/**
	 * Frames left before the bottom buttons accept another tap.
	 */
	public int tapCooldown;
	public boolean swipeEnabled;
	boolean tapAllowed;
	/**
	 * Three explosion parts, each {alpha, x, y, size}: 0 is the burst, 1 and 2 are rings.
	 */
	public float[][] explosionParts;
	/**
	 * One piece per particleParams row, each {alpha, x, y, target x, target y, size, sprite
	 * offset, x step, y step}.
	 */
	public float[][] crackerPieces;
	public float shakeX;
	public float shakeY;
	/**
	 * Next good chime, 0 to 4; the sound id is 1300 plus this. badChimeIndex uses ids 1305 upward.
	 */
	public int goodChimeIndex;
	public int badChimeIndex;
	/**
	 * One animation frame per result star, as an index into curveTables.
	 */
	public float[][] starAnim;
	int[] loopVolumes;
	int pendingDialog;
	/**
	 * Share requests: 0 for the screen share, 1 for the Facebook page, 2 for text. update handles
	 * and clears each.
	 */
	boolean[] shareRequests;
	boolean pendingShare;
	/**
	 * Share unlock step: 1 means a share dialog was offered, 2 means a share was started, 3 means
	 * the reward is due, -1 means done.
	 */
	int shareState;
	boolean clearRequested;

	/**
	 * Label with an index and value; the constructor enables every new entry.
	 */
	public static class LabelEntry {
		public String text = "";
		int index = -1;
		public int value;
		public boolean enabled;

		public LabelEntry(String text, int index, int value) {
			this.text = text;
			this.index = index;
			this.value = value;
			enabled = true;
		}
	}

	/**
	 * Per-frame entry point, split into update and draw halves. The update half runs deferred
	 * requests, title popups, page and shop input, button taps, unlock rules, the round result and
	 * the animation steps, then resets touch flags. The draw half paints the background blend, the
	 * active screen, the bottom bar, borders, the fade, the curtain, the shop and a final overlay.
	 * Many taps only set flags, such as playStartRequested, that the next call acts on.
	 */
	public void update() {
		// When updatePromoScene returns true, the whole frame is handed to the title drawing and nothing
		// else here runs.
		if (updatePromoScene()) {
			drawPromoScene();
			return;
		}
		// Textures are reloaded only when a reload was requested and the textures were lost; both
		// flags are cleared afterwards.
		if (gameHelper.reloadRequested && gameHelper.texturesLost) {
			gameHelper.texturesLost = false;
			graphics.resetState();
			gameHelper.reloadTextures();
			gameHelper.reloadRequested = false;
		}
		// Set from the restore dialog's OK handler and run here on the frame loop.
		if (restoreRequested) {
			purchase.restorePurchases();
			restoreRequested = false;
		}
		if (purchase.setupPending && state == 0) {
			purchase.setup();
		}
		// Set by the play button. The round starts at the top of the next frame, and until then
		// the draw half only paints black.
		if (playStartRequested) {
			onTick();
			playStartRequested = false;
		}
		if (shareMenuRequested) {
			shareMenuRequested = false;
			shareScore(1);
		}
		// Set outside this class; loads the ad in slot 0 with argument 50 once.
		if (adRequested) {
			adRequested = false;
			adManager.load(0, 50);
		}
		// While frames remain, input is disabled each frame.
		if (inputCooldown > 0) {
			inputCooldown--;
			inputEnabled = false;
		}
		if (++sceneFrame >= 2100000000) {
			sceneFrame = 0;
		}
		frameTimer++;
		if (score1 == 0 && score2 == 0 && score3 == 0) {
			noScores = true;
		} else {
			noScores = false;
		}
		if (fadeTimer > 0.0F) {
			fadeTimer -= 1.0F;
		}
		if (tapCooldown > 0) {
			tapCooldown--;
		}

		// Smart pass users get the shop opened once they own any item
		if (config.settings.smartPass && shopState == 0) {
			// Stops at the first owned item, so the shop state is saved only once.
			for (int k = 0; k < purchase.itemCount; k++) {
				if (purchase.purchased[k]) {
					shopState = 1;
					shopBadge = true;
					saveProgress();
					break;
				}
			}
		}

		// pendingDialog goes back to -1 whenever the screen fade is at 0 and no dialog shows.
		if (config.screenFade.value() == 0.0F && !utility.isDialogShowing()) {
			pendingDialog = -1;
		}
		// Share requests run only while the fade progress is below 100. Each flag is cleared
		// before its action, so a request runs once.
		if (config.screenFade.progress() < 100.0F) {
			if (shareRequests[0]) {
				pendingDialog = -1;
				shareRequests[0] = false;
				if (utility.isOnline()) {
					gameHelper.setMode(charIndex);
					utility.shareScreen();
				} else {
					utility.showOfflineError();
				}
			}
			// A Facebook share moves shareState to 2; onResume2 later turns 2 into 3, which
			// unlocks the next mode.
			if (shareRequests[1]) {
				pendingDialog = -1;
				shareRequests[1] = false;
				if (utility.isOnline()) {
					gameHelper.setMode(charIndex);
					openFacebook();
					shareState = 2;
					syncShareState();
				} else {
					utility.showOfflineError();
				}
			}
			if (shareRequests[2]) {
				pendingDialog = -1;
				shareRequests[2] = false;
				if (utility.isOnline()) {
					shareText(null);
					shareState = 2;
					syncShareState();
				} else {
					utility.showOfflineError();
				}
			}
		}

		if (!utility.isDialogShowing() && gameHelper.getPopupState() == -1 && state == 0) {
			config.stage.refresh();
		}

		// Popups shown on the title screen
		if (state == 0 && !simpleMode) {
			// The shop notice is shown only for filterMode below 4, but the state moves to -1 and
			// shopBadge is set either way.
			if (!utility.isDialogShowing() && shopOpenState == 1) {
				if (filterMode < 4) {
					if (AppMain.isJapanese) {
						utility.showMessage("\u304a\u77e5\u3089\u305b",
								"[\u30aa\u30df\u30bb]\u304c\u30aa\u30fc\u30d7\u30f3\u3057\u307e\u3057\u305f!!");
					} else if (AppMain.isKorean) {
						utility.showMessage("\uc54c\ub9bc", "[SHOP]\uc774 \uc624\ud508 \ud588\uc2b5\ub2c8\ub2e4!!");
					} else {
						utility.showMessage("information", "[SHOP] is Open!!");
					}
				}
				shopOpenState = -1;
				shopBadge = true;
				saveProgress();
			}
			if (!utility.isDialogShowing()) {
				// Code 10 opens the share dialog, which sets the code to 11 so the dialog does not
				// repeat, and then slides to the next page.
				if (unlockProgress1 == 10) {
					showShareDialog();
					stageChanged = true;
					nextStage(0);
				}
				// Code 20 shows the score notice; startNormalMode then sets unlockProgress1 to -1,
				// so this fires once.
				if (unlockProgress1 == 20) {
					String title;
					String message;
					if (AppMain.isJapanese) {
						title = GameHelper.concat("\u30b9\u30b3\u30a2", unlockScore1, "p\u9054\u6210!!");
						message = GameHelper.concat("\u3010", labels[1], "\u3011\u304c\n\u89e3\u653e\u3055\u308c\u307e\u3057\u305f");
					} else if (AppMain.isKorean) {
						title = GameHelper.concat("\uc2a4\ucf54\uc5b4 ", unlockScore1, "\ub2ec\uc131!!");
						message = GameHelper.concat("\u3010", labels[1], "\u3011\uac00\n\ud574\uc81c\ub418\uc5c8\uc2b5\ub2c8\ub2e4");
					} else {
						title = GameHelper.concat("Achieved", unlockScore1, "pts!!");
						message = GameHelper.concat("[", labels[1], "] available now.");
					}
					utility.showMessage(title, message);
					startNormalMode();
				}
				if (unlockProgress2 == 10) {
					showSecondShareDialog();
					stageChanged = true;
					nextStage(0);
				}
				if (unlockProgress2 == 20 || unlockProgress2 == 30) {
					String title;
					String message;
					if (unlockProgress2 == 20) {
						if (AppMain.isJapanese) {
							title = GameHelper.concat("\u30b9\u30b3\u30a2", unlockScore2, "p\u9054\u6210!!");
							message = GameHelper.concat("\u3010", labels[2], "\u3011\u304c\n\u89e3\u653e\u3055\u308c\u307e\u3057\u305f");
						} else if (AppMain.isKorean) {
							title = GameHelper.concat("\uc2a4\ucf54\uc5b4 ", unlockScore2, "\ub2ec\uc131!!");
							message = GameHelper.concat("\u3010", labels[2], "\u3011\uac00\n\ud574\uc81c\ub418\uc5c8\uc2b5\ub2c8\ub2e4");
						} else {
							title = GameHelper.concat("Achieved", unlockScore2, "pts!!");
							message = GameHelper.concat("[", labels[2], "] available now.");
						}
					} else {
						title = "";
						message = "";
					}
					// Code 30 replaces the texts picked above. Japanese and Korean show the total
					// in units of 10000, so 50000 shows as 5.
					if (unlockProgress2 == 30) {
						if (AppMain.isJapanese) {
							title = GameHelper.concat("\u30c8\u30fc\u30bf\u30eb\u30b9\u30b3\u30a2", totalUnlockScore / 10000, "\u4e07\u9054\u6210!!");
							message = GameHelper.concat("\u3010", labels[2], "\u3011\u304c\n\u89e3\u653e\u3055\u308c\u307e\u3057\u305f");
						} else if (AppMain.isKorean) {
							title = GameHelper.concat("\ud1a0\ud0c8 \uc2a4\ucf54\uc5b4 ", totalUnlockScore / 10000, "\ub2ec\uc131!!");
							message = GameHelper.concat("\u3010", labels[2], "\u3011\uac00\n\ud574\uc81c\ub418\uc5c8\uc2b5\ub2c8\ub2e4");
						} else {
							title = GameHelper.concat("Total score is achieved\n", totalUnlockScore, "pts!!");
							message = GameHelper.concat("[", labels[2], "] available now.");
						}
					}
					utility.showMessage(title, message);
					startSHellMode();
				}
				if (unlockProgress2 == 50) {
					showRankCardDialog();
					stageChanged = true;
					nextStage(0);
				}
			}
			if (!utility.isDialogShowing()) {
				// Code 101 comes from a 100 seen in setupScene or onResume2. It waits until
				// warningTimer is 0, and the mode-start call then sets the code to -1.
				if (warningTimer == 0 && unlockProgress1 == 101) {
					String title;
					String message;
					if (AppMain.isJapanese) {
						title = GameHelper.concat("\u3010", labels[1], "\u3011");
						message = "\u51fa\u73fe\u3057\u307e\u3057\u305f\uff01";
					} else if (AppMain.isKorean) {
						title = GameHelper.concat("\u3010", labels[1], "\u3011");
						message = "\ud574\uc81c\ub418\uc5c8\uc2b5\ub2c8\ub2e4";
					} else {
						title = GameHelper.concat("[", labels[1], "]");
						message = "available now.";
					}
					utility.showMessage(title, message);
					startNormalMode();
				}
				if (warningTimer == 0 && unlockProgress2 == 101) {
					String title;
					String message;
					if (AppMain.isJapanese) {
						title = GameHelper.concat("\u3010", labels[2], "\u3011");
						message = "\u51fa\u73fe\u3057\u307e\u3057\u305f\uff01";
					} else if (AppMain.isKorean) {
						title = GameHelper.concat("\u3010", labels[2], "\u3011");
						message = "\ud574\uc81c\ub418\uc5c8\uc2b5\ub2c8\ub2e4";
					} else {
						title = GameHelper.concat("[", labels[2], "]");
						message = "available now.";
					}
					utility.showMessage(title, message);
					startSHellMode();
				}
			}
			// cardTimerA == -1 marks an expired trial. Setting it to -2 keeps the message from
			// repeating. If the mode was only on trial (unlockProgress1 == 0), the selection
			// goes back to mode 0.
			if (!utility.isDialogShowing() && cardTimerA == -1) {
				if (AppMain.isJapanese) {
					utility.showMessage("\u304a\u77e5\u3089\u305b",
							GameHelper.concat("[", labels[1], "] \u304a\u8a66\u3057\n\u304c\u7d42\u4e86\u3057\u307e\u3057\u305f"));
				} else if (AppMain.isKorean) {
					utility.showMessage("\uc54c\ub9bc",
							GameHelper.concat("[", labels[1],
							"] \uc2dc\ud5d8 \uae30\uac04\uc774 \uc885\ub8cc\ud558\uc600\uc2b5\ub2c8\ub2e4"));
				} else {
					utility.showMessage("information", GameHelper.concat("[", labels[1], "] trial is expired."));
				}
				cardTimerA = -2;
				if (unlockProgress1 == 0) {
					activeMode = 0;
					charIndex = 1;
					previousStage(0);
				}
				saveProgress();
			}
			if (!utility.isDialogShowing() && cardTimerB == -1) {
				if (AppMain.isJapanese) {
					utility.showMessage("\u304a\u77e5\u3089\u305b",
							GameHelper.concat("[", labels[2], "] \u304a\u8a66\u3057\n\u304c\u7d42\u4e86\u3057\u307e\u3057\u305f"));
				} else if (AppMain.isKorean) {
					utility.showMessage("\uc54c\ub9bc",
							GameHelper.concat("[", labels[2],
							"] \uc2dc\ud5d8 \uae30\uac04\uc774 \uc885\ub8cc\ud558\uc600\uc2b5\ub2c8\ub2e4"));
				} else {
					utility.showMessage("information", GameHelper.concat("[", labels[2], "] trial is expired."));
				}
				cardTimerB = -2;
				if (unlockProgress2 == 0) {
					activeMode = 1;
					charIndex = 2;
					previousStage(0);
				}
				saveProgress();
			}
			if (!utility.isDialogShowing()) {
				// With followPromptPlays at 50 the prompt appears from play 50. "Later" moves it
				// to 100, and the other buttons set -1, which the threshold > 0 check skips.
				int threshold = followPromptPlays;
				if (playCount >= threshold && threshold > 0) {
					String title;
					String message;
					String followLabel;
					String laterLabel;
					String neverLabel;
					if (AppMain.isJapanese) {
						title = "\uff5e\u65b0\u4f5c\u304a\u77e5\u3089\u305b\u30c4\u30a4\u30fc\u30c8\uff5e";
						message = "\u65b0\u4f5c\u30a2\u30d7\u30ea\u304c\u51fa\u305f\u3068\u304d\u306e\u307f\n\u30b7\u30f3\u30d7\u30eb\u306b\u304a\u77e5\u3089\u305b\uff01";
						followLabel = "\u77e5\u3089\u305b\u308b";
						laterLabel = "\u307e\u305f\u3042\u3068\u3067";
						neverLabel = "\u4eca\u5f8c\u306f\u8868\u793a\u3057\u306a\u3044";
					} else if (AppMain.isKorean) {
						title = "~\uc2e0\uc791 \uacf5\uc9c0\uc0ac\ud56d \ud2b8\uc717~";
						message = "\uc2e0\uc791 \uc5b4\ud50c\uc774 \ub098\uc62c\ub54c\ub9cc \uc2ec\ud50c\ud558\uac8c \uacf5\uc9c0!";
						followLabel = "\uc54c\ub9bc";
						laterLabel = "\ub098\uc911\uc5d0 \uc54c\ub9bc";
						neverLabel = "\uc55e\uc73c\ub85c \ud45c\uc2dc \uc548\ud568";
					} else {
						title = "Sample Studio Twitter";
						message = "Get information about the new app!";
						followLabel = "Go Twitter";
						laterLabel = "Tell me, later";
						neverLabel = "Never show again";
					}
					// Popup arguments are title, message, positive, negative and neutral labels,
					// matched by onPositive, onNegative and onNeutral.
					utility.showDialog(new Utility.Popup(title, message, followLabel, neverLabel, laterLabel) {
						@Override
						public void onPositive() {
							if (GameScene.this.utility.isOnline()) {
								if (AppMain.isJapanese) {
									GameScene.this.utility.openUrl("https://twitter.com/sample_studio_jp");
								} else if (AppMain.isKorean) {
									GameScene.this.utility.openUrl("https://twitter.com/sample_studio_kr");
								} else {
									GameScene.this.utility.openUrl("https://twitter.com/sample_studio_en");
								}
								GameScene scene = GameScene.this;
								scene.followPromptPlays = -1;
								scene.saveProgress();
							} else {
								GameScene.this.utility.showOfflineError();
							}
						}

						@Override
						public void onNegative() {
							GameScene scene = GameScene.this;
							scene.followPromptPlays = -1;
							scene.saveProgress();
						}

						@Override
						public void onNeutral() {
							GameScene scene = GameScene.this;
							scene.followPromptPlays += 50;
							scene.saveProgress();
						}
					});
				}
			}
			// A shop notice step of 1 moves to 3 once the shop is available and no dialog shows;
			// the next check saves and ends it at -1.
			if (!utility.isDialogShowing() && shopState == 1 && shopNoticeState == 1) {
				shopNoticeState = 3;
			}
			if (shopNoticeState == 3) {
				shopNoticeState = -1;
				saveProgress();
			}
			Settings settings = config.settings;
			// The rank card dialog repeats here when the shop and settings allow, no mode-1 trial
			// runs, mode 1 is active (or mode 2 on trial), a mode-1 rank exists, the alternate
			// route is on and unlockProgress2 is not 11 or 51.
			if (!settings.noShop && !settings.smartPass) {
				if ((filterMode == 0 || filterMode == 2) && cardTimerA < 0) {
					if ((activeMode == 1 || activeMode == 2 && cardTimerB > 0) && columnHeights[1] >= 0) {
						if (unlockProgress2 != 51 && unlockProgress2 != 11 && altUnlockRoute == 1) {
							showRankCardDialog();
							stageChanged = true;
							nextStage(0);
						}
					}
				}
			}

			// Tweet invitation every 20 plays
			if (!config.settings.smartPass && !utility.isDialogShowing()) {
				if (playCount > 0 && playCount % 20 == 0) {
					int promptState = tweetPromptState;
					// Only prompt states 0, 2 and 3 show the invitation. Each button moves the
					// state to 10, 1 or -1, and update3 only turns 1 and 10 back into 2 at the
					// next play. So the prompt fires at most once per multiple of 20, e.g. at 40
					// and then 60.
					if (promptState == 0 || promptState == 2 || promptState == 3) {
						// With five or more hearts the invitation is switched off for good (-1)
						// instead of shown.
						if (bonusPoints < 5) {
							String title;
							String message;
							String tweetLabel;
							String closeLabel;
							String neverLabel;
							if (AppMain.isJapanese) {
								title = "\u304a\u77e5\u3089\u305b";
								message = "Twitter\u3067\u3053\u306e\u30b2\u30fc\u30e0\u3092\n\u30c4\u30a4\u30fc\u30c8\u3057\u3066\u307f\u307e\u305b\u3093\u304b\uff1f\n\u4eca\u306a\u3089\n\u300a\u30b3\u30f3\u30c6\u30a3\u30cb\u30e5\u30fc\u30cf\u30fc\u30c8\u300b\n\u3092\uff11\u3064\u30d7\u30ec\u30bc\u30f3\u30c8\uff01";
								tweetLabel = "\u30c4\u30a4\u30fc\u30c8\u3059\u308b";
								closeLabel = "\u3068\u3058\u308b";
								neverLabel = "\u4eca\u5f8c\u306f\u8868\u793a\u3057\u306a\u3044";
							} else {
								title = "infomation";
								message = "Let's tweet this app!\nYou will get\n<<CONTINUE HEART>>\nby tweeting now!";
								tweetLabel = "tweet";
								closeLabel = "cancel";
								neverLabel = "no more show";
							}
							// Korean replaces whichever texts were picked above.
							if (AppMain.isKorean) {
								title = "\uc54c\ub9bc";
								message = "\ud2b8\uc704\ud130\uc5d0\uc11c \uc774 \uac8c\uc784\uc744\n\ud2b8\uc717\ud558\uc9c0 \uc54a\uaca0\uc2b5\ub2c8\uae4c?\n\uc9c0\uae08\uc774\uba74\n\u300aCONTINUE HEART\u300b\n\ub97c \ud558\ub098 \uc99d\uc815";
								tweetLabel = "\ud2b8\uc717\ud55c\ub2e4";
								closeLabel = "\ub2eb\ub294\ub2e4";
								neverLabel = "\uc55e\uc73c\ub85c \ud45c\uc2dc \uc548\ud568";
							}
							utility.showDialog(new Utility.Popup(title, message, tweetLabel, neverLabel, closeLabel) {
								@Override
								public void onPositive() {
									if (GameScene.this.utility.isOnline()) {
										Texture[] images = GameScene.this.scoreBoard.images;
										int slot = GameScene.charIndex;
										// The current mode's screenshot slot is used if filled;
										// otherwise the first filled slot of 0 to 2; if none is
										// filled, a plain screen share runs.
										if (images[slot] == null) {
											slot = 3;
										}
										// Fall back to the first mode that has a screenshot
										if (slot == 3) {
											for (slot = 0; slot < 3 && GameScene.this.scoreBoard.images[slot] == null; slot++) {}
										}
										if (slot == 3) {
											GameScene.this.gameHelper.setMode(GameScene.charIndex);
											GameScene.this.utility.shareScreen();
										} else {
											GameScene.this.scoreBoard.tweetImage(slot);
										}
										GameScene scene = GameScene.this;
										scene.tweetPromptState = 10;
										scene.saveProgress();
									} else {
										GameScene.this.utility.showOfflineError();
										GameScene scene = GameScene.this;
										scene.tweetPromptState = 1;
										scene.saveProgress();
									}
								}

								@Override
								public void onNegative() {
									GameScene scene = GameScene.this;
									scene.tweetPromptState = -1;
									scene.saveProgress();
								}

								@Override
								public void onNeutral() {
									GameScene scene = GameScene.this;
									scene.tweetPromptState = 1;
									scene.saveProgress();
								}
							});
						} else {
							tweetPromptState = -1;
							saveProgress();
						}
					}
				}
			}
			// returnToTitle sets the capture request when the current mode has a score; this
			// fulfils it once no dialog shows.
			if (!utility.isDialogShowing() && state == 0 && shareCapturePending == 1) {
				if (config.settings.smartPass) {
					shareHighlight = scoreBoard.prepareShare(charIndex, null, false);
				} else {
					shareHighlight = scoreBoard.prepareShare(charIndex, null, false);
				}
				shareCapturePending = 0;
			}
			if (!utility.isDialogShowing()) {
				boolean sharePending = pendingShare;
			}
			// A share reward (state 3) unlocks the mode above activeMode, then moves the share
			// state to -1 and saves it.
			if (!utility.isDialogShowing() && shareState == 3) {
				if (activeMode == 0) {
					startNormalMode();
				} else if (activeMode == 1) {
					startSHellMode();
				}
				saveProgress();
				shareState = -1;
				syncShareState();
			}
		}

		// Title screen touch: page switching by arrows or drag
		if (state == 0 && shopState < 2) {
			if (touchActive && !simpleMode) {
				// tapAllowed is cleared after a reward ad starts or a buy tap, so those touches do
				// not page.
				if (tapAllowed && !touchSuppressed) {
					int tapX = (int) touchX;
					int tapY = (int) prevTouchY;
					boolean enabled = inputEnabled;
					if (enabled) {
						prevTouchX = tapX;
					}
					int swipe;
					// The arrow hit boxes are 50 units wide at each side and 50 tall around
					// screenHeight / 2 - 39; with screenHeight 320 that is y 96 to 146. They only
					// count at rest (pageStep 0).
					if (enabled && pageStep == 0.0F) {
						float x = tapX;
						float rightEdge = AppMain.right;
						if (x >= rightEdge - 50.0F && x <= rightEdge) {
							float y = tapY;
							float height = AppMain.screenHeight;
							if (y >= height / 2.0F - 39.0F - 25.0F && y <= height / 2.0F - 39.0F + 25.0F) {
								swipe = 1;
							} else {
								swipe = 0;
							}
						} else {
							swipe = 0;
						}
						float leftEdge = AppMain.left;
						if (x >= leftEdge && x <= leftEdge + 50.0F) {
							float y = tapY;
							float height = AppMain.screenHeight;
							if (y >= height / 2.0F - 39.0F - 25.0F && y <= height / 2.0F - 39.0F + 25.0F) {
								swipe = -1;
							}
						}
					} else {
						swipe = 0;
					}
					// Drags only count above the bottom bar, i.e. y below screenHeight - 102;
					// moving more than 10 units left pages right and more than 10 right pages
					// left.
					if (tapY >= 0 && tapY < AppMain.screenHeight - 87.0F - 15.0F && pageStep == 0.0F) {
						float x = tapX;
						float startX = prevTouchX;
						if (x - startX < -10.0F) {
							swipe = 1;
						}
						if (x - startX > 10.0F) {
							swipe = -1;
						}
					}
					if (swipe == 1) {
						int mode = charIndex;
						// Paging right only moves to the next page if it is unlocked or on trial.
						// On a locked page it offers a reward ad instead, once per touch through
						// touchActionAllowed and tapAllowed.
						if (mode >= activeMode && (mode != 0 || unlockProgress1 == 0 && cardTimerA <= 0) && (mode != 1 || unlockProgress2 == 0 && cardTimerB <= 0)) {
							if (adManager.isLoaded() && rewardAvailable && !noScores && touchActionAllowed) {
								if (utility.isOnline()) {
									adManager.show();
									touchActionAllowed = false;
									tapAllowed = false;
								} else {
									utility.showOfflineError();
								}
								audio.play(1100);
							}
						} else {
							nextStage(1);
						}
					}
					if (swipe == -1) {
						// On page 0 there is no previous page; if nothing blocks it, the left
						// swipe opens the more-apps screen instead.
						if (charIndex > 0) {
							previousStage(1);
						} else if (touchActionAllowed && !noScores && !utility.isDialogShowing() && (!config.settings.smartPass || allowExtra)) {
							utility.openMoreApps();
							if (utility.isOnline()) {
								touchActionAllowed = false;
							}
							audio.play(1100);
						}
					}
					utility.isDialogShowing();
				}
			} else {
				touchSuppressed = false;
			}
			if (warningTimer > 0) {
				// The countdown holds back badge pushes and delayed unlock notices until it
				// reaches 0.
				warningTimer--;
			}
			// A pending badge on a page above the current one slides the view one page forward,
			// then saves.
			if (warningTimer == 0 && modeBadge1 == 1 && charIndex < 1 || warningTimer == 0 && modeBadge2 == 1 && charIndex < 2) {
				stageChanged = true;
				nextStage(0);
				saveProgress();
			}
			// The page offset moves by pageStep each frame. Once pageSlideFrames reaches 0 it
			// snaps to charIndex * viewWidth, and any pending badge moves to 2, which makes it
			// blink.
			currentPage = (int) (currentPage + pageStep);
			if (pageSlideFrames == 0) {
				currentPage = (int) (charIndex * AppMain.viewWidth);
				pageStep = 0.0F;
				if (warningTimer == 0 && charIndex >= 1 && modeBadge1 == 1) {
					modeBadge1 = 2;
				}
				if (warningTimer == 0 && charIndex == 2 && modeBadge2 == 1) {
					modeBadge2 = 2;
				}
			}
		}
		// During states 1 and 2 the banner sits 100 units lower.
		float adOffset = state == 1 || state == 2 ? 100.0F : 0.0F;
		adManager.moveBanner(0, AppMain.screenWidth / 2.0F + AppMain.sideMargin - 160.0F, AppMain.bottom - 50.0F + AppMain.topMargin + adOffset);

		// Shop
		if (shopState >= 2) {
			// State 2 waits until the selected product has a purchase state other than -1 or a
			// non-empty price. It then hides the indicator, builds the list and moves to 3.
			// sceneFrame was reset by openShop, so a wait of 600 frames, an offline check or a
			// reported error leads to showNetworkError.
			if (shopState == 2) {
				if (!config.settings.smartPass) {
					purchaseState = purchase.products.get(purchase.productIds[selectedItem]).state;
					String price = purchase.products.get(purchase.productIds[selectedItem]).price;
					if (purchase.errorOccurred) {
						purchase.errorOccurred = false;
						showNetworkError();
					} else if (utility.isOnline()) {
						if (purchaseState != -1 || price.length() != 0) {
							utility.hideLoadingIndicator(loadingIndicator);
							loadingIndicator = -1;
							updateOptions();
							shopState = 3;
						}
						if (sceneFrame >= 600) {
							showNetworkError();
						}
					} else {
						showNetworkError();
					}
				} else {
					utility.hideLoadingIndicator(loadingIndicator);
					loadingIndicator = -1;
					updateOptions();
					shopState = 3;
				}
			}
			if (touchActive) {
				if (inputEnabled) {
					float x = (int) touchX;
					float y = (int) touchY;
					float rightEdge = AppMain.right;
					// Close box: 40 x 40 at the top-right corner.
					if (x >= rightEdge - 40.0F && x <= rightEdge) {
						float topEdge = AppMain.top;
						if (y >= topEdge && y <= topEdge + 40.0F) {
							pageStep = 0.0F;
							closeShop();
						}
					}
					// Buy button hit box: the 200 x 80 sprite drawn at a quarter gives ±50 around
					// the centre in x. In y it spans 245 to 295, plus buyButtonOffsetY and
					// topMargin. Only taps at rest on an item that is not sold out count.
					if (shopState == 3 && shopScrollDir == 0 && !soldOut) {
						float width = AppMain.screenWidth;
						int buttonSprite = 8 - langIndex;
						if (x >= width / 2.0F - spriteRectsAlt[0][buttonSprite][2] / 2 / 2 && x <= width / 2.0F + spriteRectsAlt[0][buttonSprite][2] / 2 / 2) {
							int buttonTop = spriteRectsAlt[0][buttonSprite][3] / 2 / 2 + 250 - 25;
							float topMargin = AppMain.topMargin;
							if (y >= buttonTop + buyButtonOffsetY + topMargin && y <= spriteRectsAlt[0][8 - langIndex][3] / 2 / 2 + 250 + 25 + buyButtonOffsetY + topMargin) {
								// With config.settings.smartPass, no store purchase runs; the
								// confirmation marks the item purchased and writes its backup
								// keys.
								if (config.settings.smartPass) {
									String title = itemDescriptions[itemIds[selectedItem]][0];
									utility.showDialog(new Utility.Popup(title,
											"\nau\u30b9\u30de\u30fc\u30c8\u30d1\u30b9\u4f1a\u54e1\u306e\u65b9\u306e\u307f\u9650\u5b9a\uff01\n\uff11\uff10\uff10\u5186 \u21d2 \u3010\u7121\u6599\u3011\n\u3067\u304a\u3068\u3069\u3051\uff01\uff01\n",
											"\u30b2\u30c3\u30c8\u3059\u308b\uff01", "\u30ad\u30e3\u30f3\u30bb\u30eb",
											null) {
										@Override
										public void onPositive() {
											GameScene.this.audio.play(1107);
											GameScene scene = GameScene.this;
											scene.purchase.purchased[scene.itemIds[scene.selectedItem]] = true;
											scene.backupSlot(scene.itemIds[scene.selectedItem]);
										}
									});
								} else if (utility.isOnline()) {
									// Starts a store purchase by SKU and remembers the product so
									// scrollToStage can reselect it afterwards.
									purchase.purchase(purchase.products.get(purchase.productIds[itemIds[selectedItem]]).sku);
									lastBoughtItem = itemIds[selectedItem];
								} else {
									showNetworkError();
								}
								tapAllowed = false;
								audio.play(1100);
							}
						}
					}
					if (!config.settings.smartPass) {
						float leftEdge = AppMain.left;
						// Restore box: sprite 29 (120 x 60) at half size plus 15, i.e. 75 x 45 at
						// the top-left.
						if (x >= leftEdge && x < leftEdge + spriteRectsAlt[0][29][2] / 2 + 15.0F) {
							float topEdge = AppMain.top;
							if (y >= topEdge && y < topEdge + spriteRectsAlt[0][29][3] / 2 + 15.0F) {
								if (utility.isOnline()) {
									String title;
									String message;
									if (AppMain.isJapanese) {
										title = "\u30ea\u30b9\u30c8\u30a2";
										message = "\u8cfc\u5165\u60c5\u5831\u3092\u5fa9\u5143\u3057\u307e\u3059\u304b\uff1f";
									} else if (AppMain.isKorean) {
										title = "\ub9ac\uc2a4\ud1a0\uc5b4";
										message = "\uad6c\uc785 \uc815\ubcf4\ub97c \ubcf5\uc6d0\ud569\ub2c8\uae4c?";
									} else {
										title = "RESTORE";
										message = "Do you want to RESTORE?";
									}
									utility.showDialog(new Utility.Popup(title, message, "OK", "NO", null) {
										@Override
										public void onPositive() {
											if (GameScene.this.utility.isOnline()) {
												GameScene.this.restoreRequested = true;
											} else {
												GameScene.this.showNetworkError();
											}
										}
									});
								} else {
									showNetworkError();
								}
								audio.play(1100);
								// Turning swipeEnabled off keeps the restore tap from also sliding
								// the item row.
								swipeEnabled = false;
							}
						}
					}
				}
				// Horizontal swipe through the shop items
				if (shopState == 3 && shopScrollDir == 0 && swipeEnabled && holdFrames >= 2 && tapAllowed) {
					int x = (int) touchX;
					int startX = (int) prevTouchX;
					if (Math.abs(x - startX) > 10) {
						// Dragging left selects the next item and dragging right the previous one,
						// at most one step per touch, since shopState 4 blocks further swipes.
						if (x < startX && selectedItem < listedItemCount - 1) {
							shopScrollDir = -1;
							textFade = 0.0F;
							int previousId = itemIds[selectedItem];
							selectedItem++;
							shopState = 4;
							frameTimer = 0;
							audio.play(1100);
						}
						if (x > startX && selectedItem > 0) {
							shopScrollDir = 1;
							textFade = 0.0F;
							int previousId = itemIds[selectedItem];
							selectedItem--;
							shopState = 4;
							frameTimer = 0;
							audio.play(1100);
						}
					}
				}
				// Clearing inputEnabled here makes each shop touch act on one frame; a release
				// sets it back.
				inputEnabled = false;
			}
			// The row moves shopScrollSpeed * shopScrollDir per frame. Going from item 0 to 1 with
			// spacing 220 and speed 50, the offset passes 220 on the fifth frame and is then
			// snapped to -220.
			shopScrollX = shopScrollX + shopScrollSpeed * shopScrollDir;
			if ((shopScrollDir < 0 && Math.abs(shopScrollX) >= Math.abs(selectedItem * itemSpacing * shopScrollDir)
					|| shopScrollDir > 0 && Math.abs(shopScrollX) <= Math.abs(selectedItem * itemSpacing * shopScrollDir) || shopScrollX >= 0)
					&& shopState == 4) {
				shopScrollX = -selectedItem * itemSpacing;
				shopScrollDir = 0;
				// After a slide, an offline device moves to the error state (5) instead of back to
				// browsing, unless smartPassMode is set.
				if (!smartPassMode && !utility.isOnline()) {
					showNetworkError();
				} else {
					shopState = 3;
				}
			}
			if (shopScrollDir == 0) {
				if (textFade < 1.0F) {
					textFade += 0.1F;
				}
			}
			// Moves the checkered pattern diagonally; after 120 frames it jumps back to its start,
			// a whole number of cells, so the pattern looks continuous.
			bgX -= 1.0F;
			bgY += 1.0F;
			float leftEdge = AppMain.left;
			if (bgX == leftEdge - 120.0F) {
				bgX = leftEdge;
				bgY = AppMain.top - 120.0F;
			}
		}

		// Bottom bar and menu buttons
		if ((state == 0 || state == 3) && shopState < 2 && sceneFrame > 5 && touchActive && inputEnabled && !continueActive && pageSlideFrames == 0 && tapCooldown == 0 && !utility.isDialogShowing()) {
			int tapX = (int) touchX;
			int tapY = (int) touchY;
			// Labelled block so the first button that takes the tap ends the checks.
			buttons: {
				if (simpleMode) {
					float x = tapX;
					if (x >= AppMain.left && x <= AppMain.right) {
						float y = tapY;
						float bottom = AppMain.bottom;
						// The bottom bar's hit band is y from bottom - 102 to bottom - 50. In
						// simpleMode the whole width starts a round on the title and returns to
						// the title elsewhere.
						if (y >= bottom - 87.0F - 15.0F && y <= bottom - 50.0F && buttonsEnabled) {
							inputEnabled = false;
							if (state == 0) {
								onTick();
								break buttons;
							}
							returnToTitle();
							break buttons;
						}
					}
					// A tap on the result character (50 wide, from 50 above to 10 below centreY)
					// starts a burst once the squash has finished, and sets a new random hold of
					// 15 to 60 frames.
					if (x >= centerX - 25.0F && x <= centerX + 25.0F) {
						float y = tapY;
						if (y >= centerY - 50.0F && y <= centerY + 10.0F) {
							if (squashFrame == easingCurve.length - 1) {
								burst = 4;
							}
							burstDelay = (utility.randomInt(4) + 1) * 15;
						}
					}
				} else if (!gameHelper.account.signedIn) {
					// When not signed in and away from the plain title screen, the bar splits into
					// a left half (play or back to title) and a right half (ad or shop).
					if (shopState != 0 || state != 0) {
						if (!smartPassMode || shopState != 0 || state != 3) {
							float x = tapX;
							if (x >= AppMain.left && x < AppMain.screenWidth / 2.0F) {
								float y = tapY;
								float bottom = AppMain.bottom;
								if (y >= bottom - 87.0F - 15.0F && y <= bottom - 50.0F && buttonsEnabled) {
									if (state == 0) {
										playStartRequested = true;
									} else {
										returnToTitle();
									}
									inputEnabled = false;
									break buttons;
								}
							}
							if (x >= AppMain.screenWidth / 2.0F && x <= AppMain.right) {
								float y = tapY;
								float bottom = AppMain.bottom;
								if (y >= bottom - 87.0F - 15.0F && y <= bottom - 50.0F && buttonsEnabled) {
									// On the result screen the right half shows a reward ad if one
									// is loaded, else opens the more-apps screen; either way
									// playsSinceAdTap resets to 0.
									if (state == 3 && !smartPassMode) {
										if (!config.rewardAd.isLoaded()) {
											utility.openMoreApps();
										} else if (utility.isOnline()) {
											config.rewardAd.show();
										} else {
											utility.showOfflineError();
										}
										playsSinceAdTap = 0;
									} else {
										openShop();
									}
									inputEnabled = false;
									audio.play(1100);
									break buttons;
								}
							}
							if (x >= centerX - 25.0F && x <= centerX + 25.0F) {
								float y = tapY;
								if (y >= centerY - 50.0F && y <= centerY + 10.0F) {
									if (squashFrame == easingCurve.length - 1) {
										burst = 4;
									}
									burstDelay = (utility.randomInt(4) + 1) * 15;
								}
							}
							break buttons;
						}
					}
					// Plain title screen when not signed in: the whole bar starts a round.
					float x = tapX;
					if (x >= AppMain.left && x <= AppMain.right) {
						float y = tapY;
						float bottom = AppMain.bottom;
						if (y >= bottom - 87.0F - 15.0F && y <= bottom - 50.0F && buttonsEnabled) {
							if (state == 0) {
								playStartRequested = true;
							} else {
								returnToTitle();
							}
							inputEnabled = false;
						}
					}
				} else if (score1 == 0 && state == 0) {
					float x = tapX;
					if (x >= AppMain.left && x <= AppMain.right) {
						float y = tapY;
						float bottom = AppMain.bottom;
						if (y >= bottom - 87.0F - 15.0F && y <= bottom - 50.0F && buttonsEnabled) {
							playStartRequested = true;
							inputEnabled = false;
						}
					}
				} else {
					float x = tapX;
					// Signed in with scores: the left half starts a round (if no dialog shows) or
					// returns to the title. The right half opens a reward ad or the more-apps
					// screen and resets playsSinceAdTap.
					if (x >= AppMain.left && x < AppMain.screenWidth / 2.0F) {
						float y = tapY;
						float bottom = AppMain.bottom;
						if (y >= bottom - 87.0F - 15.0F && y <= bottom - 50.0F && buttonsEnabled) {
							if (state == 0) {
								if (!utility.isDialogShowing()) {
									playStartRequested = true;
								}
							} else {
								returnToTitle();
							}
							inputEnabled = false;
							break buttons;
						}
					}
					if (x >= AppMain.screenWidth / 2.0F && x <= AppMain.right) {
						float y = tapY;
						float bottom = AppMain.bottom;
						if (y >= bottom - 87.0F - 15.0F && y <= bottom - 50.0F && buttonsEnabled) {
							if (utility.isOnline()) {
								if (config.rewardAd.isLoaded()) {
									if (!config.settings.smartPass) {
										config.rewardAd.show();
									} else {
										utility.openMoreApps();
									}
								} else {
									utility.openMoreApps();
								}
							} else {
								utility.showOfflineError();
							}
							playsSinceAdTap = 0;
							inputEnabled = false;
							audio.play(1100);
							break buttons;
						}
					}
					if (x >= centerX - 25.0F && x <= centerX + 25.0F) {
						float y = tapY;
						if (y >= centerY - 50.0F && y <= centerY + 10.0F) {
							if (squashFrame == easingCurve.length - 1) {
								burst = 4;
							}
							burstDelay = (utility.randomInt(4) + 1) * 15;
						}
					}
				}
			}

			// Menu icons on the right side
			if (!simpleMode && pageStep == 0.0F && slideOffset == 0.0F && shopState < 2) {
				float width = AppMain.screenWidth;
				float height = AppMain.screenHeight;
				int menuY;
				// Icon row y: 180 in landscape, 313 in portrait. On a result without a new record
				// it moves to -height, off the screen, so taps there find nothing.
				if (width > height) {
					menuY = 180;
				} else {
					menuY = 313;
				}
				if (state == 3 && (moveCount == 0 || !newRecord)) {
					menuY = (int) -height;
				}
				for (int icon = 0; icon < 4; icon++) {
					int mode = charIndex;
					// A mode with no score of its own falls back to mode 0 for the score board and
					// share menu.
					if (mode == 1 && score2 == 0 || mode == 2 && score3 == 0) {
						mode = 0;
					}
					float x = tapX;
					float rightEdge = AppMain.right;
					float iconOffset = icon * 53;
					// Icons sit 53 units apart leftward from right - 29, each with 10 units of
					// slack around the 26-unit drawn sprite.
					if (x >= rightEdge - 29.0F - iconOffset - 10.0F && x <= rightEdge - 29.0F - iconOffset + spriteSizes[0][27][2] / 2 + 10.0F) {
						float y = tapY;
						float topMargin = AppMain.topMargin;
						if (y >= menuY - 10 + topMargin && y <= spriteSizes[0][icon + 27][3] / 2 + menuY + 10 + topMargin) {
							if (utility.isOnline()) {
								tapAllowed = false;
								// Without a mode-0 score only the first icon responds.
								if (icon >= 1 && score1 == 0) {
									continue;
								}
								if (icon == 0) {
									showMenu();
									break;
								}
								if (icon == 1) {
									gameHelper.setMode(mode);
									gameHelper.openScoreBoard();
									audio.play(1100);
									break;
								}
								if (icon == 2) {
									gameHelper.setMode(mode);
									gameHelper.openShareMenu();
									audio.play(1100);
									break;
								}
								if (icon == 3) {
									if (gameHelper.lineEnabled) {
										gameHelper.shareLine("");
										audio.play(1100);
										Tracker.track("line");
									}
								}
							} else {
								utility.showOfflineError();
							}
							inputEnabled = false;
						}
					}
				}
				int mode = charIndex;
				// The share button only responds when the current mode has a best score.
				int hasScore = mode == 0 && score1 == 0 || mode == 1 && score2 == 0 || mode == 2 && score3 == 0 ? 0 : 1;
				float layoutOffset;
				if (config.classicLayout) {
					layoutOffset = -75.0F;
				} else {
					layoutOffset = 0.0F;
				}
				if (hasScore != 0) {
					float x = tapX;
					float rightEdge = AppMain.right;
					if (x >= rightEdge - 67.0F - 10.0F && x <= rightEdge - 67.0F + spriteSizes[0][25][2] / 2 + 10.0F) {
						float y = tapY;
						menuY -= 53;
						float topMargin = AppMain.topMargin;
						// The share button sits one row (53 units) above the icons, and 75 units
						// higher again in the classic layout.
						if (y >= menuY - 10 + topMargin + layoutOffset && y <= menuY + spriteSizes[0][25][3] / 2 + 10 + topMargin + layoutOffset) {
							shareScore(charIndex);
							shareHighlight = false;
							recordFlags[charIndex] = false;
							audio.play(1100);
						}
					}
				}
			}
		}
		// Popups update only while the shop overlay is closed.
		if (shopState < 2) {
			gameHelper.updatePopups();
		}

		// Unlock conditions for the other modes
		if (state == 0 && !simpleMode) {
			// Codes used by unlockProgress1/2: 10 shows the share dialog, 20 the score unlock,
			// 30 the total-score unlock, 50 the rank card, and 101 a delayed notice once
			// warningTimer reaches 0. A value of -1 blocks further checks. Thresholds of 0 disable
			// their rule.
			if (unlockProgress1 < 100) {
				if (filterMode == 0 || filterMode == 1) {
					// Mode 1 is checked while it is locked or on trial. A score at unlockScore1
					// unlocks it (20). A score at shareScore1, or five mode-0 plays, offers the
					// share dialog (10), unless that offer was already made (11).
					if ((activeMode == 0 || activeMode == 1 && cardTimerA > 0) && unlockProgress1 != -1) {
						if (score1 >= unlockScore1 && unlockScore1 > 0) {
							unlockProgress1 = 20;
						} else if ((score1 >= shareScore1 || playCount1 >= 5 && !smartPassMode) && shareScore1 > 0 && unlockProgress1 != 11) {
							unlockProgress1 = 10;
						}
					}
				}
			}
			if (unlockProgress2 < 100) {
				// Mode 2 is only checked once no mode-1 trial is running (cardTimerA below 0).
				if ((filterMode == 0 || filterMode == 2) && cardTimerA < 0) {
					if ((activeMode == 1 || activeMode == 2 && cardTimerB > 0) && unlockProgress2 != -1) {
						// Main route: shop on and ads enabled, with a score unlock (20) or a share
						// offer (10). Otherwise the total-score (30) and score (20) unlocks need
						// the shop off or ads disabled, and the share threshold leads to the rank
						// card (50) or the share dialog (10).
						if (altUnlockRoute == 0 && !config.settings.noShop && adManager.isEnabled()) {
							if (score2 >= unlockScore2 && unlockScore2 > 0) {
								unlockProgress2 = 20;
							} else if (score2 >= shareScore2 && shareScore2 > 0 && unlockProgress2 != 11) {
								unlockProgress2 = 10;
							}
						} else {
							int total = totalScore1 + totalScore2;
							if (total >= totalUnlockScore && totalUnlockScore > 0 && (config.settings.noShop || !adManager.isEnabled())) {
								unlockProgress2 = 30;
							} else if (score2 >= unlockScore2 && unlockScore2 > 0 && (config.settings.noShop || !adManager.isEnabled())) {
								unlockProgress2 = 20;
							} else if (score2 >= shareScore2 && shareScore2 > 0) {
								if (unlockProgress2 != 11 && unlockProgress2 != 51) {
									if (!config.settings.noShop && adManager.isEnabled()) {
										unlockProgress2 = 50;
									} else {
										unlockProgress2 = 10;
									}
								}
							}
						}
					}
				}
			}
			Settings settings = config.settings;
			// The shop opens at shopOpenScore mode-0 points (10 by default) or at 100 plays,
			// unless the settings block it or filterMode is 4 or more.
			if (!settings.noShop && !settings.smartPass && shopState == 0 && filterMode < 4 && (score1 >= shopOpenScore || playCount >= 100)) {
				shopOpenState = 1;
				shopState = 1;
			}
		}

		// Game finished: store scores and prepare the result
		if (state == 1) {
			// Counts the frames of the round for the best-time calculation.
			playFrames++;
			// State 1 waits until roundResult is set. A value of 1 plays the clear animation (state
			// 2); any other positive value goes straight to the result screen (state 3).
			if (roundResult > 0) {
				frameTimer = 0;
				sceneFrame = 0;
				submitResultScores(0);
				if (roundResult == 1) {
					state = 2;
					for (int k = 0; k < loopSoundCount; k++) {
						// Loop sound volumes are captured here and passed back in every frame
						// while in states 2 and 3 or while a continue is running.
						loopVolumes[k] = (int) audio.getVolume(k + 1000);
					}
				} else {
					state = 3;
					gameOverCount++;
					randomIndex = utility.randomInt(3);
					flashColorIndex = utility.randomInt(flashColors.length);
					if (newRecord) {
						highlightShare = true;
					}
				}
				if (recordSnapshot != 0) {
					recordSnapshot = score1;
				}
				int mode = charIndex;
				if (mode == 0) {
					totalScore1 += moveCount;
				}
				if (mode == 1) {
					totalScore2 += moveCount;
				}
				if (mode == 2) {
					totalScore3 += moveCount;
				}
				// Running totals are capped at 2140000000.
				if (totalScore1 > 2140000000) {
					totalScore1 = 2140000000;
				}
				if (totalScore2 > 2140000000) {
					totalScore2 = 2140000000;
				}
				if (totalScore3 > 2140000000) {
					totalScore3 = 2140000000;
				}
				if (!simpleMode) {
					// Best times are whole seconds: 1830 frames at a frameRate of 60 give 30.
					// simpleMode skips best-score updates.
					if (mode == 0 && score1 < moveCount) {
						score1 = moveCount;
						bestTime1 = playFrames / config.settings.frameRate;
						newRecord = true;
						gameHelper.submitScores(new String[]{"score1", GameHelper.concat(score1), "pt1", GameHelper.concat(bestTime1), null});
					}
					if (charIndex == 1 && score2 < moveCount) {
						score2 = moveCount;
						bestTime2 = playFrames / config.settings.frameRate;
						newRecord = true;
						gameHelper.submitScores(new String[]{"score2", GameHelper.concat(score2), "pt2", GameHelper.concat(bestTime2), null});
					}
					if (charIndex == 2 && score3 < moveCount) {
						score3 = moveCount;
						bestTime3 = playFrames / config.settings.frameRate;
						newRecord = true;
						gameHelper.submitScores(new String[]{"score3", GameHelper.concat(score3), "pt3", GameHelper.concat(bestTime3), null});
					}
				}
				// Records whether this round set a best, for the per-mode share highlight.
				recordFlags[charIndex] = newRecord;
				saveProgress();
				if (roundResult == 1) {
					// Every explosion part starts at the character with alpha 255, except ring 2,
					// which starts invisible and fades in later.
					for (int k = 0; k < explosionParts.length; k++) {
						explosionParts[k][0] = 255.0F;
						explosionParts[k][1] = centerX;
						explosionParts[k][2] = centerY;
					}
					explosionParts[2][0] = 0.0F;
					// Each piece starts at centre + (dx, dy) / 2 and heads for centre + (tx, ty) /
					// 2, with a size of size% of 14. Row 0 starts 10 left and 20 up, heads for 130
					// left and 150 up, and is 21 units across. The first six use sprite 39 and the
					// rest sprite 40.
					float pieceSize = spriteSizes[6][39][2] / 2;
					for (int k = 0; k < crackerPieces.length; k++) {
						crackerPieces[k][0] = 255.0F;
						crackerPieces[k][1] = particleParams[k][2] / 2 + centerX;
						crackerPieces[k][2] = particleParams[k][3] / 2 + centerY;
						crackerPieces[k][3] = centerX + particleParams[k][4] / 2;
						crackerPieces[k][4] = centerY + particleParams[k][5] / 2;
						crackerPieces[k][5] = particleParams[k][1] / 100 * pieceSize;
						if (k < 6) {
							crackerPieces[k][6] = 0.0F;
						} else {
							crackerPieces[k][6] = 1.0F;
						}
					}
					audio.play(1102);
					// With no continues left, the sound started just above is stopped at once.
					if (continues == 0) {
						audio.stop(1102);
					}
				}
			}
		}
		// Shake resets every frame, so only state 2 below sets it again.
		shakeY = 0.0F;
		shakeX = 0.0F;
		graphics.setOffset(0.0F, 0.0F);
		// Clear animation timeline, with explosionStart = 23. Frames 10 to 20 blink. Frames 23 to 25
		// shrink ring 1 from 2.5x to 1x, and frame 26 hides it. From frame 26 the explosion fades
		// by 7.5 alpha per frame, reaching zero after 34 frames. Frames 51 to 71 fade the rings
		// in, and the 50 frames after that fade them out. Frame 123 moves on to the result screen.
		if (state == 2) {
			// Clear animation: flash, explosion and cracker pieces
			int frame = sceneFrame;
			if (frame >= 10 && frame <= 20) {
				if (frame % 2 == 0) {
					blinkOn = false;
				} else {
					blinkOn = true;
				}
			}
			explosionStart = 23;
			if (frame >= 23 + 3) {
				explosionParts[0][0] -= 7.5F;
				if (explosionParts[0][0] < 0.0F) {
					explosionParts[0][0] = 0.0F;
				}
			}
			float frameF = frame;
			if (frame == 23) {
				// Ring 1 is 320, then 192, then 128 units across on the three frames from
				// explosionStart.
				explosionParts[1][3] = spriteSizes[2][0][2] * 2.5F;
			}
			if (frame == 23 + 1) {
				explosionParts[1][3] = spriteSizes[2][0][2] * 1.5F;
			}
			if (frame == 23 + 2) {
				explosionParts[1][3] = spriteSizes[2][0][2];
			}
			if (frame == 23 + 3) {
				explosionParts[1][0] = 0.0F;
			}
			// From frame 51, ring 1 grows as 128 * (t / 70 * 0.8 + 1) and ring 2 as 128 * (t / 70
			// * 0.65 + 0.25), where t = frame - 51. At t = 20 they are about 157 and 56 units.
			if (frame >= 23 + 28) {
				if (frame <= 23 + 48) {
					explosionParts[1][0] = (frameF - 23 - 28.0F) / 20.0F * 127.0F;
					explosionParts[2][0] = (frameF - 23 - 28.0F) / 20.0F * 255.0F;
				} else {
					explosionParts[1][0] = (50.0F - (frameF - 23 - 48.0F)) / 50.0F * 127.0F;
					explosionParts[2][0] = (50.0F - (frameF - 23 - 48.0F)) / 50.0F * 255.0F;
				}
				if (explosionParts[1][0] < 0.0F) {
					explosionParts[1][0] = 0.0F;
				}
				if (explosionParts[2][0] < 0.0F) {
					explosionParts[2][0] = 0.0F;
				}
				explosionParts[1][3] = spriteSizes[2][0][2] * ((frameF - 23 - 28.0F) / 70.0F * 0.8F + 1.0F);
				explosionParts[2][3] = spriteSizes[2][0][2] * ((frameF - 23 - 28.0F) / 70.0F * 0.65F + 0.25F);
			}
			if (frame >= 23) {
				for (int k = 0; k < crackerPieces.length; k++) {
					// Cracker pieces fade linearly over 90 frames from explosionStart. At frame 68
					// alpha is 127.5, and from frame 113 it is clamped to 0.
					crackerPieces[k][0] = (90.0F - (frameF - explosionStart)) / 90.0F * 255.0F;
					if (crackerPieces[k][0] < 0.0F) {
						crackerPieces[k][0] = 0.0F;
					}
					// Before frame 85 each piece moves 8% of its remaining distance per frame, so
					// it slows as it nears its target; after that the last step shrinks by 1% each
					// frame.
					if (sceneFrame < 85) {
						crackerPieces[k][7] = (crackerPieces[k][3] - crackerPieces[k][1]) * 0.08F;
						crackerPieces[k][8] = (crackerPieces[k][4] - crackerPieces[k][2]) * 0.08F;
					} else {
						crackerPieces[k][7] *= 0.99F;
						crackerPieces[k][8] *= 0.99F;
					}
					crackerPieces[k][1] += crackerPieces[k][7];
					crackerPieces[k][2] += crackerPieces[k][8];
				}
			}
			shakeY = 0.0F;
			shakeX = 0.0F;
			if (sceneFrame >= explosionStart) {
				int step = sceneFrame - explosionStart;
				if (step > explosionShake.length - 1) {
					step = explosionShake.length - 1;
				}
				// Integer division halves each offset, so 63 becomes 31. Only x is applied to the
				// graphics offset here; y shakes the borders drawn later.
				shakeX = explosionShake[step][0] / 2;
				shakeY = explosionShake[step][1] / 2;
			}
			graphics.setOffset(shakeX, 0.0F);
			if (sceneFrame == explosionStart + 1) {
				audio.play(1101);
				loopsDucked = true;
			}
			if (touchActive && inputEnabled) {
				// A tap skips straight to frame 123, but only after the explosion sound has
				// started at explosionStart + 1.
				if (sceneFrame >= explosionStart + 1 && sceneFrame < 123) {
					sceneFrame = 123;
					inputEnabled = false;
				}
			}
			// Entering the result resets the counters and starts the icon slide-in at 100 units.
			if (sceneFrame >= 123) {
				state = 3;
				gameOverCount++;
				frameTimer = 0;
				sceneFrame = 0;
				slideOffset = 100.0F;
				randomIndex = utility.randomInt(3);
				flashColorIndex = utility.randomInt(flashColors.length);
				boolean record = newRecord;
				if (record) {
					highlightShare = true;
				}
				// The share image is prepared only for a new best with no continues left, and only
				// if the played mode has a score.
				if (record && continues == 0) {
					int mode = charIndex;
					if (mode == 0 && score1 > 0 || mode == 1 && score2 > 0 || mode == 2 && score3 > 0) {
						shareHighlight = scoreBoard.prepareShare(mode, null, true);
					}
				}
			}
			if (sceneFrame == explosionStart) {
				flashActive = false;
			}
		} else if (state == 3) {
			if (roundResult == 1 && !continueActive) {
				int squash = squashFrame;
				// squashFrame climbs to 14, the last easingCurve index; the landing sound plays on
				// its first step.
				if (squash < easingCurve.length - 1 && (squashFrame = squash + 1) == 1) {
					audio.play(1106);
				}
				int burstFrame = burst;
				// Sprites 4 to 12 play one per frame, except that sprite 10 holds for burstDelay
				// frames and then advances on odd frames. Past 12 the burst ends, and after frame
				// 45 a new one starts with a 1-in-200 chance per frame.
				if (burstFrame >= 4 && burstFrame <= 12) {
					if (burstFrame == 10) {
						if (burstDelay > 0) {
							burstDelay--;
						} else if (sceneFrame % 2 == 1) {
							burst = burstFrame + 1;
						}
					} else {
						burst = burstFrame + 1;
					}
				} else if (sceneFrame > 45 && utility.randomInt(200) == 0) {
					if (squashFrame == easingCurve.length - 1) {
						burst = 4;
					}
					burstDelay = (utility.randomInt(4) + 1) * 15;
				}
			}
			if (!continueActive) {
				for (int star = 0; star < 5; star++) {
					// Star k starts once sceneFrame - 15 exceeds 5k, so star 0 starts at frame 16
					// and star 1 at 21. On its fifth frame it plays a good or bad chime depending
					// on whether the score reached that star's threshold.
					if (sceneFrame - 15 > star * 5) {
						if (starAnim[star][0] < curveTables[0].length - 1) {
							starAnim[star][0] += 1.0F;
							if (starAnim[star][0] == 5.0F) {
								if (moveCount >= starThresholds[charIndex][star]) {
									audio.play(goodChimeIndex + 1300);
									if (++goodChimeIndex == 5) {
										goodChimeIndex = 0;
									}
								} else {
									audio.play(badChimeIndex + 1305);
									if (++badChimeIndex == 5) {
										badChimeIndex = 0;
									}
								}
							}
						}
					}
				}
			}
			// Continue heart tap
			if (buttonsEnabled) {
				int remaining = continues;
				if (remaining > 0 && !continueActive && roundResult == 1 && touchActive && inputEnabled) {
					int tapX = (int) touchX;
					int tapY = (int) touchY;
					int heart = langIndex + 0;
					float bannerOffset;
					if (config.modernLayout && bannerState > 0) {
						bannerOffset = 20.0F;
					} else {
						bannerOffset = 0.0F;
					}
					float x = tapX;
					float width = AppMain.screenWidth;
					// Heart hit box: the 120 x 110 sprite drawn at a quarter gives ±30 in x and
					// ±27.5 in y, centred 30 units above screen middle and 20 more with a
					// modern-layout banner.
					if (x >= width / 2.0F - spriteSizes[5][heart][2] / 2 / 2 && x <= width / 2.0F + spriteSizes[5][heart][2] / 2 / 2) {
						float y = tapY;
						float height = AppMain.screenHeight;
						if (y >= height / 2.0F - spriteSizes[5][heart][3] / 2 / 2 - 30.0F - bannerOffset
								&& y <= height / 2.0F + spriteSizes[5][heart][3] / 2 / 2 - 30.0F - bannerOffset) {
							// Spends one continue and starts the curtain animation from slideFrame
							// 0, ending the ducking and hiding the banner.
							continueActive = true;
							continues = remaining - 1;
							slideFrame = 0;
							audio.play(1104);
							loopsDucked = false;
							highlightShare = false;
							adManager.hide();
							bannerState = 0;
						}
					}
				}
			}
		}
		if (buttonsEnabled) {
			float slide = slideOffset;
			// Halves each frame; 100 reaches 0.00076 after 17 halvings, then snaps to 0.
			if (slide > 0.0F && (slideOffset = slide / 2.0F) <= 0.001F) {
				slideOffset = 0.0F;
			}
		}

		// Curtain slide after using a continue
		if (continueActive) {
			if (slideFrame >= 22) {
				float offset = bounceOffsets[slideFrame - 22];
				graphics.setOffset(offset, 0.0F);
				int sideMargin = (int) AppMain.sideMargin;
				// Any side margin other than 0 is treated as 44.
				if (sideMargin != 0 && sideMargin != 44) {
					sideMargin = 44;
				}
				int curtainStart = sideMargin * 2 + 480;
				// With side margin 44 the curtain starts at 508 and moves 71 units per frame. Its
				// right edge reaches x 0 at slideFrame 30, which starts the next round, and it
				// passes -688 at slideFrame 39, which ends the continue.
				if ((curtainX = curtainStart - spriteSizes[7][0][2] / 2 - (slideFrame - 22) * (sideMargin / 4 + 60)) + spriteSizes[7][0][2] / 2 == 0) {
					update3();
					state = 1;
					newRecord = false;
				}
				if (curtainX < -(spriteSizes[7][0][2] / 2 * 2 + curtainStart)) {
					continueActive = false;
					curtainX = curtainStart;
					graphics.setOffset(0.0F, 0.0F);
				}
			}
			slideFrame++;
		} else {
			slideFrame = 0;
		}

		// Smoke particles
		if (state != 0) {
			// Puff k moves left by 0.1 * (7 - k)^2 per frame: 4.9 for puff 0, 0.1 for puff 6.
			for (int k = 0; k < smokePuffs.length; k++) {
				smokePuffs[k][1] -= (smokePuffs.length - k) * 0.1F * (smokePuffs.length - k);
				// Once a puff is fully past the left edge it respawns just right of the view. Its
				// alpha becomes 14 + 14k, its scale 300 - 35k and its y a fixed step down the
				// lower half; puff 2 gets alpha 42 and scale 230.
				if (smokePuffs[k][1] + spriteSizes[6][48][2] / 2 * (smokePuffs[k][3] / 100.0F) < 0.0F) {
					smokePuffs[k][0] = 100 / smokePuffs.length + 100 / smokePuffs.length * k;
					float baseY = AppMain.screenHeight / 2.0F - 100.0F;
					float range = AppMain.viewHeight / 2.0F + 100.0F;
					smokePuffs[k][2] = baseY + range / smokePuffs.length * k;
					smokePuffs[k][3] = 300 - 250 / smokePuffs.length * k;
					smokePuffs[k][4] = utility.randomInt(4);
					smokePuffs[k][1] = AppMain.left + AppMain.viewWidth + utility.randomFloat(spriteSizes[6][48][2] / 2 * (smokePuffs[k][3] / 100.0F));
				}
			}
		}
		// loopVolumePercent eases toward 22 by 4 per frame while loopsDucked is set, and back toward 100
		// by 2 per frame otherwise.
		if (loopsDucked) {
			if (loopVolumePercent > 22) {
				loopVolumePercent -= 4;
			}
			if (loopVolumePercent < 22) {
				loopVolumePercent = 22;
			}
		} else {
			if (loopVolumePercent < 100) {
				loopVolumePercent += 2;
			}
			if (loopVolumePercent > 100) {
				loopVolumePercent = 100;
			}
		}
		if (state == 2 || state == 3 || continueActive) {
			// Reapplies the volumes captured at the clear, scaled by the current
			// loopVolumePercent.
			for (int k = 0; k < loopSoundCount; k++) {
				setLoopVolume(loopVolumes[k], k + 1000);
			}
		}
		// sceneFrame == 1 is the first frame after a reset, so the banner is updated once per
		// screen change.
		if (sceneFrame == 1) {
			if (state == 3 && !simpleMode && buttonsEnabled) {
				hitTestAdButtons();
			} else if (bannerState != 0) {
				adManager.hide();
				bannerState = 0;
			}
		}
		// Pushes the share highlight and the score icon positions to the score board.
		scoreBoard.setHighlight(highlightShare);
		placeScoreIcons();
		// Counting down after the move, so the next frame's check sees 0 and snaps currentPage.
		if (pageSlideFrames > 0) {
			pageSlideFrames--;
		}
		// setTouchStart sets inputLock to 1, so inputEnabled turns false at the end of a touch's
		// first frame. The handlers above run before this point, so a touch acts on its first
		// frame only.
		if (inputLock >= 1) {
			inputEnabled = false;
		}
		boolean pressed = touching;
		// On release, every touch gate is reopened and positions are set to -1.
		if (!pressed) {
			touchActive = false;
			inputEnabled = true;
			swipeEnabled = true;
			tapAllowed = true;
			touchActionAllowed = true;
			prevTouchY = -1.0F;
			prevTouchX = -1.0F;
			touchY = -1.0F;
			touchX = -1.0F;
			inputLock = 0;
		}
		if (pressed) {
			holdFrames++;
		} else {
			holdFrames = 0;
		}
		if (touchReleased) {
			touchReleased = false;
		}
		// Kept for the next frame's swipe and drag comparisons.
		prevTouchX = touchX;
		prevTouchY = touchY;

		// Drawing
		graphics.clear(127.0F, 127.0F, 127.0F, 255.0F);
		// A pending play start paints the view black and skips the rest of the drawing.
		if (playStartRequested) {
			graphics.setColor(0.0F, 0.0F, 0.0F, 255.0F);
			graphics.fillRect(AppMain.left, AppMain.top, AppMain.viewWidth, AppMain.viewHeight);
			return;
		}

		// Background color blended between the three mode pages
		float pageWidth = AppMain.viewWidth;
		int page = currentPage;
		// Each page's colour is weighted by how much of it is scrolled into view. With viewWidth
		// 480 and currentPage 240, page 0 and page 1 each get weight 0.5, so white plus red gives
		// red 255, green and blue 127.5, alpha 255.
		int firstWeight = (int) (pageWidth - page);
		if (firstWeight > pageWidth) {
			firstWeight = (int) pageWidth;
		}
		float red0 = pageRed[0] * firstWeight / pageWidth;
		if (red0 > 255.0F) red0 = 255.0F;
		if (red0 < 0.0F) red0 = 0.0F;
		float green0 = pageGreen[0] * firstWeight / pageWidth;
		if (green0 > 255.0F) green0 = 255.0F;
		if (green0 < 0.0F) green0 = 0.0F;
		float blue0 = pageBlue[0] * firstWeight / pageWidth;
		if (blue0 > 255.0F) blue0 = 255.0F;
		if (blue0 < 0.0F) blue0 = 0.0F;
		float alpha0 = firstWeight * pageAlpha[0] / pageWidth;
		if (alpha0 > 255.0F) alpha0 = 255.0F;
		if (alpha0 < 0.0F) alpha0 = 0.0F;
		// Above one page width, the second weight is reflected back down, so page 1 rises from 0
		// to 1 between offsets 0 and 480 and falls back to 0 at 960.
		int secondWeight = (int) (pageWidth * 2.0F - page);
		float secondValue = secondWeight;
		if (secondValue > pageWidth) {
			secondWeight = (int) (secondValue - (pageWidth * 2.0F - page * 2));
		}
		float red1 = pageRed[1] * secondWeight / pageWidth;
		if (red1 > 255.0F) red1 = 255.0F;
		if (red1 < 0.0F) red1 = 0.0F;
		float green1 = pageGreen[1] * secondWeight / pageWidth;
		if (green1 > 255.0F) green1 = 255.0F;
		if (green1 < 0.0F) green1 = 0.0F;
		float blue1 = pageBlue[1] * secondWeight / pageWidth;
		if (blue1 > 255.0F) blue1 = 255.0F;
		if (blue1 < 0.0F) blue1 = 0.0F;
		float alpha1 = secondWeight * pageAlpha[1] / pageWidth;
		if (alpha1 > 255.0F) alpha1 = 255.0F;
		if (alpha1 < 0.0F) alpha1 = 0.0F;
		// Page 2's weight only rises past offset viewWidth and is 0 before it.
		int thirdWeight = (int) (page - pageWidth);
		if (thirdWeight < 0) {
			thirdWeight = 0;
		}
		float red2 = pageRed[2] * thirdWeight / pageWidth;
		if (red2 > 255.0F) red2 = 255.0F;
		if (red2 < 0.0F) red2 = 0.0F;
		float green2 = pageGreen[2] * thirdWeight / pageWidth;
		if (green2 > 255.0F) green2 = 255.0F;
		if (green2 < 0.0F) green2 = 0.0F;
		float blue2 = pageBlue[2] * thirdWeight / pageWidth;
		if (blue2 > 255.0F) blue2 = 255.0F;
		if (blue2 < 0.0F) blue2 = 0.0F;
		float alpha2 = thirdWeight * pageAlpha[2] / pageWidth;
		if (alpha2 > 255.0F) alpha2 = 255.0F;
		if (alpha2 < 0.0F) alpha2 = 0.0F;
		graphics.setColor(red0 + red1 + red2, green0 + green1 + green2, blue0 + blue1 + blue2, alpha0 + alpha1 + alpha2);
		graphics.fillRect(AppMain.left, AppMain.top, AppMain.viewWidth, AppMain.viewHeight);
		// Steps the background animation one frame per draw through its 15 frames.
		if (++bgFrame >= 15) {
			bgFrame = 0;
		}
		if (layerRed[2] == 255) {
			graphics.setBlend(5);
		}
		for (int layer = 0; layer < bgLayerCount; layer++) {
			float layerWidth = AppMain.viewWidth;
			int layerPage = currentPage;
			int weightA = (int) (layerWidth - layerPage);
			if (weightA > layerWidth) {
				weightA = (int) layerWidth;
			}
			float redA = layerRed[0] * weightA / layerWidth;
			if (redA > 255.0F) redA = 255.0F;
			if (redA < 0.0F) redA = 0.0F;
			float greenA = layerGreen[0] * weightA / layerWidth;
			if (greenA > 255.0F) greenA = 255.0F;
			if (greenA < 0.0F) greenA = 0.0F;
			float blueA = layerBlue[0] * weightA / layerWidth;
			if (blueA > 255.0F) blueA = 255.0F;
			if (blueA < 0.0F) blueA = 0.0F;
			float alphaA = weightA * layerAlpha[0] / layerWidth;
			if (alphaA > 255.0F) alphaA = 255.0F;
			if (alphaA < 0.0F) alphaA = 0.0F;
			// Same three-page weighting as the base fill, applied to the layer colour arrays.
			int weightB = (int) (layerWidth * 2.0F - layerPage);
			float weightBValue = weightB;
			if (weightBValue > layerWidth) {
				weightB = (int) (weightBValue - (layerWidth * 2.0F - layerPage * 2));
			}
			float redB = layerRed[1] * weightB / layerWidth;
			if (redB > 255.0F) redB = 255.0F;
			if (redB < 0.0F) redB = 0.0F;
			float greenB = layerGreen[1] * weightB / layerWidth;
			if (greenB > 255.0F) greenB = 255.0F;
			if (greenB < 0.0F) greenB = 0.0F;
			float blueB = layerBlue[1] * weightB / layerWidth;
			if (blueB > 255.0F) blueB = 255.0F;
			if (blueB < 0.0F) blueB = 0.0F;
			float alphaB = weightB * layerAlpha[1] / layerWidth;
			if (alphaB > 255.0F) alphaB = 255.0F;
			if (alphaB < 0.0F) alphaB = 0.0F;
			int weightC = (int) (layerPage - layerWidth);
			if (weightC < 0) {
				weightC = 0;
			}
			float redC = layerRed[2] * weightC / layerWidth;
			if (redC > 255.0F) redC = 255.0F;
			if (redC < 0.0F) redC = 0.0F;
			float greenC = layerGreen[2] * weightC / layerWidth;
			if (greenC > 255.0F) greenC = 255.0F;
			if (greenC < 0.0F) greenC = 0.0F;
			float blueC = layerBlue[2] * weightC / layerWidth;
			if (blueC > 255.0F) blueC = 255.0F;
			if (blueC < 0.0F) blueC = 0.0F;
			float alphaC = layerAlpha[2] * weightC / layerWidth;
			if (alphaC > 255.0F) alphaC = 255.0F;
			if (alphaC < 0.0F) alphaC = 0.0F;
			graphics.setColor(redA + redB + redC, greenA + greenB + greenC, blueA + blueB + blueC, alphaA + alphaB + alphaC);
			// One sprite fills all four quadrants, mirrored with flips 0, 1, 5 and 2, each half
			// the view in size.
			drawPiece(0, 1, bgFrame, AppMain.left, AppMain.top, AppMain.viewWidth / 2.0F, AppMain.viewHeight / 2.0F);
			graphics.setFlip(1);
			drawPiece(0, 1, bgFrame, AppMain.left, AppMain.screenHeight / 2.0F, AppMain.viewWidth / 2.0F, AppMain.viewHeight / 2.0F);
			graphics.setFlip(5);
			drawPiece(0, 1, bgFrame, AppMain.screenWidth / 2.0F, AppMain.screenHeight / 2.0F, AppMain.viewWidth / 2.0F, AppMain.viewHeight / 2.0F);
			graphics.setFlip(2);
			drawPiece(0, 1, bgFrame, AppMain.screenWidth / 2.0F, AppMain.top, AppMain.viewWidth / 2.0F, AppMain.viewHeight / 2.0F);
			graphics.setFlip(0);
		}
		graphics.setColor(255.0F, 255.0F, 255.0F, 255.0F);
		graphics.setBlend(0);
		if (state != 0 && alphaLevel > 0) {
			for (int k = 0; k < smokePuffs.length; k++) {
				// Puff alpha is alphaLevel scaled by the puff's own percentage.
				graphics.setColor(255.0F, 255.0F, 255.0F, (int) (alphaLevel * smokePuffs[k][0] / 100.0F));
				if (smokePuffs[k][4] == 0.0F) {
					graphics.setFlip(0);
				}
				if (smokePuffs[k][4] == 1.0F) {
					graphics.setFlip(1);
				}
				if (smokePuffs[k][4] == 2.0F) {
					graphics.setFlip(2);
				}
				if (smokePuffs[k][4] == 3.0F) {
					graphics.setFlip(1);
					graphics.setFlip(2);
				}
				drawPiece(0, 6, 48, smokePuffs[k][1], smokePuffs[k][2], spriteSizes[6][48][2] / 2 * (smokePuffs[k][3] / 100.0F),
						spriteSizes[6][48][3] / 2 * (smokePuffs[k][3] / 100.0F));
			}
			graphics.setColor(255.0F, 255.0F, 255.0F, 255.0F);
			graphics.setFlip(0);
		}
		graphics.setColor(255.0F, 255.0F, 255.0F, 255.0F);
		gameHelper.drawPopups();
		graphics.setColor(255.0F, 255.0F, 255.0F, 255.0F);
		if (Settings.debug) {
			graphics.setColor(0.0F, 0.0F, 0.0F, 255.0F);
			graphics.fontSize = 20;
			graphics.drawString(GameHelper.concat(debugFlag, " ", debugState), AppMain.screenWidth / 2.0F, AppMain.screenHeight / 2.0F);
		}
		graphics.setColor(0.0F, 0.0F, 0.0F, 255.0F);
		// Black backing under the bottom bar on the title and on the result when no continue is
		// running.
		if (state == 0 || state == 3 && !continueActive) {
			graphics.fillRect(AppMain.left - 100.0F, AppMain.bottom - 50.0F - 10.0F, AppMain.viewWidth + 200.0F, 200.0F);
		}
		graphics.setColor(255.0F, 255.0F, 255.0F, 255.0F);

		// Title screen: locked page shading, best scores and arrows
		if (state == 0) {
			int unlocked = activeMode;
			// A locked page that is not on trial darkens as it scrolls in, up to alpha 178.5 when
			// fully shown; half scrolled gives 89.25.
			if (unlocked == 0 && currentPage > 0 && cardTimerA <= 0 || unlocked == 1 && currentPage > AppMain.viewWidth && cardTimerB <= 0) {
				float progress;
				float width;
				if (unlocked == 0 && currentPage > 0) {
					progress = currentPage;
					width = AppMain.viewWidth;
				} else {
					float scrolled = currentPage;
					width = AppMain.viewWidth;
					progress = scrolled - width;
				}
				float ratio = progress / width;
				graphics.setColor(0.0F, 0.0F, 0.0F, ratio * 178.5F);
				graphics.fillRect(AppMain.left, AppMain.top, AppMain.viewWidth, AppMain.viewHeight);
				graphics.setColor(255.0F, 255.0F, 255.0F, 255.0F);
			}
			float scoreY;
			if (config.classicLayout) {
				scoreY = -143.0F;
			} else {
				scoreY = 80.0F;
			}
			for (int mode = 0; mode < 3; mode++) {
				// Only modes with a best score show it; during the slide-in only the current mode
				// is shown.
				if ((mode != 0 || score1 != 0) && (mode != 1 || score2 != 0) && (mode != 2 || score3 != 0) && (!(slideOffset > 0.0F) || charIndex == mode)) {
					int best = mode == 0 ? score1 : 0;
					if (mode == 1) {
						best = score2;
					}
					if (mode == 2) {
						best = score3;
					}
					if (config.classicLayout) {
						drawTextWithShadow(best, AppMain.right - 1.0F - currentPage + mode * AppMain.viewWidth, scoreY + 144.0F, 255, 0, 0, 255, "1");
					}
					if (config.modernLayout) {
						drawNumber(0, 0, 13, best, AppMain.right - 2.0F - currentPage + mode * AppMain.viewWidth, AppMain.topMargin + 144.0F + scoreY, "1");
					}
					graphics.setColor(255.0F, 255.0F, 255.0F, 255.0F);
					int digits = GameHelper.digitCount(best);
					if (config.classicLayout) {
						// The "best" label sits one digit width left of the digits, so it moves
						// with the digit count.
						float labelX = AppMain.right - (digits + 1) * spriteSizes[6][0][2] / 2 + 1.0F - currentPage;
						drawLayer(0, 0, 12, mode * AppMain.viewWidth + labelX, AppMain.topMargin + 147.0F + scoreY);
					}
					if (config.modernLayout) {
						float rightEdge = AppMain.right;
						digits++;
						float labelX = rightEdge - digits * spriteSizes[0][13][2] / 2 - 5.0F - currentPage;
						drawLayer(0, 0, 12, mode * AppMain.viewWidth + labelX, AppMain.topMargin + 144.0F + scoreY);
					}
					float starOffset = config.classicLayout ? 1.0F : 0.0F;
					for (int star = 0; star < 5; star++) {
						graphics.setColor(255.0F, 255.0F, 255.0F, 255.0F);
						float rightEdge = AppMain.right;
						// Each star is drawn 15 units wide (60 / 2 * 0.5), with a 4-unit gap, so
						// the five stars start 95 units left of the right edge. A filled star goes
						// on top where the best reaches that star's threshold.
						float rowStart = rightEdge - (spriteSizes[5][14][2] / 2 * 0.5F + 4.0F) * 5.0F;
						float step = spriteSizes[5][14][2] / 2 * 0.5F + 4.0F;
						float starF = star;
						float rowX = rowStart + step * starF - currentPage;
						float modeF = mode;
						float starX = rowX + AppMain.viewWidth * modeF;
						float rowY = 161.0F + scoreY + starOffset;
						float starY = rowY + AppMain.topMargin;
						drawPiece(0, 5, 14, starX, starY, spriteSizes[5][14][2] / 2 * 0.5F, spriteSizes[5][14][3] / 2 * 0.5F);
						if (best >= starThresholds[mode][star]) {
							float filledX = AppMain.right - (spriteSizes[5][13][2] / 2 * 0.5F + 4.0F) * 5.0F
									+ (spriteSizes[5][13][2] / 2 * 0.5F + 4.0F) * starF - currentPage + modeF * AppMain.viewWidth;
							float filledY = rowY + AppMain.topMargin;
							drawPiece(0, 5, 13, filledX, filledY, spriteSizes[5][13][2] / 2 * 0.5F, spriteSizes[5][13][3] / 2 * 0.5F);
						}
					}
				}
			}
			if (shopState < 2 && !simpleMode && pageStep == 0.0F) {
				int mode = charIndex;
				// The right arrow shows on pages 0 and 1 when the next mode is owned, unlocked or
				// has unlock progress. The left arrow shows on pages 1 and 2.
				int showRight = mode == 0 && (unlockProgress1 != 0 || activeMode >= 1) || mode == 1 && (unlockProgress2 != 0 || activeMode >= 2) ? 1 : 0;
				int showLeft = mode != 1 && mode != 2 ? 0 : 1;
				graphics.setColor(255.0F, 255.0F, 255.0F, 255.0F);
				if (showRight == 1) {
					// frameTimer % 24 moves the arrows up to 23 units toward the middle and back,
					// repeating every 24 frames.
					float arrowX = AppMain.right - frameTimer % 24 - spriteSizes[0][29][2] / 2 * 1.0F;
					float arrowY = AppMain.screenHeight / 2.0F - 39.0F - 17.0F;
					drawPiece(0, 0, 29, arrowX, arrowY - spriteSizes[0][29][3] / 2 * 0.0F, spriteSizes[0][29][2] / 2 * 1.0F, spriteSizes[0][29][3] / 2 * 1.0F);
				}
				graphics.setFlip(2);
				if (showLeft == 1) {
					float arrowX = frameTimer % 24 + AppMain.left;
					float arrowY = AppMain.screenHeight / 2.0F - 39.0F - 17.0F;
					drawPiece(0, 0, 29, arrowX, arrowY - spriteSizes[0][29][3] / 2 * 0.0F, spriteSizes[0][29][2] / 2 * 1.0F, spriteSizes[0][29][3] / 2 * 1.0F);
				}
				// On page 0 the left arrow uses sprite 30, matching the swipe that opens the
				// more-apps screen.
				if (charIndex == 0 && !noScores && (!config.settings.smartPass || allowExtra)) {
					graphics.setFlip(2);
					float arrowX = frameTimer % 24 + AppMain.left;
					float arrowY = AppMain.screenHeight / 2.0F - 39.0F - 17.0F;
					drawPiece(0, 0, 30, arrowX, arrowY - spriteSizes[0][29][3] / 2 * 0.0F, spriteSizes[0][29][2] / 2 * 1.0F, spriteSizes[0][29][3] / 2 * 1.0F);
				}
				graphics.setFlip(0);
				if (adManager.isLoaded() && rewardAvailable && !noScores) {
					int current = charIndex;
					// When a reward ad is loaded, locked pages show sprite 30 and an icon on the
					// right instead.
					if (current == 0 && activeMode == 0 && unlockProgress1 == 0 || current == 1 && activeMode < 2 && unlockProgress2 == 0 || current == 2) {
						float arrowX = AppMain.right - frameTimer % 24 - spriteSizes[0][29][2] / 2 * 1.0F;
						float arrowY = AppMain.screenHeight / 2.0F - 39.0F - 17.0F;
						drawPiece(0, 0, 30, arrowX, arrowY - spriteSizes[0][29][3] / 2 * 0.0F, spriteSizes[0][29][2] / 2 * 1.0F,
								spriteSizes[0][29][3] / 2 * 1.0F);
						int[][] icons = GameHelper.iconRects;
						float iconRight = AppMain.right - frameTimer % 24;
						graphics.drawImage(gameHelper.iconTexture, iconRight - icons[8][2] / 2 - spriteSizes[0][29][2] / 2 * 1.0F + 2.0F, AppMain.screenHeight / 2.0F - 39.0F + 1.0F,
								icons[8][2] / 2, icons[8][3] / 2, icons[8][0], icons[8][1], icons[8][2], icons[8][3]);
					}
				}
				graphics.setColor(255.0F, 255.0F, 255.0F, 255.0F);
			}
		}

		// Explosion sprite frames
		if (state == 2) {
			// The two frames before the explosion (21 and 22) are painted black.
			if (sceneFrame >= explosionStart - 2 && sceneFrame <= explosionStart - 1) {
				graphics.setColor(0.0F, 0.0F, 0.0F, 255.0F);
				graphics.fillRect(AppMain.left, AppMain.top, AppMain.viewWidth, AppMain.viewHeight);
			}
			graphics.setColor(255.0F, 255.0F, 255.0F, (int) explosionParts[0][0]);
			graphics.setBlend(1);
			int frame = sceneFrame;
			int start = explosionStart;
			int offsetX = 0;
			int offsetY = 0;
			int spriteIndex = 0;
			// The explosion sprite changes on fixed frame ranges after explosionStart: 0-2, 3-5,
			// 6-9, 10-14, 15-20, 21-27 and 28-35. Each range has its own anchor offset. This pass
			// draws sheet 3 at double size with blend 1; the pass below draws sheet 4 at normal
			// size with normal blending.
			if (frame >= start && frame <= start + 2) {
				offsetX = 108;
				offsetY = 188;
			}
			if (frame >= start + 3 && frame <= start + 5) {
				offsetX = 125;
				offsetY = 218;
				spriteIndex = 1;
			}
			if (frame >= start + 6 && frame <= start + 9) {
				offsetX = 124;
				offsetY = 233;
				spriteIndex = 2;
			}
			if (frame >= start + 10 && frame <= start + 14) {
				offsetX = 146;
				offsetY = 247;
				spriteIndex = 3;
			}
			if (frame >= start + 15 && frame <= start + 20) {
				offsetX = 157;
				offsetY = 251;
				spriteIndex = 4;
			}
			if (frame >= start + 21 && frame <= start + 27) {
				offsetX = 161;
				offsetY = 253;
				spriteIndex = 5;
			}
			if (frame >= start + 28 && frame <= start + 35) {
				offsetX = 164;
				offsetY = 257;
				spriteIndex = 6;
			}
			// The blend-1 pass draws sheet 3 at twice its rect size; the plain pass below draws
			// sheet 4 at rect size. Both use the same anchor offsets.
			if (frame >= start) {
				if (explosionParts[0][0] > 0.0F) {
					drawPiece(0, 3, spriteIndex, explosionParts[0][1] - offsetX, explosionParts[0][2] - offsetY,
							spriteSizes[3][spriteIndex][2] * 2, spriteSizes[3][spriteIndex][3] * 2);
				}
			}
			graphics.setBlend(0);
			frame = sceneFrame;
			start = explosionStart;
			if (frame >= start && frame <= start + 2) {
				offsetX = 108;
				offsetY = 188;
				spriteIndex = 0;
			}
			if (frame >= start + 3 && frame <= start + 5) {
				offsetX = 125;
				offsetY = 218;
				spriteIndex = 1;
			}
			if (frame >= start + 6 && frame <= start + 9) {
				offsetX = 124;
				offsetY = 233;
				spriteIndex = 2;
			}
			if (frame >= start + 10 && frame <= start + 14) {
				offsetX = 146;
				offsetY = 247;
				spriteIndex = 3;
			}
			if (frame >= start + 15 && frame <= start + 20) {
				offsetX = 157;
				offsetY = 251;
				spriteIndex = 4;
			}
			if (frame >= start + 21 && frame <= start + 27) {
				offsetX = 161;
				offsetY = 253;
				spriteIndex = 5;
			}
			if (frame >= start + 28 && frame <= start + 35) {
				offsetX = 164;
				offsetY = 257;
				spriteIndex = 6;
			}
			if (frame >= start) {
				if (explosionParts[0][0] > 0.0F) {
					drawPiece(0, 4, spriteIndex, explosionParts[0][1] - offsetX, explosionParts[0][2] - offsetY,
							spriteSizes[4][spriteIndex][2], spriteSizes[4][spriteIndex][3]);
				}
			}
			graphics.setColor(255.0F, 255.0F, 255.0F, 255.0F);
		}

		// Cracker pieces and rings
		if (state == 2 && sceneFrame >= explosionStart) {
			for (int k = 0; k < crackerPieces.length; k++) {
				graphics.setColor(255.0F, 255.0F, 255.0F, (int) crackerPieces[k][0]);
				// The sprite offset chosen at setup picks sprite 39 or 40.
				int spriteIndex = (int) (crackerPieces[k][6] + 39.0F);
				float[] quad = {crackerPieces[k][1], crackerPieces[k][2], crackerPieces[k][1], crackerPieces[k][2] + crackerPieces[k][5], crackerPieces[k][1] + crackerPieces[k][5],
						crackerPieces[k][2] + crackerPieces[k][5], crackerPieces[k][1] + crackerPieces[k][5], crackerPieces[k][2]};
				// The square's four corners are turned about its centre by the row's angle,
				// negated and converted to radians; 15 degrees gives -0.2618.
				rotatePoints(quad, crackerPieces[k][1] + crackerPieces[k][5] / 2.0F, crackerPieces[k][2] + crackerPieces[k][5] / 2.0F,
						-particleParams[k][0] * 3.1415927F / 180.0F);
				graphics.drawQuad(sprites[6], quad, spriteSizes[6][spriteIndex][0], spriteSizes[6][spriteIndex][1],
						spriteSizes[6][spriteIndex][2], spriteSizes[6][spriteIndex][3]);
			}
			for (int ring = 1; ring <= 2; ring++) {
				// Rings are black in modes 0 and 1 and white in mode 2. Each is centred on its
				// point and raised 3 units.
				if (charIndex < 2) {
					graphics.setColor(0.0F, 0.0F, 0.0F, (int) explosionParts[ring][0]);
				} else {
					graphics.setColor(255.0F, 255.0F, 255.0F, (int) explosionParts[ring][0]);
				}
				if (ring == 2) {
					graphics.setFlip(5);
				}
				float ringX = explosionParts[ring][1] - explosionParts[ring][3] / 2.0F;
				float ringY = explosionParts[ring][2] - explosionParts[ring][3] / 2.0F - 3.0F;
				graphics.drawImage(sprites[2], ringX, ringY, explosionParts[ring][3], explosionParts[ring][3], spriteSizes[2][0][0], spriteSizes[2][0][1],
						spriteSizes[2][0][2], spriteSizes[2][0][3]);
			}
			graphics.setBlend(0);
			graphics.setFlip(0);
		}

		// Game over screen
		if (state == 3) {
			if (!continueActive) {
				graphics.setOffset(0.0F, 0.0F);
			}
			if (newRecord) {
				// sceneFrame % 8 <= 5 shows the new-best score for 6 of every 8 frames.
				if (sceneFrame % 8 <= 5) {
					drawTextWithShadow(moveCount, AppMain.right - 1.0F, AppMain.top + 1.0F, 255, 0, 0, 255, "1");
					graphics.setColor(255.0F, 255.0F, 255.0F, 255.0F);
					drawLayer(0, 0, 12, AppMain.right - (GameHelper.digitCount(moveCount) + 1) * spriteSizes[6][0][2] / 2 + 1.0F, AppMain.top + 1.0F + 3.0F);
				}
			} else {
				drawTextWithShadow(moveCount, AppMain.right - 1.0F, AppMain.top + 1.0F, 0, 0, 0, 255, "1");
			}
			if (roundResult == 1) {
				if (burst >= 4 && burst <= 12) {
					if (sceneFrame % 2 == 0) {
						graphics.setColor(255.0F, 255.0F, 255.0F, 191.0F);
					} else {
						graphics.setColor(255.0F, 255.0F, 255.0F, 25.0F);
					}
					drawLayer(0, 5, burst, centerX - spriteSizes[5][2][2] / 2 / 2 - 7.0F, centerY - spriteSizes[5][2][3] / 2 / 2 - 12.0F);
					graphics.setColor(255.0F, 255.0F, 255.0F, 255.0F);
				}
				graphics.setColor(255.0F, 255.0F, 255.0F, 255.0F);
				int spriteIndex = langIndex + 2;
				float bodyX = 8.0F + (centerX - spriteSizes[5][2][2] / 2 / 2);
				float bodyBottom = centerY + 30.0F;
				float bodyHeight = spriteSizes[5][2][3] / 2;
				// The body keeps its bottom at centreY + 30 while its height follows easingCurve.
				// At 0.865 a 60-unit body is 51.9 units tall and its top drops by 8.1.
				drawPiece(0, 5, spriteIndex, bodyX, bodyBottom - bodyHeight * easingCurve[squashFrame], spriteSizes[5][2][2] / 2,
						spriteSizes[5][2][3] / 2 * easingCurve[squashFrame]);
				graphics.setColor(0.0F, 0.0F, 0.0F, 255.0F);
				graphics.fillRect(centerX - spriteSizes[5][2][2] / 2 / 2 + 8.0F + 13.0F, centerY + 30.0F, 10.0F, 100.0F);
			}
			graphics.setColor(255.0F, 255.0F, 255.0F, 255.0F);
			gameHelper.drawResult();
			float bannerOffset;
			if (config.modernLayout && bannerState > 0) {
				bannerOffset = 20.0F;
			} else {
				bannerOffset = 0.0F;
			}
			// The heart shows while continues remain after a clear, or while a continue is being
			// used.
			if (continues > 0 && roundResult == 1 && buttonsEnabled || continueActive) {
				int heart = langIndex + 0;
				if (!continueActive) {
					// Pulsing continue heart
					float phase = sceneFrame % 80 * 6.2831855F;
					float period = 80;
					float pulse = GameHelper.sin(phase / period - 3.1415927F);
					float bob = GameHelper.sin((sceneFrame - 20) % 80 * 6.2831855F / period - 3.1415927F);
					float heartX = AppMain.screenWidth / 2.0F - spriteSizes[5][heart][2] / 2 / 2;
					float amplitude = 4;
					float middleY = AppMain.screenHeight / 2.0F;
					float heartY = middleY - spriteSizes[5][heart][3] / 2 / 2 - 30.0F - bannerOffset - bob * 5;
					float heartWidth = spriteSizes[5][heart][2] / 2;
					float stretch = pulse * amplitude;
					graphics.drawImage(sprites[5], heartX + pulse / 2.0F * amplitude, heartY, heartWidth - stretch, spriteSizes[5][heart][3] / 2 + stretch,
							spriteSizes[5][heart][0], spriteSizes[5][heart][1], spriteSizes[5][heart][2], spriteSizes[5][heart][3]);
				} else {
					// Heart growing while the continue is used
					int frame = slideFrame;
					float scaleW;
					float scaleH;
					int step;
					int steps;
					if (frame <= 12) {
						scaleW = pulseScales[frame - 1][0];
						scaleH = pulseScales[frame - 1][1];
						step = 1;
						steps = 1;
					} else {
						// After frame 12 the heart grows by 6/15 of its size per frame: frame 17
						// gives step 30, twice the normal size.
						frame -= 12;
						step = frame * 6;
						scaleH = 1.0F;
						scaleW = 1.0F;
						steps = 15;
					}
					float middleX = AppMain.screenWidth / 2.0F;
					float scaledWidth = spriteSizes[5][heart][2] / 2 * scaleW;
					float stepsF = steps;
					float stepF = step;
					float middleY = AppMain.screenHeight / 2.0F;
					drawPiece(0, 5, heart, middleX - scaledWidth / stepsF * stepF / 2.0F,
							middleY - spriteSizes[5][heart][3] / 2 * scaleH / stepsF * stepF / 2.0F - 30.0F - bannerOffset,
							spriteSizes[5][heart][2] / 2 * scaleW / stepsF * stepF, spriteSizes[5][heart][3] / 2 * scaleH / stepsF * stepF);
				}
			} else if (roundResult == 1 && buttonsEnabled) {
				drawLayer(0, 5, 15, AppMain.screenWidth / 2.0F - spriteSizes[5][15][2] / 2 / 2, AppMain.screenHeight / 2.0F - 30.0F - bannerOffset);
			}
			if (bonusPoints > 0) {
				// Empty heart slots (sprite 40) are drawn for all bonus hearts, with full ones
				// (sprite 39) on top for those still unused, 18 units apart.
				for (int k = 0; k < bonusPoints; k++) {
					drawLayer(0, 6, 40, k * 18 + (AppMain.left + 6.0F), 3.0F + AppMain.top);
				}
				for (int k = 0; k < continues; k++) {
					drawLayer(0, 6, 39, k * 18 + (AppMain.left + 6.0F), 3.0F + AppMain.top);
				}
				if (continueActive) {
					int frame = slideFrame;
					// The spent heart fades by 13 per frame and grows by 1.6 units per frame
					// around its slot; at frame 10 its alpha is 125 and it is 16 units larger.
					int fade = 255 - frame * 13;
					int alpha = fade < 0 ? 0 : fade;
					float grow = frame * 160 / 100;
					graphics.setColor(255.0F, 255.0F, 255.0F, alpha);
					float heartX = AppMain.left + 6.0F + continues * 18;
					float half = grow / 2.0F;
					float heartY = AppMain.top + 3.0F - half;
					drawPiece(0, 6, 39, heartX - half, heartY, spriteSizes[6][39][2] / 2 + grow, spriteSizes[6][39][3] / 2 + grow);
				}
			}
			graphics.setColor(255.0F, 255.0F, 255.0F, 255.0F);
			if (!continueActive) {
				for (int star = 0; star < 5; star++) {
					if (starAnim[star][0] > 0.0F) {
						int frame = (int) starAnim[star][0];
						float alpha = curveTables[0][frame];
						float scale = curveTables[1][frame];
						graphics.setColor(255.0F, 255.0F, 255.0F, (int) (alpha * 255.0F));
						int spacing;
						int rowY;
						if (config.classicLayout) {
							spacing = 50;
							rowY = 50;
						} else {
							spacing = 45;
							rowY = 115;
							if (newRecord) {
								rowY = 125;
							}
						}
						float middleX = AppMain.screenWidth / 2.0F;
						float rowOffset = spacing * 2;
						float starOffset = spacing * star;
						// Star k is centred at middle - 2 * spacing + k * spacing, so the five
						// stars sit symmetrically around the middle; alpha and scale come from
						// curveTables at the star's frame.
						float starX = middleX - rowOffset + starOffset - spriteSizes[5][14][2] / 2 / 2 * scale;
						float topEdge = AppMain.top;
						float rowYF = rowY;
						graphics.drawImage(sprites[5], starX, topEdge + rowYF - spriteSizes[5][14][3] / 2 / 2 * scale, spriteSizes[5][14][2] / 2 * scale,
								spriteSizes[5][14][3] / 2 * scale, spriteSizes[5][14][0], spriteSizes[5][14][1], spriteSizes[5][14][2], spriteSizes[5][14][3]);
						if (moveCount >= starThresholds[charIndex][star]) {
							float filledX = AppMain.screenWidth / 2.0F - rowOffset + starOffset - spriteSizes[5][13][2] / 2 / 2 * scale;
							float filledTop = AppMain.top + rowYF;
							graphics.drawImage(sprites[5], filledX, filledTop - spriteSizes[5][13][3] / 2 / 2 * scale, spriteSizes[5][13][2] / 2 * scale,
									spriteSizes[5][13][3] / 2 * scale, spriteSizes[5][13][0], spriteSizes[5][13][1], spriteSizes[5][13][2], spriteSizes[5][13][3]);
						}
					}
				}
			}
			graphics.setColor(255.0F, 255.0F, 255.0F, 255.0F);
		}

		// Bottom bar buttons
		if ((state == 0 || state == 3 && buttonsEnabled) && !continueActive) {
			drawPiece(0, 0, 35, AppMain.left, AppMain.bottom - 50.0F - spriteSizes[0][35][3] / 2, AppMain.viewWidth, spriteSizes[0][35][3] / 2);
			for (int pageIndex = 0; pageIndex < 3; pageIndex++) {
				float pageX = AppMain.left - currentPage;
				float pageF = pageIndex;
				drawLayer(0, 0, 32, AppMain.viewWidth * pageF + pageX, AppMain.bottom - 50.0F - spriteSizes[0][32][3] / 2);
				// Labelled block so the middle separator can be skipped for the cases listed.
				centerButton: {
					if (shopState == 0) {
						boolean smartPass = smartPassMode;
						if ((smartPass || state != 3) && (!altMenu || noScores) && (!smartPass || shopState == 0 || state != 0)) {
							break centerButton;
						}
					}
					if (!simpleMode) {
						float buttonX = AppMain.screenWidth / 2.0F - spriteSizes[0][33][2] / 2 / 2 - currentPage;
						drawLayer(0, 0, 33, AppMain.viewWidth * pageF + buttonX, AppMain.bottom - 50.0F - spriteSizes[0][33][3] / 2);
					}
				}
				float rightButtonX = AppMain.right - spriteSizes[0][34][2] / 2 - currentPage;
				drawLayer(0, 0, 34, AppMain.viewWidth * pageF + rightButtonX, AppMain.bottom - 50.0F - spriteSizes[0][34][3] / 2);
				if (simpleMode) {
					if (state == 0) {
						// Japanese (langIndex 0) uses sprites 9 and 5 and other languages 1 and 8,
						// via 9 - langIndex * 8 and langIndex * 3 + 5.
						drawLayer(0, 0, 9 - langIndex * 8, AppMain.screenWidth / 2.0F - spriteSizes[0][9 - langIndex * 8][2] / 2 / 2, AppMain.bottom - 87.0F);
					}
					if (state == 3) {
						drawLayer(0, 0, langIndex * 3 + 5, AppMain.screenWidth / 2.0F - spriteSizes[0][langIndex * 3 + 5][2] / 2 / 2, AppMain.bottom - 87.0F);
					}
				} else if (!altMenu) {
					if (shopState == 0 && state == 0 || smartPassMode && shopState == 0 && state == 3) {
						int titleSprite = 9 - langIndex * 8;
						int sprite;
						if (state == 3) {
							sprite = langIndex * 3 + 5;
						} else {
							sprite = titleSprite;
						}
						drawLayer(0, 0, sprite, AppMain.screenWidth / 2.0F - spriteSizes[0][sprite][2] / 2 / 2 - currentPage + pageF * AppMain.viewWidth, AppMain.bottom - 87.0F);
					} else {
						int leftSprite = 9 - langIndex * 8;
						if (pageIndex == 1) {
							leftSprite = langIndex * 3 + 4;
						}
						if (pageIndex == 2) {
							leftSprite = langIndex * 3 + 3;
						}
						int sprite;
						if (state == 3) {
							sprite = langIndex * 3 + 5;
						} else {
							sprite = leftSprite;
						}
						// A page whose badge is at 2 blinks its left button on 6 of every 8
						// frames.
						if (pageIndex == 1 && modeBadge1 == 2 || pageIndex == 2 && modeBadge2 == 2) {
							if (sceneFrame % 8 <= 5) {
								drawLayer(0, 0, sprite, AppMain.screenWidth * 0.25F - AppMain.sideMargin / 2.0F - spriteSizes[0][sprite][2] / 2 / 2 - currentPage + AppMain.viewWidth * pageF,
										AppMain.bottom - 87.0F);
							}
						} else {
							drawLayer(0, 0, sprite, AppMain.screenWidth * 0.25F - AppMain.sideMargin / 2.0F - spriteSizes[0][sprite][2] / 2 / 2 - currentPage + AppMain.viewWidth * pageF, AppMain.bottom - 87.0F);
						}
						int rightSprite;
						if (state == 3 && !smartPassMode) {
							int adSprite = langIndex * 9 + 2;
							// With randomIndex 1 or 2 the ad button uses sprite 40 or 41 instead
							// of the default.
							if (randomIndex != 0 && !smartPassMode) {
								adSprite = randomIndex + 39;
							}
							// Every third play since the last ad tap the button shakes during the
							// first 12 frames of each 90; beyond 3 plays it is also tinted.
							if (playsSinceAdTap % 3 == 0 && playsSinceAdTap > 0) {
								if (frameTimer % 90 < shakeOffsets.length) {
									graphics.setOffset(shakeOffsets[frameTimer % 90], 0.0F);
								}
							}
							int red = 255;
							int green = 255;
							int blue = 255;
							if (playsSinceAdTap % 3 == 0 && playsSinceAdTap > 3) {
								red = flashColors[flashColorIndex][0];
								green = flashColors[flashColorIndex][1];
								blue = flashColors[flashColorIndex][2];
							}
							graphics.setColor(red, green, blue, 255.0F);
							rightSprite = adSprite;
						} else {
							rightSprite = 10 - langIndex * 10;
						}
						// With shopBadge set, only the shop sprite blinks; other sprites in that
						// slot always draw.
						if (!shopBadge || sceneFrame % 8 <= 5 || rightSprite != 10 - langIndex * 10) {
							drawLayer(0, 0, rightSprite, AppMain.screenWidth * 0.75F + AppMain.sideMargin / 2.0F - spriteSizes[0][rightSprite][2] / 2 / 2 - currentPage + pageF * AppMain.viewWidth, AppMain.bottom - 87.0F);
						}
						graphics.setColor(255.0F, 255.0F, 255.0F, 255.0F);
						graphics.setOffset(0.0F, 0.0F);
					}
				} else if (score1 == 0 && state == 0) {
					int sprite = 9 - langIndex * 8;
					drawLayer(0, 0, sprite, AppMain.screenWidth / 2.0F - spriteSizes[0][sprite][2] / 2 / 2 - currentPage, AppMain.bottom - 87.0F);
				} else {
					int leftSprite = 9 - langIndex * 8;
					if (pageIndex == 1) {
						leftSprite = langIndex * 3 + 4;
					}
					if (pageIndex == 2) {
						leftSprite = langIndex * 3 + 3;
					}
					int sprite;
					if (state == 3) {
						sprite = langIndex * 3 + 5;
					} else {
						sprite = leftSprite;
					}
					if (pageIndex == 1 && modeBadge1 == 2 || pageIndex == 2 && modeBadge2 == 2) {
						if (sceneFrame % 8 <= 5) {
							drawLayer(0, 0, sprite, AppMain.screenWidth * 0.25F - AppMain.sideMargin / 2.0F - spriteSizes[0][sprite][2] / 2 / 2 - currentPage + AppMain.viewWidth * pageF, AppMain.bottom - 87.0F);
						}
					} else {
						drawLayer(0, 0, sprite, AppMain.screenWidth * 0.25F - AppMain.sideMargin / 2.0F - spriteSizes[0][sprite][2] / 2 / 2 - currentPage + AppMain.viewWidth * pageF, AppMain.bottom - 87.0F);
					}
					int defaultSprite = langIndex * 9 + 2;
					int rightSprite;
					if (randomIndex != 0 && !config.settings.smartPass) {
						rightSprite = randomIndex + 39;
					} else {
						rightSprite = defaultSprite;
					}
					if (playsSinceAdTap % 3 == 0 && playsSinceAdTap > 0) {
						if (frameTimer % 90 < shakeOffsets.length && !smartPassMode) {
							graphics.setOffset(shakeOffsets[frameTimer % 90], 0.0F);
						}
					}
					int red = 255;
					int green = 255;
					int blue = 255;
					if (playsSinceAdTap % 3 == 0 && playsSinceAdTap > 3 && !config.settings.smartPass) {
						red = flashColors[flashColorIndex][0];
						green = flashColors[flashColorIndex][1];
						blue = flashColors[flashColorIndex][2];
					}
					graphics.setColor(red, green, blue, 255.0F);
					drawLayer(0, 0, rightSprite, AppMain.screenWidth * 0.75F + AppMain.sideMargin / 2.0F - spriteSizes[0][rightSprite][2] / 2 / 2 - currentPage + pageF * AppMain.viewWidth, AppMain.bottom - 87.0F);
					graphics.setColor(255.0F, 255.0F, 255.0F, 255.0F);
					graphics.setOffset(0.0F, 0.0F);
				}
			}
			// Trial badge
			if (state == 0 && pageStep == 0.0F) {
				int mode = charIndex;
				// The trial badge is drawn only while the current mode's trial has plays left; a
				// blinking badge blinks it too.
				if (mode == 1 && cardTimerA > 0 || mode == 2 && cardTimerB > 0) {
					if (mode == 1 && modeBadge1 == 2 || mode == 2 && modeBadge2 == 2) {
						if (sceneFrame % 8 <= 5) {
							drawLayer(0, 0, 24 - langIndex, AppMain.screenWidth * 1.0F / 4.0F - AppMain.sideMargin / 2.0F - spriteSizes[0][24 - langIndex][2] / 2 / 2, AppMain.bottom - 105.0F);
						}
					} else {
						drawLayer(0, 0, 24 - langIndex, AppMain.screenWidth * 1.0F / 4.0F - AppMain.sideMargin / 2.0F - spriteSizes[0][24 - langIndex][2] / 2 / 2, AppMain.bottom - 105.0F);
					}
				}
			}
			// Menu icons and the share button
			if (!simpleMode) {
				float width = AppMain.screenWidth;
				float height = AppMain.screenHeight;
				int defaultY = width > height ? 180 : 313;
				int menuY = state == 3 && (moveCount == 0 || !newRecord) ? (int) -height : defaultY;
				// On the title the icons scroll with the pages; elsewhere they stay on the current
				// mode's page.
				float scroll = state == 0 ? currentPage : charIndex * AppMain.viewWidth;
				for (int mode = 0; mode < 3; mode++) {
					if (!(slideOffset > 0.0F) || charIndex == mode) {
						for (int icon = 0; icon < 4; icon++) {
							// Without a mode-0 score only the first icon is drawn.
							if (icon < 1 || score1 != 0) {
								if (icon == 0) {
									boolean modern = config.modernLayout;
									if (modern && state != 0) {
										continue;
									}
									if (modern) {
										drawLayer(0, 10, 0, AppMain.right - 29.0F + slideOffset + 0.0F, AppMain.top + 2.0F);
									} else {
										drawLayer(0, 10, 0, AppMain.right - 29.0F - icon * 53 + slideOffset + 0.0F, menuY + AppMain.topMargin);
									}
								}
								int slot;
								// The modern layout moves icon 0 to the top edge, so the other
								// icons shift one slot right.
								if (config.modernLayout) {
									slot = icon - 1;
								} else {
									slot = icon;
								}
								if (icon == 1) {
									drawLayer(0, 0, 27, AppMain.right - 29.0F - slot * 53 + slideOffset + 0.0F, menuY + AppMain.topMargin);
								}
								if (icon == 2) {
									drawLayer(0, 0, 28, AppMain.right - 29.0F - slot * 53 + slideOffset + 0.0F, menuY + AppMain.topMargin);
								}
								if (icon == 3 && gameHelper.lineEnabled) {
									drawLayer(0, 8, 3, AppMain.right - 29.0F - slot * 53 + slideOffset + 0.0F, menuY + AppMain.topMargin);
								}
							}
						}
						graphics.setColor(255.0F, 255.0F, 255.0F, 255.0F);
						if ((mode != 0 || score1 != 0) && (mode != 1 || score2 != 0) && (mode != 2 || score3 != 0)) {
							int highlighted;
							if (!shareHighlight && !recordFlags[mode]) {
								highlighted = 0;
							} else {
								highlighted = 1;
							}
							float scale;
							if (highlighted != 0) {
								// A highlighted share button pulses between 0.9 and 1.0 scale
								// every 22.5 frames and glows between 0.4 and 1.0 brightness every
								// 120 frames.
								scale = 0.95F + GameHelper.sin(sceneFrame % 360 * 16 * 3.1415927F / 180.0F) * 0.05F;
							} else {
								scale = 1.0F;
							}
							float layoutOffset = config.classicLayout ? -75.0F : 0.0F;
							if (highlighted != 0) {
								float glow = GameHelper.sin(sceneFrame % 360 * 3 * 3.1415927F / 180.0F) * 0.3F + 0.70000005F;
								float level = glow * 255.0F;
								graphics.setColor(level, level, level, 255.0F);
							}
							int sprite = langIndex + 25;
							float buttonX = AppMain.right - 67.0F + slideOffset - scroll + mode * AppMain.viewWidth;
							// Scaling is kept centred by shifting by half the size lost.
							float drawX = buttonX + spriteSizes[0][25][2] / 2 / 2 - spriteSizes[0][25][2] / 2 / 2 * scale;
							float buttonY = menuY - 53 + AppMain.topMargin;
							float drawY = buttonY + spriteSizes[0][25][3] / 2 / 2 - spriteSizes[0][25][3] / 2 / 2 * scale + layoutOffset;
							drawPiece(0, 0, sprite, drawX, drawY, spriteSizes[0][25][2] / 2 * scale, spriteSizes[0][25][3] / 2 * scale);
							graphics.setColor(255.0F, 255.0F, 255.0F, 255.0F);
						}
					}
				}
			}
		}

		// Black borders around the play area
		graphics.setOffset(shakeX, shakeY);
		graphics.setColor(0.0F, 0.0F, 0.0F, 255.0F);
		graphics.fillRect(AppMain.left - 50.0F, AppMain.top - 50.0F, AppMain.viewWidth + 200.0F, 50.0F);
		graphics.fillRect(AppMain.right, AppMain.top - 50.0F, 50.0F, AppMain.viewHeight + 200.0F);
		graphics.fillRect(AppMain.left - 50.0F, AppMain.bottom, AppMain.viewWidth + 200.0F, 50.0F);
		graphics.fillRect(AppMain.left - 50.0F, AppMain.top - 50.0F, 50.0F, AppMain.viewHeight + 200.0F);
		graphics.setColor(255.0F, 255.0F, 255.0F, 255.0F);
		graphics.setOffset(0.0F, 0.0F);
		if (state == 0) {
			// Title fade overlay: 255 at fadeTimer 15, falling to 0.
			graphics.setColor(0.0F, 0.0F, 0.0F, (int) (fadeTimer / 15.0F * 255.0F));
			graphics.fillRect(AppMain.left, AppMain.top, AppMain.viewWidth, AppMain.viewHeight);
			graphics.setColor(255.0F, 255.0F, 255.0F, 255.0F);
		}
		if (curtainX < AppMain.viewWidth) {
			// The curtain is tiled down the view at 0.7 of its source height. A mirrored copy sits
			// 568 units to the right, and the gap between them is filled black.
			for (float rowY = AppMain.top; rowY < AppMain.viewHeight; rowY += spriteSizes[7][0][3] * 0.7F) {
				drawPiece(0, 7, 0, curtainX, rowY, spriteSizes[7][0][2] / 2, spriteSizes[7][0][3] * 0.7F);
				graphics.setFlip(2);
				int mirrorX = curtainX + 480 + 88;
				drawPiece(0, 7, 0, mirrorX + spriteSizes[7][0][2] / 2, rowY, spriteSizes[7][0][2] / 2, spriteSizes[7][0][3] * 0.7F);
				graphics.setFlip(0);
			}
			graphics.setColor(0.0F, 0.0F, 0.0F, 255.0F);
			graphics.fillRect(curtainX + spriteSizes[7][0][2] / 2, AppMain.top, 568.0F, AppMain.viewHeight);
			graphics.setColor(255.0F, 255.0F, 255.0F, 255.0F);
		}

		// Shop screen
		if (shopState >= 2) {
			// In the classic layout a visible banner is hidden while the shop is open.
			if (adManager.bannerVisible && config.classicLayout) {
				adManager.setBannerVisible(false);
			}
			float extraOffset;
			if (smartPassMode) {
				extraOffset = 10.0F;
			} else {
				extraOffset = 0.0F;
			}
			graphics.setColor(0.0F, 0.0F, 0.0F, 242.0F);
			graphics.fillRect(AppMain.left, AppMain.top, AppMain.viewWidth, AppMain.viewHeight);
			graphics.setColor(255.0F, 255.0F, 255.0F, 255.0F);
			if (shopState == 3 || shopState == 4) {
				// Recomputes soldOut every frame, since selectedItem can change.
				checkItemAvailable();
				// Checkered background
				int columns = (int) (AppMain.viewWidth / 30.0F);
				int rows = (int) (AppMain.viewHeight / 30.0F);
				for (int column = 0; column < columns; column++) {
					for (int row = 0; row < rows; row++) {
						int parity = column % 2;
						if (parity == 0 && row % 2 == 1 || parity == 1 && row % 2 == 0) {
							graphics.setColor(86.0F, 27.0F, 23.0F, 255.0F);
						} else {
							graphics.setColor(73.0F, 23.0F, 19.0F, 255.0F);
						}
						graphics.fillRect(bgX + column * 60, bgY + row * 60, 60.0F, 60.0F);
					}
				}
				// All items are drawn in a grey tint first; the selected one is redrawn in full
				// colour below once the row is at rest.
				graphics.setColor(85.0F, 85.0F, 85.0F, 209.09999F);
				for (int item = 0; item < listedItemCount; item++) {
					if (itemTable[itemIds[item]][0] == 1) {
						int[] layout = itemLayout[itemTable[itemIds[item]][1]];
						int sheet = layout[0];
						int frame = layout[langIndex + 1];
						float itemX = AppMain.screenWidth / 2.0F + layout[3];
						float itemY = layout[4] + 145 + extraOffset;
						drawLayer(1, sheet, frame, itemX + shopScrollX + itemSpacing * item, itemY + itemOffsetY);
					} else if (itemTable[itemIds[item]][0] == 4) {
						// Four-part entries draw each part at 0.3 size in a 2 x 2 grid, ±55 in x
						// and ±32 in y around the item.
						for (int part = 1; part <= 4; part++) {
							int[] layout = itemLayout[itemTable[itemIds[item]][part]];
							int sheet = layout[0];
							int frame = layout[langIndex + 1];
							float partX = (float) (AppMain.screenWidth / 2.0F + layout[3] * 2 * 0.3);
							float partY = (float) (layout[4] * 2 * 0.3 + 145.0);
							if (part == 1) {
								drawPiece(1, sheet, frame, partX - 55.0F + shopScrollX + itemSpacing * item, partY - 32.0F + itemOffsetY,
										spriteRectsAlt[sheet][frame][2] * 0.3F, spriteRectsAlt[sheet][frame][3] * 0.3F);
							}
							if (part == 2) {
								drawPiece(1, sheet, frame, partX + 55.0F + shopScrollX + itemSpacing * item, partY - 32.0F + itemOffsetY,
										spriteRectsAlt[sheet][frame][2] * 0.3F, spriteRectsAlt[sheet][frame][3] * 0.3F);
							}
							if (part == 3) {
								drawPiece(1, sheet, frame, partX - 55.0F + shopScrollX + itemSpacing * item, partY + 32.0F + itemOffsetY,
										spriteRectsAlt[sheet][frame][2] * 0.3F, spriteRectsAlt[sheet][frame][3] * 0.3F);
							}
							if (part == 4) {
								drawPiece(1, sheet, frame, partX + 55.0F + shopScrollX + itemSpacing * item, partY + 32.0F + itemOffsetY,
										spriteRectsAlt[sheet][frame][2] * 0.3F, spriteRectsAlt[sheet][frame][3] * 0.3F);
							}
						}
					}
				}
				// Selected item in full color
				if (shopScrollDir == 0) {
					if (!soldOut) {
						graphics.setColor(255.0F, 255.0F, 255.0F, 255.0F);
						if (itemTable[itemIds[selectedItem]][0] == 1) {
							int[] layout = itemLayout[itemTable[itemIds[selectedItem]][1]];
							drawLayer(1, layout[0], layout[langIndex + 1], AppMain.screenWidth / 2.0F + layout[3],
									layout[4] + 145 + extraOffset + itemOffsetY);
						} else if (itemTable[itemIds[selectedItem]][0] == 4) {
							for (int part = 1; part <= 4; part++) {
								int[] layout = itemLayout[itemTable[itemIds[selectedItem]][part]];
								int sheet = layout[0];
								int frame = layout[langIndex + 1];
								float partX = (float) (AppMain.screenWidth / 2.0F + layout[3] * 2 * 0.3);
								float partY = (float) (layout[4] * 2 * 0.3 + 145.0 + extraOffset);
								if (part == 1) {
									drawPiece(1, sheet, frame, partX - 55.0F, partY - 32.0F + itemOffsetY, spriteRectsAlt[sheet][frame][2] * 0.3F, spriteRectsAlt[sheet][frame][3] * 0.3F);
								}
								if (part == 2) {
									drawPiece(1, sheet, frame, partX + 55.0F, partY - 32.0F + itemOffsetY, spriteRectsAlt[sheet][frame][2] * 0.3F, spriteRectsAlt[sheet][frame][3] * 0.3F);
								}
								if (part == 3) {
									drawPiece(1, sheet, frame, partX - 55.0F, partY + 32.0F + itemOffsetY, spriteRectsAlt[sheet][frame][2] * 0.3F, spriteRectsAlt[sheet][frame][3] * 0.3F);
								}
								if (part == 4) {
									drawPiece(1, sheet, frame, partX + 55.0F, partY + 32.0F + itemOffsetY, spriteRectsAlt[sheet][frame][2] * 0.3F, spriteRectsAlt[sheet][frame][3] * 0.3F);
								}
							}
						}
					}
					graphics.setColor(255.0F, 255.0F, 255.0F, 255.0F);
				}
				// Buy button
				if (shopScrollDir == 0) {
					int buttonSprite = 8 - langIndex;
					if (!soldOut) {
						// The buy button pulses by ±6 units every 24 frames and moves half that to
						// stay centred; a sold-out item shows it faded and still.
						float pulse = GameHelper.sin(sceneFrame % 24 * 6.2831855F / 24.0F - 3.1415927F) * 6.0F;
						float buttonX = AppMain.screenWidth / 2.0F - spriteRectsAlt[0][buttonSprite][2] / 2 / 2;
						float half = pulse / 2.0F;
						float buttonY = 250.0F - half + buyButtonOffsetY + AppMain.topMargin;
						drawPiece(1, 0, buttonSprite, buttonX - half, buttonY, spriteRectsAlt[0][buttonSprite][2] / 2 + pulse, spriteRectsAlt[0][buttonSprite][3] / 2 + pulse);
					} else {
						graphics.setColor(130.0F, 130.0F, 130.0F, 76.5F);
						drawLayer(1, 0, buttonSprite, AppMain.screenWidth / 2.0F - spriteRectsAlt[0][buttonSprite][2] / 2 / 2, buyButtonOffsetY + 250 + AppMain.topMargin);
						graphics.setColor(255.0F, 255.0F, 255.0F, 255.0F);
					}
				}
				int textLang;
				// Text column: 0 for Japanese, 1 for Korean, 2 otherwise.
				if (AppMain.isJapanese) {
					textLang = 0;
				} else {
					textLang = 2;
				}
				if (AppMain.isKorean) {
					textLang = 1;
				}
				if (!smartPassMode) {
					// Title and price come from the product data; the three description lines are
					// joined with line breaks. Heart products 3 to 7 also show "(bonusPoints /
					// 5)".
					itemLabels[0] = purchase.products.get(purchase.productIds[itemIds[selectedItem]]).titles[textLang];
					itemLabels[1] = purchase.products.get(purchase.productIds[itemIds[selectedItem]]).price;
					itemLabels[2] = "";
					for (int line = 0; line < 3; line++) {
						itemLabels[2] = GameHelper.concat(itemLabels[2], purchase.products.get(purchase.productIds[itemIds[selectedItem]]).descriptions[textLang][line], "\n");
					}
					if (itemIds[selectedItem] >= 3 && itemIds[selectedItem] <= 7) {
						itemLabels[2] = GameHelper.concat(itemLabels[2], "\uff08 ", bonusPoints, " / 5 \uff09");
					}
				} else {
					// smartPassMode uses the fixed texts set up in the constructor instead.
					itemLabels[0] = itemDescriptions[itemIds[selectedItem]][0];
					itemLabels[1] = itemDescriptions[itemIds[selectedItem]][1];
					itemLabels[2] = itemDescriptions[itemIds[selectedItem]][2];
				}
				if (soldOut) {
					String soldOutText;
					if (AppMain.isJapanese) {
						soldOutText = "\u58f2\u308a\u5207\u308c";
					} else if (AppMain.isKorean) {
						soldOutText = "\ub9e4\uc9c4";
					} else {
						soldOutText = "SOLD OUT";
					}
					itemLabels[2] = soldOutText;
				}
				graphics.setBlend(5);
				graphics.setColor(textFade * 255.0F, textFade * 255.0F, textFade * 255.0F, textFade * 255.0F);
				if (config.classicLayout) {
					// The headline is drawn at x and x + 1 for a bold look.
					for (int shadow = 0; shadow < 2; shadow++) {
						drawAlignedText(GameHelper.concat(itemLabels[0], itemLabels[1]), shadow + AppMain.screenWidth / 2.0F, 50.0F, null, "2", 22, 1.0F);
					}
					String[] lines = new String[3];
					String description = itemLabels[2];
					// One line is drawn at size 22, two at 15 moved up 8, and three at 13 moved up
					// 17; four-part items sit 4 lower.
					int lineCount = splitInto(lines, description, "\n", lines.length);
					float lineOffset;
					int textSize;
					if (lineCount == 1) {
						lineOffset = 0.0F;
						textSize = 22;
					} else {
						lineOffset = extraOffset;
						textSize = 0;
					}
					if (lineCount == 2) {
						lineOffset = -8.0F;
						textSize = 15;
					}
					if (lineCount == 3) {
						textSize = 13;
						lineOffset = -17.0F;
					}
					float textOffset = itemTable[itemIds[selectedItem]][0] == 4 ? lineOffset + 4.0F : lineOffset;
					for (int line = 0; line < lineCount; line++) {
						drawAlignedText(lines[line], AppMain.screenWidth / 2.0F, langIndex * 4 + (line * 20 + 220 + textOffset), null, "2", textSize, 1.0F);
					}
					extraOffset = textOffset;
				}
				if (config.modernLayout) {
					float lineOffset = extraOffset;
					int shadow = 0;
					while (shadow < 2) {
						float headerOffset;
						if (smartPassMode) {
							headerOffset = -10.0F;
						} else {
							headerOffset = 0.0F;
						}
						float shadowF = shadow;
						// Title and price are drawn twice, one unit apart, for the same bold look.
						drawAlignedText(itemLabels[0], AppMain.screenWidth / 2.0F + shadowF, headerOffset + 45.0F, null, "2", 22, 1.0F);
						drawAlignedText(itemLabels[1], AppMain.screenWidth / 2.0F + shadowF, headerOffset + 90.0F, null, "2", 22, 1.0F);
						if (smartPassMode) {
							// Strike through the regular price
							graphics.fillRect(AppMain.screenWidth / 2.0F - 35.0F, 89.0F, 70.0F, 1.0F);
							graphics.fillRect(AppMain.screenWidth / 2.0F - 35.0F, 95.0F, 70.0F, 1.0F);
							drawAlignedText("\u2193", AppMain.screenWidth / 2.0F + shadowF, 100.0F, null, "2", 22, 1.0F);
							graphics.setColor(textFade * 255.0F, 0.0F, 0.0F, textFade * 255.0F);
							if (!soldOut) {
								// The red line shakes for 12 of every 90 frames, 60 frames out of
								// phase with the ad button.
								if ((frameTimer + 60) % 90 < shakeOffsets.length) {
									graphics.setOffset(shakeOffsets[(frameTimer + 60) % 90], 0.0F);
								}
								drawAlignedText("au\u30b9\u30de\u30fc\u30c8\u30d1\u30b9\u9650\u5b9a\u7121\u6599\uff01",
										AppMain.screenWidth / 2.0F + shadowF, 127.0F, null, "2", 22, 1.0F);
							} else {
								drawAlignedText("\u7121\u6599\u5165\u624b\u6e08\u307f", AppMain.screenWidth / 2.0F + shadowF, 127.0F, null, "2", 22, 1.0F);
							}
							graphics.setColor(textFade * 255.0F, textFade * 255.0F, textFade * 255.0F, textFade * 255.0F);
							graphics.setOffset(0.0F, 0.0F);
						}
						shadow++;
						lineOffset = headerOffset;
					}
					String[] lines = new String[3];
					String description = itemLabels[2];
					int lineCount = splitInto(lines, description, "\n", lines.length);
					int textSize;
					if (config.modernLayout) {
						lineOffset = -17.0F;
						if (soldOut) {
							lineOffset = 0.0F;
							textSize = 22;
						} else {
							textSize = 13;
						}
					} else {
						int size;
						if (lineCount == 1) {
							size = 22;
							lineOffset = 0.0F;
						} else {
							size = 0;
						}
						if (lineCount == 2) {
							size = 15;
							lineOffset = -8.0F;
						}
						if (lineCount == 3) {
							lineOffset = -17.0F;
							textSize = 18;
						} else {
							textSize = size;
						}
					}
					// Four-part items push the description 4 units lower.
					if (itemTable[itemIds[selectedItem]][0] == 4) {
						lineOffset += 4.0F;
					}
					float textOffset = smartPassMode ? lineOffset + 10.0F : lineOffset;
					for (int line = 0; line < lineCount; line++) {
						drawAlignedText(lines[line], AppMain.screenWidth / 2.0F, langIndex * 4 + (line * 20 + 300 + textOffset), null, "2", textSize, 1.0F);
					}
					if (itemIds[selectedItem] >= 3 && itemIds[selectedItem] <= 7) {
						drawAlignedText(GameHelper.concat("\uff08", bonusPoints, " / ", 5, "\uff09"), AppMain.screenWidth / 2.0F, 260.0F, null, "2", 13, 1.0F);
					}
				}
				graphics.setBlend(0);
			}
			graphics.setColor(255.0F, 255.0F, 255.0F, 255.0F);
			if (shopState == 3 || shopState == 4) {
				// The header is tiled across the top in 30-unit steps; in landscape it sits 7
				// units higher.
				int headerOffset = AppMain.screenWidth > AppMain.screenHeight ? -7 : 0;
				for (float headerX = AppMain.left; headerX < AppMain.right; headerX += spriteRectsAlt[0][9][2] / 2) {
					drawLayer(1, 0, 9, headerX, AppMain.top + headerOffset);
				}
			}
			if (shopState == 3 || shopState == 4) {
				// Restore button at the top-left, pulsing ±2 units every 24 frames.
				float pulse = GameHelper.sin(sceneFrame % 24 * 6.2831855F / 24.0F - 3.1415927F) * 2.0F;
				float leftEdge = AppMain.left;
				float half = pulse / 2.0F;
				float buttonY = AppMain.top - half;
				drawPiece(1, 0, 29, leftEdge - half, buttonY, spriteRectsAlt[0][29][2] / 2 + pulse, spriteRectsAlt[0][29][3] / 2 + pulse);
			}
			if (shopState >= 2) {
				// The close button pulses the same way at the top-right and is shown in every shop
				// state.
				float pulse = GameHelper.sin(sceneFrame % 24 * 6.2831855F / 24.0F - 3.1415927F) * 2.0F;
				float buttonX = AppMain.right - 10.0F - spriteRectsAlt[0][28][2] / 2;
				float half = pulse / 2.0F;
				float buttonY = AppMain.top + 10.0F - half;
				drawPiece(1, 0, 28, buttonX - half, buttonY, spriteRectsAlt[0][28][2] / 2 + pulse, spriteRectsAlt[0][28][3] / 2 + pulse);
			}
			graphics.setColor(255.0F, 255.0F, 255.0F, 255.0F);
		}
		graphics.setColor(overlayRed, overlayGreen, overlayBlue, overlayAlpha);
		graphics.fillRect(AppMain.left - 100.0F, AppMain.top - 100.0F, AppMain.viewWidth + 200.0F, AppMain.viewHeight + 200.0F);
		// Set when leaving the promotion; this frame is cleared to black after everything else is
		// drawn.
		if (clearRequested) {
			graphics.clear(0.0F, 0.0F, 0.0F, 255.0F);
			clearRequested = false;
		}
		graphics.setColor(255.0F, 255.0F, 0.0F, 255.0F);
		graphics.setOffset(0.0F, 0.0F);
	}



    /**
     * Reset to 0 by returnToTitle and onResume2.
     */
    public static int scrollCounter;
    /**
     * Static touch gate for the promotion screen: a touch only acts after the finger has been
     * lifted once.
     */
    public static boolean releasedSinceTap = true;
    public static int bgAlpha = 0;
    /**
     * Number of loop sounds whose volumes returnToTitle reapplies from restoredLoopVolumes.
     */
    public static int restoredLoopCount = 0;

    public int playCount3;
    public boolean active;
    public int hasLives;
    public int lives;
    public int playCount2;
    public int buttonHeight;
    int[] restoredLoopVolumes;
    /**
     * A value of 3 or more, or Settings.debug, enables the ad button hit test on the result
     * screen.
     */
    public int resultCode;
    /**
     * Set by onResume2 so the next promotion frame reloads bigSprites.
     */
    boolean spriteReloadRequested;
    public int itemCount;
    /**
     * Lets placeScoreIcons place the per-mode score icons; update3 clears it.
     */
    public boolean scoreIconsEnabled;
    /**
     * 1 marks mode 1 as owned through a share; initButtons and updateOptions then mark product 0
     * as purchased.
     */
    public int holdIndex;

    public boolean debugMode;
    public boolean isPaused;
    int waitCounter;
    int sceneTimer;
    int tappedButton;
    /**
     * Promotion music volume, raised by 2 per frame up to 100.
     */
    int bgmVolume;
    /**
     * True until the promotion music has been started.
     */
    boolean bgmPlaying;



    /**
     * Removes the video view. The null check before posting skips the UI work when no view exists.
     */
    void stopVideo() {
        if (videoView == null) return;
        config.activity.runOnUiThread(new Runnable() {
            public void run() {
                // Checked again on the UI thread: two calls can each post a runnable before either runs.
                if (videoView == null) return;
                videoView.pause();
                config.layout.removeView(videoView);
                videoView = null;
            }
        });
    }

    /**
     * Shows the promotion video centred on (x, y) in view units, converted with the viewport's
     * scale and offset. With scale 2, offset 0, x 240 and width 432, the view goes at x 48 and is
     * 864 wide. A second call while a view exists does nothing.
     */
    void playVideo(final float x, final float y, final float width, final float height) {
        if (videoView != null) return;
        config.activity.runOnUiThread(new Runnable() {
            public void run() {
                if (videoView != null) return;
                videoView = new VideoView(config.activity);
                if (AppMain.isJapanese) {
                    videoView.setVideoPath("android.resource://" + config.activity.getPackageName() + "/" + VideoResources.primary);
                } else {
                    videoView.setVideoPath("android.resource://" + config.activity.getPackageName() + "/" + VideoResources.secondary);
                }
                videoView.setX(config.viewport.offsetX + (x - width / 2) * config.viewport.scale);
                videoView.setY(config.viewport.offsetY + (y - height / 2) * config.viewport.scale);
                videoView.setLayoutParams(new ViewGroup.LayoutParams((int) (width * config.viewport.scale), (int) (height * config.viewport.scale)));
                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer player, int what, int extra) {
                        System.out.println("VideoView error " + what + " " + extra);
                        // Returning false lets MediaPlayer go on to its completion callback, so a
                        // playback error also removes the view.
                        return false;
                    }
                });
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        System.out.println("VideoView onPrepared ");
                        player.start();
                    }
                });

                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer arg0) {
                        System.out.println("VideoView onCompletion ");
                        // Removing the view lets hasVideoView turn false, which starts the
                        // promotion music and fade.
                        stopVideo();
                    }
                });
                config.layout.addView(videoView);
            }
        });
    }

    // Social

    public boolean onSocialResult(String id, int status) {
        scoreBoard.setTicker(null);
        boolean b = false;
        if (tweetPromptState == 10) {
            String x;
            String y;
            b = true;
            if (AppMain.isJapanese) {
                y = "《コンティニューハート》\n" +
                        "を１つプレゼントいたしました！\n\n" +
                        "また何かあれば\n" +
                        "つぶやいてみてくださいね！";
                x = "ツイートありがとう\nございます！";
            } else {
                y = "<<coninue heart>>\n present for you!\n\nMany thanks!";
                x = "Thank you for your tweet!";
            }
            if (AppMain.isKorean) {
                y = "《CONTINUE HEART》\n" +
                        "를 하나 증정해 드리겠습니다!\n\n" +
                        "또 뭔가 있으면\n" +
                        "트윗해 주세요!";
                x = "트윗해 주셔서 감사드립니다!";
            }
            utility.showMessage(x, y);
            // Each grant marks the next slot after the ones already given, then advances the
            // count. Setting tweetPromptState to -2 means it must climb back to 10 before another grant.
            purchase.purchased[bonusPoints + 3] = true;
            bonusPoints++;
            tweetPromptState = -2;
            saveProgress();
        }
        // Only for modes 1 and 2, with a mode-1 rank, while the rank card offer is open (51).
        if (id != null && id.equals("twitterImage")) {
            if (charIndex == 1 || charIndex == 2) {
                if (scoreBoard.ranks[1] >= 0) {
                    if (unlockProgress2 == 51) {
                        b = true;
                        GameHelper.trace("Thank you for your tweet!");
                        String x = GameHelper.concat("[", labels[2], "] available now!");
                        String y = "Thank you for your tweet!";
                        if (AppMain.isJapanese) {
                            GameHelper.trace("ツイートありがとう\nございます！");
                            x = GameHelper.concat("【", labels[2], "】が\n解放されました！");
                            y = "ツイートありがとう\nございます！";
                        }
                        if (AppMain.isKorean) {
                            GameHelper.trace("트윗해 주셔서 감사드립니다!");
                            x = GameHelper.concat("【", labels[2], "】가\n해제되었습니다!!");
                            y = "트윗해 주셔서 감사드립니다!";
                        }
                        utility.showMessage(y, x);
                        startSHellMode();
                    }
                }
            }
        }
        if (id != null) {
            if (id.equals("twitter")) {
                // State 3 is picked up by update, which unlocks the next mode once no dialog
                // shows.
                if (shareState == 1) {
                    b = true;
                    shareState = 3;
                    holdIndex = 1;
                    saveProgress();
                    syncShareState();
                }
            }
        }
        return b;
    }

    /**
     * Enters the promotion (state 4): loads the "batroy" images into bigSprites, moves the banner
     * 150 below the bottom edge and deactivates the score board.
     */
    void startBatroyScene() {
        state = 4;
        gameHelper.loadImages(bigSprites, bigSprites.length, "batroy");
        gameHelper.loadTextures(bigSprites);
        adManager.moveBanner(0, AppMain.screenWidth / 2.0f + AppMain.sideMargin - 160, AppMain.bottom + 150);
        scoreBoard.setActive(false);
        System.out.println("PurchaseUtil scene_batroy");
    }

    /**
     * Runs the promotion's per-frame logic and returns true while state is 4, so update skips
     * everything but drawPromoScene.
     */
    boolean updatePromoScene() {
        if (state != 4) return false;
        if (config.limitedMode) {
            // In limited mode pageStep holds the y of the store row at the bottom bar; elsewhere
            // it stays at its current value.
            pageStep = AppMain.bottom - 27.5f;
        }
        blinkFrame++;
        System.out.println("VideoView " + Build.VERSION.SDK_INT);
        // The video starts on the first frame only, and only on API level 21 or above. Its y is
        // the middle between the bars: with screenHeight 320 that is (320 - 73.5) / 2 + 27 =
        // 150.25.
        if (blinkFrame == 1 && Build.VERSION.SDK_INT >= 21) {
            float posY = (AppMain.screenHeight - 27 - 46.5f) / 2 + 27;
            playVideo(AppMain.screenWidth / 2.0f, posY, 432.0f, 243.0f);
        }
        // Reloads the promotion textures after a resume.
        if (spriteReloadRequested) {
            spriteReloadRequested = false;
            gameHelper.releaseTextures(bigSprites);
            gameHelper.loadTextures(bigSprites);
        }
        if (!hasVideoView()) {
            // The music starts silent once the video is gone and then rises by 2 per frame,
            // reaching 100 after 50 frames.
            if (bgmPlaying) {
                audio.load("bgm_batroy_play2", 1009);
                audio.play(1009);
                audio.setVolume(0.0f, 1009);
                bgmPlaying = false;
            }
            if (bgmVolume < 100) bgmVolume += 2;
            audio.setVolume(bgmVolume, 1009);
        }
        // act only once per press: wait for the finger to be lifted first
        if (!touching) releasedSinceTap = true;
        if (touching && releasedSinceTap) {
            releasedSinceTap = false;
            // In limited mode, pageStep holds the y of the store row (else 0, the top row), and a
            // tap within 50 units of it, left of the close corner, opens the store page.
            if (touchY >= pageStep - 50 && touchY <= pageStep + 50 && touchX <= AppMain.right - 47) {
                touching = false;
                utility.openUrl(config.storeUrlPrefix + "akunososhiki.app.starVanisherBR");
                audio.play(1100);
            }
            // The 47 x 47 top-right corner closes the promotion. It frees its textures, returns to
            // state 0, stops the video and music, blocks input for 5 frames and asks for a black
            // clear.
            if (touchX > AppMain.right - 47 && touchY < AppMain.top + 47) {
                gameHelper.releaseTextures(bigSprites);
                state = 0;
                gameHelper.clearScene();
                audio.play(1100);
                stopVideo();
                audio.stop(1009);
                inputCooldown = 5;
                clearRequested = true;
            }
        }
        return true;
    }

    /**
     * Submits the current mode's best score. With a 1-in-4 chance it also submits every score,
     * play count and best time as a key/value list. The banner then moves to y 1000.
     */
    void submitResultScores(int flag) {
        scoreIconsEnabled = true;
        int v = 0;
        if (charIndex == 0) v = score1;
        if (charIndex == 1) v = score2;
        if (charIndex == 2) v = score3;
        scoreBoard.submitScore(v, charIndex);
        if (utility.randomInt(4) == 0) {
            String[] values = new String[19];
            GameHelper.trace("score1");
            values[0] = "score1";
            values[1] = GameHelper.concat(score1);
            GameHelper.trace("score2");
            values[2] = "score2";
            values[3] = GameHelper.concat(score2);
            GameHelper.trace("score3");
            values[4] = "score3";
            values[5] = GameHelper.concat(score3);
            GameHelper.trace("pc1");
            values[6] = "pc1";
            values[7] = GameHelper.concat(playCount1);
            GameHelper.trace("pc2");
            values[8] = "pc2";
            values[9] = GameHelper.concat(playCount2);
            GameHelper.trace("pc3");
            values[10] = "pc3";
            values[11] = GameHelper.concat(playCount3);
            GameHelper.trace("pt1");
            values[12] = "pt1";
            values[13] = GameHelper.concat(bestTime1);
            GameHelper.trace("pt2");
            values[14] = "pt2";
            values[15] = GameHelper.concat(bestTime2);
            GameHelper.trace("pt3");
            values[16] = "pt3";
            values[17] = GameHelper.concat(bestTime3);
            // null marks the end of the key/value list
            values[18] = null;
            gameHelper.submitScores(values);
        }
        if (Settings.debug) {
            utility.showMessage(GameHelper.concat(scoreBoard.postedScores[0], ",", scoreBoard.postedScores[1], ",", scoreBoard.postedScores[2]),
                    GameHelper.concat(score1, ",", score2, ",", score3));
        }
        adManager.moveBanner(0, AppMain.screenWidth / 2.0f + AppMain.sideMargin - 160, 1000.0f);
    }

    /**
     * Runs after a purchase. It rebuilds ownership and the shop list, then selects the bought
     * item. After a heart product from 3 to 6 it selects the entry whose id is one higher, since
     * the next heart is listed there.
     */
    public void scrollToStage(String id, int value) {
        initButtons();
        if (activeMode >= 1 && modeBadge1 == 0) modeBadge1 = 1;
        if (activeMode >= 2 && modeBadge2 == 0) modeBadge2 = 1;
        updateOptions();
        if (lastBoughtItem >= 3 && lastBoughtItem < 7) {
            for (int i = 0; i < listedItemCount; i++) {
                selectedItem = i;
                // Items 3 to 6 scroll to the entry whose id is one higher. If nothing matches,
                // shopScrollX keeps its old value and selectedItem ends on the last listed item.
                if (itemIds[i] == lastBoughtItem + 1) {
                    // The scroll offset is one button width per index. Example: index 2 with
                    // itemSpacing 150 gives -300.
                    shopScrollX = -i * itemSpacing;
                    break;
                }
            }
        } else {
            for (int i = 0; i < listedItemCount; i++) {
                selectedItem = i;
                if (itemIds[i] == lastBoughtItem) {
                    shopScrollX = -i * itemSpacing;
                    break;
                }
            }
        }
        audio.play(1107);
    }

    public void openFacebook() {
        utility.openUrl("https://ja-jp.facebook.com/");
    }

    /**
     * Stores the product's value under "tmp" plus its id, and 2 under "tmp" plus its id plus
     * "tmp", the same pair the mode-start methods write.
     */
    void backupSlot(int index) {
        utility.putInt("tmp" + purchase.productIds[index], purchase.itemValues[index]);
        utility.putInt("tmp" + purchase.productIds[index] + "tmp", 2);
    }

    public void shareText(String s) {
        utility.shareText(s);
    }

    /// Touch



    public void setTouchStart(int x, int y) {
        touchX = x;
        touchY = y;
        prevTouchX = x;
        prevTouchY = y;
        downX = x;
        downY = y;
        touching = true;
        touchActive = true;
        inputLock = 1;
    }

    /**
     * Subtracted from the page offset when placing score icons off the title; update3 resets it to
     * 0.
     */
    public float scrollMargin;
    public float dialogScale;
    /**
     * Selects writeSaveData's path: only while false does gameHelper.processSave get to update
     * shareState.
     */
    boolean isDrawn;
    public int dragStart;
    public int cellSize;

    void writeSaveData(Utility.SaveInfo info, Utility.SaveKey key) {
        if (isDrawn) {
            utility.applyInfo(info);
            utility.applyKey(key);
        } else {
            // Only this path lets the gameHelper change shareState before the info and key are
            // applied.
            shareState = gameHelper.processSave(shareState, info, key);
            utility.applyInfo(info);
            utility.applyKey(key);
            isDrawn = false;
        }
    }

    /**
     * A release counts as a tap when fewer than 9 moves came in, it ended within 20 units of the
     * down point in both x and y, and the touch was held under 8 frames. A press at (100, 100)
     * released at (110, 95) after 5 frames qualifies.
     */
    public void onTouchEnd(int x, int y) {
        touching = false;
        if (inputLock < 10 && Math.abs(touchX - downX) < 20 && Math.abs(touchY - downY) < 20) {
            if (holdFrames < 8) touchReleased = true;
        }
    }

    /**
     * Passes the "saveData_main_hero" info through writeSaveData, with no key.
     */
    void syncShareState() {
        GameHelper.trace("saveData_main_hero");
        writeSaveData(utility.loadInfo("saveData_main_hero"), null);
    }

    /**
     * Each move event adds one to inputLock, which onTouchEnd uses to tell taps from drags.
     */
    public void onTouchMove(int x, int y) {
        touchX = x;
        touchY = y;
        inputLock++;
    }

    /**
     * Submits play counts and best times as key/value pairs, like the random extra list in
     * submitResultScores but without the scores.
     */
    public void saveCounters() {
        String[] values = new String[13];
        GameHelper.trace("pc1");
        values[0] = "pc1";
        values[1] = GameHelper.concat(playCount1);
        GameHelper.trace("pc2");
        values[2] = "pc2";
        values[3] = GameHelper.concat(playCount2);
        GameHelper.trace("pc3");
        values[4] = "pc3";
        values[5] = GameHelper.concat(playCount3);
        GameHelper.trace("pt1");
        values[6] = "pt1";
        values[7] = GameHelper.concat(bestTime1);
        GameHelper.trace("pt2");
        values[8] = "pt2";
        values[9] = GameHelper.concat(bestTime2);
        GameHelper.trace("pt3");
        values[10] = "pt3";
        values[11] = GameHelper.concat(bestTime3);
        // null marks the end of the key/value list
        values[12] = null;
        gameHelper.submitScores(values);
    }

    /**
     * Returns from the result to the title: reloads title textures, snaps the page to charIndex,
     * loops the title sound at full loop volume, and refreshes ads.
     */
    void returnToTitle() {
        loadTitleSprites();
        utility.setEnabled(true);
        state = 0;
        sceneTimer = 0;
        scrollCounter = 0;
        currentPage = (int) (charIndex * AppMain.viewWidth);
        bgAlpha = 0;
        audio.play(1105);
        audio.loop(1105);
        loopVolumePercent = 100;
        // restoredLoopVolumes must hold at least restoredLoopCount entries. Item ids are offset by 1000.
        for (int i = 0; i < restoredLoopCount; i++) {
            setLoopVolume(restoredLoopVolumes[i], i + 1000);
        }
        adManager.refresh();
        // A bonus from the ad manager sets hasLives to 5.
        if (adManager.hasBonus()) hasLives = 5;
        randomIndex = utility.randomInt(3);
        colorIndex = utility.randomInt(colorPalette.length);
        // Unless active is set, score icons are enabled, and a share capture is requested when the
        // current mode has a score.
        if (!active) {
            scoreIconsEnabled = true;
            if ((charIndex == 0 && score1 > 0) || (charIndex == 1 && score2 > 0) || (charIndex == 2 && score3 > 0)) {
                shareCapturePending = 1;
            }
        }
        // An ad is loaded only if none is loaded and product 2 is not owned.
        if (!adManager.isLoaded()) {
            if (!purchase.purchased[2]) {
                adManager.load();
            }
        }
        config.refresh();
    }

    /**
     * Resume step: a 100 unlock code becomes 101, a started share (2) becomes a due reward (3),
     * and the promotion textures are marked for reload.
     */
    public void onResume2() {
        scrollCounter = 0;
        if (unlockProgress1 == 100) unlockProgress1 = 101;
        if (unlockProgress2 == 100) unlockProgress2 = 101;
        // The same follow-up as a shareState 1 result in onSocialResult: move to 3, hold, and
        // save.
        if (shareState == 2) {
            shareState = 3;
            holdIndex = 1;
            saveProgress();
            syncShareState();
        }
        spriteReloadRequested = true;
    }


    /**
     * Splits text on a regex delimiter, keeping at most limit parts; ss needs at least limit
     * slots. A limit of 0 in String.split drops trailing empty strings, so "a\nb\n" gives 2 parts.
     */
    int splitInto(String[] ss, String text, String delimiter, int limit) {
        String[] parts = text.split(delimiter, 0);
        int n = parts.length;
        if (n > limit) n = limit;
        for (int i = 0; i < n; i++) {
            ss[i] = parts[i];
        }
        return n;
    }

    /**
     * Parks every stage icon at twice the right and bottom edges, then places only those whose
     * mode has a score, on the result screen only the played mode, and only while debugMode is
     * set. While the rank card offer is open for modes 1 and 2 it shows a ticker; otherwise the
     * ticker is cleared.
     */
    public void placeScoreIcons() {
        if (!scoreIconsEnabled) return;
        float scrollX = 0;
        if (state == 0) scrollX = currentPage;
        else scrollX = charIndex * AppMain.viewWidth - scrollMargin;
        for (int i = 0; i < config.stageList.size; i++) {
            scoreBoard.setIconPosition(i, AppMain.right * 2, AppMain.bottom * 2, 0);
            if ((i == 0 && score1 == 0) || (i == 1 && score2 == 0) || (i == 2 && score3 == 0) || (state == 3 && charIndex != i) || !debugMode) {
                continue;
            }
            int baseY = 59;
            int extraY = -110;
            // Tall screens use a lower row (y 266) and a wider left offset (-122).
            if (config.tallScreen) {
                baseY = 59 + 207;
                extraY = -122;
            }
            scoreBoard.setIconPosition(i, extraY + AppMain.right - scrollX + i * AppMain.viewWidth, baseY + AppMain.topMargin, 0);
        }
        if (charIndex == 1 || charIndex == 2) {
            if (scoreBoard.ranks[1] >= 0) {
                if (unlockProgress2 == 51) {
                    if (config.limitedMode) {
                        if (AppMain.isKorean) {
                            GameHelper.trace("《Twitter》에서 트윗하면、지금은 《Sジゴク》선물！");
                            scoreBoard.setTicker("《Twitter》에서 트윗하면、지금은 《Sジゴク》선물！");
                        } else if (AppMain.isJapanese) {
                            GameHelper.trace("《Twitter》からつぶやくと、今なら《Sジゴク》プレゼント！");
                            scoreBoard.setTicker("《Twitter》からつぶやくと、今なら《Sジゴク》プレゼント！");
                        } else {
                            GameHelper.trace("Let's get <S.HELL> by Twitter!!");
                            scoreBoard.setTicker("Let's get <S.HELL> by Twitter!!");
                        }
                    } else {
                        if (AppMain.isKorean) {
                            GameHelper.trace("《Twitter》에서 트윗하면、지금은 《Sジゴク》GET！");
                            scoreBoard.setTicker("《Twitter》에서 트윗하면、지금은 《Sジゴク》GET！");
                        } else if (AppMain.isJapanese) {
                            GameHelper.trace("《Twitter》でつぶやいて《Sジゴク》GET！");
                            scoreBoard.setTicker("《Twitter》でつぶやいて《Sジゴク》GET！");
                        } else {
                            GameHelper.trace("Let's get <S.HELL> by Twitter!!");
                            scoreBoard.setTicker("Let's get <S.HELL> by Twitter!!");
                        }
                    }
                    return;
                }
            }
        }
        scoreBoard.setTicker(null);
    }

    /**
     * Hit-tests four 60 x 60 ad buttons on the result screen and stores the outcome in
     * tappedButton. Two sit from the left edge and two from the right: with x 0 and viewWidth 480
     * they start at 5, 80, 415 and 340.
     */
    void hitTestAdButtons() {
        tappedButton = 0;
        if (active) return;
        if (adManager.isAvailable() && utility.isReady()) {
            if (resultCode >= 3 || Settings.debug) {
                float x = AppMain.left;
                float y = AppMain.top + 100;
                // The row sits 105 below the top, or 265 plus half the top margin on tall screens.
                if (config.tallScreen) y = AppMain.top + 260 + AppMain.topMargin / 2.0f;
                y += 5;
                float w = 60;
                float h = 60;
                float slop = 5;
                int origin = 4;
                float[][] rects = {
                        {x + slop, y, w, h},
                        {x + slop + w + 15, y, w, h},
                        {x + AppMain.viewWidth - w - slop, y, w, h},
                        {x + AppMain.viewWidth - w - slop - 15 - w, y, w, h}
                };
                // While newRecord is set, only limited mode hit-tests, and it passes 2 instead
                // of 4.
                if (newRecord) {
                    if (config.limitedMode) {
                        tappedButton = adManager.hitTest(rects, 2);
                    }
                } else {
                    tappedButton = adManager.hitTest(rects, origin);
                }
            }
        }
    }



    /**
     * Static, so the count outlives each instance; closeShop does the full sprite load only
     * while it is below 1.
     */
    public static int launchCount = 0;

    public int holdTime;
    public int ageGroup;
    public boolean ready;
    boolean busy;
    int dialogResult, dialogStyle;
    public boolean[] isSelectedFlags;
    public int autoClaimTimer, pendingCount;
    public float layoutScale;

    private boolean adShown;




    /**
     * Rebuilds unlock state from purchase flags. It does nothing after dispose or while the
     * gameHelper blocks purchase sync. An owned bundle also sets the flags of the items it contains,
     * so later checks need only look at purchased[0..2].
     */
    public void initButtons() {
        // The loop walks every product id and applies each rule that matches; bundles appear in
        // several lists.
        if (disposed) return;
        if (gameHelper.isPurchaseSyncBlocked()) return;
        // A share-won mode 1 counts as owning product 0.
        if (holdIndex == 1) purchase.purchased[0] = true;
        activeMode = 0;
        bonusPoints = 0;
        for (int id = 0; id < purchase.itemCount; id++) {
            // Products that contain mode 1 (0, 1, 8 to 13) unlock it, end its trial and turn off
            // its share threshold; a pending 101 notice is kept.
            if (id == 0 || id == 8 || id == 10 || id == 11 || id == 12 || id == 1 || id == 9 || id == 13) {
                if (purchase.purchased[id]) {
                    purchase.purchased[0] = true;
                    if (activeMode == 0) activeMode = 1;
                    cardTimerA = -2;
                    shareScore1 = -1;
                    if (unlockProgress1 != 101) unlockProgress1 = -1;
                }
            }

            // Products that contain mode 2 (1, 8, 9, 11, 13) set activeMode to 2.
            if (id == 1 || id == 8 || id == 9 || id == 11 || id == 13) {
                if (purchase.purchased[id]) {
                    purchase.purchased[1] = true;
                    activeMode = 2;
                    cardTimerB = -2;
                    shareScore2 = -1;
                    if (unlockProgress2 != 101) unlockProgress2 = -1;
                }
            }

            // Products that remove ads (2, 8, 9, 10, 14) store "Ads" = 1. If none is owned but
            // "Ads" was 1, it is reset and the banner may return.
            if (id == 2 || id == 8 || id == 9 || id == 10 || id == 14) {
                if (purchase.purchased[id] || purchase.purchased[2]) {
                    purchase.purchased[2] = true;
                    utility.putInt("Ads", 1);
                    adManager.setAdsRemoved(true);
                } else {
                    Number num = utility.getNumber("Ads");
                    if (num != null && num.intValue() == 1) {
                        utility.putInt("Ads", 0);
                        adManager.setAdsRemoved(false);
                        if (gameHelper.bannerAllowed && AppMain.playCount > AppMain.adFreePlays) adManager.setBannerVisible(true);
                    }
                }
            }

            // Hearts per product: 1 for ids 3 to 8, 2 for 9 to 11, 3 for 12 to 14 and 4 for 15,
            // capped at 5. Owning 3, 4 and 12 gives 5.
            if (id >= 3 && id <= 8 && purchase.purchased[id]) bonusPoints += 1;
            if (id >= 9 && id <= 11 && purchase.purchased[id]) bonusPoints += 2;
            if (id >= 12 && id <= 14 && purchase.purchased[id]) bonusPoints += 3;
            if (id == 15 && purchase.purchased[id]) bonusPoints += 4;
            if (bonusPoints >= 5) bonusPoints = 5;
            if (bonusPoints > 0) autoClaimTimer = -2;
        }

        // A running trial keeps its mode reachable even when not owned.
        if (cardTimerA > 0) activeMode = 1;
        if (cardTimerB > 0) activeMode = 2;
        if (activeMode == 1 && modeBadge1 == 0) modeBadge1 = 1;

        saveProgress();
    }

    /**
     * Registers image names: prefix "g" for sprites, "s" for smallSprites and a per-language title
     * set.
     */
    void reloadSpriteSets() {
        gameHelper.loadImages(sprites, sprites.length, "g");
        gameHelper.loadImages(smallSprites, smallSprites.length, "s");
        gameHelper.loadImages(gameHelper.titleTextures, gameHelper.titleTextures.length, AppMain.isJapanese ? "title_j" : "title_e");
    }

    /**
     * Sets soldOut when the item at itemIds[selectedItem] counts as owned. selectedItem must point at a
     * filled slot, because empty slots hold -1. With showAllItems only the item's own flag counts.
     */
    public void checkItemAvailable() {
        if (gameHelper.isItemCheckBlocked()) return;
        soldOut = false;
        if (config.settings.showAllItems) {
            if (purchase.purchased[itemIds[selectedItem]]) soldOut = true;
            return;
        }

        // Mode products are sold out once the mode is unlocked with its trial finished; heart
        // products 3 to 7 are sold out at 5 hearts.
        if (itemIds[selectedItem] == 0 && activeMode >= 1 && cardTimerA < 0) soldOut = true;
        if (itemIds[selectedItem] == 1 && activeMode >= 2 && cardTimerB < 0) soldOut = true;
        if (itemIds[selectedItem] >= 3 && itemIds[selectedItem] <= 7 && bonusPoints >= 5) soldOut = true;

        // The ad removal is sold out when any ad-removing product is owned; bundles from 8 up are
        // sold out by their own flag.
        for (int n = 0; n < purchase.itemCount; n++) {
            if (itemIds[selectedItem] == 2 && (n == 2 || n == 8 || n == 9 || n == 10 || n == 14) && purchase.purchased[n]) {
                soldOut = true;
            }
        }
        if (itemIds[selectedItem] >= 8 && purchase.purchased[itemIds[selectedItem]]) soldOut = true;
    }

    void setLoopVolume(int volume, int soundId) {
        // loopVolumePercent acts as a percentage: with 50 and volume 4 the volume set is 2.0.
        audio.setVolume(volume * (loopVolumePercent / 100f), soundId);
    }

    /**
     * Closes the shop back to state 1. With launchCount below 1 the title textures are reloaded;
     * otherwise only smallSprites is loaded.
     */
    public void closeShop() {
        if (launchCount < 1) {
            loadTitleSprites();
        } else {
            gameHelper.loadTextures(smallSprites);
        }

        shopState = 1;
        // Input stays blocked and the loading indicator is removed before the screen returns; the
        // banner is hidden and not allowed again here.
        touchSuppressed = true;
        utility.hideLoadingIndicator(loadingIndicator);
        loadingIndicator = -1;
        frameTimer = 0;
        sceneFrame = 0;

        if (adManager.bannerVisible) adManager.setBannerVisible(false);

        audio.play(1100);

        gameHelper.bannerAllowed = false;

        // Score icons are re-enabled when launchCount is below 1 or after a new best.
        if (launchCount < 1 || newRecord) scoreIconsEnabled = true;
    }

    public void showNetworkError() {
        shopState = 5;
        // The dialog is built on the UI thread. shopState changes at once, but the error state
        // is cleared only in the OK handler, which runs on the UI thread. The dialog is not
        // cancelable, so OK is the only way to close it.
        config.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = "Network Error";
                String msg = "Network Error";

                if (AppMain.isJapanese) {
                    title = "通信エラー";
                    msg = "商品の読み込みに失敗しました";
                }

                new AlertDialog.Builder(config.activity)
                        .setTitle(title)
                        .setMessage(msg)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK resets the item row, hides the indicator and asks gameHelper
                                // for a refresh.
                                shopScrollX = 0;
                                dragStart = 0;
                                utility.hideLoadingIndicator(loadingIndicator);
                                loadingIndicator = -1;
                                gameHelper.refreshRequested = true;
                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    /**
     * Starts a round through update3, counts a play for the ad button, counts autoClaimTimer down
     * (1 becomes 0 and then -1), and saves.
     */
    public void onTick() {
        update3();
        playsSinceAdTap++;

        autoClaimTimer--;
        if (autoClaimTimer == 0) autoClaimTimer = -1;

        saveProgress();
    }

    void showShareDialog() {
        // The state is set even when no dialog is shown, because another message is up or touchActionAllowed
        // is false.
        unlockProgress1 = 11;

        if (!utility.isDialogShowing() && touchActionAllowed) {
            // When sharing is possible the dialog has only a close button; shareState 1 lets a
            // later "twitter" result grant the mode. Otherwise a plain notice states the score
            // needed.
            if (adManager.isShareAvailable()) {
                dialogResult = 0;
                shareState = 1;
                String title;
                String msg;
                String cancelLabel;

                if (AppMain.isJapanese) {
                    title = GameHelper.concat("【", labels[1], "】");
                    msg = GameHelper.concat("ＳＮＳ投稿で即ゲット！\n(または", labels[0], "のスコア\n", unlockScore1, "pでゲット)\n\n");
                    cancelLabel = "とじる";
                    dialogStyle = 5;
                } else if (AppMain.isKorean) {
                    title = GameHelper.concat("【", labels[1], "】");
                    msg = GameHelper.concat("SNS 이용하면 바로 GET\n(아니면　", labels[0], "의 스코어\n", unlockScore1, "p로 GET)\n\n");
                    cancelLabel = "닫기";
                    // The Korean close label goes through prepareText before the dialog is shown.
                    GameHelper.prepareText("닫기");
                    dialogStyle = 5;
                } else {
                    title = GameHelper.concat("[", labels[1], "]");
                    msg = GameHelper.concat("Share with SNS and get it now!\n(Or by scoring ", unlockScore1, "pts in ", labels[0], ".)\n\n");
                    cancelLabel = "CLOSE";
                    dialogStyle = 5;
                }

                utility.showDialog(new Utility.Popup(title, msg, cancelLabel, null, null) {
                    @Override
                    public void onPositive() {
                    }
                });
            } else {
                String title;
                String msg;

                if (AppMain.isJapanese) {
                    title = GameHelper.concat("【", labels[1], "】");
                    msg = GameHelper.concat(labels[0], "のスコア\n", unlockScore1, "pでゲット!!");
                } else if (AppMain.isKorean) {
                    title = GameHelper.concat("【", labels[1], "】");
                    msg = GameHelper.concat(labels[0], "의　스코어\n", unlockScore1, "로 GET!!");
                } else {
                    title = GameHelper.concat("[", labels[1], "]");
                    msg = GameHelper.concat("Get by scoring\n", unlockScore1, "pts in ", labels[0], "!!");
                }

                utility.showMessage(title, msg);
            }

            audio.play(1100);
        }

        saveProgress();
    }

    /**
     * Builds the settings list as rows of one message: a title, the age group (tapping it clears
     * the age confirmation), the privacy policy document and the app version, separated by blank
     * rows.
     */
    void showMenu() {
        audio.play(gameHelper.menuSound);
        utility.showMessage(null, null);

        String settingsLabel = AppMain.isJapanese ? config.settings.titleJa : config.settings.titleEn;
        GameHelper.prepareText(settingsLabel);
        utility.addRow(new Utility.Popup.Row(settingsLabel) {
        });

        String blank = " ";
        utility.addRow(new Utility.Popup.Row(blank) {
        });

        int age = config.profile.getAgeGroup();
        // Age group 0 shows the under-13 range, 1 shows 13 to 17 and anything else 18 and over.
        String ageText = AppMain.isJapanese
                ? "あなたの年齢は" + (age == 0 ? "〔〜12歳〕" : age == 1 ? "〔13〜17歳〕" : "〔18歳以上〕") + "です"
                : "Your age is" + (age == 0 ? "〔〜12〕" : age == 1 ? "〔13〜17〕" : "〔Over18〕");

        utility.addRow(new Utility.Popup.Row(ageText) {
            @Override
            public void onTap() {
                utility.closeMessage();
                config.profile.setAgeConfirmed(false);
            }
        });

        utility.addRow(new Utility.Popup.Row(blank) {
        });

        String policyTitle = AppMain.isJapanese ? "【プライバシーポリシー】" : "[ Privacy Policy ]";
        GameHelper.prepareText(policyTitle);

        utility.addRow(new Utility.Popup.Row(policyTitle) {
            @Override
            public void onTap() {
                String policyTitle = AppMain.isJapanese ? "【プライバシーポリシー】" : "[ Privacy Policy ]";
                GameHelper.prepareText(policyTitle);
                // Opens the document "privacy_policy_jp" or "privacy_policy_en".
                String policyUrl = GameHelper.concat("privacy_policy", AppMain.isJapanese ? "_jp" : "_en");
                utility.openDocument(policyTitle, policyUrl, false);
            }
        });

        utility.addRow(new Utility.Popup.Row(blank) {
        });

        String version = GameHelper.concat("                              app version: ", config.appVersion, "  ");
        if (AppMain.isJapanese) {
            version = GameHelper.concat("                        アプリバージョン: ", config.appVersion, "  ");
        }

        utility.addRow(new Utility.Popup.Row(version) {
        });
    }

    /**
     * Mode-2 counterpart of showShareDialog with the test reversed. A share-won mode 1 (holdIndex
     * not 0) or no share option shows the score and total-score conditions. Japanese and Korean
     * show the total in units of 10000, so 50000 shows as 5.
     */
    void showSecondShareDialog() {
        unlockProgress2 = 11;

        if (!utility.isDialogShowing() && touchActionAllowed) {
            if (holdIndex != 0 || !adManager.isShareAvailable()) {
                int totalScore = totalScore1 + totalScore2;
                String title;
                String msg;

                if (AppMain.isJapanese) {
                    title = GameHelper.concat("【", labels[2], "】ゲットのチャンス!!");
                    msg = GameHelper.concat(labels[1], "のスコア\n", unlockScore2, "pでゲット!!\n\n※またはトータルスコア\n", totalUnlockScore / 10000, "万でゲット\n(現在：", totalScore, "p)");
                } else if (AppMain.isKorean) {
                    title = GameHelper.concat("【", labels[2], "】");
                    msg = GameHelper.concat(labels[1], "의　스코어\n", unlockScore2, "로 GET!!\n\n※아니면 토탈 스코어\n", totalUnlockScore / 10000, "만으로 GET\n(현재：", totalScore, "p)");
                } else {
                    title = GameHelper.concat("[", labels[2], "]");
                    msg = GameHelper.concat("Get by scoring\n", unlockScore2, "pts in ", labels[1], "!!\n\n※Or the total score of\n", totalUnlockScore, "pts to reveal.\n(Current:", totalScore, "pts)");
                }

                utility.showMessage(title, msg);
            } else {
                String title;
                String msg;
                String cancelLabel;
                dialogResult = 0;
                shareState = 1;

                if (AppMain.isJapanese) {
                    title = GameHelper.concat("【", labels[2], "】");
                    msg = GameHelper.concat("ＳＮＳ投稿で即ゲット！\n(または", labels[1], "のスコア\n", unlockScore2, "pでゲット)\n\n");
                    cancelLabel = "とじる";
                    dialogStyle = 5;
                } else if (AppMain.isKorean) {
                    title = GameHelper.concat("【", labels[2], "】");
                    msg = GameHelper.concat("SNS 이용하면 바로 GET\n(아니면　", labels[1], "의 스코어\n", unlockScore2, "p로 GET)\n\n");
                    cancelLabel = "닫기";
                    GameHelper.prepareText("닫기");
                    dialogStyle = 5;
                } else {
                    title = GameHelper.concat("[", labels[2], "]");
                    msg = GameHelper.concat("Share with SNS and get it now!\n(Or by scoring ", unlockScore2, "pts in ", labels[1], ".)\n\n");
                    cancelLabel = "CLOSE";
                    dialogStyle = 5;
                }

                utility.showDialog(new Utility.Popup(title, msg, cancelLabel, null, null) {
                    @Override
                    public void onPositive() {
                    }
                });
            }

            audio.play(1100);
        }

        saveProgress();
    }

    /**
     * Fills itemIds with the ids to list, in id order, and sets listedItemCount to their number.
     * itemIds must hold at least purchase.itemCount entries; unused slots stay -1.
     */
    public void updateOptions() {
        if (gameHelper.isItemListBlocked()) return;
        listedItemCount = 0;

        for (int n = 0; n < purchase.itemCount; n++) {
            itemIds[n] = -1;
        }

        if (config.settings.showAllItems) {
            for (int n = 0; n < purchase.itemCount; n++) {
                if (purchase.available[n]) {
                    itemIds[listedItemCount] = n;
                    listedItemCount++;
                }
            }
            return;
        }

        // Modes that are unlocked with no trial running are marked owned before filtering.
        if ((activeMode >= 1 && cardTimerA < 0) || holdIndex == 1) purchase.purchased[0] = true;
        if (activeMode >= 2 && cardTimerB < 0) purchase.purchased[1] = true;

        for (int n = 0; n < purchase.itemCount; n++) {
            // Products containing mode 1 (0, 8, 10, 11, 12) need filterMode to allow it and
            // product 0 to be available; products containing mode 2 (1, 8, 9, 11, 13) need the
            // same for mode 2.
            if ((filterMode != 2 && filterMode != 3 && purchase.available[0] || (n != 0 && n != 8 && n != 10 && n != 11 && n != 12))
                    && (filterMode != 1 && filterMode != 3 && purchase.available[1] || (n != 1 && n != 8 && n != 9 && n != 11 && n != 13))
                    && purchase.available[n]) {
                // Owned products other than hearts 3 to 6 stay listed, shown as sold out.
                if (purchase.purchased[n] && (n < 3 || n >= 7)) {
                    itemIds[listedItemCount] = n;
                    listedItemCount++;
                } else {

                    if (n == 0) {
                        itemIds[listedItemCount] = n;
                        listedItemCount++;
                    }

                    // Mode 2 is only offered once mode 1 is owned.
                    if (n == 1 && purchase.purchased[0]) {
                        itemIds[listedItemCount] = n;
                        listedItemCount++;
                    }

                    if (n == 2) {
                        itemIds[listedItemCount] = n;
                        listedItemCount++;
                    }

                    if (n >= 3 && n <= 7 && (!purchase.purchased[n] || n == 7)) {
                        itemIds[listedItemCount] = n;
                        listedItemCount++;
                        // only the first unowned item of 3..7 is listed
                        n = 7;
                    } else if (n >= 8 && n <= 15) {
                        // Bundles depend on how many of products 0 to 2 are owned and on room for
                        // hearts. With 3 hearts, 5 - 3 = 2 still allows bundles 9 to 11 but not 12
                        // to 15.
                        int ownedCount = 0;

                        for (int m = 0; m <= 2; m++) {
                            if (purchase.purchased[m]) ownedCount++;
                        }

                        if (n == 8 && ownedCount == 0 && 5 - bonusPoints >= 1) {
                            itemIds[listedItemCount] = n;
                            listedItemCount++;
                        }

                        if (n == 9 && ownedCount == 1 && purchase.purchased[0] && 5 - bonusPoints >= 2) {
                            itemIds[listedItemCount] = n;
                            listedItemCount++;
                        }

                        if (n == 10 && ownedCount == 1 && purchase.purchased[1] && 5 - bonusPoints >= 2) {
                            itemIds[listedItemCount] = n;
                            listedItemCount++;
                        }

                        if (n == 11 && ownedCount == 1 && purchase.purchased[2] && 5 - bonusPoints >= 2) {
                            itemIds[listedItemCount] = n;
                            listedItemCount++;
                        }

                        if (n == 12 && !purchase.purchased[0] && 5 - bonusPoints >= 3) {
                            itemIds[listedItemCount] = n;
                            listedItemCount++;
                        }

                        if (n == 13 && !purchase.purchased[1] && purchase.purchased[0] && 5 - bonusPoints >= 3) {
                            itemIds[listedItemCount] = n;
                            listedItemCount++;
                        }

                        if (n == 14 && !purchase.purchased[2] && 5 - bonusPoints >= 3) {
                            itemIds[listedItemCount] = n;
                            listedItemCount++;
                        }

                        if (n == 15 && 5 - bonusPoints >= 4) {
                            itemIds[listedItemCount] = n;
                            listedItemCount++;
                        }
                    }
                }
            }
        }
    }


	//アプリクラス
	

	public float gravity;
	
	
	//途中保存（timer）
	public int iconCount;
	/**
	 * Saved by saveProgress and read back by loadFrom; nothing else here sets it.
	 */
	public int lastBonus;
	public int offsetIndex;
	public int baseIndex;
	public int levelBonus;



	int buttonPick;
	public int holdTime2;


	//ステージ移動用
	boolean slowSlide;
	int frameTimer2;







	public boolean isZoomed;
	public int[][] layout;
	public boolean rainbow;
	public int totalClaim;
	public boolean negative;
	boolean busy2;
	/**
	 * Counts round starts in update3.
	 */
	int restartCount;


    /**
     * Set at every round start by update3.
     */
    public static boolean flashing;



	public boolean isSaving;

	/**
	 * Mode counters with no use in this class.
	 */
	public int face1;
	public int face2;
	public int face3;

	/**
	 * Sets unlockProgress2 to 51, the value update3 checks, together with cardTimerB <= 0,
	 * before reopening this dialog. Each text is passed to prepareText before the dialog is shown.
	 */
	void showRankCardDialog(){
		unlockProgress2 = 51;
		String title;
		String rank;
		String button;
		String action;
		if (AppMain.isJapanese) {
			title = GameHelper.concat("【", labels[2], "】GETのチャンス!!");
			// The close label, shown on the negative button.
			rank = "とじる";
			GameHelper.prepareText(rank);
			if(scoreBoard.ranks[1] >= 0){
				button = GameHelper.concat("【", labels[1], "】の\nランクカードツイートで即ゲット！");
				action = "ツイートする";
				GameHelper.prepareText(action);
			} else {
				button = GameHelper.concat("【", labels[1], "】の\nランクカードツイートで即ゲット！\n\n※カードはランキング上位50％でGET!");
				action = "ランキングを見る";
				GameHelper.prepareText(action);
			}
		} else if(AppMain.isKorean){
			title = GameHelper.concat("【", labels[2], "】");
			rank = "닫는다";
			GameHelper.prepareText(rank);
			if(scoreBoard.ranks[1] >= 0){
				button = GameHelper.concat("【", labels[1], "】에서\n랭킹 카드 첨부해서 트윗하면\n곧바로 GET!!");
				action = "트윗한다";
				GameHelper.prepareText(action);
			} else {
				button = GameHelper.concat("【", labels[1], "】에서\n랭킹 카드 첨부해서 트윗하면\n곧바로 GET!!");
				action = "랭킹";
				GameHelper.prepareText(action);
			}
		}else{
			title = GameHelper.concat("[", labels[2], "]");
			rank = "cancel";
			GameHelper.prepareText(rank);
			if(scoreBoard.ranks[1] >= 0){
				button = GameHelper.concat("Get by tweet with RANK CARD of [", labels[1], "]!");
				action = "tweet";
				GameHelper.prepareText(action);
			} else {
				button = GameHelper.concat("Get by tweet with RANK CARD of [", labels[1], "]!");
				action = "ranking";
				GameHelper.prepareText(action);
			}
		} 
		// Popup arguments are title, message, positive (tweet or ranking) and negative (close).
		utility.showDialog(new Utility.Popup(title, button, action, rank, null) {
			@Override
			public void onPositive(){
				// A ranks[1] of 0 or more allows sharing the rank card. Otherwise the positive
				// button only sets shareMenuRequested.
				if(scoreBoard.ranks[1] >= 0){
					if(utility.canShare()){
						scoreBoard.shareRank(1);
						saveProgress();
					}else{
						utility.showShareUnavailable();
					}
				}else{
					shareMenuRequested = true;
				}
			}
		});
		audio.play(1100);
		// Persisted right away, so the tweetPromptState of 1 survives a restart.
		tweetPromptState = 1;
		saveProgress();
	}
	/**
	 * Loads the saved record "timer". An empty record resets the progress fields to 0, and no
	 * record with a save flag other than -1 calls onSceneEvent(4), whose body here is empty. The
	 * tweet prompt and version alert come from separate preferences with a default of 0.
	 */
	void loadProgress(){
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
		// shopState is capped at 1 on load.
		if(shopState > 1) shopState = 1;
		tweetPromptState = utility.loadIntOrDefault("tweet", "heartPresentStat", 0);
		versionAlertState = utility.loadIntOrDefault("data", "versionUpAlert", 0);
	}

	/**
	 * Sine with a period of length frames: sin(dist * pi / (length / 2)). With length 90, dist
	 * 22.5 gives 1 and 45 gives 0.
	 */
	float angleFor(float length, float dist) {
		return GameHelper.sin(dist * 3.1415927F / (length / 2.0F));
	}
	
	/**
	 * Sets the saved counters to v, including the static charIndex. bestTime1, bestTime2,
	 * bestTime3, unlockProgress2, levelBonus and lastBonus are saved but are left unchanged here.
	 */
	void resetAll(int v) {
		score1 = v;
		score2 = v;
		score3 = v;
		followPromptPlays = v;
		activeMode = v;
		charIndex = v;
		shopState = v;
		lives = v;
		playCount = v;
		playCount1 = v;
		playCount2 = v;
		playCount3 = v;
		modeBadge1 = v;
		modeBadge2 = v;
		cardTimerA = v;
		shareScore1 = v;
		cardTimerB = v;
		shareScore2 = v;
		unlockProgress1 = v;
		autoClaimTimer = v;
		iconCount = v;
		offsetIndex = v;
		setupCount = v;
		holdTime = v;
		baseIndex = v;
		holdIndex = v;
		totalScore1 = v;
		totalScore2 = v;
		totalScore3 = v;
	}
	
	/**
	 * Starts a round. A pending share or rank card offer for the selected page opens its dialog
	 * instead and returns. Otherwise it enters state 1 and resets the per-round fields. A fresh
	 * round (not a continue) also counts plays, runs trial timers and respawns smoke. The last
	 * steps reset the character animation and save.
	 */
	public void update3(){
		
		if (charIndex == 1 && activeMode == 0 && unlockProgress1 == 11) {
			showShareDialog();
			return;
		} else if (charIndex == 2 && activeMode == 1 && unlockProgress2 == 11) {
			showSecondShareDialog();
			return;
		} else if (charIndex == 2) {
			if (activeMode == 1 && unlockProgress2 == 51 && cardTimerB <= 0) {
				showRankCardDialog();
				return;
			}
			
		}

		restoreSprites();
		utility.setIndicatorsVisible(false);
		state = 1;
		sceneFrame = 0;
		utility.refresh();
		blinkOn = true;
		roundResult = 0;
		pageStep = 0;
		scrollMargin = 0;
		flashing = true;
		for(int i =0;i<5;i++){
			starAnim[i][0] = 0;
		}

		
		if (!continueActive) {
			audio.play(1103);
			playFrames = 0;
			moveCount = 0;
			newRecord = false;
			continues = bonusPoints;
			if (isZoomed) {
				continues += 1;
			}
			// The last trial play of mode 1 ends the trial at -1, dropping activeMode to 0 unless
			// product 0 is owned; update then shows the expiry notice.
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
			// Play counts are capped at 2000000000.
			if (++playCount > 2000000000) {
				playCount = 2000000000;
			}
			if (charIndex == 0 && ++playCount1 > 2000000000) {
				playCount1 = 2000000000;
			}
			if (charIndex == 1 && ++playCount2 > 2000000000) {
				playCount2 = 2000000000;
			}
			if (charIndex == 2 && ++playCount3 > 2000000000) {
				playCount3 = 2000000000;
			}
			if(alphaLevel > 0){				
				for(int i = 0; i < smokePuffs.length; i++){
					// Smoke respawns spread across the whole width, unlike the right-edge respawn
					// in update.
					smokePuffs[i][0] = 100/smokePuffs.length + (100/smokePuffs.length)*i;
					smokePuffs[i][2] = (AppMain.screenHeight/2.0F-100.0F) + (AppMain.viewHeight/2.0F+100.0F)/smokePuffs.length * i;
					smokePuffs[i][3] = 300-(250/smokePuffs.length) * i;
					smokePuffs[i][4] = utility.randomInt(4);
					smokePuffs[i][1] = AppMain.left - spriteRects[6][48][2]/2 * (smokePuffs[i][3]/100f)
							+ utility.randomFloat(AppMain.viewWidth + spriteRects[6][48][2]/2 * (smokePuffs[i][3]/100f))
							+ utility.randomFloat(spriteRects[6][48][2]/2 * (smokePuffs[i][3]/100f));
				}
			}
			// A tweetPromptState of 1, which showRankCardDialog sets, or 10 moves on to 2 at the next
			// play.
			if (tweetPromptState == 1 || tweetPromptState == 10) {
				tweetPromptState = 2;
			}
		}
		graphics.waitFrames = 20;
		gameHelper.reset();
		// Badges that were blinking become seen (-1) at the next round.
		if (modeBadge1 == 2) {
			modeBadge1 = -1;
		}
		if (modeBadge2 == 2) {
			modeBadge2 = -1;
		}

		squashFrame = 0;
		burstDelay = 0;
		burst = 0;
		scoreIconsEnabled = false;
		restartCount++;
		saveProgress();

	}

	/**
	 * Saves the progress record. The isSaving flag works as a save lock: this waits up to 2
	 * seconds for another save to clear it, then gives up and returns without saving. The flag is
	 * cleared again before every return after it is set.
	 */
	public void saveProgress(){
		long start = System.currentTimeMillis();
		// 他の保存処理が終わるまで最大2秒待つ
		while (isSaving) {
			if (System.currentTimeMillis() - start > 2000L) return;
		}
		isSaving = true;
		boolean isChanged = false;
		Tracker.trackScores(score1, score2, score3);
		Utility.Record load = utility.openRecord("timer");
		// The stored scores are read first. If any stored score is higher than in memory, nothing
		// is written: the stored record is reloaded and the higher of each score and of activeMode
		// is kept, so a save never lowers a stored best. With 10 in memory and 20 stored, score1
		// ends at 20.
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
				isSaving = false;
				return;
			}
			if(notFound) onSceneEvent(3);
		} else {
			if (utility.loadInt("data", "save") == -1) {
			} else {
				onSceneEvent(5);
			}
		}
		// Writes 35 values in the order loadFrom reads them; changing one side needs the same
		// change on the other.
		Utility.Writer store = utility.openWriter("timer");
		utility.writeInt(score1, store);
		utility.writeInt(score2, store);
		utility.writeInt(score3, store);
		utility.writeInt(followPromptPlays, store);
		utility.writeInt(activeMode, store);
		utility.writeInt(charIndex, store);
		utility.writeInt(shopState, store);
		utility.writeInt(lives, store);
		utility.writeInt(playCount, store);
		utility.writeInt(playCount1, store);
		utility.writeInt(playCount2, store);
		utility.writeInt(playCount3, store);
		utility.writeInt(modeBadge1, store);
		utility.writeInt(modeBadge2, store);
		utility.writeInt(cardTimerA, store);
		utility.writeInt(shareScore1, store);
		utility.writeInt(cardTimerB, store);
		utility.writeInt(shareScore2, store);
		utility.writeInt(unlockProgress1, store);
		utility.writeInt(autoClaimTimer, store);
		utility.writeInt(iconCount, store);
		utility.writeInt(offsetIndex, store);
		utility.writeInt(setupCount, store);
		utility.writeInt(holdTime, store);
		utility.writeInt(baseIndex, store);
		utility.writeInt(holdIndex, store);
		utility.writeInt(bestTime1, store);
		utility.writeInt(bestTime2, store);
		utility.writeInt(bestTime3, store);
		utility.writeInt(totalScore1, store);
		utility.writeInt(totalScore2, store);
		utility.writeInt(totalScore3, store);
		utility.writeInt(unlockProgress2, store);
		utility.writeInt(levelBonus, store);
		utility.writeInt(lastBonus, store);
		utility.closeWriter(store);
		// The "save" flag of 1 marks that a record has been written.
		utility.saveInt("data", "save", 1);
		// Each "sNtmp" preference keeps the highest score seen. A lower in-memory score leaves it
		// alone and triggers onSceneEvent(6).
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
		isSaving = false;
		// The prompt and alert states are written as separate preferences after the record.
		utility.saveInt("tweet", "heartPresentStat", tweetPromptState);
		utility.saveInt("data", "versionUpAlert", versionAlertState);
	}

	/**
	 * Moves to the next stage over pageSlideFrames frames, pageStep per frame. With slowSlide, the step is
	 * divided by 3 and the frame count tripled, so the total distance stays the same. For example,
	 * with viewWidth 700 the move is 100 × 7 or about 33.3 × 21.
	 */
	public void nextStage(int sfx) {
		// The score board is deactivated for the slide, and sfx 1 adds the click.
		scoreBoard.setActive(false);
		if(sfx == 1) audio.play(1100);
		busy = false;
		pageSlideFrames = 7;
		float step = pageStep = AppMain.viewWidth / 7;
		charIndex++;
		frameTimer = 0;
		if (slowSlide) {
			pageStep = step / 3.0F;
			pageSlideFrames = 7 * 3;
			slowSlide = false;
		}
	}


    /**
     * Reads the fields in the same order saveProgress writes them. Any missing or null value becomes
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
        followPromptPlays = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        activeMode = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        charIndex = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        shopState = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        lives = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        playCount = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        playCount1 = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        playCount2 = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        playCount3 = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        modeBadge1 = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        modeBadge2 = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        cardTimerA = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        shareScore1 = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        cardTimerB = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        shareScore2 = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        unlockProgress1 = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        autoClaimTimer = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        iconCount = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        offsetIndex = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        setupCount = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        holdTime = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        baseIndex = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        holdIndex = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        bestTime1 = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        bestTime2 = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        bestTime3 = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        totalScore1 = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        totalScore2 = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        totalScore3 = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        unlockProgress2 = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        levelBonus = value == null ? 0 : value.intValue();
        value = utility.readNumber(cursor);
        lastBonus = value == null ? 0 : value.intValue();
    }

	
	/**
	 * Mirror of nextStage with a negative step and charIndex decremented.
	 */
	public void previousStage(int sfx) {
		scoreBoard.setActive(false);
		if(sfx == 1) audio.play(1100);
		busy = false;
		pageSlideFrames = 7;
		float step = pageStep = AppMain.viewWidth * -1.0F / 7;
		charIndex--;
		frameTimer = 0;
		if (slowSlide) {
			pageStep = step / 3.0F;
			pageSlideFrames = 7 * 3;
			slowSlide = false;
		}
	}        
	
	/**
	 * Draws a gameHelper block at half its source size.
	 */
	public void drawBlock(int sheet, int index, float x, float y) {
		graphics.drawImage(gameHelper.textures[sheet], x, y, gameHelper.blockRect(sheet, index, 2) / 2, gameHelper.blockRect(sheet, index, 3) / 2, gameHelper.blockRect(sheet, index, 0), gameHelper.blockRect(sheet, index, 1), gameHelper.blockRect(sheet, index, 2), gameHelper.blockRect(sheet, index, 3));
	}
	
	public void drawBlockRect(int sheet, int index, float x, float y, float w, float h) {
		graphics.drawImage(gameHelper.textures[sheet], x, y, w, h, gameHelper.blockRect(sheet, index, 0), gameHelper.blockRect(sheet, index, 1), gameHelper.blockRect(sheet, index, 2), gameHelper.blockRect(sheet, index, 3));
	}
	
	/**
	 * source: 0 is sprites, 1 is smallSprites and 2 is gameHelper.sheets[0]. Each is
	 * drawn at half its source size, and other values draw nothing.
	 */
	public void drawLayer(int source, int sheet, int frame, float x, float y){
		// Source 0 reads spriteRects, 1 reads spriteRectsAlt and 2 reads gameHelper.pieceRect.
		if (source == 0) {
			drawPiece(source, sheet, frame, x, y, spriteRects[sheet][frame][2] / 2,spriteRects[sheet][frame][3]/2);
		}
		if (source == 1) {
			drawPiece(source, sheet, frame, x, y, spriteRectsAlt[sheet][frame][2] / 2,spriteRectsAlt[sheet][frame][3]/2);
		}
		if(source == 2){
			drawPiece(source, sheet, frame, x, y, gameHelper.pieceRect(sheet, frame, 2) / 2, gameHelper.pieceRect(sheet, frame, 3) / 2);
		}
	}
	
	/**
	 * Draws a source rectangle from the chosen texture set scaled into (x, y, w, h); sources other
	 * than 0 to 2 draw nothing.
	 */
	public void drawPiece(int source, int sheet, int frame, float x, float y, float w, float h) {
		if(source == 0) graphics.drawImage(sprites[sheet], x, y, w, h, spriteRects[sheet][frame][0], spriteRects[sheet][frame][1], spriteRects[sheet][frame][2], spriteRects[sheet][frame][3]);
		if(source == 1) graphics.drawImage(smallSprites[sheet], x, y, w, h, spriteRectsAlt[sheet][frame][0], spriteRectsAlt[sheet][frame][1], spriteRectsAlt[sheet][frame][2], spriteRectsAlt[sheet][frame][3]);
		if(source == 2) graphics.drawImage(gameHelper.sheets[0], x, y, w, h, gameHelper.pieceRect(sheet, frame, 0), gameHelper.pieceRect(sheet, frame, 1), gameHelper.pieceRect(sheet, frame, 2), gameHelper.pieceRect(sheet, frame, 3));
	}
	
    public void drawPart(Texture image, int[] texRect, float x, float y, float w, float h) {
    	graphics.drawImage(image, x, y, w, h, texRect[0], texRect[1], texRect[2], texRect[3]);
    }
    
    public void drawCentered(Texture image, int[] texRect, float x, float y) {
    	drawScaled(image, texRect, x, y, 1.0F);
    }

	/**
	 * The drawn size is rect * scale / 2, so it is centred by subtracting rect * scale / 4. A 1022
	 * x 472 rect at scale 1 becomes a 511 x 236 box starting 255.5 left and 118 above the point.
	 */
	public void drawScaled(Texture image, int[] texRect, float x, float y, float scale) {
		drawPart(image,texRect,x - texRect[2] * scale / 4,y - texRect[3] * scale / 4,texRect[2] * scale / 2,texRect[3] * scale / 2);
	}
	
	/**
	 * Empty here; loadProgress and saveProgress call it with event codes 0, 1 and 3 to 6.
	 */
	public void onSceneEvent(int type){}
	public void onPause() {}
	public boolean onKey(int keyCode, boolean isCombining) {
		return false;
	} 
	public void onResume() {
		
	}
	/**
	 * Store entry: label is the product id and index becomes purchase.itemValues, both copied by
	 * setupScene; enabled becomes purchase.available.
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


	/**
	 * Per cracker piece: {angle in degrees, size percent, start dx, start dy, target dx, target
	 * dy}; the offsets are halved when used.
	 */
	static final float[][] particleParams = {{15, 150, -20, -40, -260, -300}, {80, 120, 10, -50, 120, -330},
			{140, 180, 30, -20, 300, -160}, {200, 130, 20, 20, 280, 120}, {260, 160, -10, 30, -60, 200},
			{320, 140, -30, 10, -300, 80}, {45, 200, 0, -30, -180, -220}, {110, 170, 20, 0, 200, -60},
			{230, 150, -20, 20, -220, 160}, {300, 190, 10, 40, 80, 260}};
	/** Row 0 is the alpha and row 1 the scale of a result star, one column per animation frame. */
	static final float[][] curveTables = {{0.0F, 0.25F, 0.5F, 0.75F, 1.0F, 1.0F, 1.0F, 1.0F},
			{3.0F, 2.5F, 2.0F, 1.5F, 1.1F, 0.9F, 1.05F, 1.0F}};
	/** {width, height} scales of the continue heart for slideFrame 1 to 12. */
	static final float[][] pulseScales = {{1.1F, 0.9F}, {1.2F, 0.8F}, {1.1F, 0.9F}, {1.0F, 1.0F}, {0.9F, 1.1F}, {0.8F, 1.2F},
			{0.9F, 1.1F}, {1.0F, 1.0F}, {1.05F, 0.95F}, {1.0F, 1.0F}, {0.95F, 1.05F}, {1.0F, 1.0F}};
	/**
	 * Source rectangles {x, y, w, h} per sheet of sprites; drawLayer draws them at half size.
	 * spriteRects below is the same table.
	 */
	static final int[][][] spriteSizes = {
			{{0, 0, 220, 72}, {222, 0, 220, 72}, {444, 0, 220, 72}, {666, 0, 220, 72}, {0, 74, 220, 72}, {222, 74, 220, 72},
				{444, 74, 220, 72}, {666, 74, 220, 72}, {0, 148, 220, 72}, {222, 148, 220, 72}, {444, 148, 220, 72}, {666, 148, 220, 72},
				{888, 148, 30, 28}, {920, 148, 28, 40}, {950, 148, 28, 40}, {980, 148, 28, 40}, {0, 222, 28, 40}, {30, 222, 28, 40},
				{60, 222, 28, 40}, {90, 222, 28, 40}, {120, 222, 28, 40}, {150, 222, 28, 40}, {180, 222, 28, 40}, {210, 222, 120, 40},
				{332, 222, 120, 40}, {454, 222, 80, 80}, {536, 222, 80, 80}, {618, 222, 52, 52}, {672, 222, 52, 52}, {726, 222, 60, 80},
				{788, 222, 60, 80}, {850, 222, 4, 4}, {856, 222, 8, 104}, {866, 222, 8, 104}, {876, 222, 8, 104}, {886, 222, 64, 104},
				{952, 222, 4, 4}, {958, 222, 4, 4}, {964, 222, 4, 4}, {970, 222, 4, 4}, {0, 328, 220, 72}, {222, 328, 220, 72}},
			{{0, 0, 256, 160}, {258, 0, 256, 160}, {516, 0, 256, 160}, {0, 162, 256, 160}, {258, 162, 256, 160}, {516, 162, 256, 160},
				{0, 324, 256, 160}, {258, 324, 256, 160}, {516, 324, 256, 160}, {0, 486, 256, 160}, {258, 486, 256, 160}, {516, 486, 256, 160},
				{0, 648, 256, 160}, {258, 648, 256, 160}, {516, 648, 256, 160}},
			{{0, 0, 128, 128}},
			{{0, 0, 108, 188}, {110, 0, 125, 218}, {237, 0, 124, 233}, {363, 0, 146, 247}, {511, 0, 157, 251}, {670, 0, 161, 253},
				{833, 0, 164, 257}},
			{{0, 0, 216, 376}, {218, 0, 250, 436}, {470, 0, 248, 466}, {720, 0, 292, 494}, {1014, 0, 314, 502}, {1330, 0, 322, 506},
				{1654, 0, 328, 514}},
			{{0, 0, 120, 110}, {122, 0, 120, 110}, {244, 0, 60, 120}, {306, 0, 60, 120}, {368, 0, 60, 60}, {430, 0, 60, 60},
				{492, 0, 60, 60}, {554, 0, 60, 60}, {616, 0, 60, 60}, {678, 0, 60, 60}, {740, 0, 60, 60}, {802, 0, 60, 60},
				{864, 0, 60, 60}, {926, 0, 60, 60}, {0, 122, 60, 60}, {62, 122, 120, 110}},
			{{0, 0, 32, 44}, {34, 0, 32, 44}, {68, 0, 32, 44}, {102, 0, 32, 44}, {136, 0, 32, 44}, {170, 0, 32, 44},
				{204, 0, 32, 44}, {238, 0, 32, 44}, {272, 0, 32, 44}, {306, 0, 32, 44}, {340, 0, 4, 4}, {346, 0, 4, 4},
				{352, 0, 32, 44}, {386, 0, 32, 44}, {420, 0, 32, 44}, {454, 0, 32, 44}, {488, 0, 32, 44}, {522, 0, 32, 44},
				{556, 0, 32, 44}, {590, 0, 32, 44}, {624, 0, 32, 44}, {658, 0, 32, 44}, {692, 0, 4, 4}, {698, 0, 4, 4},
				{704, 0, 4, 4}, {710, 0, 4, 4}, {716, 0, 4, 4}, {722, 0, 4, 4}, {728, 0, 4, 4}, {734, 0, 4, 4},
				{740, 0, 4, 4}, {746, 0, 4, 4}, {752, 0, 4, 4}, {758, 0, 4, 4}, {764, 0, 4, 4}, {770, 0, 4, 4},
				{776, 0, 4, 4}, {782, 0, 4, 4}, {788, 0, 4, 4}, {794, 0, 28, 28}, {824, 0, 28, 28}, {854, 0, 4, 4},
				{860, 0, 4, 4}, {866, 0, 4, 4}, {872, 0, 4, 4}, {878, 0, 4, 4}, {884, 0, 4, 4}, {890, 0, 4, 4},
				{896, 0, 120, 80}},
			{{0, 0, 120, 100}},
			{{0, 0, 4, 4}, {6, 0, 4, 4}, {12, 0, 4, 4}, {18, 0, 52, 52}},
			{{0, 0, 4, 4}},
			{{0, 0, 52, 52}}
	};
	/**
	 * Source rectangles for smallSprites; only sheet 0 is defined.
	 */
	static final int[][][] spriteRectsAlt = {
			{{0, 0, 4, 4}, {6, 0, 4, 4}, {12, 0, 4, 4}, {18, 0, 4, 4}, {24, 0, 4, 4}, {30, 0, 4, 4},
				{36, 0, 4, 4}, {42, 0, 200, 80}, {244, 0, 200, 80}, {446, 0, 60, 60}, {508, 0, 100, 100}, {610, 0, 100, 100},
				{712, 0, 100, 100}, {814, 0, 100, 100}, {916, 0, 100, 100}, {0, 102, 100, 100}, {102, 102, 100, 100}, {204, 102, 100, 100},
				{306, 102, 100, 100}, {408, 102, 100, 100}, {510, 102, 100, 100}, {612, 102, 100, 100}, {714, 102, 100, 100}, {816, 102, 100, 100},
				{918, 102, 100, 100}, {0, 204, 100, 100}, {102, 204, 4, 4}, {108, 204, 4, 4}, {114, 204, 60, 60}, {176, 204, 120, 60}}
	};
	static final int[][][] spriteRects = spriteSizes;

	/**
	 * Raw video resources: primary for Japanese, secondary otherwise.
	 */
	static class VideoResources {
		static final int primary = R.raw.promo_ja;
		static final int secondary = R.raw.promo_en;
	}

	/**
	 * Sets up what no other part assigns: the arrays, the store's product ids (menuItems) and the
	 * unlock thresholds, which loadProgress may later replace with saved values.
	 */
	public GameScene() {
		String[] products = {"hell_mode", "shell_mode", "no_ads", "heart1", "heart2", "heart3", "heart4", "heart5", "pack_all",
				"pack_shell_noads", "pack_hell_noads", "pack_modes", "hell_hearts", "shell_hearts", "noads_hearts", "hearts4"};
		String[] names = {"ジゴクモード", "S.ジゴクモード", "広告削除", "コンティニューハート", "コンティニューハート", "コンティニューハート",
				"コンティニューハート", "コンティニューハート", "全部入りセット", "S.ジゴク＋広告削除", "ジゴク＋広告削除", "モードセット",
				"ジゴク＋ハート３", "S.ジゴク＋ハート３", "広告削除＋ハート３", "ハート４"};
		menuItems = new MenuItem[products.length];
		itemDescriptions = new String[products.length][];
		for (int i = 0; i < products.length; i++) {
			// Every item gets index 1, which setupScene copies into purchase.itemValues, and value
			// i, its position.
			menuItems[i] = new MenuItem(products[i], 1, i);
			// Fallback name, price and description texts, shown in smartPassMode.
			itemDescriptions[i] = new String[]{names[i], "100円", "【" + names[i] + "】\nがゲットできます\n"};
		}
		itemIds = new int[products.length];
		// Rows 0 to 7 draw one sprite; rows 8 to 15 draw four layout rows, e.g. bundle 8 draws
		// rows 0 to 3.
		itemTable = new int[][]{{1, 0}, {1, 1}, {1, 2}, {1, 3}, {1, 4}, {1, 5}, {1, 6}, {1, 7}, {4, 0, 1, 2, 3}, {4, 1, 2, 3, 4},
				{4, 0, 2, 3, 4}, {4, 0, 1, 3, 4}, {4, 0, 3, 4, 5}, {4, 1, 3, 4, 5}, {4, 2, 3, 4, 5}, {4, 3, 4, 5, 6}};
		itemLayout = new int[products.length][];
		for (int row = 0; row < products.length; row++) {
			// Layout row r uses sheet 0, frame 10 + r for both languages, at offset -25. Row 0's
			// frame is 100 x 100 and is drawn at 50, so -25 centres it.
			itemLayout[row] = new int[]{0, 10 + row, 10 + row, -25, -25};
		}
		labels = new String[3];
		itemLabels = new String[3];
		columnHeights = new int[3];
		recordFlags = new boolean[3];
		shareRequests = new boolean[3];
		explosionParts = new float[3][4];
		crackerPieces = new float[particleParams.length][9];
		starAnim = new float[5][1];
		// Sized from the static loopSoundCount at construction time.
		loopVolumes = new int[loopSoundCount];
		sprites = new Texture[11];
		smallSprites = new Texture[1];
		bigSprites = new Texture[1];
		for (int mode = 0; mode < 3; mode++) {
			for (int star = 0; star < 5; star++) {
				// Star k needs (k + 1) * 5 points: 5, 10, 15, 20, 25.
				starThresholds[mode][star] = (star + 1) * 5;
			}
		}
		unlockScore1 = 30;
		unlockScore2 = 30;
		shareScore1 = 15;
		shareScore2 = 15;
		totalUnlockScore = 50000;
		shopOpenScore = 10;
		buttonsEnabled = true;
		bgmPlaying = true;
	}

	/** Opens the share menu for the given mode, as the share icon does. */
	void shareScore(int mode) {
		if (utility.isOnline()) {
			gameHelper.setMode(mode);
			gameHelper.openShareMenu();
		} else {
			utility.showOfflineError();
		}
	}

	/**
	 * Spacing is half of the first digit's width, matching its half-size drawing.
	 */
	void drawNumber(int part, int sheet, int firstDigit, int value, float x, float y, String align) {
		drawNumberAligned(part, sheet, firstDigit, value, x, y, align, spriteSizes[sheet][firstDigit][2] / 2);
	}

	/**
	 * Draws value with the digit sprites firstDigit to firstDigit + 9. align is "0" left, "1" right
	 * and "2" centre, as in drawAlignedText; the return is the x a caller chains from: the left end
	 * for "1", else the right end.
	 */
	float drawNumberAligned(int part, int sheet, int firstDigit, int value, float x, float y, String align, float spacing) {
		String digits = GameHelper.concat(value);
		float width = digits.length() * spacing;
		float left = align.equals("1") ? x - width : align.equals("2") ? x - width / 2.0F : x;
		for (int k = 0; k < digits.length(); k++) {
			// Each character's offset from '0' picks the sprite; a minus sign is three below '0',
			// so it maps to firstDigit - 3. With value 123, spacing 16, align "1" and x 300,
			// digits start at 252 and 252 is returned.
			drawLayer(part, sheet, firstDigit + digits.charAt(k) - '0', left + k * spacing, y);
		}
		return align.equals("1") ? left : left + width;
	}

	/** Rotates the (x, y) pairs of points in place about (pivotX, pivotY). */
	void rotatePoints(float[] points, float pivotX, float pivotY, float radians) {
		float cos = (float) Math.cos(radians);
		float sin = (float) Math.sin(radians);
		for (int k = 0; k + 1 < points.length; k += 2) {
			float dx = points[k] - pivotX;
			float dy = points[k + 1] - pivotY;
			points[k] = pivotX + dx * cos - dy * sin;
			points[k + 1] = pivotY + dx * sin + dy * cos;
		}
	}
}
