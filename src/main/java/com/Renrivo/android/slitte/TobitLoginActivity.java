package com.Renrivo.android.slitte;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.NotificationManager;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.squareup.otto.Subscribe;

/**
 * The account login screen: user name and password open the account session. It closes once the
 * login succeeded, and leads into the app when it was the app's only screen.
 */
public class TobitLoginActivity extends BaseActivity {

	/** Request code of the Google sign-in the main activity answers. */
	public static final int GOOGLE_RESULTCODE = 9001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final EditText userName = new EditText(this);
		userName.setHint(R.string.login_user_name);
		final EditText password = new EditText(this);
		password.setHint(R.string.login_password);
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		Button login = new Button(this);
		login.setText(R.string.STR_Chayns_Login);
		login.setOnClickListener(v -> LoginManager.getInstance().openTobitSession(LoginTypes.Tobit, null,
				userName.getText().toString(), password.getText().toString()));

		LinearLayout form = new LinearLayout(this);
		form.setOrientation(LinearLayout.VERTICAL);
		form.addView(userName);
		form.addView(password);
		form.addView(login);
		setContentView(form);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventBus.getInstance().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getInstance().unregister(this);
	}

	@Subscribe
	public void onLoggedInEvent(OnLoggedInEvent event) {
		if (!event.isSuccess()) {
			NotificationManager.getInstace().showCrouton(this, getString(R.string.login_failed));
			return;
		}
		if (isTaskRoot()) {
			startActivity(new Intent(this, SlitteSplashScreenActivity.class));
		}
		finish();
	}
}
