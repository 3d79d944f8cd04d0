package com.android.trivialdrives.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the in-app billing helper's inventory: the purchases the store holds for the
 * device, paid and not consumed.
 */
public class Inventory {
    private final List<Purchase> purchases;

    Inventory(List<Purchase> purchases) {
        this.purchases = purchases;
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchases);
    }
}
