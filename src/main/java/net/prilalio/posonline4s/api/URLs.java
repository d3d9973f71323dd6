/*
 * Fixed endpoint addresses that the API clients read.
 */
package net.prilalio.posonline4s.api;

public class URLs {

	// 用户资料：GET取资料（userId, token），POST以XML提交资料
	public static final String userInfo = "http://api.example/aichexing_v4/api/userprofile";
}
