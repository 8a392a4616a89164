/*
 * Opens the system draw-over-other-apps permission screen for this app's own package, addressed
 * through a package: URI. On Android versions before 10 (Q) the click does nothing.
 */
package app.location.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

public final class OverlayPermissionClickListener implements View.OnClickListener {

  public final DrawOverOthersFragment owner;

  public OverlayPermissionClickListener(DrawOverOthersFragment owner) {
    this.owner = owner;
  }

  @Override public final void onClick(View view) {
    var owner = this.owner;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      var packageName = owner.requireContext().getPackageName();
      var uri = Uri.parse("package:" + packageName);
      var intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", uri);
      owner.startActivity(intent);
    }

  }
}
