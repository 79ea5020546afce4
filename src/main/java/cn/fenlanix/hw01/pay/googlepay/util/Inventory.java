/*
 * Collects owned purchases keyed by SKU. Adding a second purchase for the same SKU replaces the
 * first, and getAllPurchases returns a new list in the order each SKU was first added.
 */
package cn.fenlanix.hw01.pay.googlepay.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Owned (not yet consumed) purchases, by SKU.
 */
public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<>();

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(mPurchaseMap.values());
    }
}
