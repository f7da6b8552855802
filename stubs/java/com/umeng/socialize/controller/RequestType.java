/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize): sharing goes to the phone's own
 * share sheet; nothing is posted to any social service.
 */
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
