/*
 * Logs a header line on init() through the LogServiceOld taken from the SpaceSDK injector at
 * construction, so that injector must already exist when this service is built.
 */
package com.dravarel.nebula.service;

import com.google.inject.Singleton;
import com.dravarel.nebula.SpaceSDK;

@Singleton
public class PacketService implements Service<PacketService>{
    private LogServiceOld ls = SpaceSDK.getInstance().getInjector().getInstance(LogServiceOld.class);
    @Override
    public String getName() {
        return "Packet";
    }

    @Override
    public void init() {
        System.out.println(ls.info("---- Packet Service"));
    }

    @Override
    public void register(PacketService obj) {

    }

    public LogServiceOld getLogger() {
        return ls;
    }
}
