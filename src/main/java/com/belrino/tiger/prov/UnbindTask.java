package com.belrino.tiger.prov;

/**
 * Runnable that calls owner.sendUpdateRequest with the captured account id.
 */
class UnbindTask implements Runnable {

    final ProvManager owner;
    private final String accountId;

    UnbindTask(ProvManager owner, String accountId) {
        this.owner = owner;
        this.accountId = accountId;
    }

    @Override
    public void run() {
        owner.sendUpdateRequest(accountId);
    }

}
