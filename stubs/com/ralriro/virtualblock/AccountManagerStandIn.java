package com.ralriro.virtualblock;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

/**
 * Stand-in for Google's account service on the device: it signs in the first (or the given)
 * account of the type without asking, and issues it a token that DriveStandIn accepts until it
 * is invalidated.
 */
@Implements(AccountManager.class)
public class AccountManagerStandIn extends ShadowAccountManager {
	/** token to account name, for every token issued and not invalidated */
	public static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
	private static int issued = 0;

	@Implementation
	protected AccountManagerFuture<Bundle> getAuthTokenByFeatures(String accountType, String authTokenType,
			String[] features, Activity activity, Bundle addAccountOptions, Bundle getAuthTokenOptions,
			AccountManagerCallback<Bundle> callback, Handler handler) {
		Account[] accounts = getAccountsByType(accountType);
		return answer(0 == accounts.length ? null : accounts[0], callback, handler);
	}

	/**
	 * Any token type is granted at once here; the real AccountManager may instead return a
	 * KEY_INTENT asking the user to allow access.
	 */
	@Implementation
	protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
			Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
		return answer(account, callback, handler);
	}

	@Implementation
	protected void invalidateAuthToken(String accountType, String authToken) {
		TOKENS.remove(authToken);
	}

	private AccountManagerFuture<Bundle> answer(final Account account, AccountManagerCallback<Bundle> callback, Handler handler) {
		final Bundle bundle = new Bundle();
		if (null != account) {
			String token = "token" + (++issued) + "-" + account.name;
			TOKENS.put(token, account.name);
			bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
			bundle.putString(AccountManager.KEY_AUTHTOKEN, token);
		}
		final AccountManagerFuture<Bundle> future = new AccountManagerFuture<Bundle>() {
			@Override
			public boolean cancel(boolean mayInterruptIfRunning) {
				return false;
			}

			@Override
			public boolean isCancelled() {
				return false;
			}

			@Override
			public boolean isDone() {
				return true;
			}

			@Override
			public Bundle getResult() throws AuthenticatorException {
				if (null == account) throw new AuthenticatorException("no account of this type");
				return bundle;
			}

			@Override
			public Bundle getResult(long timeout, TimeUnit unit) throws AuthenticatorException {
				return getResult();
			}
		};
		// the callback runs later on the handler's thread, the main thread when none is given
		if (null != callback) {
			(null == handler ? new Handler(Looper.getMainLooper()) : handler).post(() -> callback.run(future));
		}
		return future;
	}
}
