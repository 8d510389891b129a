/*
 * The login SDK as an app uses it: the SDK starts with the Application; a LoginHandler logs in a
 * Session and tells its listener how it went. run.sh login runs it in the device stand-in.
 */
package example;

import android.app.Application;

import com.garbero.android.Garbero;
import com.garbero.android.session.LoginHandler;
import com.garbero.android.session.LoginResult;
import com.garbero.android.session.Session;

public class LoginExample extends Application implements LoginHandler.OnLoginFinishedListener {

	@Override
	public void onCreate() {
		super.onCreate();
		Garbero.start(this);
	}

	public void login(String email, String password, String appKey) {
		LoginHandler loginHandler = new LoginHandler(this);
		loginHandler.addOnLoginFinishedListener(this);
		loginHandler.login(new Session(Garbero.getClient()), email, password, appKey,
				Garbero.getClient().getAppInfo().getVersion());
	}

	@Override
	public void onLoginFinished(LoginResult result) {
		System.out.println("Login finished: " + result);
	}
}
