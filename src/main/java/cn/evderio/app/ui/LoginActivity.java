/*
 * Logs a user in from a username and password form. A click on the login button trims both fields
 * and checks each for emptiness. If both are filled in, it shows a loading dialog, stores the
 * values in the shared params map and starts a worker thread. That thread calls
 * AppContext.loginVerify and posts a result code to a Handler, which dismisses the dialog and
 * shows a toast. The params map and the dlg dialog are shared between the click listener, the
 * worker thread and the handler.
 */
package cn.evderio.app.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.evderio.app.AppContext;
import cn.evderio.app.AppException;
import cn.evderio.app.R;
import cn.evderio.app.bean.User;
import cn.evderio.app.common.StringUtils;
import cn.evderio.app.common.UIHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {
	private Button btnReturn;
	private Button btnLogin;

	private TextView tvHeadTitle;

	private EditText etUsername;
	private EditText etPassword;
	/**
	 * Reused for every attempt; each click overwrites both keys before the thread starts, so the
	 * worker reads the latest input.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	/**
	 * Created once in initView, shown for each submitted login and dismissed by the handler,
	 * whatever message arrives.
	 */
	private AlertDialog dlg = null;
	/**
	 * The handler also accepts -1, which carries an AppException instead of a plain result.
	 */
	public static final int LOGIN_FAILURE = 0;// 登录失败
	public static final int LOGIN_SUCCESS = 1;// 登录成功

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zh_login);

		initView();
	}

	private void initView() {
		btnReturn = (Button) findViewById(R.id.btn_return);
		btnLogin = (Button) findViewById(R.id.btn_login);
		tvHeadTitle = (TextView) findViewById(R.id.head_title);

		etUsername = (EditText) findViewById(R.id.login_username);
		etPassword = (EditText) findViewById(R.id.login_password);

		dlg = new AlertDialog.Builder(this).create();

		tvHeadTitle.setText(getResources().getText(R.string.main_menu_login));

		btnReturn.setOnClickListener(listener);
		btnLogin.setOnClickListener(listener);

	}

	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_return:
				LoginActivity.this.finish();
				break;
			case R.id.btn_login:
				// Trimming means input made only of spaces becomes an empty string before the
				// checks below.
				String username = etUsername.getText().toString().trim();
				String password = etPassword.getText().toString().trim();

				// Username is checked first, so a click shows at most one error prompt.
				if (StringUtils.isEmpty(username)) {
					errorPrompt(etUsername, R.string.login_account_prompt);
				} else if (StringUtils.isEmpty(password)) {
					errorPrompt(etPassword, R.string.login_password_prompt);
				} else {
					// Shown before UIHelper.showLoadingDialog receives it, so the helper works on
					// a dialog that is already visible.
					dlg.show();
					UIHelper.showLoadingDialog(dlg, LoginActivity.this,
							R.string.login_dialog_loading);

					params.put("username", username);
					params.put("password", password);
					// Each valid click starts a new thread, keeping the network request off the UI
					// thread.
					new Thread(loginThread).start();// 开启新线程用于登录验证
				}
				break;
			}
		}
	};

	private Runnable loginThread = new Runnable() {// 登录验证
		public void run() {
			try {
				AppContext appcontext = (AppContext) getApplicationContext();
				// A null user is reported as LOGIN_FAILURE, and an AppException is reported as
				// code -1, so every path posts exactly one message.
				User user = appcontext.loginVerify(params);
				if (user != null) {
					//登录成功
					handler.sendEmptyMessage(LOGIN_SUCCESS);
					// Runs after the success message is posted; the user object is passed on to
					// the user center screen.
					UIHelper.showUserCenter(LoginActivity.this, user);
				} else
					//登录失败
					handler.sendEmptyMessage(LOGIN_FAILURE);
			} catch (AppException e) {
				e.printStackTrace();
				// obtainMessage(-1, e) puts the exception in msg.obj, which the handler casts back
				// to AppException.
				handler.sendMessage(handler.obtainMessage(-1, e));
			}

		}
	};

	/**
	 * Built during activity construction, so the Handler is bound to the main thread's looper and
	 * its toasts run on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissing before the switch closes the dialog for success, failure and error alike.
			dlg.dismiss();
			super.handleMessage(msg);
			// -1 carries the AppException of a failed request.
			switch (msg.what) {
			case -1:
				((AppException) msg.obj).makeToast(LoginActivity.this);
				break;
			case LOGIN_FAILURE:// 登录失败
				UIHelper.ToastMessage(LoginActivity.this,
						getResources().getText(R.string.login_failure)
								.toString());
				break;
			case LOGIN_SUCCESS:// 登录成功
				UIHelper.ToastMessage(LoginActivity.this,
						getResources().getText(R.string.login_success)
								.toString());
				break;
			}
		}
	};

	private void errorPrompt(EditText editText, int id) {
		String str = getResources().getText(id).toString();
		SpannableStringBuilder ssbuilder = new SpannableStringBuilder(str);
		ssbuilder.setSpan(0, 0, str.length(), 0);
		// Focus moves to the faulty field so that its error message is displayed there.
		editText.requestFocus();
		editText.setError(ssbuilder);
	}
}
