/*
 * Guice module that binds SpaceSDK to its existing singleton, so injection points receive that
 * same instance.
 */
package com.dravarel.nebula.injection;

import com.google.inject.AbstractModule;
import com.dravarel.nebula.SpaceSDK;

public class InjectionModule extends AbstractModule {
	
	@Override
	protected void configure() {
		bind(SpaceSDK.class).toInstance(SpaceSDK.getInstance());
	
	}
}
