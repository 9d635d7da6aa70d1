package com.android.ksd.tools;

import android.os.Binder;

import com.android.ksd.service.SimpleService;

/**
 * Binder that gives client components access to a service instance.
 */
public class BackgroundServiceBinder extends Binder {
	/**
	 * Created together with the binder, so each binder holds its own SimpleService instance.
	 */
	private SimpleService service = new SimpleService();

	/**
	 * Returns the service instance held by this binder.
	 * 
	 * @return The service instance.
	 */
	public SimpleService getService() {
		return service;
	}

}
