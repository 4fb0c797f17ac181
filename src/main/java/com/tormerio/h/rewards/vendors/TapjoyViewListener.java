/*
 * Tracks whether the Tapjoy wall is showing. Both open callbacks and viewWillClose set
 * offerWallOpen. viewDidClose notifies the adapter's listener before clearing the flag.
 */
package com.tormerio.h.rewards.vendors;

import com.tormerio.log.Logger2;
import com.tapjoy.TapjoyViewNotifier;

class TapjoyViewListener implements TapjoyViewNotifier {
    final TapjoyAdapter adapter;


    TapjoyViewListener(TapjoyAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void viewDidClose(int viewType) {
        Logger2.debug("viewDidClose " + viewType);
        adapter.notifyListener();
        adapter.offerWallOpen = false;
    }

    @Override
    public void viewDidOpen(int viewType) {
        Logger2.debug("viewDidOpen " + viewType);
        adapter.offerWallOpen = true;
    }

    @Override
    public void viewWillClose(int viewType) {
        Logger2.debug("viewWillClose " + viewType);
        // Stays true while closing, so a failed offers response arriving now does not call load()
        // before viewDidClose notifies.
        adapter.offerWallOpen = true;
    }

    @Override
    public void viewWillOpen(int viewType) {
        Logger2.debug("viewWillOpen " + viewType);
        adapter.offerWallOpen = true;
    }

}
