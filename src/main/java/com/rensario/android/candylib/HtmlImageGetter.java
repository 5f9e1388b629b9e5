/*
 * Loads the image named by an HTML source attribute from the app's drawable resources, for
 * rendering HTML text.
 */
package com.rensario.android.candylib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

final class HtmlImageGetter implements Html.ImageGetter {

	private Context context;

	HtmlImageGetter(Context context) {
		this.context = context;
	}

	@Override
	public final Drawable getDrawable(String source) {
		// src names one of the app's drawables
		int id = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
		// An unknown name makes getIdentifier return 0, and getDrawable then throws.
		Drawable d = context.getResources().getDrawable(id);
		// A drawable's bounds start empty, so without this the image would be laid out at zero
		// size.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		return d;
	}

}
