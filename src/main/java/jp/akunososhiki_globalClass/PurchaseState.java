/*
 * Holds two flags that other code sets and reads; nothing in this class changes them.
 */
package jp.akunososhiki_globalClass;

/** Whether this install is the premium edition, or has everything unlocked. */
public class PurchaseState {
	public boolean isPremium;
	public boolean isUnlocked;
}
