/*
 * Stand-in for the in-app billing inventory (see IabHelper): the purchases owned, by sku.
 */
package com.calretia.billing;

import java.util.Map;

public class Inventory {
	private final Map<String, Purchase> mPurchases;

	Inventory(Map<String, Purchase> purchases) {
		mPurchases = purchases;
	}

	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}
}
