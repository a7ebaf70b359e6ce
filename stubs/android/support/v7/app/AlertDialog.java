/*
 * Extends the framework AlertDialog, unlike appcompat's class, so framework calls and shadows see
 * it; its Builder keeps only a message, two buttons and a view.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Small replacement for appcompat-v7's AlertDialog (not available here): the framework's
 * android.app.AlertDialog with the Builder members the app calls.
 */
public class AlertDialog extends android.app.AlertDialog {

	protected AlertDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	public static class Builder {
		private final Context context;
		private final int themeResId;
		private CharSequence message, positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;
		private View view;

		public Builder(Context context, int themeResId) {
			this.context = context;
			this.themeResId = themeResId;
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public Builder setView(View view) {
			this.view = view;
			return this;
		}

		// Unset parts stay null, which the framework dialog leaves out.
		public AlertDialog create() {
			AlertDialog dialog = new AlertDialog(context, themeResId);
			dialog.setMessage(message);
			dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
			dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
			dialog.setView(view);
			return dialog;
		}

		public AlertDialog show() {
			AlertDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
}
