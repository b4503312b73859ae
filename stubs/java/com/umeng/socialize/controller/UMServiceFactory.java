// Stand-in for the Umeng social SDK's class of the same name: hands out the share service, one per descriptor.
package com.umeng.socialize.controller;

import java.util.HashMap;

public class UMServiceFactory {

	private static final HashMap<String, UMSocialService> sServices = new HashMap<String, UMSocialService>();

	public static synchronized UMSocialService getUMSocialService(String descriptor) {
		UMSocialService service = sServices.get(descriptor);
		if (service == null) {
			service = new UMSocialService(descriptor);
			sServices.put(descriptor, service);
		}
		return service;
	}
}
