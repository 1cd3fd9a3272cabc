package jp.co.jalmevik.android.lobi;

import android.content.Context;
import android.text.TextUtils;

import com.kayac.lobi.sdk.LobiCore;
import com.kayac.lobi.sdk.LobiCoreAPI;
import com.kayac.lobi.sdk.chat.LobiChat;

import jp.co.jalmevik.android.plugin.common.LogUtil;

import org.json.JSONObject;

/**
 * Process-wide singleton; the context given on the first getInstance call is kept for the life of
 * the process.
 */
public class LobiManager
{
	private Context mContext = null;
	private static LobiManager mLobiManager = null;

	private LobiManager(Context context)
	{
		mContext = context;
	}

	/**
	 * Get LobiManager instance
	 * 
	 * @param context
	 *            A parent context
	 * @return LobiManager
	 */
	static public synchronized LobiManager getInstance(Context context)
	{

		// Later calls ignore their context argument and return the instance built by the first
		// call.
		if (mLobiManager == null)
		{
			mLobiManager = new LobiManager(context);
		}

		return mLobiManager;
	}

	/**
	 * Initialize Lobi
	 */
	public void setup()
	{
		LobiCore.setup(mContext);
	}

	/**
	 * Check Lobi is setup
	 * 
	 * @return boolean
	 */
	public boolean isSetup()
	{
		return LobiCore.isSetup();
	}

	/**
	 * Register instant user account and login
	 * 
	 * @param name
	 *            user name
	 * @param externalId
	 *            a user external id
	 * @param imageUrlStr
	 *            user profile image url
	 */
	public void signupWithBaseName(String name, String externalId,
			String imageUrlStr)
	{
		// All three values must be non-empty; otherwise nothing is sent to the SDK and only an
		// error is logged.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(externalId)
				|| TextUtils.isEmpty(imageUrlStr))
		{
			LogUtil.e(this, "signupWithBaseName missing parameter");
			return;
		}

		LobiCoreAPI.signupWithBaseName(name,
				externalId, imageUrlStr, new LobiCoreAPI.APICallback()
				{
					public void onResult(int code, JSONObject response)
					{
						// A non-zero code is only logged; success and the response body are not
						// used.
						if (code != 0)
						{
							LogUtil.d(this,
									"signupWithBaseName code : "
											+ code);
							return;
						}
					}
				});
	}

	/**
	 * Prepare login player
	 * 
	 * @param externalId
	 *            Target user external id
	 * @param name
	 *            Target user name
	 * @param imageUrlStr
	 *            Target user profile image Url
	 */
	public void prepareExternalId(String externalId, String name,
			String imageUrlStr)
	{
		// Any empty argument stops the call before the SDK sees it.
		if (TextUtils.isEmpty(imageUrlStr) || TextUtils.isEmpty(externalId)
				|| TextUtils.isEmpty(name))
		{
			LogUtil.e(this,
					"[Error] prepareExternalId error, missing parameter.");
			return;
		}

		LobiCore.prepareExternalId(externalId, name, imageUrlStr);
		LogUtil.d(this, "prepareExternalId");
	}

	/**
	 * Check Login the player is signed in
	 * 
	 * @return boolean is signed in
	 */
	public boolean isSignedIn()
	{
		return LobiCore.isSignedIn();
	}

	/**
	 * Opens the Lobi game room list view
	 * 
	 * @param listType
	 *            Room type
	 */
	public void presentGroupList(String listType)
	{
		// Null or empty shows the default list; any value other than "public" or "private" opens
		// nothing.
		if (TextUtils.isEmpty(listType))
		{
			LobiChat.presentGroupList();
		} else if ("public".equals(listType))
		{
			LobiChat.presentGroupListWithGroupListType(LobiChat.GroupListType.Public);
		} else if ("private".equals(listType))
		{
			LobiChat.presentGroupListWithGroupListType(LobiChat.GroupListType.Private);
		}
	}

	/**
	 * Join chat
	 * 
	 * @param groupExternalId
	 *            Target external group to join
	 * @param password
	 *            Password of joining private group
	 */
	public void openChatWithGroupExternalId(String groupExternalId,
			String password)
	{
		// Both id and password must be non-empty, so a group cannot be opened here with an empty
		// password.
		if (TextUtils.isEmpty(groupExternalId) || TextUtils.isEmpty(password))
		{
			LogUtil.e(this, "openChatWithGroupExternalId missing parameter");
			return;
		}

		LobiChat.openChatWithGroupExternalId(groupExternalId, password);

		LogUtil.d(this, "openChatWithGroupExternalId : " + groupExternalId
				+ "/" + password);
	}

	
	/**
	 * Request chat joining
	 * 
	 * @param userExternalId user external id
	 */
	public void create1on1GroupWithUserExternalId(String userExternalId) {
		if (TextUtils.isEmpty(userExternalId))
		{
			LogUtil.e(this, "create1on1GroupWithUserExternalId missing parameter");
			return;
		}
		
		// Only a non-zero result code is logged; the response is never read.
		LobiChat.create1on1GroupWithUserExternalId(userExternalId, new LobiCoreAPI.APICallback() {
			
			@Override
			public void onResult(int code, JSONObject response) {
				if (code != 0) {
					LogUtil.d(this,
							"create1on1GroupWithUserExternalId code : " + code);
					return;
				}
				
			}
		});
	}
}
