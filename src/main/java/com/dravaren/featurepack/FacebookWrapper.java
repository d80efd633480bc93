/*
 * Connects native code to a Facebook SDK session: login, a lookup of the user's id and name, and a
 * feed-post dialog. login and post each return a new Object token at once, run their work on the
 * UI thread, and later report the outcome by passing that same token to one of the native notify*
 * methods. The constructor loads the cached user id and name from shared preferences, reads the
 * app id from native code, and installs a new active session that keeps its token in shared
 * preferences. After a login succeeds, a "me" request refreshes the id and name and saves them,
 * and only then is completion reported.
 */
package com.dravaren.featurepack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;
import com.facebook.android.FacebookError;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

public class FacebookWrapper implements Session.StatusCallback
{
	/**
	 * Name of the preferences file; the two keys below are entries inside it.
	 */
	private static final String USER_DETAILS_KEY = "FACEBOOK_USER_DETAILS";
	private static final String USER_ID_KEY = "FACEBOOK_USER_ID";
	private static final String USER_NAME_KEY = "FACEBOOK_USER_NAME";
	
	private final String m_AppId;
	
	private Activity m_Activity = null;
	private final TokenCachingStrategy m_Strategy;
	private String m_UserId = null;
	private String m_UserName = null;

	public FacebookWrapper(Activity activity)
	{
		m_Activity = activity;
		
		// Uses only m_Activity, so it must run after m_Activity is assigned above.
		loadUserDetails();
		
		// m_AppId and m_Strategy must both be set before createNewSession, which reads them to
		// build the session.
		m_AppId = nativeGetAppId();
		m_Strategy = new SharedPreferencesTokenCachingStrategy(activity);
		createNewSession();
	}

	/**
	 * Hands the activity result to the active session so a login opened through openForPublish can
	 * finish; does nothing when there is no active session.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) 
	{
		Session session = Session.getActiveSession();
		if (session != null) 
		{
			session.onActivityResult(m_Activity, requestCode, resultCode, data);
		}
	}

	/**
	 * createNewSession registers this on every session it builds, but state changes are ignored
	 * here; login outcomes come through the per-request callback in login.
	 */
	@Override
	public void call(Session session, SessionState state, Exception exception)
	{
	}
	
	/**
	 * The token is returned before the Runnable runs, so every outcome for it arrives later
	 * through a notifyLogin* call.
	 */
	public Object login(final Activity activity)
	{
		final Object token = new Object();
		
		activity.runOnUiThread(new Runnable()
        {
			@Override
            public void run()
			{
				try
				{
					Session session = Session.getActiveSession();
					if (!session.isOpened())
					{
						// Replaces the active session with a freshly built one, which also
						// detaches this wrapper's callback from the old session.
						session = createNewSession();
						Session.OpenRequest request = new Session.OpenRequest(activity);
						request.setPermissions("publish_actions");
						request.setCallback(new Session.StatusCallback() 
                        {
                            @Override
                            public void call(Session session,
                                    SessionState state, Exception exception) 
                            {
                                // States that are neither opened nor closed are ignored, so
                                // nothing is reported until the session settles.
                                // Once settled, the callback is removed, so a later logout or
                                // token update reports nothing for this token.
                                if (session.isOpened()) 
                                {
                                	session.removeCallback(this);
                                	onLoginComplete(token);
                                } 
                                else if (session.isClosed()) 
                                {
                                	session.removeCallback(this);
                                	// A cancel exception is reported as a cancel; a close with no
                                	// exception is reported as an error with a fixed message.
                                	if (exception != null)
	                                {
										if (exception instanceof FacebookOperationCanceledException)
										{
											invokeLoginCancel(token);
										}
										else
										{
											invokeLoginError(token, exception.getMessage());
										}
                                	}
                                	else
                                	{
                                		invokeLoginError(token, "Unknown error.");
                                	}
                                }
                            }
                        });
			
				// Completes asynchronously through the callback above, once authorizeCallback
				// passes along the activity result.
				session.openForPublish(request);
					} 
					else 
					{
						// An already open session skips opening and goes straight to the profile
						// lookup.
						onLoginComplete(token);
					}
				} 
				catch (FacebookError error) 
				{
					invokeLoginError(token, error.getMessage());
				}
				catch (Exception error) 
				{
					invokeLoginError(token, error.getMessage());
				}
            }
        }); 
		return token;
	}
	
	/**
	 * Reloads the cached id and name first, so the getters return saved values while the request
	 * runs. If the lookup returns no user, the cached values are loaded again. Either way, and
	 * even when building the request throws, invokeLoginComplete is called once, so a completed
	 * login can leave the id and name stale or null.
	 */
	private void onLoginComplete(final Object token) {
        final Session session = Session.getActiveSession();
        try {
        	loadUserDetails();
            Request request = Request.newMeRequest(session, 
                    new Request.GraphUserCallback() 
                    {
                        @Override
                        public void onCompleted(GraphUser user, Response response) 
                        {
                        	if (user != null)
                        	{
	                            m_UserId = user.getId();
	                            m_UserName = user.getName();
	                            
	                            saveUserDetails();
                        	}
                        	else
                        	{
                        		loadUserDetails();
                        	}
                        	
                        	invokeLoginComplete(token);
                        }
                    });
            request.executeAsync();
        } catch (Exception ex) 
        {
        	ex.printStackTrace();
			invokeLoginComplete(token);
        }
    }
	
	/**
	 * Only closes the session; the saved id and name stay in preferences and in the fields.
	 */
	public void logout() 
	{
		Session session = Session.getActiveSession();
		if (session.isOpened()) 
		{
			session.close();
		}
	}
	
	public boolean isLoggedIn()
	{
		Session session = Session.getActiveSession();
		return session != null && session.isOpened();
	}
	
	/**
	 * Returns null, with no callback to follow, when there is no open session. Otherwise the
	 * result comes later through notifyPost* with the returned token.
	 */
	public Object post(Bundle params)
	{
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened())
		{
			final Object token = new Object();
			
			m_Activity.runOnUiThread(new Runnable() 
			{
			    @Override
			    public void run() 
			    {
					
			    	// Built on the UI thread, because a dialog must be shown from it.
			    	final WebDialog dialog = new WebDialog.FeedDialogBuilder(m_Activity,
							session,
							params)
					    .setOnCompleteListener(new WebDialog.OnCompleteListener() 
					    {
					        @Override
					        public void onComplete(Bundle values, FacebookException error) 
					        {
					            if (error == null) 
					            {
					                // A result without a post_id and without an error is treated
					                // as a cancel.
					                String postId = values.getString("post_id");
					                if (postId != null) 
					                {
					                    invokePostComplete(token, postId);
					                } 
					                else 
					                {
					                	invokePostCancel(token);
					                }
					            } 
					            else 
					            {
									if (error instanceof FacebookOperationCanceledException)
									{
										invokePostCancel(token);
									}
									else
									{
										invokePostError(token, error.getMessage());
									}
					            }
					        }
					    })
					    .build();
					dialog.show();
			    }
			});
			
			return token;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Returns the last fetched or cached id, or null if none has been saved yet.
	 */
	public String getUserId()
	{
		return m_UserId;
	}
	
	public String getUserName()
	{
		return m_UserName;
	}
	
	/**
	 * The new session uses m_AppId and the shared-preferences token cache, so a saved token can be
	 * picked up. The callback is removed from the old session first, so only the active session
	 * reaches call.
	 */
	private Session createNewSession() 
	{
		Session oldSession = Session.getActiveSession();
		if (oldSession != null) 
		{
			oldSession.removeCallback(this);
		}
		
		Session session = new Session.Builder(m_Activity)
			.setApplicationId(m_AppId)
			.setTokenCachingStrategy(m_Strategy)
			.build();
		
		session.addCallback(this);
		
		Session.setActiveSession(session);
		
		return session;
    }
	
	private void loadUserDetails()
	{
		SharedPreferences savedSession = m_Activity.getSharedPreferences(USER_DETAILS_KEY, Context.MODE_PRIVATE);
		
		// Missing entries give null.
		m_UserId = savedSession.getString(USER_ID_KEY, null);
		m_UserName = savedSession.getString(USER_NAME_KEY, null);
	}
	
	/**
	 * commit writes synchronously on the calling thread, which here is the callback of the "me"
	 * request.
	 */
	private void saveUserDetails()
	{
		SharedPreferences savedSession = m_Activity.getSharedPreferences(USER_DETAILS_KEY, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = savedSession.edit();
		
	    editor.putString(USER_ID_KEY, m_UserId);
	    editor.putString(USER_NAME_KEY, m_UserName);
	    
	    editor.commit();
	}
	
	/**
	 * These invoke* methods only forward to their native counterparts, so every result for a token
	 * goes through one place.
	 */
	private void invokeLoginComplete(Object token)
	{
		notifyLoginComplete(token);
	}
	
	private void invokeLoginCancel(Object token)
	{
		notifyLoginCancel(token);
	}
	
	private void invokeLoginError(Object token, String message)
	{
		notifyLoginError(token, message);
	}
	
	private void invokePostComplete(Object token, String postId)
	{
		notifyPostComplete(token, postId);
	}
	
	private void invokePostCancel(Object token)
	{
		notifyPostCancel(token);
	}
	
	private void invokePostError(Object token, String message)
	{
		notifyPostError(token, message);
	}
	
	/**
	 * nativeGetAppId is read only once, in the constructor.
	 */
	native String nativeGetAppId();
	native void notifyLoginComplete(Object token);
	native void notifyLoginCancel(Object token);
	native void notifyLoginError(Object token, String message);
	native void notifyPostComplete(Object token, String postId);
	native void notifyPostCancel(Object token);
	native void notifyPostError(Object token, String message);
}
