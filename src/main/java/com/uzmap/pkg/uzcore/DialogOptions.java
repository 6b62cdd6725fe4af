/*
 * Describes a dialog as either an alert (type 0, with title, text and a modal flag) or a progress
 * indicator (type 1, with color and height). create builds one from a JSON context, and the two
 * factory methods build bare ones. isAlert tests the type code.
 */
package com.uzmap.pkg.uzcore;

import com.uzmap.pkg.uzcore.uzmodule.JSONContext;
import com.uzmap.pkg.uzcore.uzmodule.util.NumberUtil;

public class DialogOptions {
	public int type;
	public int height = 3;
	public int color;
	public boolean modal;
	public String text;
	public String title;

	public DialogOptions(int type) {
		this.type = type;
	}

	/**
	 * With extra, type 0 builds an alert, type 1 a progress, and any other type returns null.
	 * emptyAlert is consulted only when extra is null.
	 */
	public static DialogOptions create(boolean emptyAlert, JSONContext extra) {
		if (extra != null) {

			int type;

			type = NumberUtil.parseInt(extra.optString("type"), 0);

			DialogOptions dialogInfo = null;

			if (type == 0) {
				dialogInfo = new DialogOptions(type);
				dialogInfo.title = extra.optString("title", null);
				dialogInfo.text = extra.optString("text", null);
				// An absent modal key leaves the alert modal.
				dialogInfo.modal = extra.optBoolean("modal", true);
			} else if (type == 1) {
				dialogInfo = new DialogOptions(type);

				// An absent color key falls back to "#33B5E5" before it is parsed.
				dialogInfo.color = UZCoreUtil.parseColor(extra.optString("color", "#33B5E5"));

				// Height keeps its default of 3 unless the key is present with a non-null value.
				if (!extra.isNull("height")) {

					dialogInfo.height = extra.optInt("height");
				}
			}

			return dialogInfo;
		}

		if (emptyAlert) {
			return createAlert();
		}

		return null;
	}

	public static DialogOptions createAlert() {
		return new DialogOptions(0);
	}

	public static DialogOptions createProgress() {
		return new DialogOptions(1);
	}

	public boolean isAlert() {
		return type == 0;
	}
}
