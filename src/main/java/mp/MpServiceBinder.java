package mp;

import android.os.Binder;

/**
 * The local binder MpActivity gets when it binds MpService.
 */
class MpServiceBinder extends Binder {

    private final MpService service;

    MpServiceBinder(MpService service) {
        this.service = service;
    }

    MpService getService() {
        return service;
    }
}
