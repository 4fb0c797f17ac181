/*
 * Posted by BindResultTask two seconds after a successful account creation. It builds a
 * PayingTypeStore on that task's activity and records EarnPreferUser only when the currency
 * balance is above zero. It then runs the store's paying-type check in every case.
 */
package com.zalrano.lion.prov;

import com.tormerio.virtualcurrency.PayingTypeStore;
import com.tormerio.virtualcurrency.api.CurrencyManager;
import com.tormerio.virtualcurrency.api.PayingUserType;

/**
 * Create account(earn rewards) task
 */
class EarnRewardTask implements Runnable {

    /**
     * Result task
     */
    final BindResultTask task;

    /**
     * Constructor
     * @param task register result task
     */
    EarnRewardTask(final BindResultTask task) {
        this.task = task;
    }

    @Override
  public void run() {
        final PayingTypeStore store = new PayingTypeStore(task.activity);

        if (CurrencyManager.peekInstance().getBalance() > 0) {
            store.recordPayingType(PayingUserType.EarnPreferUser);
        }

        store.checkPayingType();
    }
}
