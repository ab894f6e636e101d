/*
 * Compares BidItem objects by their price strings read as doubles, in ascending order, so a sort
 * puts the lowest price first.
 */
package com.lannevel.union.sdk.utils;

import com.lannevel.union.sdk.bid.BidItem;

import java.util.Comparator;

public class MtgComparatorSort implements Comparator<BidItem> {
    @Override
    public int compare(BidItem o1, BidItem o2) {
        try {
            if (Double.parseDouble(o1.getPrice()) > Double.parseDouble(o2.getPrice())) {
                return 1;
            } else if (Double.parseDouble(o1.getPrice()) < Double.parseDouble(o2.getPrice())) {
                return -1;
            }
        } catch (Exception e1) {
            // A null or non-numeric price on either side makes the two items compare as equal.
            return 0;
        }
        return 0;
    }
}
