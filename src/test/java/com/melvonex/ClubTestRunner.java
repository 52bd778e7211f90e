package com.melvonex;

import clubstub.ClubServer;

import java.io.IOException;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with the club server's stand-in started once on a free port before the app's
 * classes load, and AppVars.APP_URL pointed at it. The stand-in and Jackson stay outside the sandbox,
 * so the tests see the same server that the app calls, and read its answers.
 */
public class ClubTestRunner extends RobolectricTestRunner {

    public static final ClubServer SERVER = startServer();

    private static ClubServer startServer() {
        try {
            ClubServer server = ClubServer.start(0);
            System.setProperty("mclub.app_url", server.baseUrl());
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public ClubTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("clubstub")
                .doNotAcquirePackage("org.codehaus.jackson")
                .doNotAcquireClass(ClubTestRunner.class.getName())
                .build();
    }
}
