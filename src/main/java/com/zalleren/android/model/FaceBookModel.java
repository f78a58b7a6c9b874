/*
 * Holds a session value and an email address for a Facebook sign-in.
 */
package com.zalleren.android.model;

public class FaceBookModel
{
	public String session;
	public String email;
}
