/*
 * Reports a click as the primary action to the request-location fragment's listener, which it gets
 * through getListener.
 */
package app.location.ui;

import android.view.View;

public final class ListenerActionClickListener implements View.OnClickListener {

  public final RequestLocationFragment owner;

  public ListenerActionClickListener(RequestLocationFragment owner) {
    this.owner = owner;
  }

  @Override public final void onClick(View view) {
    var owner = this.owner;
    owner.getListener().onPrimaryAction(owner);
  }
}
