/*
 * Forwards a click to the Huawei splash fragment's listener as the primary action, passing that
 * fragment along.
 */
package app.location.ui;

import android.view.View;

public final class ConfirmClickListener implements View.OnClickListener {

  public final HuaweiSplashFragment owner;

  public ConfirmClickListener(HuaweiSplashFragment owner) {
    this.owner = owner;
  }

  @Override public final void onClick(View view) {
    var owner = this.owner;
    owner.listener.onPrimaryAction(owner);
  }
}
