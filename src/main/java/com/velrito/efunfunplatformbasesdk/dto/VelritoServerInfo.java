/*
 * Describes one game server with string fields, plus a flag for whether it was read from the local
 * record. It is Parcelable, so it can be passed in Intents and Bundles. The Parcel constructor
 * reads the fields in exactly the order writeToParcel writes them, and equals and hashCode depend
 * on serverid alone.
 */
package com.velrito.efunfunplatformbasesdk.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 游戏服务器
 */
public class VelritoServerInfo implements Parcelable {

	private String serverid;
	private String name;
	private String address;
	private String port;
	private String game;
	private String type;
	private String iswalled;
	private String info;
	private String md5;
	private String vers;
	/** "0" = open */
	private String status;
	/** notice shown when the server is not open */
	private String noticeAlt;
	/** read back from the local record */
	private boolean history;

	public VelritoServerInfo() {

	}

	/**
	 * Reads in the same order writeToParcel writes; adding or moving a field means changing both
	 * places, or every later field lands in the wrong variable. history comes back true only for
	 * an int of 1.
	 */
	protected VelritoServerInfo(Parcel in) {
		serverid = in.readString();
		name = in.readString();
		address = in.readString();
		port = in.readString();
		game = in.readString();
		type = in.readString();
		iswalled = in.readString();
		info = in.readString();
		md5 = in.readString();
		vers = in.readString();
		status = in.readString();
		noticeAlt = in.readString();
		history = in.readInt() == 1;
	}

	/**
	 * Parcelable needs this static CREATOR; Android finds it by name to rebuild single instances
	 * and arrays from a Parcel.
	 */
	public static final Creator<VelritoServerInfo> CREATOR = new Creator<VelritoServerInfo>() {
		@Override
		public VelritoServerInfo createFromParcel(Parcel in) {
			return new VelritoServerInfo(in);
		}

		@Override
		public VelritoServerInfo[] newArray(int size) {
			return new VelritoServerInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(serverid);
		dest.writeString(name);
		dest.writeString(address);
		dest.writeString(port);
		dest.writeString(game);
		dest.writeString(type);
		dest.writeString(iswalled);
		dest.writeString(info);
		dest.writeString(md5);
		dest.writeString(vers);
		dest.writeString(status);
		dest.writeString(noticeAlt);
		// The flag is written as the int 1 for true and 0 for false, to match the read in the
		// Parcel constructor.
		dest.writeInt(history ? 1 : 0);
	}

	/** servers are the same when their serverid is */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof VelritoServerInfo)) {
			return false;
		}
		// Two servers with the same serverid are equal even when name, address or status differ,
		// and two with null ids are also equal; a HashSet therefore keeps one entry per serverid.
		String id = ((VelritoServerInfo) o).serverid;
		return serverid == null ? id == null : serverid.equals(id);
	}

	@Override
	public int hashCode() {
		// A null serverid hashes to 0, which agrees with equals treating two null ids as equal.
		return serverid == null ? 0 : serverid.hashCode();
	}

	@Override
	public String toString() {
		return "VelritoServerInfo [serverid=" + serverid + ", name=" + name + ", address=" + address + ", port=" + port
				+ ", game=" + game + ", type=" + type + ", iswalled=" + iswalled + ", info=" + info + ", md5=" + md5
				+ ", vers=" + vers + ", status=" + status + ", noticeAlt=" + noticeAlt + ", history=" + history + "]";
	}

	public String getServerid() {
		return serverid;
	}

	public void setServerid(String serverid) {
		this.serverid = serverid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getGame() {
		return game;
	}

	public void setGame(String game) {
		this.game = game;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIswalled() {
		return iswalled;
	}

	public void setIswalled(String iswalled) {
		this.iswalled = iswalled;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getVers() {
		return vers;
	}

	public void setVers(String vers) {
		this.vers = vers;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getNoticeAlt() {
		return noticeAlt;
	}

	public void setNoticeAlt(String noticeAlt) {
		this.noticeAlt = noticeAlt;
	}

	public void setHistory(boolean history) {
		this.history = history;
	}
}
