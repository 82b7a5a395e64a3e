/*
 * Stand-in for the app store's billing service, which is not rebuilt here. It answers that the
 * application is not purchased; only a test's own call to setPurchased changes that answer.
 */
package store;

public final class AppStore {
	private static boolean purchased;

	private AppStore() {
	}

	/** Whether the store holds a purchase of the product for this user. */
	public static boolean isPurchased(String productId) {
		return purchased;
	}

	/** For tests only: what the store answers from now on. */
	public static void setPurchased(boolean value) {
		purchased = value;
	}
}
