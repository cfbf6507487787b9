/*
 * A titleless dialog that announces a successful enrolment. The constructor inflates the layout
 * and binds the views, and the close icon and the main button both only dismiss the dialog. Each
 * time the dialog starts, it sets an account preference flag to 1 through AccountPrefs.
 */
package com.bokecc.szmainmodule.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bokecc.AppCore;
import com.bokecc.datastore.prefs.AccountPrefs;
import com.bokecc.szmainmodule.R;

public class SignSuccessDialog extends Dialog {
	private ImageView closeIcon;
	private TextView titleText;
	private Button goStudyButton;
	
	public SignSuccessDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View contentView = LayoutInflater.from(context).inflate(R.layout.sign_success_dialog, null);
		bindViews(contentView);
		setContentView(contentView);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs on every start, not only the first, so showing the dialog again writes the flag
		// again.
		AccountPrefs.setNeedRefreshListenClassList(AppCore.getInstance().getAppContext(), 1);
	}

	private void bindViews(View view) {
		closeIcon = (ImageView) view.findViewById(R.id.iv_close);
		closeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		goStudyButton = (Button) view.findViewById(R.id.go_study);
		goStudyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});


		titleText = (TextView) view.findViewById(R.id.super_dialog_title);
	}

	/**
	 * Can be called any time after construction, because the title view is bound in the
	 * constructor; the name is placed between book-title marks.
	 */
	public void setCourseName(String courseName) {
		titleText.setText("您已成功报名《" + courseName + "》");
	}

}
