/*
 * Acts as the single root object of the SDK. onLoad records this instance and registers it with
 * the core and plugin injection modules, then claims a PID file and hashes the running JAR.
 * onEnable initializes services, enables plugins, may restart the process, starts the tick thread
 * and fires SystemReadyEvent. The injector field is filled by field injection, so onEnable and
 * every helper that reads it must run after the injector boots, which Main does between the two
 * calls. Node identity, namespaces, version, hash and early boot messages live in static fields
 * shared through static getters.
 */
package com.dravarel.nebula;

import com.google.common.hash.Hashing;
import com.google.common.io.Files;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.dravarel.nebula.entities.events.EventInterface;
import com.dravarel.nebula.entities.events.base.SystemReadyEvent;
import com.dravarel.nebula.entities.plugin.PluginManager;
import com.dravarel.nebula.injection.AppInjector;
import com.dravarel.nebula.injection.GuiceServiceLoader;
import com.dravarel.nebula.injection.InjectionModule;
import com.dravarel.nebula.injection.InjectionRoot;
import com.dravarel.nebula.service.EventService;
import com.dravarel.nebula.service.LogService;
import com.dravarel.nebula.service.LogServiceOld;
import com.dravarel.nebula.service.Service;
import com.dravarel.nebula.service.ThreadService;
import com.dravarel.nebula.threads.TaskThread;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;

@SuppressWarnings("UnstableApiUsage")
public class SpaceSDK implements InjectionRoot, EventInterface {

    public static boolean isPrimary = false;
    /**
     * Becomes true at the end of onEnable, just before SystemReadyEvent fires, so its hooks
     * already see the SDK as ready.
     */
    private boolean isReady = false;

    private static LinkedList<String> namespaces = new LinkedList<>();
    /**
     * Zero until onEnable sets it, so getSystemUpTime called earlier returns the full epoch
     * milliseconds.
     */
    private long powerOnTime;
    private static String apid;
    private static String nodeType;

    private static String subAddr;
    /**
     * Set by both onLoad and onEnable; getInstance returns null before onLoad runs.
     */
    private static SpaceSDK instance;
    private PluginManager pluginManager;

    private LinkedList<String> subApids = new LinkedList<>();

    private String coreHash;

    public static boolean isServer = true;

    private static double version = 1.1;
    /**
     * Uppercase hex SHA-256 of the running JAR; stays null when not a server or when hashing
     * throws.
     */
    private static String hash;
    private static File file;

    /**
     * Checked once in onEnable, after plugins are enabled; true triggers restart.
     */
    public static boolean hasUpdated = false;
    /**
     * Null until onEnable fetches it from the injector, so restart must not run before onEnable.
     */
    private static LogServiceOld ls = null;
    // holds the JAR path or a stack trace captured before the log service is available
    private static String preLogCatch = "";
    /**
     * Set when calcHash fails, telling onEnable to log the captured stack trace as fatal.
     */
    private static boolean preException = false;

    public LogService getLogService() {
        return logService;
    }

    public LogService logService;

    /**
     * Writes the static flag, so it affects every instance; false skips plugin loading, the PID
     * file and JAR hashing in onLoad.
     */
    public SpaceSDK(boolean isServer) {
        SpaceSDK.isServer = isServer;
    }

    public SpaceSDK() {

    }

    public void onLoad() {
        instance = this;
        logService = new LogService();
        logService.init();

        this.pluginManager = new PluginManager();

        // This root and the core module are registered before any plugin module, so core bindings
        // come first in registration order.
        AppInjector.registerInjectionRoot(this);
        AppInjector.registerRootModule(new InjectionModule());
        namespaces.push(this.getClass().getPackage().getName());

        if (isServer) {
            System.out.println("[BOOT] Loading Plugins...");
            this.pluginManager.loadClasses();

            // Modules found while loading plugin classes are each added to the root injector's
            // module set.
            List<Module> pluginModules = this.pluginManager.getDiscoveredModules();

            for (Module m : pluginModules) {
                AppInjector.registerRootModule(m);
            }
            System.out.println("[BOOT] Registered " + pluginModules.size() + " plugin modules to Root Injector.");

            try {
                // A PID file that already exists means another instance is running, so the process
                // exits with status 0.
                File file = new File("/usr/local/nebula/nebula.pid");
                if (file.exists()) {
                    System.err.println("Nebula is already started somewhere else... Shutting Down.");
                    System.exit(0);
                } else {
                    String pidString = ManagementFactory.getRuntimeMXBean().getName();
                    // The runtime name usually has the form pid@host, so for 4321@node the file
                    // receives 4321.
                    String pid = pidString.split("@")[0];
                    FileWriter writer = new FileWriter(file.getPath());
                    writer.write(pid);
                    writer.close();
                    // The hook removes the PID file on JVM exit, so a clean shutdown lets the next
                    // start proceed.
                    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                        File f = new File("/usr/local/nebula/nebula.pid");
                        if (f.exists()) {
                            f.delete();
                        }
                    }));
                    if (!file.exists()) {
                        throw new IOException("Failed to make Nebula PID file :(");
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            hash = calcHash();
        }
    }

    public void onEnable(){
        instance = this;
        System.out.println("[INFO] -=-=-=-=-Service Module-=-=-=-=-");

        // Every Service the loader finds is initialized before the old log service is fetched from
        // the injector.
        GuiceServiceLoader.load(Service.class, getClass().getClassLoader()).forEach(Service::init);
        ls = getInstance().getInjector().getInstance(LogServiceOld.class);

        // Replays a hashing failure captured in onLoad, since no log service existed then.
        if(preException){
            ls.fatal(preLogCatch);
        }
        ls.info("Main JAR Path: " + preLogCatch);
        System.out.println(ls.info("Version Number: " + version + " (" + hash + ")"));
        ls.info("[INFO] -=-=-=-=-Service Module-=-=-=-=-");

        System.out.println(ls.info("-=-=-=-=-Enabling Plugins-=-=-=-=-"));
        pluginManager.enablePlugins(injector);

        // If restart finds no PID file or is not running from a .jar it returns, and boot
        // continues normally.
        if (hasUpdated){
            System.out.println(ls.info("Rebooting Nebula due to update"));
            try {
                restart();
            } catch (IOException | URISyntaxException e) {
                ls.fatal(ExceptionUtils.getStackTrace(e));
                e.printStackTrace();
            }
        }
        inject(ThreadService.class).runDedicatedThread("tick", new TaskThread());

        this.powerOnTime = System.currentTimeMillis();
        System.out.println(ls.info("System Boot Time: " + this.powerOnTime));

        this.isReady = true;
        new SystemReadyEvent().call();

    }

    public PluginManager getPluginManager() {
        return this.pluginManager;
    }

    public ClassLoader getClassLoader() {
        return this.getClass().getClassLoader();
    }

    public EventService getEventService() {
        return this.injector.getInstance(EventService.class);
    }

    public static String getApid() {
        return SpaceSDK.apid;
    }

    public static String getSubAddr() {
        return subAddr;
    }

    public static SpaceSDK getInstance() {
        return instance;
    }

    @Inject
    private Injector injector;

    public Injector getInjector() {
        return injector;
    }

    public long getPowerOnTime() {
        return this.powerOnTime;
    }

    public long getSystemUpTime() {
        return System.currentTimeMillis() - this.powerOnTime;
    }

    public void addSubApid(String apid) {
        this.subApids.add(apid);
    }

    public LinkedList<String> getSubApids() {
        return this.subApids;
    }

    /**
     * Appends the sub-address only when it is non-empty: apid A1 with subAddr 7 gives A1-7, and
     * with a null or empty subAddr just A1.
     */
    public static String getFullNodeId() {
        StringBuilder builder = new StringBuilder();
        builder.append(SpaceSDK.apid);
        if (subAddr != null && !subAddr.equalsIgnoreCase("")) {
            builder.append("-").append(subAddr);
        }
        return builder.toString();
    }

    /**
     * Adds to the front unless already present: [core] plus x gives [x, core], and adding x again
     * changes nothing.
     */
    public static void addNameSpace(String namespace) {
        if (!namespaces.contains(namespace)) {
            namespaces.push(namespace);
        }
    }

    public static LinkedList<String> getNamespaces() {
        return namespaces;
    }

    public boolean isReady() {
        return isReady;
    }

    public static double getVersion() {
        return version;
    }

    /**
     * Resolves this class's code source to a file path and records it in preLogCatch and file. It
     * then streams the file through SHA-256 into uppercase hex. On any exception it stores the
     * stack trace instead, sets preException and returns null.
     */
    private static String calcHash(){
        try {
            String jarPath = SpaceSDK.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
            System.out.println("[INFO] Main JAR Path: " + jarPath);
            preLogCatch = jarPath;
            File jar = new File(jarPath);
            file = jar;
            return Files.asByteSource(jar).hash(Hashing.sha256()).toString().toUpperCase();
        }catch (Exception ex){
            preLogCatch = ExceptionUtils.getStackTrace(ex);
            preException = true;
            ex.printStackTrace();
        }
        return null;
    }

    public static String getHash() {
        return hash;
    }

    /**
     * Acts only when the PID file exists: it deletes the file, relaunches the same JAR with the
     * java binary under java.home, and exits this JVM.
     */
    public static void restart() throws IOException, URISyntaxException {
        System.out.println(ls.info("Restarting Acme Nebula SDK.example"));
        File file = new File("/usr/local/nebula/nebula.pid");
        if(file.exists()){
            file.delete();
            System.out.println(ls.info("Removing PID file..."));
            System.out.println(ls.info("Finding JAR file."));
            final String javaBin = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            final File currentJar = new File(SpaceSDK.class.getProtectionDomain().getCodeSource().getLocation().toURI());

            // When running from a classes directory rather than a JAR, the method returns here
            // with the PID file already deleted.
            if(!currentJar.getName().endsWith(".jar"))
                return;

            final ArrayList<String> command = new ArrayList<String>();
            command.add(javaBin);
            command.add("-jar");
            command.add(currentJar.getPath());

            System.out.println(ls.info("Restarting..."));
            final ProcessBuilder builder = new ProcessBuilder(command);
            // The child process is started but not waited on; System.exit then runs this JVM's
            // shutdown hooks.
            builder.start();
            System.exit(0);
        }
    }

    /**
     * Shortcut to the root injector; it needs onLoad and the injector boot first, or getInstance
     * or getInjector is null.
     */
    public static <C> C inject(Class<C> cClass) {
        return getInstance().getInjector().getInstance(cClass);
    }

    public static boolean isIsPrimary() {
        return isPrimary;
    }

    public static String getNodeType() {
        return nodeType;
    }

    public static File getFile() {
        return file;
    }
}
