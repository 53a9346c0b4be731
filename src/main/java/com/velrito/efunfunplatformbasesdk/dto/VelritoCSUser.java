/*
 * Holds seven strings about a user, role, game and server, set once in the constructor with no
 * setters, so they do not change after creation; six of them can be read through getters.
 */
package com.velrito.efunfunplatformbasesdk.dto;

/**
 * 客服中心的用户信息
 */
public class VelritoCSUser {

	private String userId;
	private String sessionId;
	private String serverName;
	private String roleName;
	private String gameName;
	private String gameCode;
	private String serverCode;

	public VelritoCSUser(String userId, String sessionId, String serverName, String roleName, String gameName,
			String gameCode, String serverCode) {
		this.userId = userId;
		this.sessionId = sessionId;
		this.serverName = serverName;
		this.roleName = roleName;
		this.gameName = gameName;
		this.gameCode = gameCode;
		this.serverCode = serverCode;
	}

	public String getUserId() {
		return userId;
	}

	public String getServerName() {
		return serverName;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getGameName() {
		return gameName;
	}

	public String getGameCode() {
		return gameCode;
	}

	public String getServerCode() {
		return serverCode;
	}
}
