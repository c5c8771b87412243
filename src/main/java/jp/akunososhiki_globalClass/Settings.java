/*
 * Holds the edition's switches and the settings title in Japanese and English; of these, only
 * debug is static.
 */
package jp.akunososhiki_globalClass;

/** The edition's switches. */
public class Settings {
	public static boolean debug;
	public boolean smartPass;
	public boolean noShop;
	public boolean showAllItems;
	public int frameRate = 60;
	public String titleJa = "設定";
	public String titleEn = "Settings";
}
