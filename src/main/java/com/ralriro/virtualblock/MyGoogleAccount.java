/*
 * Obtains and remembers an OAuth2 token with Drive scope for a Google account on the device. The
 * constructor loads the last account name and token from SharedPreferences. update invalidates the
 * held token and asks AccountManager for a new one, preferring the saved account; otherwise
 * AccountManager chooses or adds an account. Results arrive later in callbacks that set the fields
 * and save them, so getToken and getAccount may return null until a callback has run. delete
 * invalidates the token and forgets both values.
 */
package com.ralriro.virtualblock;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;

public class MyGoogleAccount {
	private static final String TAG = "MyGoogleAccount";
	private static final String SETTING_ACCOUNT = "googleAccount";
	private static final String SETTING_TOKEN   = "googleToken";
	private static final String AUTH_TOKEN_TYPE =  "oauth2:https://www.googleapis.com/auth/drive";
	private static final String ACCOUNT_TYPE    =  "com.google";
	
	/**
	 * _context must be an Activity, because update casts it for the account prompts. settings may
	 * be null, in which case nothing is loaded or saved.
	 */
	public MyGoogleAccount(Context _context, SharedPreferences _settings) {
		context = _context;
		settings = _settings;

		if ( null != settings ) {
			authAccount = settings.getString(SETTING_ACCOUNT, null);
			authToken   = settings.getString(SETTING_TOKEN, null);
		}
		
		manager  = AccountManager.get(context);
	}
	
	public void update() {
		if ( null != authToken ) {
			// Invalidating makes AccountManager issue a new token instead of returning the cached
			// one.
			manager.invalidateAuthToken(ACCOUNT_TYPE, authToken);
			authToken = null;
		}
		
		accounts = manager.getAccountsByType(ACCOUNT_TYPE);
		
		if( null != authAccount) {
			for (int i = 0; i < accounts.length; i++) {
				if( true == authAccount.equals(accounts[i].name)) {

					// A null handler means the callback runs on the main thread.
					manager.getAuthToken(accounts[i], AUTH_TOKEN_TYPE, null, (Activity)context, new AccountManagerCallback<Bundle>() {
						@Override
						public void run(AccountManagerFuture<Bundle> future) {
							try {
								Bundle bundle = future.getResult();
								authAccount  = bundle.getString(AccountManager.KEY_ACCOUNT_NAME);
								authToken    = bundle.getString(AccountManager.KEY_AUTHTOKEN);
								if ( null != settings) {
									SharedPreferences.Editor editor = settings.edit();
									editor.putString(SETTING_ACCOUNT, authAccount);
									editor.putString(SETTING_TOKEN, authToken);
									editor.commit();
								}
							}
							catch (OperationCanceledException e) {
								// On any failure the token stays null, because update cleared it
								// earlier.
								e.printStackTrace();
							}
							catch (AuthenticatorException e) {
								e.printStackTrace();
							}
							catch (IOException e) {
								e.printStackTrace();
							}
						}
					}, null);

					// Only the first matching account is used; the request below runs only when no
					// saved name matches.
					return;
				}
			}
		}
		
		// AccountManager picks an account of this type that supports the token type, prompting the
		// user to choose or add one if needed.
		manager.getAuthTokenByFeatures(ACCOUNT_TYPE, AUTH_TOKEN_TYPE, null, (Activity)context, null, null, new AccountManagerCallback<Bundle>() {
			@Override
			public void run(AccountManagerFuture<Bundle> future) {

				try {
					Bundle bundle = future.getResult();
					authAccount = bundle.getString(AccountManager.KEY_ACCOUNT_NAME);
					authToken   = bundle.getString(AccountManager.KEY_AUTHTOKEN);
					if ( null != settings) {
						SharedPreferences.Editor editor = settings.edit();
						editor.putString(SETTING_ACCOUNT, authAccount);
						editor.putString(SETTING_TOKEN, authToken);
						editor.commit();
					}
					
				}
					catch (OperationCanceledException e) {
						e.printStackTrace();
				}				
				catch (AuthenticatorException e) {
					e.printStackTrace();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}, null);
	}
	
	/**
	 * Null until update has been called.
	 */
	public Account[] getAccountList() {
		return accounts;
	}
	
	public String getAccount() {
		return authAccount;
	}
	
	public String getToken() {
		return authToken;
	}
	
	public void delete() {
		if (null != manager && null != authToken ) {
			manager.invalidateAuthToken(ACCOUNT_TYPE, authToken);
		}
		
		if ( null != settings) {
			SharedPreferences.Editor editor = settings.edit();
			editor.remove(SETTING_ACCOUNT);
			editor.remove(SETTING_TOKEN);
			editor.commit();
		}
		
		authToken = null;
		authAccount = null;
	}

	private Context context = null;
	private AccountManager manager = null;
	private SharedPreferences settings = null;
	
	private String   authAccount = null;
	private String   authToken   = null;
	private Account  accounts[]  = null;

}
