package app.game;

import android.media.MediaPlayer;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.VideoView;

import jp.akunososhiki_globalClass.AdManager;
import jp.akunososhiki_globalClass.DebugFlags;
import jp.akunososhiki_globalClass.GameConfig;
import jp.akunososhiki_globalClass.GameHelper;
import jp.akunososhiki_globalClass.ScoreBoard;
import jp.akunososhiki_globalClass.SoundManager;
import jp.akunososhiki_globalClass.Sprite;
import jp.akunososhiki_globalClass.Utility;
import jp.akunososhiki_globalClass.Viewport;

import play_billing.purchase.PurchaseUtil;

public class GameScene {

    static final int[][] colorPalette = {
            {140, 255, 140},
            {140, 140, 255},
            {255, 255, 140},
            {255, 140, 255},
            {140, 255, 255}
    };
    public static int state = 0;
    public static int scrollCounter;
    public static int charIndex;
    public static int currentPage;
    public static boolean isCompleted = true;
    public static int bgAlpha = 0;
    public static int itemCount2 = 0;

    public int buttonIndex;
    public int score1;
    public int score2;
    public int score3;
    public boolean active;
    public int missCount;
    public int hasLives;
    public int lives;
    public int anchorX;
    public int elementCount;
    public int fadeStep;
    public int gapWidth;
    public int buttonWidth;
    public int buttonHeight;
    int dialogType;
    public boolean tapped;
    public int achievementState1;
    public int achievementState2;
    public boolean isFinished;
    public int countdown;
    int[] payoutCounts;
    public int resultCode;
    boolean isResetting;
    public int canUnlock;
    public int itemCount;
    public int activeCount;
    public int extraCount;
    public int clearCount;
    public boolean bursting;
    public int activeMode;
    public int adStatus;
    public int holdIndex;
    public int inputLock;
    boolean clearRequested;

    public static int[][][] backgroundRects = {
            {{0, 473, 846, 75}, {0, 977, 217, 26}, {218, 977, 38, 38}, {0, 849, 708, 48}, {0, 549, 774, 54}, {0, 938, 411, 38}, {0, 898, 475, 39}, {0, 726, 751, 122}, {0, 604, 764, 121}, {0, 0, 1022, 472}},
    };
    Sprite[] bigSprites;
    public Sprite[] sprites;
    public boolean debugMode;
    public boolean canTweet;
    public boolean isPaused;
    public int bannerY;
    int frameTimer;
    int waitCounter;
    int sceneTimer;
    public boolean forceRefresh;
    public int ageGroup;
    public int errorCode;
    public int baseIndex;
    public int idleCounter;
    int randomIndex;
    int colorIndex;
    int tappedButton;
    int keyDownIndex;
    i config;
    GameHelper renderer;
    Viewport dataStore;
    SoundManager audio;
    ScoreBoard saveData;
    Utility utility;
    public PurchaseUtil purchase;
    AdManager adManager;
    VideoView videoView;
    int frameCount;
    int alphaValue;
    boolean bgmPlaying;
    float angleDelta;


    public static class MenuItem {
        int index = -1;
        public String label = "";
        public int value;
        public boolean enabled;

        public MenuItem(String label, int index, int value) {
            this.label = label;
            this.index = index;
            this.value = value;
            enabled = true;
        }
    }

    void stopVideo() {
        if (videoView == null) return;
        // Views may only be changed on the UI thread. Clearing the field afterwards lets playVideo
        // create a fresh view later.
        config.activity.runOnUiThread(new Runnable() {
            public void run() {
                videoView.pause();
                config.layout.removeView(videoView);
                videoView = null;
            }
        });
    }

    void playVideo(final float x, final float y, final float width, final float height) {
        if (videoView != null) return;
        config.activity.runOnUiThread(new Runnable() {
            public void run() {
                // Checked again on the UI thread because two calls can each post a runnable before
                // either runs; only the first may create the view.
                if (videoView != null) return;
                videoView = new VideoView(config.activity);
                if (GameConfig.isJapanese) {
                    videoView.setVideoPath("android.resource://" + config.activity.getPackageName() + "/" + VideoResources.primary);
                } else if (GameConfig.isJapanese) {
                    videoView.setVideoPath("android.resource://" + config.activity.getPackageName() + "/" + VideoResources.secondary);
                }
                // The caller passes a centre in game units. Half the size is subtracted to get the
                // top-left corner, which is then scaled and offset into screen pixels. Example: x
                // 240, width 432, scale 2 gives a left edge of 48 px plus offsetX.
                videoView.setX(config.viewport.offsetX + (x - width / 2) * config.viewport.scale);
                videoView.setY(config.viewport.offsetY + (y - height / 2) * config.viewport.scale);
                videoView.setLayoutParams(new ViewGroup.LayoutParams((int) (width * config.viewport.scale), (int) (height * config.viewport.scale)));
                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer player, int what, int extra) {
                        System.out.println("VideoView error " + what + " " + extra);
                        // Returning false leaves the error to the VideoView's default handling.
                        return false;
                    }
                });
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        System.out.println("VideoView onPrepared ");
                        // Playback starts only once the media is prepared; starting earlier would
                        // have nothing to play.
                        player.start();
                    }
                });

                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer arg0) {
                        System.out.println("VideoView onCompletion ");
                        // The view is removed when the clip finishes, so hasVideoView turns false
                        // and the BGM fade-in below can begin.
                        stopVideo();
                    }
                });
                config.layout.addView(videoView);
            }
        });
    }

    // Social

    public boolean onSocialResult(String id, int status) {
        saveData.setTicker(null);
        boolean b = false;
        if (clearCount == 10) {
            String x;
            String y;
            b = true;
            if (GameConfig.isJapanese) {
                y = "《コンティニューハート》\n" +
                        "を１つプレゼントいたしました！\n\n" +
                        "また何かあれば\n" +
                        "つぶやいてみてくださいね！";
                x = "ツイートありがとう\nございます！";
            } else {
                y = "<<coninue heart>>\n present for you!\n\nMany thanks!";
                x = "Thank you for your tweet!";
            }
            // Checked after the Japanese/English choice so that Korean text overrides it.
            if (GameConfig.isKorean) {
                y = "《CONTINUE HEART》\n" +
                        "를 하나 증정해 드리겠습니다!\n\n" +
                        "또 뭔가 있으면\n" +
                        "트윗해 주세요!";
                x = "트윗해 주셔서 감사드립니다!";
            }
            utility.showDialog(x, y);
            // Each grant marks the next slot after the ones already given, then advances the
            // count. Setting clearCount to -2 means it must climb back to 10 before another grant.
            purchase.purchased[bonusPoints + 2] = true;
            bonusPoints++;
            clearCount = -2;
            saveTimer();
        }
        if (id != null && id.equals("twitterImage")) {
            if (charIndex == 1 || charIndex == 2) {
                if (saveData.unlockState[1] >= 0) {
                    if (achievementState2 == 51) {
                        b = true;
                        GameHelper.trace("Thank you for your tweet!");
                        String x = GameHelper.concat("[", labels[2], "] available now!");
                        String y = "Thank you for your tweet!";
                        if (GameConfig.isJapanese) {
                            GameHelper.trace("ツイートありがとう\nございます！");
                            x = GameHelper.concat("【", labels[2], "】が\n解放されました！");
                            y = "ツイートありがとう\nございます！";
                        }
                        if (GameConfig.isKorean) {
                            GameHelper.trace("트윗해 주셔서 감사드립니다!");
                            x = GameHelper.concat("【", labels[2], "】가\n해제되었습니다!!");
                            y = "트윗해 주셔서 감사드립니다!";
                        }
                        // The arguments are crossed relative to the local names, so the thank-you
                        // line comes first here too, as in the continue-heart dialog above.
                        utility.showDialog(y, x);
                        startSHellMode();
                    }
                }
            }
        }
        if (id != null) {
            if (id.equals("twitter")) {
                if (dialogType == 1) {
                    b = true;
                    dialogType = 3;
                    holdIndex = 1;
                    saveTimer();
                    saveMainHeroData();
                }
            }
        }
        return b;
    }

    void startBatroyScene() {
        state = 4;
        renderer.loadSpriteSet(bigSprites, GameHelper.spriteCount(bigSprites), "batroy");
        renderer.prepareSprites(bigSprites);
        adManager.moveBanner(0, GameConfig.fullWidth / 2.0f + GameConfig.marginX - 160, GameConfig.bottom + 150);
        saveData.setActive(false);
        System.out.println("PurchaseUtil scene_batroy");
    }

    boolean updateVideoState() {
        // Returning false outside state 4 lets the caller fall through to the other scenes.
        if (state != 4) return false;
        if (config.limitedMode) {
            angleDelta = GameConfig.bottom - 27.5f;
        }
        frameCount++;
        System.out.println("VideoView " + Build.VERSION.SDK_INT);
        // The video starts only on the first frame of this scene, and only on API 21 or later.
        if (frameCount == 1 && Build.VERSION.SDK_INT >= 21) {
            // Centres the video between a 27-unit top strip and a 46.5-unit bottom strip. Example:
            // screenHeight 480 gives (480 - 73.5) / 2 + 27 = 230.25.
            float posY = (GameConfig.screenHeight - 27 - 46.5f) / 2 + 27;
            playVideo(GameConfig.screenWidth / 2.0f, posY, 432.0f, 243.0f);
        }
        // Set by onResume2, so the sprites are reloaded on the first frame after a resume.
        if (isResetting) {
            isResetting = false;
            renderer.releaseSprites(bigSprites);
            renderer.prepareSprites(bigSprites);
        }
        if (!hasVideoView()) {
            // The flag is cleared after the load, so the track is loaded and started only once. It
            // starts silent.
            if (bgmPlaying) {
                audio.load("bgm_batroy_play2", 1009);
                audio.play(1009);
                audio.setVolume(0.0f, 1009);
                bgmPlaying = false;
            }
            // Fades the volume in by 2 per frame, from 0 to 100 over 50 frames.
            if (alphaValue < 100) alphaValue += 2;
            audio.setVolume(alphaValue, 1009);
        }
        // act only once per press: wait for the finger to be lifted first
        if (!touching) isCompleted = true;
        if (touching && isCompleted) {
            isCompleted = false;
            // In limited mode, angleDelta holds the y of the store row, and a tap within 50 units
            // of it opens the store page.
            if (touchY >= angleDelta - 50 && touchY <= angleDelta + 50) {
                touching = false;
                utility.openUrl(config.storeUrlPrefix + "akunososhiki.app.starVanisherBR");
                audio.play(1100);
            }
            // A close hit-box 47 units square in the top-right corner. It unloads the sprites,
            // stops the video and BGM, and returns to state 0.
            if (touchX > GameConfig.right - 47 && touchY < GameConfig.top + 47) {
                renderer.releaseSprites(bigSprites);
                state = 0;
                renderer.clearScene();
                audio.play(1100);
                stopVideo();
                audio.stop(1009);
                countdown = 5;
                clearRequested = true;
            }
        }
        return true;
    }

    void showResult(int flag) {
        bursting = true;
        int v = 0;
        if (charIndex == 0) v = score1;
        if (charIndex == 1) v = score2;
        if (charIndex == 2) v = score3;
        saveData.submitScore(v, charIndex);
        // About one call in four also stores the scores and counters. 19 entries means 9 key/value
        // pairs plus the terminator.
        if (utility.random(4) == 0) {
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
            values[7] = GameHelper.concat(missCount);
            GameHelper.trace("pc2");
            values[8] = "pc2";
            values[9] = GameHelper.concat(anchorX);
            GameHelper.trace("pc3");
            values[10] = "pc3";
            values[11] = GameHelper.concat(buttonIndex);
            GameHelper.trace("pt1");
            values[12] = "pt1";
            values[13] = GameHelper.concat(elementCount);
            GameHelper.trace("pt2");
            values[14] = "pt2";
            values[15] = GameHelper.concat(fadeStep);
            GameHelper.trace("pt3");
            values[16] = "pt3";
            values[17] = GameHelper.concat(gapWidth);
            // null marks the end of the key/value list
            values[18] = null;
            renderer.saveValues(values);
        }
        if (DebugFlags.enabled) {
            utility.showDialog(GameHelper.concat(saveData.postedScores[0], ",", saveData.postedScores[1], ",", saveData.postedScores[2]),
                    GameHelper.concat(score1, ",", score2, ",", score3));
        }
        adManager.moveBanner(0, GameConfig.fullWidth / 2.0f + GameConfig.marginX - 160, 1000.0f);
    }

    public void scrollToStage(String id, int value) {
        initButtons();
        if (activeMode >= 1 && adStatus == 0) adStatus = 1;
        if (activeMode >= 2 && bonusStage2 == 0) bonusStage2 = 1;
        updateOptions();
        if (lastBoughtItem >= 3 && lastBoughtItem < 7) {
            for (int i = 0; i < purchase.itemCount; i++) {
                baseIndex = i;
                // Items 3 to 6 scroll to the entry whose id is one higher. If nothing matches,
                // errorCode keeps its old value and baseIndex ends on the last index.
                if (itemIds[i] == lastBoughtItem + 1) {
                    // The scroll offset is one button width per index. Example: index 2 with
                    // buttonWidth 150 gives -300.
                    errorCode = -i * buttonWidth;
                    break;
                }
            }
        } else {
            for (int i = 0; i < purchase.itemCount; i++) {
                baseIndex = i;
                if (itemIds[i] == lastBoughtItem) {
                    errorCode = -i * buttonWidth;
                    break;
                }
            }
        }
        audio.play(1107);
    }

    public void openFacebook() {
        utility.openUrl("https://ja-jp.facebook.com/");
    }

    void backupSlot(int index) {
        // The state is kept under "tmp" plus the product id, and a 2 is stored under the same key
        // with a second "tmp" suffix.
        utility.saveValue("tmp" + purchase.productIds[index], purchase.purchaseStates[index]);
        utility.saveValue("tmp" + purchase.productIds[index] + "tmp", 2);
    }

    public void sendLog(String s) {
        utility.log(s);
    }

    /// Touch

    public float touchX;
    public float touchY;
    public float gravity;
    public float offsetY;
    public float downX;
    public float downY;

    public boolean touching;

    public void setTouchStart(int x, int y) {
        touchX = x;
        touchY = y;
        gravity = x;
        offsetY = y;
        downX = x;
        downY = y;
        touching = true;
        isFinished = true;
        // Starts the move count that onTouchEnd uses to tell a tap from a drag.
        inputLock = 1;
    }

    public int[] itemIds;
    public int[][] itemLayout;
    public String[] labels;
    public int lastBoughtItem;
    public float scrollMargin;
    public float dialogScale;
    boolean isDrawn;
    public int dragStart;
    public int cellSize;
    public int bonusPoints;
    public int bonusStage2;

    void writeSaveData(Utility.SaveInfo info, Utility.SaveKey key) {
        if (isDrawn) {
            utility.applyInfo(info);
            utility.applyKey(key);
        } else {
            // Only this path lets the renderer change dialogType before the info and key are
            // applied.
            dialogType = renderer.processSave(dialogType, info, key);
            utility.applyInfo(info);
            utility.applyKey(key);
            isDrawn = false;
        }
    }

    public void onTouchEnd(int x, int y) {
        touching = false;
        // A tap needs fewer than 10 on inputLock, which starts at 1, so at most 8 move events. It
        // also needs less than 20 units of travel on each axis.
        if (inputLock < 10 && Math.abs(touchX - downX) < 20 && Math.abs(touchY - downY) < 20) {
            if (ageGroup < 8) tapped = true;
        }
    }

    void saveMainHeroData() {
        GameHelper.trace("saveData_main_hero");
        writeSaveData(utility.loadInfo("saveData_main_hero"), null);
    }

    public void onTouchMove(int x, int y) {
        touchX = x;
        touchY = y;
        inputLock++;
    }

    public void saveCounters() {
        String[] values = new String[13];
        GameHelper.trace("pc1");
        values[0] = "pc1";
        values[1] = GameHelper.concat(missCount);
        GameHelper.trace("pc2");
        values[2] = "pc2";
        values[3] = GameHelper.concat(anchorX);
        GameHelper.trace("pc3");
        values[4] = "pc3";
        values[5] = GameHelper.concat(buttonIndex);
        GameHelper.trace("pt1");
        values[6] = "pt1";
        values[7] = GameHelper.concat(elementCount);
        GameHelper.trace("pt2");
        values[8] = "pt2";
        values[9] = GameHelper.concat(fadeStep);
        GameHelper.trace("pt3");
        values[10] = "pt3";
        values[11] = GameHelper.concat(gapWidth);
        // null marks the end of the key/value list
        values[12] = null;
        renderer.saveValues(values);
    }

    void resetGame() {
        loadSprites();
        utility.setEnabled(true);
        state = 0;
        sceneTimer = 0;
        scrollCounter = 0;
        // Each character has its own page one screen wide. Example: charIndex 2 on a 480-wide
        // screen gives 960.
        currentPage = (int) (charIndex * GameConfig.screenWidth);
        bgAlpha = 0;
        audio.play(1105);
        audio.loop(1105);
        keyDownIndex = 100;
        // payoutCounts must hold at least itemCount2 entries. Item ids are offset by 1000.
        for (int i = 0; i < itemCount2; i++) {
            scrollToItem(payoutCounts[i], i + 1000);
        }
        adManager.refresh();
        if (adManager.hasBonus()) hasLives = 5;
        randomIndex = utility.random(3);
        colorIndex = utility.random(GameHelper.rowCount(colorPalette));
        if (!active) {
            bursting = true;
            if ((charIndex == 0 && score1 > 0) || (charIndex == 1 && score2 > 0) || (charIndex == 2 && score3 > 0)) {
                canUnlock = 1;
            }
        }
        // An ad is loaded only when none is loaded yet and slot 2 is not purchased.
        if (!adManager.isLoaded()) {
            if (!purchase.purchased[2]) {
                adManager.load();
            }
        }
        config.refresh();
    }

    public void onResume2() {
        scrollCounter = 0;
        if (achievementState1 == 100) achievementState1 = 101;
        if (achievementState2 == 100) achievementState2 = 101;
        // The same follow-up as a dialogType 1 result in onSocialResult: move to 3, hold, and
        // save.
        if (dialogType == 2) {
            dialogType = 3;
            holdIndex = 1;
            saveTimer();
            saveMainHeroData();
        }
        isResetting = true;
    }


    /**
     * The delimiter is a regular expression, and limit 0 drops trailing empty parts. ss must hold
     * at least min(parts, limit) entries, and entries past the returned count are left as they
     * were.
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

    public void draw() {
        if (!bursting) return;
        float scrollX = 0;
        if (state == 0) scrollX = currentPage;
        else scrollX = charIndex * GameConfig.screenWidth - scrollMargin;
        for (int i = 0; i < config.stageList.size; i++) {
            // Every icon is parked at twice the right and bottom edges first, so one that is
            // skipped stays off-screen.
            saveData.setIconPosition(i, GameConfig.right * 2, GameConfig.bottom * 2, 0);
            // Skipped when there is no score yet, when another character is shown in state 3, or
            // when debugMode is off.
            if ((i == 0 && score1 == 0) || (i == 1 && score2 == 0) || (i == 2 && score3 == 0) || (state == 3 && charIndex != i) || !debugMode) {
                continue;
            }
            int baseY = 59;
            int extraY = -110;
            if (config.tallScreen) {
                baseY = 59 + 207;
                extraY = -122;
            }
            // Positions are relative to each character's page, so the icons scroll with the page.
            saveData.setIconPosition(i, extraY + GameConfig.right - scrollX + i * GameConfig.screenWidth, baseY + GameConfig.marginY, 0);
        }
        if (charIndex == 1 || charIndex == 2) {
            if (saveData.unlockState[1] >= 0) {
                if (achievementState2 == 51) {
                    if (config.limitedMode) {
                        if (GameConfig.isKorean) {
                            GameHelper.trace("《Twitter》에서 트윗하면、지금은 《Sジゴク》선물！");
                            saveData.setTicker("《Twitter》에서 트윗하면、지금은 《Sジゴク》선물！");
                        } else if (GameConfig.isJapanese) {
                            GameHelper.trace("《Twitter》からつぶやくと、今なら《Sジゴク》プレゼント！");
                            saveData.setTicker("《Twitter》からつぶやくと、今なら《Sジゴク》プレゼント！");
                        } else {
                            GameHelper.trace("Let's get <S.HELL> by Twitter!!");
                            saveData.setTicker("Let's get <S.HELL> by Twitter!!");
                        }
                    } else {
                        if (GameConfig.isKorean) {
                            GameHelper.trace("《Twitter》에서 트윗하면、지금은 《Sジゴク》GET！");
                            saveData.setTicker("《Twitter》에서 트윗하면、지금은 《Sジゴク》GET！");
                        } else if (GameConfig.isJapanese) {
                            GameHelper.trace("《Twitter》でつぶやいて《Sジゴク》GET！");
                            saveData.setTicker("《Twitter》でつぶやいて《Sジゴク》GET！");
                        } else {
                            GameHelper.trace("Let's get <S.HELL> by Twitter!!");
                            saveData.setTicker("Let's get <S.HELL> by Twitter!!");
                        }
                    }
                    // Returns early so the ticker set above is not cleared below.
                    return;
                }
            }
        }
        saveData.setTicker(null);
    }

    void updateButtons() {
        // Cleared on every call, so a hit lasts only one frame.
        tappedButton = 0;
        if (active) return;
        if (adManager.isAvailable() && utility.isReady()) {
            if (resultCode >= 3 || DebugFlags.enabled) {
                float x = GameConfig.left;
                float y = GameConfig.top + 100;
                if (config.tallScreen) y = GameConfig.top + 260 + GameConfig.marginY / 2.0f;
                y += 5;
                float w = 60;
                float h = 60;
                float slop = 5;
                int origin = 4;
                // Four 60-unit squares, two inset from each side with a 15-unit gap. Example: left
                // 0 and width 480 give x values of 5, 80, 415 and 340.
                float[][] rects = {
                        {x + slop, y, w, h},
                        {x + slop + w + 15, y, w, h},
                        {x + GameConfig.screenWidth - w - slop, y, w, h},
                        {x + GameConfig.screenWidth - w - slop - 15 - w, y, w, h}
                };
                // While forceRefresh is set, only limited mode hit-tests, and it passes 2 instead
                // of 4.
                if (forceRefresh) {
                    if (config.limitedMode) {
                        tappedButton = adManager.hitTest(rects, 2);
                    }
                } else {
                    tappedButton = adManager.hitTest(rects, origin);
                }
            }
        }
    }
}
