/*
 * Plain login record of user name and password. UserPref serialises it with fastjson and matches
 * saved users by userName.
 */
package net.prilalio.posonline4s.bean;

/** A saved login (stored as JSON by UserPref). */
public class PrefUser {
	private String userName;
	private String password;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
