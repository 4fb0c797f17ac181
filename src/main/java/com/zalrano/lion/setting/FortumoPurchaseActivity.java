/*
 * Starts a purchase as soon as the activity is created and then finishes. startPurchase configures
 * an mp.g object, choosing one pair of strings when Logger2 reports debug mode and another
 * otherwise, adds fixed values and the launcher icon, and passes the built result to the inherited
 * a method. Each of the overridden callbacks a to e, and onActivityResult, calls the superclass
 * first and then only writes a debug log line.
 */
package com.zalrano.lion.setting;

import android.content.Intent;
import android.os.Bundle;

import com.hitalkphone.hitalk.R;
import com.tormerio.log.Logger2;

public class FortumoPurchaseActivity extends mp.d {

  private void startPurchase() {
      mp.g payment = new mp.g();
      // Same debug check that CreditsActivity uses to choose its purchase strings.
      if (Logger2.isDebugMode()) {
          payment.a("YOUR_FORTUMO_SERVICE_ID_DEV", "YOUR_FORTUMO_SECRET_DEV");
      } else {
          payment.a("YOUR_FORTUMO_SERVICE_ID", "YOUR_FORTUMO_SECRET");
      }
      payment.b("Level 1.");
      payment.a(1.50);
      payment.a(true);
      payment.a(R.drawable.ic_launcher);
      a(payment.a());
      this.finish();
  }

  @Override
  protected void a(mp.h response) {
      super.a(response);
      Logger2.debug("onPaymentCanceled(int arg0 =" + response + ")");
  }

  @Override
  protected void b(mp.h response) {
      super.b(response);
      Logger2.debug("onPaymentFailed(int arg0 =" + response + ")");
  }

  @Override
  protected void c(mp.h response) {
      super.c(response);
      Logger2.debug("onPaymentPending(int arg0 =" + response + ")");
  }

  @Override
  protected void d(mp.h response) {
      super.d(response);
      Logger2.debug("onPaymentSuccess(int arg0 =" + response + ")");
  }

  @Override
  protected void e(mp.h response) {
      super.e(response);
      Logger2.debug("onUseAlternativePaymentMethod(int arg0 =" + response + ")");
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      Logger2.debug("onActivityResult(int arg0 =" + requestCode + ", int arg1=" + resultCode + ", Intent arg2=" + data + ")");
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      startPurchase();
  }
}
