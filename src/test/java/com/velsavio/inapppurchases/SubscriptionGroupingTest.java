/*
 * Checks that SubscriptionGrouping finds the group a product belongs to and the product's place
 * within a given group, and returns -1 when the product is not found.
 */
package com.velsavio.inapppurchases;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SubscriptionGroupingTest {
    @Test
    public void productsAreFoundByGroupAndByPlaceInTheirGroup() {
        SubscriptionGrouping grouping = new SubscriptionGrouping();
        String[] vip = {"vip_monthly", "vip_yearly"};
        grouping.addGroup(new String[] {"pass_weekly"});
        grouping.addGroup(vip);
        // Changing the array after addGroup leaves the group as it was, because the group keeps
        // its own copy of the IDs. As a result "changed_later" is found in no group.
        vip[0] = "changed_later";

        assertEquals(1, grouping.getSubscriptionGroupIndexForProductId("vip_monthly"));
        assertEquals(-1, grouping.getSubscriptionGroupIndexForProductId("changed_later"));
        assertEquals(1, grouping.getIndexInGroupForSubscriptionProductId("vip_yearly", 1));
        // pass_weekly is in group 0, so looking for it in group 1 gives -1.
        assertEquals(-1, grouping.getIndexInGroupForSubscriptionProductId("pass_weekly", 1));
    }
}
