/*
 * Collects what an inventory query returns in two maps keyed by SKU. The add methods are
 * package-private, and so is the constructor, so only code in this package builds an Inventory and
 * fills it; callers outside only read it through the getters.
 */
package com.telnevio.echo.util;

import java.util.HashMap;
import java.util.Map;

/**
 * What an inventory query found: the products owned and the store details of the products asked
 * for, both keyed by SKU.
 */
public class Inventory {
    private Map<String, SkuDetails> mSkuMap = new HashMap<>();
    private Map<String, Purchase> mPurchaseMap = new HashMap<>();

    Inventory() {
    }

    /** Returns null when the store gave no details for this SKU. */
    public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }

    /** Returns null when the SKU is not owned. */
    public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }

    public boolean hasPurchase(String sku) { return mPurchaseMap.containsKey(sku); }

    /**
     * The key is the SKU read from the object itself, so a second entry with the same SKU replaces
     * the first.
     */
    void addSkuDetails(SkuDetails d) { mSkuMap.put(d.getSku(), d); }

    void addPurchase(Purchase p) { mPurchaseMap.put(p.getSku(), p); }
}
