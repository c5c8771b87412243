package play_billing.purchase;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app store's billing service. It lists the products of item ids 0 to 15, but
 * a purchase always answers unpaid: nothing is granted unless a test itself calls
 * completePurchase, which reports the purchase to the listener as the store would.
 */
public class PurchaseUtil {
	/** Told of each paid purchase: the product id and its state (1 = purchased). */
	public interface Listener {
		void scrollToStage(String productId, int state);
	}

	public static class Product {
		public String sku;
		/** -1 unknown, 0 not purchased, 1 purchased. */
		public int state = -1;
		public String price = "";
		/** Japanese, Korean, other. */
		public String[] titles;
		public String[][] descriptions;
	}

	static final String[][] TITLES = {
			{"ジゴクモード", "지옥 모드", "HELL MODE"}, {"S.ジゴクモード", "S.지옥 모드", "S.HELL MODE"}, {"広告削除", "광고 삭제", "NO ADS"},
			{"コンティニューハート", "컨티뉴 하트", "CONTINUE HEART"}, {"全部入りセット", "올인원 세트", "ALL-IN SET"},
			{"S.ジゴク＋広告削除", "S.지옥＋광고 삭제", "S.HELL + NO ADS"}, {"ジゴク＋広告削除", "지옥＋광고 삭제", "HELL + NO ADS"},
			{"モードセット", "모드 세트", "MODE SET"}, {"ジゴク＋ハート３", "지옥＋하트 3", "HELL + 3 HEARTS"},
			{"S.ジゴク＋ハート３", "S.지옥＋하트 3", "S.HELL + 3 HEARTS"}, {"広告削除＋ハート３", "광고 삭제＋하트 3", "NO ADS + 3 HEARTS"},
			{"ハート４", "하트 4", "4 HEARTS"}};
	/** Title row of each item id. */
	static final int[] TITLE_OF = {0, 1, 2, 3, 3, 3, 3, 3, 4, 5, 6, 7, 8, 9, 10, 11};

	public final int itemCount = 16;
	public final String[] productIds = new String[itemCount];
	public final int[] itemValues = new int[itemCount];
	public final boolean[] purchased = new boolean[itemCount];
	public final boolean[] available = new boolean[itemCount];
	public final Map<String, Product> products = new HashMap<>();
	public boolean setupPending = true;
	public boolean errorOccurred;
	public Listener listener;
	/** The skus asked for. */
	public final List<String> requested = new ArrayList<>();
	/** The store's own record of what this account paid for. */
	final SharedPreferences paid;
	/** The game's own grants (its unlocks), kept under "tmp" + sku + "tmp" = 2 in its "values" preferences. */
	final SharedPreferences granted;
	final Context context;

	public PurchaseUtil(Context context) {
		this.context = context;
		paid = context.getSharedPreferences("store_stand_in", Context.MODE_PRIVATE);
		granted = context.getSharedPreferences("values", Context.MODE_PRIVATE);
	}

	boolean online() {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	/**
	 * Lists the products of productIds: unknown (state -1, no price) until the store is reached.
	 * An item the game granted itself counts as owned.
	 */
	public void setup() {
		setupPending = !online();
		for (int item = 0; item < itemCount; item++) {
			purchased[item] |= granted.getInt("tmp" + productIds[item] + "tmp", 0) == 2;
			Product product = products.get(productIds[item]);
			if (product == null) {
				product = new Product();
				product.sku = productIds[item];
				products.put(product.sku, product);
			}
			if (!setupPending) {
				product.state = paid.getBoolean(product.sku, false) ? 1 : 0;
				purchased[item] |= product.state == 1;
				product.price = "$" + (item < 3 ? "1.99" : item < 8 ? "0.99" : "2.99");
				product.titles = TITLES[TITLE_OF[item]];
				product.descriptions = new String[3][];
				for (int language = 0; language < 3; language++) {
					product.descriptions[language] = new String[]{product.titles[language], "", ""};
				}
			}
		}
	}

	public void refresh() {
		setup();
	}

	/** Reports again every purchase the store holds. */
	public void restorePurchases() {
		for (int item = 0; item < itemCount; item++) {
			if (paid.getBoolean(productIds[item], false)) {
				purchased[item] = true;
				listener.scrollToStage(productIds[item], 1);
			}
		}
	}

	/** The store answers unpaid: the purchase is only recorded as asked for. */
	public void purchase(String sku) {
		requested.add(sku);
	}

	/** For tests only: the store takes the payment for sku and reports the purchase. */
	public void completePurchase(String sku) {
		paid.edit().putBoolean(sku, true).commit();
		setup();
		listener.scrollToStage(sku, 1);
	}
}
