package jp.akunososhiki_globalClass;

/**
 * Stand-in for the ad network (banner, reward and native ads). It records where the banner is
 * and whether it should show, but no ad is ever loaded or shown.
 */
public class AdManager {
	public boolean bannerVisible;
	public float bannerX, bannerY;
	public boolean adsRemoved;
	public boolean landscape;

	public void moveBanner(int slot, float x, float y) {
		bannerX = x;
		bannerY = y;
	}

	public void setBannerVisible(boolean visible) {
		bannerVisible = visible;
	}

	public void hide() {
		bannerVisible = false;
	}

	public void setLandscape(boolean landscape) {
		this.landscape = landscape;
	}

	public void setAdsRemoved(boolean removed) {
		adsRemoved = removed;
	}

	/** Ads show unless they were bought away. */
	public boolean isEnabled() {
		return !adsRemoved;
	}

	/** No ad network: nothing is requested. */
	public void load() {
	}

	public void load(int slot, int count) {
	}

	public void refresh() {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}

	/** No native ads: there are none to tap and none give a bonus. */
	public boolean isAvailable() {
		return false;
	}

	public int hitTest(float[][] rects, int count) {
		return 0;
	}

	public boolean hasBonus() {
		return false;
	}

	/** The network's share campaign, which the share dialogs offer, is on. */
	public boolean isShareAvailable() {
		return true;
	}
}
