/*
 * Click listener that runs its ActionCallback once on every click; every variant value, including
 * those not listed, ends in that same single run.
 */
package app.keyboard;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class ActionClickListener2 implements View.OnClickListener {
	public final int variant;
	public final Function0 action;

	public ActionClickListener2(Function0 actionCallback, int variant) {
		this.variant = variant;
		this.action = actionCallback;
	}

	@Override
	public final void onClick(View view) {
		switch (this.variant) {
			case 0:
				this.action.invoke();
				break;
			case 1:
				this.action.invoke();
				break;
			default:
				this.action.invoke();
				break;
		}
	}
}
