package app.game;

import android.app.AlertDialog;
import android.content.DialogInterface;

import jp.akunososhiki_globalClass.AdManager;
import jp.akunososhiki_globalClass.DataStore;
import jp.akunososhiki_globalClass.GameManager;
import jp.akunososhiki_globalClass.Renderer;
import jp.akunososhiki_globalClass.SoundPlayer;
import jp.akunososhiki_globalClass.Sprite;
import jp.akunososhiki_globalClass.Utility;

import play_billing.purchase.PurchaseUtil;

/**
 * Turns purchase flags into unlock modes, bonus points and the list of items to show, and shows
 * the share, menu and error dialogs.
 */
public class GameScene {

    /**
     * Static, so the count outlives each instance; restoreScreen does the full sprite load only
     * while it is below 1.
     */
    public static int launchCount = 0;

    public int achieveScore1, achieveScore2;
    public int claimState1, claimState2;
    int keyDownIndex;
    public int lastTouch;
    public float touchX, touchY;
    public float downX;
    public int holdTime;
    public int baseBonus, extraBonus, bonusPoints;
    public boolean canTweet;
    public int pendingItem, dragStart;
    public int ageGroup;
    public boolean active, autoPlay, ready;
    public int[] itemIds;
    public int countdown;
    public int filterMode;
    boolean busy;
    public int lives;
    public float angleDelta;
    int colorIndex;
    public int activeMode;
    public boolean isPaused;
    public String[] labels;
    public int activeCount;
    int dialogResult, dialogStyle, dialogType;
    public int extraCount, errorCode, achievementState1, achievementState2;
    boolean boost, bgmPlaying;
    public boolean[] isSelectedFlags;
    int idleCounter;
    public int cellSize, randomIndex;
    public int holdIndex, adStatus, cardTimerA, cardTimerB, autoClaimTimer, lastBoughtItem, pendingCount;
    public boolean forceRefresh;
    public float layoutScale;
    float dialogScale;
    public int[][] itemLayout;
    public int bannerX;
    int baseY, bannerY;
    public int[][] itemTable;
    int frameTimer;
    public boolean bursting;
    public Sprite[] sprites;
    Sprite[] smallSprites;

    private boolean adShown, disposed;

    public static boolean inputBlocked;
    public static int frameCount2;

    GameManager config;
    Renderer renderer;
    DataStore dataStore;
    SoundPlayer audio;
    Utility utility;
    public PurchaseUtil purchase;
    AdManager adManager;

    public static class MenuItem {
        public String label = "";
        int index = -1;
        public int value;
        public boolean enabled;

        /**
         * The second argument is stored in index and the third in value; enabled always starts
         * true.
         */
        public MenuItem(String label, int value, int defaultValue) {
            this.label = label;
            this.index = value;
            this.value = defaultValue;
            this.enabled = true;
        }
    }

    /**
     * Rebuilds unlock state from purchase flags. It does nothing after dispose or while the
     * renderer blocks purchase sync. An owned bundle also sets the flags of the items it contains,
     * so later checks need only look at purchased[0..2].
     */
    public void initButtons() {
        if (disposed) return;
        if (renderer.isPurchaseSyncBlocked()) return;
        if (holdIndex == 1) purchase.purchased[0] = true;
        activeMode = 0;
        bonusPoints = 0;
        for (int id = 0; id < purchase.itemCount; id++) {
            if (id == 0 || id == 8 || id == 10 || id == 11 || id == 12 || id == 1 || id == 9 || id == 13) {
                if (purchase.purchased[id]) {
                    purchase.purchased[0] = true;
                    if (activeMode == 0) activeMode = 1;
                    // A timer of -2 marks an unlock that came from a purchase; the checks after
                    // the loop switch mode only for positive timers.
                    cardTimerA = -2;
                    claimState1 = -1;
                    // A state already at 101 is kept; any other value becomes -1.
                    if (achievementState1 != 101) achievementState1 = -1;
                }
            }

            if (id == 1 || id == 8 || id == 9 || id == 11 || id == 13) {
                if (purchase.purchased[id]) {
                    purchase.purchased[1] = true;
                    // Unlike the first group, this overwrites activeMode, so owning any item of
                    // this group leaves the loop at mode 2.
                    activeMode = 2;
                    cardTimerB = -2;
                    claimState2 = -1;
                    if (achievementState2 != 101) achievementState2 = -1;
                }
            }

            // The stored "Ads" value follows purchased[2]. Ids are walked in order, so an earlier
            // id may turn ads back on before a later owned bundle removes them again; only the
            // state at the end of the pass counts.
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
                        // The banner comes back only when it is allowed and the play count is past
                        // the ad-free plays.
                        if (renderer.bannerAllowed && GameManager.playCount > GameManager.adFreePlays) adManager.setBannerVisible(true);
                    }
                }
            }

            // Items 3–8 give 1 point, 9–11 give 2, 12–14 give 3 and 15 gives 4, capped at 5.
            // Owning 9 and 12 gives 2 + 3 = 5, and adding 15 still gives 5. updateOptions uses the
            // same amounts for its room check.
            if (id >= 3 && id <= 8 && purchase.purchased[id]) bonusPoints += 1;
            if (id >= 9 && id <= 11 && purchase.purchased[id]) bonusPoints += 2;
            if (id >= 12 && id <= 14 && purchase.purchased[id]) bonusPoints += 3;
            if (id == 15 && purchase.purchased[id]) bonusPoints += 4;
            if (bonusPoints >= 5) bonusPoints = 5;
            if (bonusPoints > 0) autoClaimTimer = -2;
        }

        // Positive timers override the mode chosen above; B is checked last, so it wins when both
        // are positive.
        if (cardTimerA > 0) activeMode = 1;
        if (cardTimerB > 0) activeMode = 2;
        if (activeMode == 1 && adStatus == 0) adStatus = 1;

        saveTimer();
    }

    void reloadSpriteSets() {
        renderer.loadImages(sprites, Renderer.countOf(sprites), "g");
        renderer.loadImages(smallSprites, Renderer.countOf(smallSprites), "s");
        renderer.loadImages(renderer.titleSprites, Renderer.countOf(renderer.titleSprites), GameManager.japanese ? "title_j" : "title_e");
    }

    /**
     * Sets autoPlay when the item at itemIds[countdown] counts as owned. countdown must point at a
     * filled slot, because empty slots hold -1. With showAllItems only the item's own flag counts.
     */
    public void checkItemAvailable() {
        if (renderer.isItemCheckBlocked()) return;
        autoPlay = false;
        if (config.settings.showAllItems) {
            if (purchase.purchased[itemIds[countdown]]) autoPlay = true;
            return;
        }

        // A negative timer means the unlock came through a purchase in initButtons.
        if (itemIds[countdown] == 0 && activeMode >= 1 && cardTimerA < 0) autoPlay = true;
        if (itemIds[countdown] == 1 && activeMode >= 2 && cardTimerB < 0) autoPlay = true;
        // Items 3–7 count as owned once bonus points reach the cap of 5.
        if (itemIds[countdown] >= 3 && itemIds[countdown] <= 7 && bonusPoints >= 5) autoPlay = true;

        for (int n = 0; n < purchase.itemCount; n++) {
            // Item 2 counts as owned when any ad-removal item (2, 8, 9, 10 or 14) is owned.
            if (itemIds[countdown] == 2 && (n == 2 || n == 8 || n == 9 || n == 10 || n == 14) && purchase.purchased[n]) {
                autoPlay = true;
            }
        }
        if (itemIds[countdown] >= 8 && purchase.purchased[itemIds[countdown]]) autoPlay = true;
    }

    void scrollToItem(int cellIdx, int itemIdx) {
        // keyDownIndex acts as a percentage: with 50 and cellIdx 4 the scale is 2.0.
        audio.playScaled(cellIdx * (keyDownIndex / 100f), itemIdx);
    }

    public void restoreScreen() {
        // The first launch loads every sprite set; later calls reload only the small sprites.
        if (launchCount < 1) {
            loadSprites();
        } else {
            renderer.reloadImages(smallSprites);
        }

        activeCount = 1;
        // Input stays blocked and the pending item is dismissed before the screen returns; the
        // banner is hidden and not allowed again here.
        inputBlocked = true;
        utility.dismiss(pendingItem);
        pendingItem = -1;
        frameTimer = 0;
        frameCount2 = 0;

        if (adManager.bannerVisible) adManager.setBannerVisible(false);

        audio.play(1100);

        renderer.bannerAllowed = false;

        if (launchCount < 1 || forceRefresh) bursting = true;
    }

    public void showNetworkError() {
        activeCount = 5;
        // The dialog is built on the UI thread. activeCount changes at once, but the error state
        // is cleared only in the OK handler, which runs on the UI thread. The dialog is not
        // cancelable, so OK is the only way to close it.
        config.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = "Network Error";
                String msg = "Network Error";

                if (GameManager.japanese) {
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
                                errorCode = 0;
                                dragStart = 0;
                                utility.dismiss(pendingItem);
                                pendingItem = -1;
                                renderer.refreshRequested = true;
                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    public void onTick() {
        update3();
        idleCounter++;

        // Counts down each tick, and a count that reaches 0 lands on -1, e.g. 2, 1, -1, -2.
        // Negative values keep falling, so -1 lasts one tick.
        autoClaimTimer--;
        if (autoClaimTimer == 0) autoClaimTimer = -1;

        saveTimer();
    }

    void showShareDialog() {
        // The state is set even when no dialog is shown, because another message is up or canTweet
        // is false.
        achievementState1 = 11;

        if (!utility.isMessageShowing() && canTweet) {
            if (adManager.isShareAvailable()) {
                dialogResult = 0;
                dialogType = 1;
                String title;
                String msg;
                String cancelLabel;

                if (GameManager.japanese) {
                    title = Renderer.concat("【", labels[1], "】");
                    msg = Renderer.concat("ＳＮＳ投稿で即ゲット！\n(または", labels[0], "のスコア\n", achieveScore1, "pでゲット)\n\n");
                    cancelLabel = "とじる";
                    dialogStyle = 5;
                } else if (GameManager.korean) {
                    title = Renderer.concat("【", labels[1], "】");
                    msg = Renderer.concat("SNS 이용하면 바로 GET\n(아니면　", labels[0], "의 스코어\n", achieveScore1, "p로 GET)\n\n");
                    cancelLabel = "닫기";
                    Renderer.registerGlyphs("닫기");
                    dialogStyle = 5;
                } else {
                    title = Renderer.concat("[", labels[1], "]");
                    msg = Renderer.concat("Share with SNS and get it now!\n(Or by scoring ", achieveScore1, "pts in ", labels[0], ".)\n\n");
                    cancelLabel = "CLOSE";
                    dialogStyle = 5;
                }

                utility.showPopup(new Utility.Popup(title, msg, cancelLabel, null, null) {
                    @Override
                    public void onClose() {
                    }
                });
            } else {
                String title;
                String msg;

                if (GameManager.japanese) {
                    title = Renderer.concat("【", labels[1], "】");
                    msg = Renderer.concat(labels[0], "のスコア\n", achieveScore1, "pでゲット!!");
                } else if (GameManager.korean) {
                    title = Renderer.concat("【", labels[1], "】");
                    msg = Renderer.concat(labels[0], "의　스코어\n", achieveScore1, "로 GET!!");
                } else {
                    title = Renderer.concat("[", labels[1], "]");
                    msg = Renderer.concat("Get by scoring\n", achieveScore1, "pts in ", labels[0], "!!");
                }

                utility.showMessage(title, msg);
            }

            audio.play(1100);
        }

        saveTimer();
    }

    void showMenu() {
        audio.play(renderer.menuSound);
        // The rows below are added after this call, in order; the blank rows act as spacers.
        utility.showMessage(null, null);

        String settingsLabel = GameManager.japanese ? config.settings.titleJa : config.settings.titleEn;
        Renderer.registerGlyphs(settingsLabel);
        utility.addRow(new Utility.Popup.Row(settingsLabel) {
        });

        String blank = " ";
        utility.addRow(new Utility.Popup.Row(blank) {
        });

        // An age group of 0 shows up to 12, 1 shows 13–17 and any other value shows 18 and over.
        int age = config.profile.getAgeGroup();
        String ageText = GameManager.japanese
                ? "あなたの年齢は" + (age == 0 ? "〔〜12歳〕" : age == 1 ? "〔13〜17歳〕" : "〔18歳以上〕") + "です"
                : "Your age is" + (age == 0 ? "〔〜12〕" : age == 1 ? "〔13〜17〕" : "〔Over18〕");

        utility.addRow(new Utility.Popup.Row(ageText) {
            @Override
            public void onTap() {
                utility.closeMessage();
                // Tapping the age row closes the message and clears the age confirmation.
                config.profile.setAgeConfirmed(false);
            }
        });

        utility.addRow(new Utility.Popup.Row(blank) {
        });

        String policyTitle = GameManager.japanese ? "【プライバシーポリシー】" : "[ Privacy Policy ]";
        Renderer.registerGlyphs(policyTitle);

        utility.addRow(new Utility.Popup.Row(policyTitle) {
            @Override
            public void onTap() {
                String policyTitle = GameManager.japanese ? "【プライバシーポリシー】" : "[ Privacy Policy ]";
                Renderer.registerGlyphs(policyTitle);
                String policyUrl = Renderer.concat("privacy_policy", GameManager.japanese ? "_jp" : "_en");
                utility.openDocument(policyTitle, policyUrl, false);
            }
        });

        utility.addRow(new Utility.Popup.Row(blank) {
        });

        String version = Renderer.concat("                              app version: ", config.appVersion, "  ");
        if (GameManager.japanese) {
            version = Renderer.concat("                        アプリバージョン: ", config.appVersion, "  ");
        }

        utility.addRow(new Utility.Popup.Row(version) {
        });
    }

    void showSecondShareDialog() {
        achievementState2 = 11;

        if (!utility.isMessageShowing() && canTweet) {
            // The test is the reverse of showShareDialog, and any nonzero holdIndex also leads to
            // the plain message.
            if (holdIndex != 0 || !adManager.isShareAvailable()) {
                int totalBonus = baseBonus + extraBonus;
                String title;
                String msg;

                if (GameManager.japanese) {
                    title = Renderer.concat("【", labels[2], "】ゲットのチャンス!!");
                    // Japanese and Korean show the total in units of 10,000 with integer division,
                    // so 55000 shows as 5; English shows the full number.
                    msg = Renderer.concat(labels[1], "のスコア\n", achieveScore2, "pでゲット!!\n\n※またはトータルスコア\n", lastTouch / 10000, "万でゲット\n(現在：", totalBonus, "p)");
                } else if (GameManager.korean) {
                    title = Renderer.concat("【", labels[2], "】");
                    msg = Renderer.concat(labels[1], "의　스코어\n", achieveScore2, "로 GET!!\n\n※아니면 토탈 스코어\n", lastTouch / 10000, "만으로 GET\n(현재：", totalBonus, "p)");
                } else {
                    title = Renderer.concat("[", labels[2], "]");
                    msg = Renderer.concat("Get by scoring\n", achieveScore2, "pts in ", labels[1], "!!\n\n※Or the total score of\n", lastTouch, "pts to reveal.\n(Current:", totalBonus, "pts)");
                }

                utility.showMessage(title, msg);
            } else {
                String title;
                String msg;
                String cancelLabel;
                dialogResult = 0;
                dialogType = 1;

                if (GameManager.japanese) {
                    title = Renderer.concat("【", labels[2], "】");
                    msg = Renderer.concat("ＳＮＳ投稿で即ゲット！\n(または", labels[1], "のスコア\n", achieveScore2, "pでゲット)\n\n");
                    cancelLabel = "とじる";
                    dialogStyle = 5;
                } else if (GameManager.korean) {
                    title = Renderer.concat("【", labels[2], "】");
                    msg = Renderer.concat("SNS 이용하면 바로 GET\n(아니면　", labels[1], "의 스코어\n", achieveScore2, "p로 GET)\n\n");
                    cancelLabel = "닫기";
                    Renderer.registerGlyphs("닫기");
                    dialogStyle = 5;
                } else {
                    title = Renderer.concat("[", labels[2], "]");
                    msg = Renderer.concat("Share with SNS and get it now!\n(Or by scoring ", achieveScore2, "pts in ", labels[1], ".)\n\n");
                    cancelLabel = "CLOSE";
                    dialogStyle = 5;
                }

                utility.showPopup(new Utility.Popup(title, msg, cancelLabel, null, null) {
                    @Override
                    public void onClose() {
                    }
                });
            }

            audio.play(1100);
        }

        saveTimer();
    }

    /**
     * Fills itemIds with the ids to list, in id order, and sets extraCount to their number.
     * itemIds must hold at least purchase.itemCount entries; unused slots stay -1.
     */
    public void updateOptions() {
        if (renderer.isItemListBlocked()) return;
        extraCount = 0;

        for (int n = 0; n < purchase.itemCount; n++) {
            itemIds[n] = -1;
        }

        if (config.settings.showAllItems) {
            for (int n = 0; n < purchase.itemCount; n++) {
                if (purchase.available[n]) {
                    itemIds[extraCount] = n;
                    extraCount++;
                }
            }
            return;
        }

        // Writes purchase flags: an unlock from initButtons, or holdIndex 1, counts as owning item
        // 0, and likewise for item 1.
        if ((activeMode >= 1 && cardTimerA < 0) || holdIndex == 1) purchase.purchased[0] = true;
        if (activeMode >= 2 && cardTimerB < 0) purchase.purchased[1] = true;

        for (int n = 0; n < purchase.itemCount; n++) {
            // Items 0, 8, 10, 11 and 12 are listed only when filterMode is not 2 or 3 and item 0
            // is available. Items 1, 8, 9, 11 and 13 are listed only when filterMode is not 1 or 3
            // and item 1 is available. Mode 3 hides both groups.
            if ((filterMode != 2 && filterMode != 3 && purchase.available[0] || (n != 0 && n != 8 && n != 10 && n != 11 && n != 12))
                    && (filterMode != 1 && filterMode != 3 && purchase.available[1] || (n != 1 && n != 8 && n != 9 && n != 11 && n != 13))
                    && purchase.available[n]) {
                // Owned items outside 3–6 are listed here; owned items 3–6 are never listed.
                if (purchase.purchased[n] && (n < 3 || n >= 7)) {
                    itemIds[extraCount] = n;
                    extraCount++;
                } else {

                    if (n == 0) {
                        itemIds[extraCount] = n;
                        extraCount++;
                    }

                    // Item 1 is offered only after item 0 is owned.
                    if (n == 1 && purchase.purchased[0]) {
                        itemIds[extraCount] = n;
                        extraCount++;
                    }

                    if (n == 2) {
                        itemIds[extraCount] = n;
                        extraCount++;
                    }

                    if (n >= 3 && n <= 7 && (!purchase.purchased[n] || n == 7)) {
                        itemIds[extraCount] = n;
                        extraCount++;
                        // only the first unowned item of 3..7 is listed
                        n = 7;
                    } else if (n >= 8 && n <= 15) {
                        // Counts owned items among 0–2, which decides the bundle that fits what is
                        // already owned.
                        int ownedCount = 0;

                        for (int m = 0; m <= 2; m++) {
                            if (purchase.purchased[m]) ownedCount++;
                        }

                        // Each bundle needs room under the cap of 5 for its bonus from
                        // initButtons. With bonusPoints 3 there is room for 2, so 8–11 can show
                        // and 12–15 cannot.
                        if (n == 8 && ownedCount == 0 && 5 - bonusPoints >= 1) {
                            itemIds[extraCount] = n;
                            extraCount++;
                        }

                        if (n == 9 && ownedCount == 1 && purchase.purchased[0] && 5 - bonusPoints >= 2) {
                            itemIds[extraCount] = n;
                            extraCount++;
                        }

                        if (n == 10 && ownedCount == 1 && purchase.purchased[1] && 5 - bonusPoints >= 2) {
                            itemIds[extraCount] = n;
                            extraCount++;
                        }

                        if (n == 11 && ownedCount == 1 && purchase.purchased[2] && 5 - bonusPoints >= 2) {
                            itemIds[extraCount] = n;
                            extraCount++;
                        }

                        if (n == 12 && !purchase.purchased[0] && 5 - bonusPoints >= 3) {
                            itemIds[extraCount] = n;
                            extraCount++;
                        }

                        if (n == 13 && !purchase.purchased[1] && purchase.purchased[0] && 5 - bonusPoints >= 3) {
                            itemIds[extraCount] = n;
                            extraCount++;
                        }

                        if (n == 14 && !purchase.purchased[2] && 5 - bonusPoints >= 3) {
                            itemIds[extraCount] = n;
                            extraCount++;
                        }

                        if (n == 15 && 5 - bonusPoints >= 4) {
                            itemIds[extraCount] = n;
                            extraCount++;
                        }
                    }
                }
            }
        }
    }
}
