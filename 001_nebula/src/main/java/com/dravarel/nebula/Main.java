/*
 * Starts the SDK in a fixed order (onLoad, then the injector boot, then onEnable), then keeps the
 * main thread alive by sleeping five seconds at a time forever.
 */
package com.dravarel.nebula;

import com.dravarel.nebula.entities.events.EventInterface;
import com.dravarel.nebula.injection.AppInjector;

public class Main implements EventInterface {


    public static void main(String[] args){

        SpaceSDK nebula = new SpaceSDK();

        nebula.onLoad();
        AppInjector.boot();
        nebula.onEnable();

        while (true){
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

}
