package mp;

import android.app.Activity;
import android.content.Intent;

/**
 * Base activity for apps that take payments: a(request) opens MpActivity, and its result comes
 * back to a (canceled or not paid), b (failed), c (pending), d (paid) or e (use another payment
 * method).
 */
public class d extends Activity {

    private static final int REQUEST_PAYMENT = 0x4d50;

    protected void a(f request) {
        startActivityForResult(request.a(this), REQUEST_PAYMENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PAYMENT) {
            return;
        }
        h response = new h(data);
        switch (response.billingStatus) {
            case 1:
                c(response);
                break;
            case 2:
                d(response);
                break;
            case 3:
                b(response);
                break;
            case 4:
                e(response);
                break;
            default:
                a(response);
                break;
        }
    }

    protected void a(h response) {
    }

    protected void b(h response) {
    }

    protected void c(h response) {
    }

    protected void d(h response) {
    }

    protected void e(h response) {
    }
}
