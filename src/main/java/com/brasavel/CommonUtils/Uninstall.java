/*
 * Starts the system uninstall screen for one package, given its name and a Context to launch from.
 */
package com.brasavel.CommonUtils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Uninstall {
	private String packageName;
	private Context mContext;

	public Uninstall(Context mContext, String packagename) {
		// The "package:" scheme turns the name into a package URI for ACTION_DELETE.
		packageName = "package:" + packagename;
		this.mContext = mContext;
	}

	public void uninstall() {
		Uri packageURI = Uri.parse(packageName);

		Intent intent = new Intent(Intent.ACTION_DELETE);

		intent.setData(packageURI);

		mContext.startActivity(intent);
	}

}
