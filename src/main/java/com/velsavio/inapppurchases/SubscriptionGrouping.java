/*
 * Holds ordered groups of subscription product ids, added one array at a time, and answers which
 * group an id is in and its position inside that group. The first group containing the id wins,
 * and -1 means not found.
 */
package com.velsavio.inapppurchases;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubscriptionGrouping {
    final private List<List<String>> _subscriptionGroups = new ArrayList<List<String>>();

    public void addGroup(String[] group) {
        List<String> newGroup = new ArrayList<String>();
        Collections.addAll(newGroup, group);
        _subscriptionGroups.add(newGroup);
    }

    public int getSubscriptionGroupIndexForProductId(String productId) {
        for (int groupIndex = 0; groupIndex < _subscriptionGroups.size(); ++groupIndex) {
            List<String> group = _subscriptionGroups.get(groupIndex);
            if (group.contains(productId)) {
                return groupIndex;
            }
        }
        return -1;
    }

    /**
     * groupIndex must be in range, for example a result of getSubscriptionGroupIndexForProductId
     * other than -1; otherwise get throws IndexOutOfBoundsException.
     */
    public int getIndexInGroupForSubscriptionProductId(String productId, int groupIndex) {
        List<String> group = _subscriptionGroups.get(groupIndex);
        return group.indexOf(productId);
    }
}
