/*
 * Singleton entry point whose public calls lock on b, check and log their arguments, and then pass
 * a built object to f, a method not declared here. startWithAppGuid leads to start, which stops on
 * a null context, a failed process check or an existing controller. Otherwise it builds start
 * parameters from two clock readings, the app context, version data and a short random id, then
 * sets and starts a controller. h passes a fixed series of values to f, and g calls a() on the
 * field f.
 */
package com.kochava.measurement.base;

import a6.c_2;

import android.content.Context;

import remote.config.g0_2;

import com.kochava.measurement.base.log.LogLevel;

import app.job.h_2;

import h6.d_2;
import h6.e_2;
import h6.f_2;
import h6.g_2;

import java.util.UUID;

import l6.a_2;

import y5.j_2;
import y5.m_2;

public final class Measurement extends com.kochava.measurement.base.modules.internal.Module<a_2> implements z5.a_2 {
    /**
     * Static, so it is set during class initialization, before InstanceHolder runs the constructor
     * that passes it to super.
     */
    private static final m5.a_2 logger = k6.a_2.b().b("Base", "Measurement");

    /**
     * The instance is built on the first getInstance() call; JVM class initialization makes that
     * happen once, even across threads.
     */
    private abstract static class InstanceHolder {
        static final Measurement instance = new Measurement();
    }

    public static z5.a_2 getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The field f is separate from the f(...) method calls; start reads getVersion(), c() and b()
     * from it.
     */
    public final g_2 f = f_2.d();

    private Measurement() {
        super(logger);
    }

    /**
     * Called only from startWithAppGuid with the lock on b held, so the controller check and
     * setController do not interleave; identityLink is always null from there.
     */
    private void start(Context context, String appGuid, String identityLink) {
        logger.k("!SDK-VERSION-STRING!:com.kochava.measurement:Base:release:6.2.0");
        // Each rejection below only logs and returns.
        if (context == null || context.getApplicationContext() == null) {
            logger.f("start", "context", null);
        } else if (!q5.a_2.c().a(context.getApplicationContext())) {
            logger.j("start", "not running in the primary process. Expected " + q5.a_2.c().b(context.getApplicationContext()) + " but was " + y5.a_2.b(context));
        } else if (getController() != null) {
            logger.j("start", "already started");
        } else {
            long time = m_2.a();
            long elapsedRealtime = m_2.f();
            Context appContext = context.getApplicationContext();
            String sdkVersion = this.f.getVersion();
            String publishDate = this.f.c();
            // The first dash of a UUID string is at index 8, so these are five hex digits; for
            // example "1b4e28ba-..." gives "1b4e2".
            String sdkId = UUID.randomUUID().toString().substring(0, 5);
            e_2 startParams = d_2.g(time, elapsedRealtime, appContext, appGuid, identityLink, u6.a_2.a(), sdkVersion, publishDate, sdkId, "android", this.f.b());
            logger.b("Started SDK " + sdkVersion + " published " + publishDate);
            logger.b("The log level is set to " + j());
            logger.h("The kochava app GUID provided was " + startParams.c());
            // A Throwable from building or starting the controller is logged and not rethrown to
            // the caller.
            try {
                setController(h6.a_2.f(startParams));
                getController().start();
            } catch (Throwable th) {
                logger.c("start", th);
            }
        }
    }

    @Override
    public void registerIdentityLink(String key, String value) {
        synchronized (this.b) {
            // Key and value go through the same call with limit 256, differing in the third
            // argument. A null value logs "clearing"; a null key ends the call after the log.
            String validKey = j_2.b(key, 256, false, logger, "registerIdentityLink", "name");
            String validValue = j_2.b(value, 256, true, logger, "registerIdentityLink", "value");
            logger.b("Host called API: Register Identity Link " + (validValue != null ? "setting " : "clearing ") + validKey);
            if (validKey != null) {
                f(g6.g_2.a0(validKey, validValue));
            }
        }
    }

    @Override
    public void retrieveInstallAttribution(c_2 attributionListener) {
        synchronized (this.b) {
            logger.b("Host called API: Request Attribution");
            if (attributionListener == null) {
                logger.e("retrieveInstallAttribution", "retrievedInstallAttributionListener", null);
            } else {
                f(b6.e_2.c0(attributionListener));
            }
        }
    }

    @Override
    public void sendWithEvent(e6.b_2 event) {
        synchronized (this.b) {
            logger.b("Host called API: Send Event");
            if (event == null) {
                logger.e("sendWithEvent", "event", null);
            } else if (event.a().isEmpty()) {
                logger.e("sendWithEvent", "eventName", null);
            } else {
                f(f6.a_2.a0(l5.e_2.C(event.getData())));
            }
        }
    }

    @Override
    public void startWithAppGuid(Context context, String appGuid) {
        synchronized (this.b) {
            // A null result still logs, then starts nothing.
            String param = j_2.b(appGuid, 256, false, logger, "startWithAppGuid", "appGuid");
            logger.b("Host called API: Start With App GUID " + param);
            if (param != null) {
                start(context, param, null);
            }
        }
    }

    @Override
    protected void g() {
        this.f.a();
    }

    @Override
    protected void h(Context context) {
        f(h6.c_2.s());
        f(n6.a_2.s());
        f(b6.a_2.s());
        f(g6.c_2.s());
        f(d6.a_2.s());
        f(g6.a_2.s());
        f(g6.b_2.s());
        f(g0_2.b0());
        f(g6.d_2.b0());
        f(h_2.a0());
        f(i6.b_2.s());
        f(i6.a_2.a0());
        f(m6.b_2.d0());
        f(d6.b_2.a0());
        f(g6.f_2.a0());
        f(g6.e_2.a0());
        f(p6.a_2.a0());
        f(f6.b_2.a0());
        f(j6.j_2.i());
        f(j6.j_2.k());
        f(j6.j_2.j());
        f(j6.j_2.m());
        f(j6.j_2.l());
        f(j6.j_2.b());
        f(j6.j_2.a());
        f(j6.j_2.f());
        f(j6.j_2.e());
        f(j6.j_2.p());
        f(j6.j_2.n());
        f(j6.j_2.o());
        f(j6.j_2.q());
        f(j6.j_2.d());
        f(j6.j_2.c());
        f(j6.j_2.h());
        f(j6.j_2.g());
    }

    /**
     * Converts the code from k6.a_2.b().getLogLevel() through LogLevel.fromCode; start logs the
     * result.
     */
    public LogLevel j() {
        return LogLevel.fromCode(k6.a_2.b().getLogLevel());
    }

    @Override
    public void sendEvent(String name) {
        // The event is built from name and passes through sendWithEvent() for the same checks. The lock on b
        // is taken again there; Java monitors allow the same thread to re-enter.
        synchronized (this.b) {
            e6.b_2 eventData = e6.a_2.h(name);
            sendWithEvent(eventData);
        }
    }
}
