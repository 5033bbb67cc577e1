package railserver;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Starts the stand-in railway server before the tests run and stops it after them. Surefire
 * registers it: {@code <properties><property><name>listener</name><value>railserver.ServerListener</value></property></properties>}.
 */
public class ServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        RailwayServer.start();
    }

    @Override
    public void testRunFinished(Result result) {
        RailwayServer.stop();
    }
}
