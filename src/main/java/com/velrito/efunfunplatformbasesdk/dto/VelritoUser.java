/*
 * Holds a platform user's login id, session id, state, user type and value as strings, and is
 * Parcelable so it can be passed between screens. The Parcel constructor must read the five
 * strings in the same order writeToParcel writes them.
 */
package com.velrito.efunfunplatformbasesdk.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 平台用户
 */
public class VelritoUser implements Parcelable {

	private String loginId;
	private String sessionid;
	/** "1" = guest (trial) account */
	private String state;
	private String userType;
	/** the ck of login / check session */
	private String value;

	public VelritoUser() {

	}

	/**
	 * Order must match writeToParcel: loginId, sessionid, state, userType, value; a mismatch gives
	 * no error, it just moves values into the wrong fields.
	 */
	protected VelritoUser(Parcel in) {
		loginId = in.readString();
		sessionid = in.readString();
		state = in.readString();
		userType = in.readString();
		value = in.readString();
	}

	/**
	 * Android looks up this static CREATOR to rebuild a VelritoUser, or an array of them, from a
	 * Parcel.
	 */
	public static final Creator<VelritoUser> CREATOR = new Creator<VelritoUser>() {
		@Override
		public VelritoUser createFromParcel(Parcel in) {
			return new VelritoUser(in);
		}

		@Override
		public VelritoUser[] newArray(int size) {
			return new VelritoUser[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(loginId);
		dest.writeString(sessionid);
		dest.writeString(state);
		dest.writeString(userType);
		dest.writeString(value);
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
