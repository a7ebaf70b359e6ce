package billing;

import com.selvilia.transwhizengtchlite.util.IabResult;

/**
 * Stand-in for Google Play in-app billing, which is not rebuilt here. Nothing can be bought: the
 * owned add-value level is 0 (unpaid) and a purchase fails, unless a test has set the purchase.
 */
public class BillingStandIn {
	// Play billing response codes
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	private static boolean bPurchased = false;

	public static int queryAddValueLevel() {
		return bPurchased ? 1 : 0;
	}

	public static IabResult purchaseAddValue() {
		if (bPurchased)
			return new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchased");
		return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Not purchased: in-app billing is not available");
	}

	// Only tests call this.
	public static void setPurchasedForTest(boolean purchased) {
		bPurchased = purchased;
	}
}
