/*
 * Maps each link key string to the activity or dialog class that opens it. fromKey resolves a key
 * by linear scan, and getViewClass gives the target class.
 */
package io.cynevel.app.model.eventinfo;

import io.cynevel.app.util.AppLog;
import io.cynevel.app.views.ViewActivity;
import io.cynevel.app.views.WebActivity;
import io.cynevel.app.views.change.list.SwitchActivity_;
import io.cynevel.app.views.deal.detail.DealViewActivity_;
import io.cynevel.app.views.event.detail.EventViewActivity;
import io.cynevel.app.views.exhibitor.detail.ExhibitorViewActivity;
import io.cynevel.app.views.login.email.LoginEmailDialog_;
import io.cynevel.app.views.login.register.LoginRegisterDialog_;
import io.cynevel.app.views.map.MapActivity;
import io.cynevel.app.views.user.list.UserListActivity_;

public enum LinkType {

	Business( "business", ExhibitorViewActivity.class ),
	Event( "app_context", SwitchActivity_.class ),
	Seminar( "seminar", EventViewActivity.class ),
	Deal( "deal", DealViewActivity_.class ),
	Map( "map", MapActivity.class ),
	Login( "login", LoginEmailDialog_.class ),
	User( "user", UserListActivity_.class ),
	/**
	 * Has no view class, so getViewClass returns null for it.
	 */
	ClientView( "client_view", null ),
	View( "view", ViewActivity.class ),
	WebView( "web_view", WebActivity.class ),
	UserEdit( "useredit", LoginRegisterDialog_.class );

	private final String key;
	private final Class viewClass;

	LinkType(String key, Class viewClass){
		this.viewClass = viewClass;
		this.key = key;
	}

	public static LinkType fromKey(String key) {
		for(LinkType t : LinkType.values()){
			// Calling equals on the constant's key means a null argument matches nothing and ends
			// in the logged null return.
			if(t.key.equals(key)){
				return t;
			}
		}
		AppLog.info("LinkType", "Missing link type: " + key);
		return null;
	}

	public Class<?> getViewClass(){
		return viewClass;
	}

	@Override
	public String toString(){
		return key;
	}

}
